/*
 * Shows the previous day's sleep summary for the logged-in user on one page of the home view
 * pager. On resume, when the pager is on item 1, it sends a one-byte request through the Bluetooth
 * UART service and starts a background thread that reads yesterday's record from the greenDAO
 * sleep history table by date string and user id. The thread packs deep minutes into arg1, light
 * minutes into arg2 and the record into obj of a WHAT_SLEEP message, which the handler turns into
 * the ring, the hour and minute texts, a quality label and the start and stop times. The views
 * must be bound in onCreateView before onResume or the handler touches them.
 */
package com.pelrinor.fundobracelet.app.home.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrinor.BTNotificationApplication;
import com.pelrinor.custom.RoundProgressBar;
import com.pelrinor.fundobracelet.BluetoothUartService;
import com.pelrinor.fundobracelet.R;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import me.fundo.bean.SleepHistoryBean;
import me.fundo.dao.SleepHistoryBeanDao;

public class HomeSleepFragment extends Fragment implements View.OnClickListener {

	/**
	 * In minutes; it is the ring's max only until a record with a non-zero total arrives and
	 * replaces it.
	 */
	public static final int MAX_SLEEP_TIME = 600;   //睡眠目标 10小时
	public static final String TAG = HomeSleepFragment.class.getName();
	private RoundProgressBar roundProBarSleep;
	private TextView tvRoundSleepH, tvRoundSleepM;
	private TextView tvSleepDeepH, tvSleepDeepM;
	private TextView tvSleepLightH, tvSleepLightM;
	private TextView tvSleepTimesH, tvSleepTimesM;
	private TextView tvSleepQuality;
	private TextView tvSleepStart, tvSleepStop;
	private String mid;
	private SimpleDateFormat sdf;
	/**
	 * All three times are minutes, split into hours and minutes by dividing and taking the
	 * remainder by 60.
	 */
	private int totalTime;//总时间
	private int deepTime;//深睡
	private int lightTime;//浅睡
	private String preDate;
	private SharedPreferences loginbaseSp;
	private String quality;
	private View mView;
	private LinearLayout rlSleepLayout;

	public static HomeSleepFragment newInstance(){
		HomeSleepFragment fragment = new HomeSleepFragment();
		return fragment;
	}

