/*
 * Shows one report row per month for roughly the past year, each rated by a day count returned
 * from the server. onCreate builds a start/stop month window, reads the member id from the
 * "loginbase" preferences, checks the network, and then shows a loading dialog and starts
 * MyThread. MyThread calls getData, which turns both months into second-based timestamps and asks
 * HTTPController to fetch the data, with the reply going to handler under the RequestData code.
 * The handler hides the dialog, checks the JSON status and passes the "data" array to upDateList.
 * upDateList turns each {date_time, count} entry into a map of resource ids, binds them
 * newest-first through SampleAdapter, and sets item clicks that open DetailedReportActivity for
 * the chosen month.
 */
package com.pelrinor.fundobracelet.app.home.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrinor.BTNotificationApplication;
import com.pelrinor.base.BaseActivity;
import com.pelrinor.custom.PullToRefreshView;
import com.pelrinor.dialog.SpotsDialog;
import com.pelrinor.fundobracelet.R;
import com.pelrinor.utils.Constants;
import com.pelrinor.utils.DateUtils;
import com.pelrinor.utils.HTTPController;
import com.pelrinor.utils.NetWorkUtils;
import com.pelrinor.utils.ToastManage;
import com.pelrinor.utils.Tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.fundo.bean.HeartHistoryBean;
import me.fundo.bean.SleepHistoryBean;
import me.fundo.bean.SportHistoryBean;
import me.fundo.dao.HeartHistoryBeanDao;
import me.fundo.dao.SleepHistoryBeanDao;
import me.fundo.dao.SportHistoryBeanDao;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 报告列表
public class ReportListActivity extends BaseActivity implements OnClickListener {

	/**
	 * Used as the log tag and returned from initChild.
	 */
	public static final String TAG = ReportListActivity.class.getName();
	private ListView listView;
	private RelativeLayout report_tabar;
	private ImageView report_back_btn;
	private PullToRefreshView mPullToRefreshView;
	private TextView tvNoData, tvNoData2;
	private View view, toolbar;
	public static final int REFRESH_DELAY = 2000;
	/**
	 * Message code that getData passes to HTTPController and that handleMessage checks in
	 * msg.what, so the two must stay equal.
	 */
	private final int RequestData = 1;
    String specific_time;
    /**
     * Separate formatter used by getData on the worker thread, apart from sdf, which onCreate uses
     * on the main thread.
     */
    SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM");
    private SimpleDateFormat sdf;
    
    /**数据库*/
	List<SportHistoryBean> sportDataList; 
	List<SleepHistoryBean> sleepDataList; 
	List<HeartHistoryBean> heartDataList; 
   
    private SharedPreferences loginbaseSp;
    private String mid;
    
    /** 过去一年的起止月份 */
    private String startTime;
    private String stopTime;
    
    /** 列表项显示的月份 */
    String text_time;
    /**
     * Overwritten by each getView call, so these two fields only hold the values of the row bound
     * last.
     */
    public int dayData;
    private SpotsDialog landingLoadDialog = null;
    /**
     * Millisecond starts of the startTime and stopTime months, set by getData on the worker
     * thread.
     */
    long times = 0;
    long times1 = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sdf = new SimpleDateFormat("yyyy-MM");
		setContentView(R.layout.activity_fragment_report);
		
