/*
 * Runs the home screen: a ViewPager with a sport page, a sleep page and, while
 * ThreadBraceletFunctionSync.HEART_MODEL is set, a heart page, plus two clickable images filled
 * from cached JSON when Tools.getLanguage() is "zh". Selecting a page sends byte 0x36 with a
 * one-byte argument through BluetoothUartService and makes that page query its data. A
 * BLEInterface callback refreshes whichever page is current as sync status arrives. A 2-second
 * Timer polls while the heart page is shown and stops on leaving it or on pause. The list
 * mFragments is shared with the pager adapter, so the heart-flag listener edits it and then sets a
 * new adapter.
 */
package com.pelrinor.fundobracelet.app.home.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.pelrinor.BTNotificationApplication;
import com.pelrinor.fundobracelet.BluetoothUartService;
import com.pelrinor.fundobracelet.R;
import com.pelrinor.inteface.BLEInterface;
import com.pelrinor.notification.data.GuangGaoBean;
import com.pelrinor.utils.Constants;
import com.pelrinor.utils.DeviceUtils;
import com.pelrinor.utils.HTTPController;
import com.pelrinor.utils.ThreadBraceletFunctionSync;
import com.pelrinor.utils.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeViewPagerFragment extends Fragment {

	public static final String TAG = "HomeViewPagerFragment";
	/**
	 * Message what for the click-count HTTP request; the handler matches it to log the reply.
	 */
	public static final int TJ = 1010;
	/**
	 * Page order is fixed: index 0 sport, 1 sleep, 2 heart. Every HomeViewPagerAdapter gets this
	 * same list object, so an edit shows once a new adapter is set.
	 */
	private ArrayList<Fragment> mFragments = new ArrayList<>();
	/** The heart page while heart mode is off. */
	private Fragment removedHeartFragment;
	/**
	 * Static, so it holds the pager of the most recently created view; onResume, the listeners and
	 * setZeromViewPager all read it.
	 */
	public static ViewPager mViewPager;
	private boolean isConnBLE;
	private SharedPreferences bleSP;
	private String todayDate;
	private View mView;
	private SharedPreferences loginSP;
	private String mid;
	private ImageView ivGuanggao;
	private String btnUrl;
	private HTTPController hc;
	private ImageView iv_x;
	private ImageView ivCenter;
	private String centerUrl;
	private FrameLayout fl_guanggao;
	/**
	 * Stays -1 until initGuangGao accepts a matching entry; clickGuangGao sends nothing while it
	 * is -1.
	 */
	private int btnPageId = -1;
	private int centerPageId = -1;


	public static HomeViewPagerFragment newInstance() {
		return new HomeViewPagerFragment();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_home, null);
		loginSP = getActivity().getSharedPreferences("loginbase", Context.MODE_PRIVATE);
		bleSP = getActivity().getSharedPreferences("connDevice", Context.MODE_PRIVATE);
		// Pairs with the unregister in onDestroy; the filter from mIntentFilter matches only the
		// uv action.
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(UvTempReceiver, mIntentFilter());
		//初始化广告对象
		ivGuanggao = (ImageView)mView.findViewById(R.id.iv_guanggao);
		iv_x = (ImageView)mView.findViewById(R.id.iv_x);
		ivCenter = (ImageView)mView.findViewById(R.id.iv_center);
		fl_guanggao = (FrameLayout)mView.findViewById(R.id.fl_guanggao);
		//点击配置信息
		ivGuanggao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 1 makes clickGuangGao use btnUrl with btnPageId.
				clickGuangGao(btnUrl,1);
			}
		});
		/**
		 * 中间广告
		 */
		ivCenter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 2 makes clickGuangGao use centerUrl with centerPageId and also hide fl_guanggao.
				clickGuangGao(centerUrl,2);

			}
		});
		//点击关闭广告
		iv_x.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fl_guanggao.setVisibility(View.GONE);
			}
		});
		//判断语言
		if(Tools.getLanguage().equals("zh")){
			initGuangGao();
		}
		return mView;
	}

	/**
	 * 点击广告统计记录
	 * @param url
	 * @param i
	 */
	private void clickGuangGao(String url,int i) {
		// The controller is fetched and opened again on every click.
		hc = HTTPController.getInstance();
		hc.open(getActivity());

		// Any i other than 1 or 2 keeps pageId at -1, so nothing is sent or opened.
		int pageId = -1;
		if (i == 1) {
			pageId = btnPageId;
		} else if (i == 2) {
			pageId = centerPageId;
			fl_guanggao.setVisibility(View.GONE);
		}

		// Needs both a page id and a non-empty URL; the count request and the browser intent
		// happen together or not at all.
		if (pageId != -1 && !TextUtils.isEmpty(url)) {
			String uUid = DeviceUtils.getUniqueId(getActivity());
			// Example: pageId 7 gives the two Constants prefixes followed by pageId=7&uuid=<device
			// id>&mobileSystem=1.
			String criaTjUrl = Constants.FUNDO_UNIFIED_DOMAIN_test + Constants.TJ + "pageId=" + pageId + "&uuid=" + uUid + "&mobileSystem=1";
			hc.getNetworkStringData(criaTjUrl, handler, TJ);
			Uri uri = Uri.parse(url);
			// ACTION_VIEW lets the system choose an app for the URI; startActivity throws if no
			// app handles it.
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		}

	}

	/**
	 * 初始化广告数据
	 */
	private void initGuangGao(){

		// A parse error, a missing key or a null status ends the method quietly, and fields
		// already set stay set.
		try {
			String guanggaoJson = BTNotificationApplication.getInstance().getGuanggaoJson();

			JSONObject jsonObject = new JSONObject(guanggaoJson);
			// Any code other than 0 leaves both links unset.
			if (jsonObject.getInt("code") == 0) {

				JSONArray jsonArray = jsonObject.getJSONArray("data");
				// Entries are read in order, so a later match for the same slot overwrites the
				// earlier URL and id.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObjectData = jsonArray.getJSONObject(i);

					//这是一级目录判断 数据代表是我们的广告位1（中间）
					if (jsonObjectData.has("location1")) {

						JSONObject jsonObjectLocation1 = jsonObjectData.getJSONObject("location1");
						Gson gson = new Gson();
						GuangGaoBean guangGaoBean = gson.fromJson(jsonObjectLocation1.toString(), GuangGaoBean.class);
						int operationPosition = guangGaoBean.getOperationPosition();
						String status = guangGaoBean.getStatus();
						String detailPageUrl = guangGaoBean.getDetailPageUrl();
						String pageEntry = guangGaoBean.getPageEntry();
						int pageId = guangGaoBean.getId();
						if (status.equals("1") && operationPosition == 1) {
							//解析其中的id判断
							int mobileSystem = guangGaoBean.getMobileSystem();
							int country = guangGaoBean.getCountry();

							// mobileSystem and country must each be 0 or 1; for example,
							// mobileSystem 2 skips the entry.
							if ((mobileSystem == 0 || mobileSystem == 1) && (country == 0 || country == 1)) {
								// fl_guanggao becomes visible only when an image URL is present,
								// but the link and id below are stored either way.
								if (pageEntry!=null){
									RequestOptions requestOptions = new RequestOptions()
											.dontAnimate();
									Glide.with(this).load(pageEntry).apply(requestOptions).into(ivCenter);
									//不是空我们才会显示出来错，防止数据为空的情况
									fl_guanggao.setVisibility(View.VISIBLE);
								}
								centerUrl = detailPageUrl;
								centerPageId = pageId;
							}

						}

					} else if (jsonObjectData.has("location2")) {

						JSONObject jsonObjectLocation2 = jsonObjectData.getJSONObject("location2");
						Gson gson = new Gson();
						GuangGaoBean guangGaoBean = gson.fromJson(jsonObjectLocation2.toString(), GuangGaoBean.class);
						int operationPosition = guangGaoBean.getOperationPosition();
						String status = guangGaoBean.getStatus();
						String detailPageUrl = guangGaoBean.getDetailPageUrl();
						String pageEntry = guangGaoBean.getPageEntry();
						int pageId = guangGaoBean.getId();
						// location2 needs operationPosition 2. It fills ivGuanggao, which shows
						// pop_img_default while loading, and leaves fl_guanggao visibility alone.
						if ( status.equals("1") && operationPosition == 2) {
							//解析其中的id判断
							int mobileSystem = guangGaoBean.getMobileSystem();
							int country = guangGaoBean.getCountry();
							if ((mobileSystem == 0 || mobileSystem == 1) && (country == 0 || country == 1)) {
								btnUrl = detailPageUrl;
								btnPageId = pageId;
								if (pageEntry!=null){
									RequestOptions requestOptions = new RequestOptions()
											.dontAnimate()
											.placeholder(R.drawable.pop_img_default);
									Glide.with(this).load(pageEntry).apply(requestOptions).into(ivGuanggao);
								}
							}
						}
					}

				}
			}
		} catch (Exception e) {

		}

	}

	/**
	 * Static, so the filter can be built without an instance.
	 */
	public static IntentFilter mIntentFilter () {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.kct.ble.send_data_uv");
		return intentFilter;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		sdf = new SimpleDateFormat("yyyy-MM-dd");
		indicator = (CircleIndicator) mView.findViewById(R.id.id_indicator);
		mViewPager = (ViewPager) mView.findViewById(R.id.viewpager);
		// a view made again starts from no pages
		mFragments.clear();
		mFragments.add(HomeSportFragment.newInstance());
		mFragments.add(HomeSleepFragment.newInstance());
		// HEART_MODEL is read once here; later changes reach the pager through the listener
		// registered below.
		if (ThreadBraceletFunctionSync.HEART_MODEL) {
			mFragments.add(HomeHeartFragment.newInstance());
		}
 		FragmentManager childFragmentManager = getChildFragmentManager();
		// The child manager is used because the pages live inside this fragment.
		mViewPager.setAdapter(new HomeViewPagerAdapter(childFragmentManager, mFragments));
		indicator.setViewPager(mViewPager);

		//切换页面时开启对应页面的实时同步
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				Log.e(TAG, "++++++++++++++++++++++onPageSelected : position = " + position);
				// Each case sends 0x36 with position + 1 as its one-byte argument and then
				// refreshes that page. For example, position 1 sends 0x02 and calls querySleepData
				// with an empty string.
				switch (position) {
					case 0:
						//如果切换到 运动页面 的时候 ，开启 实时同步
						boolean b = false;
						if (BluetoothUartService.instance != null) {
							b = BluetoothUartService.instance.uart_data_send((byte) 0x36, new byte[]{0X01}, 1);
						}
						Log.e(TAG, "__________________ 运动 实时同步开启 status = " + b);
						//多页面按切换时显示对应的数据
						mFragments.get(0).onResume();
						break;
					case 1:
						boolean b1 = false;
						if (BluetoothUartService.instance != null) {
							b1 = BluetoothUartService.instance.uart_data_send((byte) 0x36, new byte[]{0X02}, 1);
						}
						Log.e(TAG, "__________________ 睡眠 实时同步开启 status = " + b1);
						HomeSleepFragment homeSleepFragment = (HomeSleepFragment) mFragments.get(1);
						homeSleepFragment.querySleepData("");
						break;
					case 2:
						boolean b2 = false;
						if (BluetoothUartService.instance != null) {
							b2 = BluetoothUartService.instance.uart_data_send((byte) 0x36, new byte[]{0X03}, 1);
						}
						Log.e(TAG, "__________________ 心率 实时同步开启 status = " + b2);
						// Position 2 can be selected only while the heart page is in the list,
						// because getCount is otherwise 2.
						HomeHeartFragment homeHeartFragment = (HomeHeartFragment) mFragments.get(2);
						homeHeartFragment.queryHeartData(getDate());
						break;
				}
				// The polling timer runs only while the heart page is selected.
				if (position == 2) {
					startTimer();
				} else {
					cancelTimer();
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		//根据当前选中的 viewPager 位置，刷新对应 fragment 的数据
		BluetoothUartService.registerBLEInterface(new BLEInterface() {
			@Override
			public void bleSysData(int status) {
				// SLEEP_DATA_NULL refreshes sport or sleep, whichever page is current; HR_DATA_NULL
				// only refreshes heart.
				if ((status == BLEInterface.SPORT_DATA || status == BLEInterface.SLEEP_DATA_NULL) && mViewPager.getCurrentItem() == 0) {
					Log.e(TAG, "广播接收器（首页）———————————（运动）数据刷新");
					HomeSportFragment homeSportFragment = (HomeSportFragment) mFragments.get(0);
					homeSportFragment.querySportData(getDate());
				} else if ((status == BLEInterface.SLEEP_DATA || status == BLEInterface.SLEEP_DATA_NULL) && mViewPager.getCurrentItem() == 1) {
					Log.e(TAG, "广播接收器（首页）———————————（睡眠）数据刷新");
					HomeSleepFragment homeSleepFragment = (HomeSleepFragment) mFragments.get(1);
					homeSleepFragment.querySleepData(todayDate);
				} else if ((status == BLEInterface.HR_DATA || status == BLEInterface.HR_DATA_NULL) && mViewPager.getCurrentItem() == 2) {
					Log.e(TAG, "广播接收器（首页）———————————（心率）数据刷新");
					HomeHeartFragment homeHeartFragment = (HomeHeartFragment) mFragments.get(2);
					homeHeartFragment.queryHeartData(getDate());
				}
			}

			@Override
			public void bleBatteryData(int batterys) {

			}
		});

		//监听 心率开关  根据 心率开关 的 变化  适配心率功能
		ThreadBraceletFunctionSync.registerRemoveIgnorePageListener(new ThreadBraceletFunctionSync.UpdateHeartFlagInterface() {
			@Override
			public void heartFragmentUpdate() {
				// With no activity the call is dropped; otherwise the list is edited on the UI
				// thread, where the pager must be changed.
				if (getActivity() == null) {
					return;
				}
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							FragmentManager childFragmentManager = HomeViewPagerFragment.this.getChildFragmentManager();
							// 心率处理
							if (!ThreadBraceletFunctionSync.HEART_MODEL) {
								// Only the third page is removed, and it is kept in
								// removedHeartFragment; with two or fewer pages nothing changes.
								if (mFragments.size() > 2) {
									removedHeartFragment = mFragments.remove(2);
								}
							} else {
								// The pager finds a removed page again by its position, so that
								// same fragment comes back.
								if (mFragments.size() < 3) {
									mFragments.add(removedHeartFragment != null ? removedHeartFragment : HomeHeartFragment.newInstance());
								}
							}
							// A new adapter makes the pager read getCount and getItem again from
							// the edited list.
							mViewPager.setAdapter(new HomeViewPagerAdapter(childFragmentManager, mFragments));
							//重新绑定指示器
							indicator.setViewPager(mViewPager);
						} catch (Exception e) {
							e.printStackTrace();
							Log.e(TAG, "_________________***************** 心率功能页面删改适配 e.printStackTrace() ****************______________________");
						}
					}
				});
			}
		});

	}

	private CircleIndicator indicator;
	private SimpleDateFormat sdf;

	/**
	 * No zero padding: month index 2 and day 5 end in "-3-5", not "-03-05". MONTH is zero-based,
	 * hence the + 1.
	 */
	private String getDate() {
		String data = "";
		Calendar calendar = Calendar.getInstance();
		data += calendar.get(Calendar.YEAR) + "-";
		data += (calendar.get(Calendar.MONTH) + 1) + "-";
		data += calendar.get(Calendar.DATE);
		return data;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restarts polling on returning while the heart page is current, since onPause cancels it.
		if (mViewPager.getCurrentItem() == 2) {
			startTimer();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		cancelTimer();
		Log.e(TAG, "onPause run");
//		如果是登录状态，用户切换到后台的时候，直接关闭实时同步。
		mid = loginSP.getString("mid", "");
		if (!mid.equals("")) {
			isConnBLE = bleSP.getBoolean("connected", false);
			try {
				// Blocks the calling thread for 200 ms before the stop byte 0x00 is sent.
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (BluetoothUartService.instance != null && isConnBLE) {
				boolean b = BluetoothUartService.instance.uart_data_send((byte) 0x36, new byte[]{0X00}, 1);
				Log.e(TAG, "_________________ 首页 onPause 关闭实时同步 status = " + b);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(UvTempReceiver);
	}

	private class HomeViewPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Holds the list that was passed in, so it reads edits made through the outer field.
		 */
		private ArrayList<Fragment> mFragments;

		public HomeViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> data) {
			super(fm);
			mFragments = data;
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			// The FragmentManager calls this only for positions that have no fragment attached
			// yet.
			return mFragments.get(position);
		}
	}

	/**
	 * Every move that changes the page fires onPageSelected, so the sleep page and then the sport
	 * page refresh, and the last sync request sent is the sport one.
	 */
	public void setZeromViewPager() {
		mViewPager.setCurrentItem(0);
		mViewPager.setCurrentItem(1);
		mViewPager.setCurrentItem(0);
	}

	private Handler handler = new Handler(){
		@Override
		public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
			if (msg.what == TJ) {
				Log.e("a","----------统计"+msg.obj.toString()+"-----------");
			}
			return super.sendMessageAtTime(msg, uptimeMillis);
		}
	};

	/**
	 * Non-null only while polling. startTimer and cancelTimer use it as the running flag, so
	 * repeated starts never add a second timer.
	 */
	Timer  mTimer = null;

	public void startTimer() {
		if (mTimer == null) {
			mTimer = new Timer();
			// Runs on the Timer's own thread, once at once and then every 2000 ms.
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					//每 2 秒请求一次心率数据
					//根据手表连接类型决定是否定时发送数据
					int braceletType = getActivity().getSharedPreferences("connDevice", Context.MODE_PRIVATE).getInt("BRACELET_TYPE", 0);

					// Only bracelet types 101 and 102 with connection state 2 get the request; for
					// others the task runs but sends nothing.
					if ((braceletType == 101 || braceletType == 102)
							&& BluetoothUartService.instance != null && BluetoothUartService.instance.getmConnectionState() == 2) {

						BluetoothUartService.instance.uart_data_send((byte)0X36,new byte[]{0X03},1);
						Log.e(TAG, "run: 101 102 才 需要定时请求心率数据  垃圾手环");
					}
				}
			}, 0, 2000);
		}

	}

	public void cancelTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			// A cancelled Timer cannot be scheduled again, so the field is cleared and startTimer
			// builds a new one.
			mTimer = null;
		}
	}
	/**
	 * These are set by UvTempReceiver from the broadcast extras; a missing extra leaves its field
	 * null.
	 */
	private String temperature;
	private String pressure;
	private String altitude;
	private String uv;

	private BroadcastReceiver UvTempReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.kct.ble.send_data_uv")) {
				uv = intent.getStringExtra("uv");
				pressure = intent.getStringExtra("pressure");
				altitude = intent.getStringExtra("altitude");
				temperature = intent.getStringExtra("temperature");
				Log.e(TAG, "haved Revceiver uv  pressure altitude temperature");
				// After each broadcast the sport page is refreshed by calling its onResume
				// directly.
				mFragments.get(0).onResume();
			}
		}
	};

}