	/**
	 * The switch runs after the default dispatch, so every message reaches handleMessage first and
	 * is then matched on what.
	 */
	private Handler handler =new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);

			switch (msg.what){
				case WHAT_SLEEP://睡眠数据
					deepTime = msg.arg1;
					lightTime = msg.arg2;
					// Example: deep 200 and light 250 give a total of 450, shown as 7 h 30 min.
					totalTime = deepTime + lightTime;
					// The fields are already updated, but a detached fragment skips every view
					// update and getString call.
					if(getActivity() == null){
						return;
					}else if(msg.obj != null) {
						rlSleepLayout.setVisibility(View.VISIBLE);
						// Start and stop are minutes since midnight, for example 1410 becomes 23
						// and 30, shown as 23:30 after padding below ten.
						int start_s = ((SleepHistoryBean) msg.obj).getStart_min();
						int start_e = ((SleepHistoryBean) msg.obj).getStop_min();
						Log.e(TAG,"_______________开始时间：" + start_s + " __________结束时间：" +start_e);
						int h_s = start_s / 60;
						int m_s = start_s % 60;

						int h_e = start_e /60;
						int m_e = start_e % 60;

						//显示处理睡眠开始结束时间
						String star = (h_s < 10 ? "0"+h_s: h_s + "") + ":" + (m_s < 10 ? "0" + m_s : m_s + "");
						String end = (h_e < 10 ? "0"+h_e: h_e + "") + ":" + (m_e < 10 ? "0" + m_e : m_e + "");
						tvSleepStart.setText(getString(R.string.no_faze_start_time)+ " "+star);
						tvSleepStop.setText(getString(R.string.no_faze_stop_time)+ " "+end);

					}else {
						// No record means no times to show; INVISIBLE keeps the row's space in the
						// layout.
						rlSleepLayout.setVisibility(View.INVISIBLE);
					}
					tvRoundSleepH.setText(String.valueOf(totalTime / 60));
					tvRoundSleepM.setText(String.valueOf(totalTime % 60));
					// Deep sleep over 240 minutes gets the first label and over 180 the second;
					// below that, any sleep at all gets the third and none gets the no-data text,
					// so deep 200 gives qualite_2.
					if (deepTime > 240) {
						quality = getString(R.string.qualite_1);
					} else if (deepTime > 180) {
						quality = getString(R.string.qualite_2);
					} else {
						if (totalTime > 0) {
							quality = getString(R.string.qualite_3);
						} else {
							quality = getString(R.string.sleep_no_data_quality);
						}
					}
					tvSleepQuality.setText(quality);
					tvSleepDeepH.setText(deepTime / 60 + "");
					tvSleepDeepM.setText(deepTime % 60 + "");
					tvSleepLightH.setText(lightTime / 60 + "");
					tvSleepLightM.setText(lightTime % 60 + "");
					tvSleepTimesH.setText(totalTime / 60 + "");
					tvSleepTimesM.setText(totalTime % 60 + "");
					// With no data the max is left as it was, which after onResume is 600, so the
					// ring then shows zero of ten hours.
					if (totalTime > 0)
						roundProBarSleep.setMax(totalTime);
					// Progress is the deep share of the total, for example 200 of a max of 450.
					roundProBarSleep.setProgress(deepTime > 0 ? deepTime : 0);
					break;
			}
		}
	};


	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.frg_sleep_layout,null);
		tvRoundSleepH= (TextView) mView.findViewById(R.id.roundProgressBar_sleepH);
		tvRoundSleepM= (TextView) mView.findViewById(R.id.roundProgressBar_sleepM);
		tvSleepQuality= (TextView) mView.findViewById(R.id.tv_sleep_quality);
		roundProBarSleep = (RoundProgressBar) mView.findViewById(R.id.roundProgressBar_sleep);
		roundProBarSleep.setOnClickListener(this);
		tvSleepDeepH= (TextView) mView.findViewById(R.id.sleep_deep_hour);
		tvSleepDeepM= (TextView) mView.findViewById(R.id.sleep_deep_minute);
		tvSleepLightH= (TextView) mView.findViewById(R.id.sleep_light_hour);
		tvSleepLightM= (TextView) mView.findViewById(R.id.sleep_light_minute);
		tvSleepTimesH= (TextView) mView.findViewById(R.id.sleepTime_hour);
		tvSleepTimesM= (TextView) mView.findViewById(R.id.sleepTime_minute);
		tvSleepStart= (TextView) mView.findViewById(R.id.tv_sleep_start);
		tvSleepStop= (TextView) mView.findViewById(R.id.tv_sleep_stop);
		rlSleepLayout= (LinearLayout)mView.findViewById(R.id.rl_sleep);
		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG); //统计页面
		Log.e(TAG,"+++++++++++++++++++++++++++睡眠页面_____________"+"onResume");
		// Each resume resets the ring before the query result arrives.
		roundProBarSleep.setMax(MAX_SLEEP_TIME);
		roundProBarSleep.setProgress(0);
		// An absent mid reads as an empty string, which makes the thread skip the database and
		// send zeros.
		loginbaseSp = getActivity().getSharedPreferences("loginbase", Context.MODE_PRIVATE);
		mid =loginbaseSp.getString("mid", "");
		sdf= new SimpleDateFormat("yyyy-MM-dd");
		int viewpage_cureent=HomeViewPagerFragment.mViewPager.getCurrentItem();//获取当前viewpage在哪一页
		// Only pager item 1 triggers the device request and the query.
		if(viewpage_cureent==1) {
			/************************睡眠************************/
			if (null != BluetoothUartService.instance) {
				BluetoothUartService.instance.uart_data_send((byte) 54, new byte[]{0x02}, 1);
			}

			try {
				querySleepData("");
			}catch (Exception e){

			}
		}
	}
	public void querySleepData(final String date){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Each run keeps its own deep and light times and hands them on in the message,
				// where the handler adds them up, so a missing record shows zeros instead of the
				// previous values.
				int deepTime = 0;
				int lightTime = 0;
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(new Date());
				// The date string is for yesterday and has no zero padding on month or day, so it
				// only matches records stored in that same form.
				calendar.add(Calendar.DAY_OF_MONTH, -1);
				int year=calendar.get(Calendar.YEAR);
				int month=calendar.get(Calendar.MONTH)+1;
				int day=calendar.get(Calendar.DAY_OF_MONTH);
				String r=year+"-"+month+"-"+day;
				Message message = new Message();
				message.what = WHAT_SLEEP;
				// Without a user id the message still goes out, with zero times and no obj, so the
				// handler hides the start and stop row.
				if (mid != null && !mid.equals("")) {
					List<SleepHistoryBean> sleepBeans =null;
					Query<SleepHistoryBean> historyBeanQuery;
					try {
						QueryBuilder<SleepHistoryBean> queryBuilder = getSleepHistoryBeanDao()
								.queryBuilder()
								.where(SleepHistoryBeanDao.Properties.Date_time.eq(r))
								.where(SleepHistoryBeanDao.Properties.Mid.eq(mid));
						historyBeanQuery = queryBuilder.build();
					} catch (Exception e) {
						e.printStackTrace();
						// If building the query fails, no message is sent and the view keeps the
						// reset ring from onResume.
						return;
					}
					sleepBeans = historyBeanQuery.list();
					if (sleepBeans != null && sleepBeans.size() > 0) {
						// Only the first matching record is used when several exist for the same
						// day and user.
						deepTime = sleepBeans.get(0).getDeep_times();
						lightTime = sleepBeans.get(0).getLight_times();
						message.obj =  sleepBeans.get(0);
					}

				}
				Log.i(TAG, "睡眠前一天数据________deepTime = " + deepTime + "_______lightTime = " + lightTime);
				message.arg1 = deepTime;
				message.arg2 = lightTime;
				handler.sendMessage(message);
			}
		}).start();
	}

	private SleepHistoryBeanDao getSleepHistoryBeanDao(){
		// Needs the fragment to be attached, since the DAO session comes through the activity's
		// application object.
		return ((BTNotificationApplication) getActivity().getApplicationContext()).getDaoSession().getSleepHistoryBeanDao();
	}

	/**
	 * Shared by the query thread and the handler to tag sleep data messages.
	 */
	public static final int WHAT_SLEEP = 2;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.roundProgressBar_sleep:
				break;
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		// Ends the page timing begun by onPageStart in onResume.
		MobclickAgent.onPageEnd(TAG); //统计页面
	}

	private long mLastClickTime = 0;
	/**
	 * True when this call comes less than one second after the last one, for example a second call
	 * 400 ms later; the timestamp is updated on every call, and the first call returns false
	 * because the gap from zero is huge.
	 */
	private boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - mLastClickTime;
		mLastClickTime = time;
		if ( 0 < timeD && timeD < 1000) {
			return true;
		}
		return false;
	}

}