		//手机适配沉浸状态栏
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	    	Window window = getWindow();
	    	window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	    }
		
		tvNoData = (TextView) findViewById(R.id.textview_no_data);
		tvNoData2 = (TextView) findViewById(R.id.textview_no_data2);
		report_tabar = (RelativeLayout) findViewById(R.id.report_tabar);
		listView = (ListView) findViewById(R.id.list_view);
		report_back_btn = (ImageView) findViewById(R.id.report_back_btn);
		report_back_btn.setOnClickListener(this);
		
		/**初始化日期*/
		    loginbaseSp = getSharedPreferences("loginbase", Activity.MODE_PRIVATE);
		    mid = loginbaseSp.getString("mid", "");
		    // The month is parsed to an int so that, for example, "06" becomes 6; the rebuilt
		    // "yyyy-M" string still parses with the "yyyy-MM" pattern.
		    String month=sdf.format(new Date()).split("-")[1];//当月 
		    int _month =  Integer.parseInt(month);
		    
		    /** 获取当前年时间 */
		    String _year=sdf.format(new Date()).split("-")[0];//当年
			String strYear;

			strYear = _year + "-" + _month;

			stopTime = strYear;

		    try {
		    	Date currentTime = sdf.parse(strYear);
		    	// Goes back 365 days (31,536,000 seconds) from the first day of the current month,
		    	// working in seconds and then scaling back to milliseconds. Adding one month below
		    	// then usually lands on the month after the same month last year. For example, if
		    	// the current month is 6, startTime becomes month 7 of the previous year, so the
		    	// window covers twelve months including the current one.
		    	long time = ( currentTime.getTime() / 1000 - 60 * 60 * 24 * 365)*1000;
		    	currentTime.setTime(time);
		        Calendar calendar = Calendar.getInstance();
		        calendar.setTime(currentTime);
		        calendar.add(Calendar.MONTH, 1);//月
		       String preDay = sdf.format(calendar.getTime());
		       startTime = preDay;
			} catch (ParseException e) {
				e.printStackTrace();
			}
		    
		// When offline, or when no member id is stored, no request is made and the empty-state
		// texts replace the list.
		if (NetWorkUtils.isConnect(this)) {
			if ("".equals(mid)) {
				listView.setVisibility(View.GONE);
				tvNoData.setVisibility(View.VISIBLE);
				tvNoData2.setVisibility(View.VISIBLE);
				ToastManage.showToast(ReportListActivity.this,
						R.string.please_login_first, Toast.LENGTH_LONG);
			} else {
				// The dialog is opened on the main thread before the worker starts; handleMessage
				// closes it when the reply arrives.
				showLoadingDialog();
				MyThread myThread=new MyThread();
				myThread.start();
			}
		} else {
			listView.setVisibility(View.GONE);
			tvNoData.setVisibility(View.VISIBLE);
			tvNoData2.setVisibility(View.VISIBLE);
			ToastManage.showToast(ReportListActivity.this,
					R.string.network_errors, Toast.LENGTH_LONG);
		}
		
	}

	/**
	 * Runs the request setup off the main thread; the reply comes back through handler, not
	 * through a return value.
	 */
	private class MyThread extends Thread{

		@Override
		public void run() {
			super.run();
			getData(startTime, stopTime);
		}
	}
	
	@Override
	public String initChild() {
		return TAG;
	}

	private void getData(String startTime, String stopTime) {
		
		  try {
			  // If either parse fails, the matching field keeps its earlier value, which is 0 on
			  // the first call.
			  Date date = dateFormater.parse(startTime);
			   Date date1 = dateFormater.parse(stopTime);
			   times = date.getTime();
			   times1 = date1.getTime();
		  } catch (ParseException e) {
			   e.printStackTrace();
		  }
		
		sportDataList = new ArrayList<SportHistoryBean>();               //运动数据查询结果
		sleepDataList = new ArrayList<SleepHistoryBean>();               //睡眠数据查询结果
		heartDataList = new ArrayList<HeartHistoryBean>();               //心率数据查询结果
		
		HTTPController httpController = HTTPController.getInstance();
		httpController.open(this);
		// substring(0, 10) keeps the first ten digits of a 13-digit millisecond value, which gives
		// whole seconds, the unit this endpoint receives for bin_time and end_time.
		String remote1 = Constants.STRDOMAIN
				+ "index.php?s=Api/Run/Newdata/mid/" + mid + "/bin_time/"
				+ (String.valueOf(times).substring(0, 10)) + "/end_time/"
				+ (String.valueOf(times1).substring(0, 10)) + "/";
		Log.e(TAG, "检测报告页面请求 URL " + remote1);
		httpController.getNetworkStringData(remote1, handler, RequestData);
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs on the main thread and
	 * may touch the views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// Closes the dialog for any reply before parsing, so it also closes when the JSON is
			// bad.
			hideLoadingDialog();
			
			if (msg.what == RequestData) {
				try {
					String JsonData = msg.obj.toString();
					JSONObject object = new JSONObject(JsonData);
					if (object != null && object.length() > 0) {
						// "msg" is a status code. Only 0 fills the list; any other value leaves
						// the views as they were.
						int error = object.getInt("msg");
						if (error == 0) {
							JSONArray jsonArray = object.getJSONArray("data");
							upDateList(jsonArray);
						}
					}
				} catch (JSONException e) {
					listView.setVisibility(View.GONE);
					tvNoData.setText(R.string.data_request_timeout);
					tvNoData.setVisibility(View.VISIBLE);
					tvNoData2.setVisibility(View.VISIBLE);
					e.printStackTrace();
				}
			}
		}
	};

	// 适配器
	private void upDateList(JSONArray array) {
		// Filled with the newest month first. Each map holds resource ids plus the month as a
		// year-month integer and the raw count.
		final List<Map<String, Integer>> sampleList = new ArrayList<Map<String, Integer>>();
		/** 每月日期补位 */
		if(!"".equals(mid)){
	        JSONObject object = new JSONObject();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
			String currentTime = sdf.format(new Date());
			
			 try {
				 // Placeholder entry for the current month with a count of 1, so the current month
				 // always has a row.
				 object.put("date_time", currentTime);
				 object.put("count", "1");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			 
			 // An empty reply becomes a single row for the current month.
			 if (array != null && array.length() == 0) {
				 array.put(object);
			}
			if(array !=null && array.length() > 0){
				try {
					// 服务器返回最后一个时间不等于当前月时才添加当前月数据
					if(!((JSONObject)array.get(array.length() -1)).get("date_time").equals(object.get("date_time"))){
						if(!Tools.getLanguage().equals("ar")&&!Tools.getLanguage().equals("fa")){
							array.put(object);	
						}
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				for (int i = 0; i < array.length(); i++) {

					try {
						JSONObject arrOj = (JSONObject)array.get(i);

						String counts = arrOj.getString("date_time");
						// Removing the dash turns "yyyy-MM" into a six-digit integer, a four-digit
						// year followed by a two-digit month.
						String counts1 = counts.replace("-", ""); // 去掉符
						int count = Integer.valueOf(arrOj.getString("count"));
						Map<String, Integer> map = new HashMap<String, Integer>();
						map.put("time", Integer.parseInt(counts1));
						map.put("background", R.mipmap.report_background);
						map.put("count", count);

						// Rating bands: count 10 or less is poor, 11–20 well, 21–25 middle, above
						// 25 excellent. The first two checks are separate ifs, but the bands don't
						// overlap, so each count gets exactly one rating; negative counts fall
						// into poor.
						if (count <= 10) {
							Log.v("背景1111", "------------" + count);
							map.put("img", R.mipmap.report_img__poor);
							map.put("report", R.string.report_textpoor);
							map.put("text", R.string.report_text_poor);
						}
						if (count > 10 && count <= 20) {
							Log.v("背景2222", "------------" + count);
							map.put("img", R.mipmap.report_img_well);
							map.put("report", R.string.report_textgood);
							map.put("text", R.string.report_text_well);
						}
						if (count > 20 && count <= 25) {
							Log.v("背景3333", "------------" + count);
							map.put("img", R.mipmap.report_img_middle);
							map.put("report", R.string.report_textmiddle);
							map.put("text", R.string.report_text_middle);
						} else if (count > 25) {
							Log.v("背景44444", "------------" + count);
							map.put("img", R.mipmap.report_img_excellent);
							map.put("report", R.string.report_textactor);
							map.put("text", R.string.report_text_excellent);
						}
						// Inserting at index 0 reverses the server order, so the current-month
						// placeholder, which is last in the array, shows at the top.
						sampleList.add(0, map);// 加到list最前面
						// The adapter and click listener are rebuilt on every pass of the loop;
						// after the last pass they cover the whole list.
						listView.setAdapter(new SampleAdapter(this,
								R.layout.list_item, sampleList));
						listView.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// Reads the month back from the row's displayed text and expects
								// year and month separated by "-" in that order.
								TextView textView = (TextView) view
										.findViewById(R.id.report_time);
								
								String firstDayOfMonth = "";// 一个月中的第一天
								String lastDayOfMonth = "";// 一个月中的最后一天
								lastDayOfMonth = DateUtils.getLastDayOfMonth(Integer.parseInt(
										textView.getText().toString().split("-")[0]),
										Integer.parseInt(textView.getText().toString().split("-")[1]));

								firstDayOfMonth = DateUtils.getFirstDayOfMonth(Integer.parseInt(
										textView.getText().toString().split("-")[0]),
										Integer.parseInt(textView.getText().toString().split("-")[1]));
			         
								 SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
							        
							        Date date1;
							        long time1 = 0;
							        long time2 = 0;
							        try {
										date1 = format.parse(lastDayOfMonth);
										time1 = format.parse(firstDayOfMonth).getTime();
										time2 = date1.getTime();
							        	Log.e(TAG, "firstDayOfMonth = " + firstDayOfMonth
							        			+ " lastDayOfMonth = " + lastDayOfMonth
							        			+ "time1 = " + time1
							        			+ " time2 = " + time2);
			         
			         Intent intent = new Intent(getApplicationContext(),
							DetailedReportActivity.class);
					// Both month bounds are passed as ten-digit second values, cut the same way as
					// in getData.
					intent.putExtra("time", (String.valueOf(time1).substring(0, 10)));
					intent.putExtra("time1", (String.valueOf(time2).substring(0, 10)));
                    
					// position indexes sampleList directly, because the adapter was built on that
					// same list.
					int qurey_time = sampleList.get(position).get("time");
					Log.e(TAG, "________检测页面传递参数 qurey_time = " + sampleList.get(position).get("time"));
					intent.putExtra("qurey_time", qurey_time);
				    // For a six-digit year-month value, dividing by 100000 leaves the first digit
				    // of the year, so only years from 2000 on open the detail screen. For example,
				    // 202406 / 100000 = 2.
				    if ((qurey_time / 100000) >= 2) {
					startActivity(intent);
				}
									} catch (ParseException e1) {
										e1.printStackTrace();
									}
			}
		});
								// sampleList was just added to, so the list branch is the one
								// taken here.
								if (sampleList != null && sampleList.size() > 0) {
									listView.setVisibility(View.VISIBLE);
									tvNoData.setVisibility(View.GONE);
									tvNoData2.setVisibility(View.GONE);

								} else {
									listView.setVisibility(View.GONE);
									tvNoData.setVisibility(View.VISIBLE);
									tvNoData2.setVisibility(View.VISIBLE);
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}

					
						}
					

		  
						
			}
			}else {
				// Without a stored member id, nothing is bound and only a toast is shown.
				ToastManage.showToast(ReportListActivity.this, getString(R.string.please_login_first),
						Toast.LENGTH_SHORT);
			}

    }
  
	
	/**
	 * Creates the dialog only when needed. Because hideLoadingDialog sets the field to null, each
	 * show after a hide builds a new dialog.
	 */
	private void showLoadingDialog() {
		if (landingLoadDialog == null) {
			landingLoadDialog = new SpotsDialog(this);
		}
		if (!landingLoadDialog.isShowing()) {
			landingLoadDialog.show();
		}
	}

	private void hideLoadingDialog() {
		if (landingLoadDialog != null) {
			landingLoadDialog.dismiss();
			landingLoadDialog = null;
		}
	}
	/**
	 * Binds maps of resource ids to list_item rows, reusing recycled views through ViewHolder
	 * tags.
	 */
	class SampleAdapter extends ArrayAdapter<Map<String, Integer>> {

		private final LayoutInflater mInflater;
		public static final String KEY_TEXT = "text";
		public static final String KEY_IMG = "img";
		public static final String KEY_background = "background";
		public static final String KEY_TIME = "time";
		public static final String KEY_REPORT = "report";
		private final List<Map<String, Integer>> mData;

		public SampleAdapter(Context context, int resId,
				List<Map<String, Integer>> data) {
			super(context, resId, data);
			mData = data;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public View getView(int position, View convertView,
				@NonNull ViewGroup parent) {
			
			
			ViewHolder holder;

			if (convertView == null) {
				// 获取list_item布局文件的视图
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.list_item, parent,
						false);
				// 获取控件对象
				holder.textViewTime = (TextView) convertView
						.findViewById(R.id.report_time);
				holder.textViewReport = (TextView) convertView
						.findViewById(R.id.detailed_report);
				holder.imgViewReport = (ImageView) convertView
						.findViewById(R.id.report_img);
				holder.Report_img_text = (TextView) convertView
						.findViewById(R.id.report_img_text);
				//波兰语特殊处理
				if ("pl".equals(Tools.getLanguage())) {
					// Polish text gets a smaller size, and only on newly inflated rows; recycled
					// rows keep whatever size they already have.
					holder.Report_img_text.setTextSize(10f);
				}

			} else
				holder = (ViewHolder) convertView.getTag();
			// 设置内容
			holder.textViewTime.setText(DateUtils.getStringFromInt(mData.get(position).get(KEY_TIME)));
			holder.textViewReport.setText(mData.get(position).get(KEY_REPORT));
			holder.imgViewReport.setBackgroundResource(mData.get(position).get(
					KEY_IMG));
			// 获取报告文字
			String string = ((getContext().getResources().getString(mData
					.get(position).get(KEY_TEXT))));

			// 超过5个字符时截取前4个字符
			if (string.length() > 5) {
				// 重新拼接
				 string = string.substring(0, 4) + "..";
				 holder.Report_img_text.setText(string);
			} else {
				 holder.Report_img_text.setText(mData.get(position).get(KEY_TEXT));
			}

			// The background id comes from each row's map; upDateList sets the same drawable for
			// every row.
			convertView.setBackgroundResource(mData.get(position).get(
					KEY_background));
			holder.textViewTime.setGravity(Gravity.CENTER);
			text_time = holder.textViewTime.getText().toString();
			// 设置报告文字颜色
			dayData = mData.get(position).get("count");
			// These colour bands (15, 30, 45) differ from the rating bands in upDateList. For
			// example, a count of 20 gets the "well" icon but the second colour.
			if (dayData <= 15) {
				Log.v("Color","-----<15------------"+dayData);
				holder.Report_img_text.setTextColor(Color.parseColor("#FC786C"));
			} else if (dayData > 15 && dayData <= 30) {
				Log.v("Color","-----15<-<30------------"+dayData);
				holder.Report_img_text.setTextColor(Color.parseColor("#35A4E7"));
			} else if (dayData > 30 && dayData <= 45) {
				Log.v("Color","-----30<-<45------------"+dayData);
				holder.Report_img_text.setTextColor(Color.parseColor("#FAC800"));
			} else if (dayData > 45) {
				Log.v("Color","----->45------------"+dayData);
				holder.Report_img_text.setTextColor(Color.parseColor("#8FD550"));
			}
			// 设置控件集到convertView
			convertView.setTag(holder);
			return convertView;
		}

		class ViewHolder {
			/** 日期 */
			TextView textViewTime;
			/** 报告 */
			TextView textViewReport;
			/** 报告图片 */
			ImageView imgViewReport;
			/** 报告文字 */
			TextView Report_img_text;
		}
	}

	/** 获取sportHistoryBean数据库 */
	private SportHistoryBeanDao getSportHistoryBeanDao() {
		// The cast requires the application class to be BTNotificationApplication; each DAO getter
		// reads from its shared DaoSession.
		BTNotificationApplication myApp = (BTNotificationApplication) getApplicationContext();
		SportHistoryBeanDao sportHistoryBeanDao = myApp.getDaoSession()
				.getSportHistoryBeanDao();
		return sportHistoryBeanDao;
	}

	/** 获取SleepHistoryBeanDao数据库 */
	private SleepHistoryBeanDao getSleepHistoryBeanDao() {
		BTNotificationApplication myApp = (BTNotificationApplication) getApplicationContext();
		SleepHistoryBeanDao sleepHistoryBeanDao = myApp.getDaoSession()
				.getSleepHistoryBeanDao();
		return sleepHistoryBeanDao;
	}
	
	private HeartHistoryBeanDao getHeartHistoryBeanDao(){
      BTNotificationApplication myApp = (BTNotificationApplication) getApplicationContext();
	  HeartHistoryBeanDao heartHistoryBeanDao = myApp.getDaoSession().getHeartHistoryBeanDao();
      return heartHistoryBeanDao;
	}

	@Override
	public void initView() {
		

	}

	@Override
	public void onClick(View v) {
		// The back button only closes this screen; the request thread is not stopped.
		if (v.getId() == R.id.report_back_btn) {
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
