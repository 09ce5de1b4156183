/*
 * Builds a monthly report screen showing daily steps, sleep and heart rate as three column charts
 * with totals and summary texts. onCreate reads the unit setting, the member id from the
 * "loginbase" preferences and the queried month from the intent, then derives the month's day
 * count. It then starts MyThread, which sends three HTTP requests, and builds the charts in
 * initView. Each response reaches handler with a what code; its branch parses the "data" rows by
 * zero-based day of month, pads the missing days with zero beans, updates totals and texts, and
 * animates the matching chart. Sport and heart rows can be replaced by values from the local
 * database for the same date through the DAO helpers. Because handler belongs to the main thread's
 * looper, its messages are handled only after onCreate returns, so the views built in initView
 * exist by then even though the thread starts first.
 */
package com.pelrinor.fundobracelet.app.home.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrinor.BTNotificationApplication;
import com.pelrinor.base.BaseActivity;
import com.pelrinor.dialog.SpotsDialog;
import com.pelrinor.fundobracelet.R;
import com.pelrinor.utils.Constants;
import com.pelrinor.utils.DateUtils;
import com.pelrinor.utils.HTTPController;
import com.pelrinor.utils.NetWorkUtils;
import com.pelrinor.utils.ToastManage;
import com.pelrinor.utils.UnitConvert;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.ColumnChartView;

import me.fundo.bean.HeartHistoryBean;
import me.fundo.bean.SleepHistoryBean;
import me.fundo.bean.SportHistoryBean;
import me.fundo.dao.HeartHistoryBeanDao;
import me.fundo.dao.SleepHistoryBeanDao;
import me.fundo.dao.SportHistoryBeanDao;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 详细报告页面
 */
public class DetailedReportActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Used as the log tag and returned by initChild.
	 */
	private static final String TAG = DetailedReportActivity.class.getName();
	private ImageView back_btn;
	private SimpleDateFormat sdf;
	/**
	 * Pattern "#.#" shows calorie and sleep hours with at most one decimal.
	 */
	private DecimalFormat df;
	private ColumnChartView columnChartView;
	private ColumnChartData columnChartData;
	private ColumnChartView sleepchartView;
	private ColumnChartData sleepchartData;
	private ColumnChartView heartchartView;
	private ColumnChartData heartchartData;
	/**
	 * After a response is parsed, each of these lists holds newDateMonth entries, one per day,
	 * with index = day - 1, so the chart update methods can index them by column position.
	 */
	private List<SportHistoryBean> sportList;
	private List<SleepHistoryBean> sleepList;
	private List<HeartHistoryBean> heartList;
	TextView deeltext, lighttext,textStep,textkalorie;
	TextView textdistance;
	TextView text_sleep_report,text_exercise_report;
	TextView text_exercise_dis;
	TextView hearttext;
	/**
	 * The intent strings "time" and "time1" are sent as bin_time and end_time in all three request
	 * URLs.
	 */
	String times;
	String times1;
	TextView text_distance_walk;
	/**
	 * The intent int "qurey_time" as text, in yyyyMM form, split into year and month in onCreate.
	 */
	String qurey_date;

	/**
	 * What codes that tell handler which request a response belongs to; MyThread passes them along
	 * with each request.
	 */
	private final int RequestSleep = 2;//睡眠
	private final int RequestSport = 1;//运动
	private final int RequestHeart  = 0;//心率

	private SpotsDialog landingLoadDialog = null;

	private SharedPreferences loginbaseSp;
	/**
	 * Member id read from preferences, "" when absent; the DAO lookups are skipped while it is
	 * empty.
	 */
	private String mid;
    /**
     * Running totals for the month; sportsstep drives setExerciseReport, and the two sleep values,
     * in hours, drive setSleepQuality.
     */
    double sportsstep = 0;
	double calorie = 0;
	double distance = 0;
	double deelsleepvalue = 0;
	double lightsleepvalue = 0;
	int sleep_quality;
	int heartvalue = 0;
	/**
	 * Top of the step chart's viewport; starts at 1000 and is raised to the month's largest daily
	 * step count.
	 */
	int maxsetp = 1000;
	private NumberFormat numberFormat;
	/**
	 * 0 shows distance in kilometres; any other value converts it to miles and swaps the unit
	 * labels.
	 */
	private int currentUnitType = 0;
	/**
	 * Days in the queried month, set in onCreate before initView so it fixes the column count of
	 * all three charts and the length of the per-day lists.
	 */
	int newDateMonth = 30;//天数

	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if(landingLoadDialog != null)
				landingLoadDialog.dismiss();

			// Every branch continues only when the JSON's "msg" field is 0.
			switch (msg.what) {
				case RequestSport:
					try {
						String strResult = (String) msg.obj;
						JSONObject object = new JSONObject(strResult);
						if (object.length() > 0 && object != null) {
							int msgValue = object.getInt("msg");
							if (msgValue == 0) {
								JSONArray dataArray = object.getJSONArray("data");
								// A fresh list per response, so the chart is filled only from this
								// response's rows.
								sportList = new ArrayList<SportHistoryBean>();
								Map<Integer, SportHistoryBean> m = null;
								List<Integer> listDaySub = null;
								// A non-empty array builds per-day beans and totals; an empty one
								// sets all columns to zero in the else branch.
								if (dataArray.length() > 0 && dataArray != null) {
									Log.e(TAG,"进入运动有数据++++++++++++++++++++++++++"+dataArray.length());
									SportHistoryBean s = null;
									m = new HashMap<Integer, SportHistoryBean>();
									listDaySub = new ArrayList<Integer>();
									for (int i = 0; i < dataArray.length(); i++) {
										s = new SportHistoryBean();
										s.setMid(mid);
										s.setDay_sub(0);
										s.setStep(0);
										s.setCalorie(0d);
										s.setDis(0d);
										s.setTimes(0);
										JSONObject obj = (JSONObject) dataArray.get(i);
										String timeString = obj.getString("date_time");
										// Characters 8-10 of date_time are the day of month; a day
										// field of "05" becomes "5" and then index 4.
										String dateTime = timeString.substring(8, 10);
										String newDateTime = dateTime.replaceFirst("^0", "");
										int dateInt = Integer.valueOf(newDateTime).intValue()-1;
										s.setDay_sub(dateInt);
										s.setStep(Integer.valueOf(obj.getString("step")));
										s.setCalorie(Double.valueOf(obj.getString("calorie")));
										s.setTimes(Integer.valueOf(obj.getString("times")));
										s.setDis(Double.valueOf(obj.getString("distance")));

										listDaySub.add(Integer.valueOf(dateInt));
										// When the local database has steps for the same date, its
										// summed row replaces the server row entirely; the server
										// values are kept only when the lookup returns null.
										SportHistoryBean sportHisBean = getTimeSportHistoryBean(timeString);
										if(sportHisBean!= null){
											s = sportHisBean;
										}
										// A second row for the same day overwrites the first in m;
										// listDaySub then holds the index twice, which the
										// contains check below does not mind.
										m.put(dateInt, s);
									}
									if (m.size() > 0) {
										// One zero bean is shared by every day that has no row.
										s = new SportHistoryBean();
										s.setMid(mid);
										s.setDay_sub(0);
										s.setStep(0);
										s.setCalorie(0d);
										s.setDis(0d);
										s.setTimes(0);
										// Walks days 0 to newDateMonth - 1 so sportList lines up
										// with the chart columns.
										for (int i = 0; i < newDateMonth; i++) {
											if (listDaySub.contains(Integer.valueOf(i))) {
												sportList.add(m.get(i));
												sportsstep+=m.get(i).getStep();
												calorie+=m.get(i).getCalorie();
												distance+=m.get(i).getDis();
												// Raises the step chart's top above the largest day;
												// a day of 12500 steps sets maxsetp to 12500 and the
												// top to 12600.
												if(m.get(i).getStep() > maxsetp) {
													maxsetp = m.get(i).getStep();
													Viewport v = new Viewport(columnChartView.getMaximumViewport());
													v.top = maxsetp+100;
													columnChartView.setMaximumViewport(v);
													columnChartView.setCurrentViewportWithAnimation(v);
												}
											} else {
												sportList.add(s);
											}
										}

										// The cast drops the fraction so the total shows as a
										// whole number.
										textStep.setText((long) sportsstep+"");
										// Re-evaluates the report now that sportsstep holds the
										// month's total.
										setExerciseReport();
										textkalorie.setText(df.format(calorie));
										numberFormat = NumberFormat.getInstance();
										numberFormat.setMaximumFractionDigits(2);
										numberFormat.setMaximumFractionDigits(1);
										if(currentUnitType == 0){
											textdistance.setText((String.valueOf(numberFormat.format(distance))));
										}else {
											// Converts the kilometre total with
											// UnitConvert.klToMile and formats it with
											// DateUtils.getTwoPoint, then switches both unit
											// labels to miles.
											textdistance.setText(DateUtils.getTwoPoint(UnitConvert.klToMile((float) distance)));
											text_distance_walk.setText(R.string.mi);
											text_exercise_dis.setText(R.string.miles);
										}

										// Moves the per-day step values into the chart columns.
										randomData(true);
									}
								}else{
									randomData(false);
									numberFormat = NumberFormat.getInstance();
									numberFormat.setMaximumFractionDigits(2);
									numberFormat.setMaximumFractionDigits(1);
									if(currentUnitType == 0){
										textdistance.setText(String.valueOf(numberFormat.format(distance)));
									}else {
										textdistance.setText(DateUtils.getTwoPoint(UnitConvert.klToMile((float) distance)));
										text_distance_walk.setText("mi");
										text_exercise_dis.setText("miles");
									}
								}
							}
						}
					}
					catch (JSONException e) {
						e.printStackTrace();
					}
					break;

				case RequestHeart:
					try {
						String strResult = (String) msg.obj;
						JSONObject object = new JSONObject(strResult);
						if (object.length() > 0 && object != null) {
							int msgValue = object.getInt("msg");
							if (msgValue == 0) {
								JSONArray dataArray = object.getJSONArray("data");
								heartList = new ArrayList<HeartHistoryBean>();
								Map<Integer, HeartHistoryBean> m = null;
								List<Integer> listDaySub = null;
								if (dataArray.length() > 0 && dataArray != null) {
									Log.e(TAG,"进入心率有数据++++++++++++++++++++++++++"+dataArray.length());
									HeartHistoryBean s = null;
									m = new HashMap<Integer, HeartHistoryBean>();
									listDaySub = new ArrayList<Integer>();
									for (int i = 0; i < dataArray.length(); i++) {
										s = new HeartHistoryBean();
										s.setMid(mid);
										s.setBin_time("");
										s.setContent(0);
										JSONObject obj = (JSONObject) dataArray.get(i);
										String dateTime = obj.getString("date_time");
										String newDateTime = dateTime.substring(8,10).replaceFirst("^0", "");
										int b_i = Integer.valueOf(newDateTime).intValue()-1;
										listDaySub.add(Integer.valueOf(b_i));
										String content = obj.getString("content");
										// The content text is parsed as a double and formatted
										// with "#0" to a whole number, so "72.6" becomes 73.
										DecimalFormat decimalFormat= new DecimalFormat("#0");
										s.setContent(Integer.valueOf(decimalFormat.format(Double.parseDouble(content))));
										// The bean is stored before the override below, but the
										// override changes that same stored object, so it still
										// takes effect.
										m.put(b_i, s);

										// A non-zero heart value from the local database for this
										// date replaces the server value.
										int timeContent = getTimeHeartHistoryBean(dateTime);
										if(timeContent != 0)
											s.setContent(timeContent);
									}
									if (m.size() > 0) {
										int heart = 0;
										s = new HeartHistoryBean();
										s.setMid(mid);
										s.setBin_time("");
										s.setContent(0);
										for (int i = 0; i < newDateMonth; i++) {
											if (listDaySub.contains(Integer.valueOf(i))) {
												heartList.add(m.get(i));
												heart += m.get(i).getContent();
												// Divides the running sum by the number of distinct
												// days with data; after the last such day it is the
												// month's mean, so days of 70 and 80 give 150 / 2 =
												// 75, with integer division dropping any fraction.
												heartvalue = heart/m.size();
											} else {
												heartList.add(s);
											}
										}
										hearttext.setText(heartvalue+"");
										heartData(true);
									}else{
										hearttext.setText(heartvalue+"");
										heartData(false);
									}
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;

				case RequestSleep://请求睡眠数据
					try {
						String strResult = (String) msg.obj;
						JSONObject object = new JSONObject(strResult);
						if (object!= null && object.length() > 0){
							int msgValue = object.getInt("msg");
							if (msgValue == 0) {
								JSONArray dataArray = object.getJSONArray("data");
								sleepList = new ArrayList<SleepHistoryBean>();
								Map<Integer, SleepHistoryBean> m = null;
								List<Integer> listDaySub = null;
								if (dataArray != null && dataArray.length() > 0) {
									Log.e(TAG,"进入睡眠有数据++++++++++++++++++++++++++"+dataArray.length());
									SleepHistoryBean s = null;
									m = new HashMap<Integer, SleepHistoryBean>();
									listDaySub = new ArrayList<Integer>();
									for (int i = 0; i < dataArray.length(); i++) {
										s = new SleepHistoryBean();
										s.setDay_sub(0);
										s.setDeep_times(0);
										s.setLight_times(0);
										s.setDate_time("");
										s.setMid(mid);
										Object obj = dataArray.get(i);
										JSONObject j_sleep = (JSONObject) obj;
										String timeString = j_sleep.getString("date_time");
										String dateTime = timeString.substring(8, 10);
										String newDateTime = dateTime.replaceFirst("^0", "");
										// Stores only the two-digit day, not the full date.
										s.setDate_time(dateTime);

										int b_i = Integer.valueOf(newDateTime).intValue() - 1;
										s.setDay_sub(b_i);
										// The light and deep values are treated as minutes: the
										// sums below become hours by dividing by 60.
										s.setLight_times(Integer.valueOf(j_sleep.getString("light_times")));
										s.setDeep_times(Integer.valueOf(j_sleep.getString("deep_times")));

										listDaySub.add(Integer.valueOf(b_i));
										m.put(b_i, s);
									}
									if (m.size() > 0) {
										int dtime = 0;
										int lighttime = 0;
										double deeph,lightl;
										s = new SleepHistoryBean();
										s.setDay_sub(0);
										s.setDeep_times(0);
										s.setLight_times(0);
										s.setDate_time("");
										s.setMid(mid);
										for (int i = 0; i < newDateMonth; i++) {
											if (listDaySub.contains(Integer.valueOf(i))) {
												sleepList.add(m.get(i));
												dtime += m.get(i).getDeep_times();
												lighttime += m.get(i).getLight_times();

												// Integer division gives whole hours; the remainder
												// is added below as a fraction of an hour rounded to
												// two places, so 150 deep minutes give 2 + 0.5 = 2.5
												// hours.
												deeph = dtime/60;
												lightl = lighttime/60;

												BigDecimal bd1 = new BigDecimal((dtime%60)/60.0);
												BigDecimal bd2 = new BigDecimal((lighttime%60)/60.0);
												double beishu1 = bd1.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
												double beishu2 = bd2.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
												Log.e("浅睡眠的时间整小时","---------------"+lightl);
												Log.e("浅睡眠的时间余小时","---------------"+beishu2);
												// Reassigned on every day with data from the running
												// totals, so after the loop these hold the whole
												// month's hours.
												deelsleepvalue =  deeph+beishu1;
												lightsleepvalue =  lightl+beishu2;
											} else {
												sleepList.add(s);
											}
										}
										// With pattern "#.#", 7.33 hours show as "7.3".
										deeltext.setText(df.format(deelsleepvalue)+"");

										lighttext.setText(df.format(lightsleepvalue)+"");

										sleepData(true);
									}
								}else{
									sleep_quality = 100;
									sleepData(false);
									deeltext.setText("00");
									lighttext.setText("00");
								}
								// Runs after both branches, so the sleep text is always recomputed
								// from the final hour totals.
								setSleepQuality();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detailed_report);
		// Read once here, so a change to the unit setting takes effect only when the screen is
		// reopened.
		currentUnitType = BTNotificationApplication.getInstance().getConfigShared().getUnitType();
		loginbaseSp = getSharedPreferences("loginbase", MODE_PRIVATE);
		mid = loginbaseSp.getString("mid", "");

		Intent intent = getIntent();
		qurey_date = String.valueOf(intent.getIntExtra("qurey_time",201601));
        times = intent.getStringExtra("time");
        times1 = intent.getStringExtra("time1");

		Log.e(TAG,"))))___________)))))"+"qurey_date = "+qurey_date);
		// temp / 100 is the year and temp % 100 the month; Calendar months are zero-based, hence b
		// - 1.
		int temp = Integer.parseInt(qurey_date);
		int a= temp/100;
		int b = temp%100;
		Calendar calendar= Calendar.getInstance();
		calendar.set(a, b-1, 1);
		// Reading the fields back normalises the month through the lenient Calendar, so month 13
		// becomes January of the following year.
		int thisyear = calendar.get(Calendar.YEAR);//查询的年
		int thismonth = calendar.get(Calendar.MONTH)+1;

        // Must happen before initView, which sizes all three charts from newDateMonth.
        newDateMonth = DateUtils.getMaxDay(thisyear,thismonth);
		Log.e(TAG, thisyear + "-" + thismonth +"当前月的天数:" + newDateMonth);

		// Network work runs on a background thread; the results come back through handler.
		MyThread thread = new MyThread();
		thread.start();

		initView();
	}

	@Override
	public void initView() {
		into();
	}

	@Override
	public String initChild() {
		return TAG;
	}

	private void into() {
			sleepchartView = (ColumnChartView) findViewById(R.id.sleep_columnChart);
			columnChartView = (ColumnChartView) findViewById(R.id.exercise_columnChart);
			heartchartView = (ColumnChartView) findViewById(R.id.heart_columnChart);

			// Only horizontal zoom and scroll, so the user can move across days while the value
			// axis stays fixed.
			columnChartView.setZoomEnabled(true);
			columnChartView.setScrollEnabled(true);
			columnChartView.setZoomType(ZoomType.HORIZONTAL);

			sleepchartView.setZoomEnabled(true);
			sleepchartView.setScrollEnabled(true);
			sleepchartView.setZoomType(ZoomType.HORIZONTAL);

			heartchartView.setZoomEnabled(true);
			heartchartView.setScrollEnabled(true);
			heartchartView.setZoomType(ZoomType.HORIZONTAL);

			deeltext = (TextView) findViewById(R.id.deep_number);
			lighttext = (TextView) findViewById(R.id.light_number);

			textStep = (TextView) findViewById(R.id.step_number);
			textkalorie = (TextView) findViewById(R.id.kaloric_number);
			textdistance = (TextView) findViewById(R.id.distance_number);
			text_sleep_report = (TextView) findViewById(R.id.sleep_quality_report);
			text_exercise_report = (TextView) findViewById(R.id.exercise_quality_report);

			text_distance_walk = (TextView) findViewById(R.id.tv_distance_walk);
			text_exercise_dis = (TextView) findViewById(R.id.exercise_dis);

			hearttext = (TextView) findViewById(R.id.heart_mean_number);

			back_btn = (ImageView) findViewById(R.id.report_back_btn);
			back_btn.setOnClickListener(this);

			sdf = new SimpleDateFormat("yyyy-MM");
			df = new DecimalFormat("#.#");
			initColumnChartData();
			intosleepchartData();
			intoheartchartData();
			// With automatic viewport calculation off, the tops set by resetViewport and by the
			// step branch in handler stay fixed instead of following the data.
			columnChartView.setViewportCalculationEnabled(false);
			sleepchartView.setViewportCalculationEnabled(false);
			heartchartView.setViewportCalculationEnabled(false);
			resetViewport();

			// Both reports start from zero totals: the steps give the poor exercise text, and 0 /
			// 0 sleep gives the poor sleep text.
			setSleepQuality();
			setExerciseReport();
	}

	// Thresholds apply to the month's total steps: during view setup, then once the month's data
	// has arrived.
	private void setExerciseReport(){
			// A month total of 135000 steps falls in the 120000-150000 band and shows the pass
			// text.
			if(sportsstep<120000){
				text_exercise_report.setText(R.string.exersice_report_content_poor);
			}else if (sportsstep>=120000 && sportsstep<150000) {
				text_exercise_report.setText(R.string.exersice_report_content_pass);
			}else if(sportsstep>=150000 && sportsstep <160000){
				text_exercise_report.setText(R.string.exersice_report_content_m);
			}else if(sportsstep >= 160000){
				text_exercise_report.setText(R.string.exersice_report_content_g);
			}
	}

	/**
	 * Maps the share of deep sleep in total sleep to a quality code of 75, 85 or 100, then picks
	 * the report text from that code.
	 */
	private void setSleepQuality(){

		// 2.5 deep and 4.5 light hours give 2.5 / 7 ≈ 0.36, code 85 and the middle text; with both
		// at zero the result is NaN, which fails both comparisons and gives 100.
		double deepSleepPercent = deelsleepvalue / (deelsleepvalue + lightsleepvalue);

		if(deepSleepPercent >= 0.5){//睡眠质量优
			sleep_quality = 75;
		}else if (deepSleepPercent >= 0.25){//睡眠质量一般
			sleep_quality = 85;
		}else{//睡眠质量铲
			sleep_quality = 100;
		}

		if(sleep_quality<=75){
			Log.v("睡眠状态", "------------"+sleep_quality);
			text_sleep_report.setText(R.string.sleep_report_content_g);
		}else if (sleep_quality>75 && sleep_quality<=85) {
			text_sleep_report.setText(R.string.sleep_report_content_m);
		}else if (sleep_quality>85) {
			text_sleep_report.setText(R.string.sleep_report_content_poor);
		}
	}

	/**
	 * 初始化运动图表：每天一列，初始值为0
	 */
	public void initColumnChartData() {
		int numSubcolumns = 1;//每列的子列数
		int numColumns = newDateMonth; //列数（当月天数）
		List<Column> columns = new ArrayList<Column>();
		List<SubcolumnValue> values;
		for (int i = 0; i < numColumns; ++i) {
			values = new ArrayList<SubcolumnValue>();
			for (int j = 0; j < numSubcolumns; ++j) {
				// Each column starts at zero in the translucent colour; the update methods later
				// animate it toward its target.
				values.add(new SubcolumnValue(0, Color.parseColor("#85FFFF00")));
			}

			Column column = new Column(values);
			column.setHasLabels(false);//判断标签是否显示 表格上显示的数字
			// Value labels appear only on the column the user selects.
			column.setHasLabelsOnlyForSelected(true);//点击的时候才能显示标注数字的功能
			columns.add(column);

		}
		columnChartData = new ColumnChartData(columns);
		Axis axisY = new Axis();//axisY  y坐标轴上的辅助数字
		axisY.setHasLines(true);//是否画出 y 轴直线
		axisY.setTextColor(Color.parseColor("#009966"));// 字体颜色
		axisY.setMaxLabelChars(6); // max label length, for example 60
		columnChartData.setAxisYLeft(axisY);
		// 设置X轴

		List<AxisValue> axisValuesX = new ArrayList<AxisValue>();
		int temp = 0;
		while(temp<newDateMonth){
			// Position temp carries the label temp + 1, so axis labels read 1 to newDateMonth
			// while positions match the zero-based day index.
			AxisValue value = new AxisValue(temp, ((temp+1) + "").toCharArray());
			axisValuesX.add(value);
			temp = temp+1;
		}
		Axis axisX = new Axis(axisValuesX).setTextSize(8);
		columnChartData.setAxisXBottom(axisX);    //x轴上的标尺刻度
		columnChartView.setColumnChartData(columnChartData);

	}    //绘制运动的数据

	/**
	 * Builds the sleep chart the same way as the step chart: one zero column per day and day
	 * labels 1 to n; only the Y axis colour differs, and it has no label length limit.
	 */
	private void intosleepchartData(){
		int numSubcolumns = 1;
		int numColumns = newDateMonth;
		List<Column> columns = new ArrayList<Column>();
		List<SubcolumnValue> values;
		for (int i = 0; i < numColumns; ++i) {
			values = new ArrayList<SubcolumnValue>();
			for (int j = 0; j < numSubcolumns; ++j) {

				values.add(new SubcolumnValue(0, Color.parseColor("#85FFFF00")));

			}

			Column column = new Column(values);
			column.setHasLabels(false);
			column.setHasLabelsOnlyForSelected(true);
			columns.add(column);
		}

		sleepchartData = new ColumnChartData(columns);
		Axis axisY = new Axis();//axisY  y坐标轴上的辅助数字
		axisY.setHasLines(true);
		axisY.setTextColor(Color.parseColor("#0099ff")); // 字体颜色
		sleepchartData.setAxisYLeft(axisY);

		List<AxisValue> axisValuesX = new ArrayList<AxisValue>();
		int temp = 0;
		while(temp<newDateMonth){
			AxisValue value = new AxisValue(temp, ((temp+1) + "").toCharArray());
			axisValuesX.add(value);
			temp = temp+1;
		}
		Axis axisX = new Axis(axisValuesX).setTextSize(8);
		sleepchartData.setAxisXBottom(axisX);
		sleepchartView.setColumnChartData(sleepchartData);
	}    //绘制睡眠的数据

	/**
	 * Builds the heart chart with the same layout as the other two, using its own Y axis colour.
	 */
	private void intoheartchartData(){
		int numSubcolumns = 1;
		int numColumns = newDateMonth;
		List<Column> columns = new ArrayList<Column>();
		List<SubcolumnValue> values;
		for (int i = 0; i < numColumns; ++i) {

			values = new ArrayList<SubcolumnValue>();
			for (int j = 0; j < numSubcolumns; ++j) {
				values.add(new SubcolumnValue(0, Color.parseColor("#85FFFF00")));
			}

			Column column = new Column(values);
			column.setHasLabels(false);
			column.setHasLabelsOnlyForSelected(true);
			columns.add(column);
		}

		heartchartData = new ColumnChartData(columns);
		Axis axisY = new Axis();//axisY  y坐标轴上的辅助数字
		axisY.setHasLines(true);
		axisY.setTextColor(Color.parseColor("#FF6A6A")); // 字体颜色
		heartchartData.setAxisYLeft(axisY);

		List<AxisValue> axisValuesX = new ArrayList<AxisValue>();
		int temp = 0;
		while(temp<newDateMonth){
			AxisValue value = new AxisValue(temp, ((temp+1) + "").toCharArray());
			axisValuesX.add(value);
			temp = temp+1;
		}
		Axis axisX = new Axis(axisValuesX).setTextSize(8);
		heartchartData.setAxisXBottom(axisX);
		heartchartView.setColumnChartData(heartchartData);
	}    //绘制心率的数据

	/**
	 * Fixes the visible value range of each chart: 24 * 60 = 1440 minutes, one full day, for
	 * sleep; maxsetp, 1000 at this point, for steps; and 150 for heart rate.
	 */
	private void resetViewport() {
		final Viewport v = new Viewport(sleepchartView.getMaximumViewport());
		v.top = 24*60;//睡眠的维度。
		sleepchartView.setMaximumViewport(v);//最大值限制
		sleepchartView.setCurrentViewportWithAnimation(v);

		final Viewport v2 = new Viewport(columnChartView.getMaximumViewport());
		v2.top = maxsetp;
		columnChartView.setMaximumViewport(v2);//最大值限制
		columnChartView.setCurrentViewportWithAnimation(v2);

		final Viewport v3 = new Viewport(heartchartView.getMaximumViewport());
		v3.top = 150;
		heartchartView.setMaximumViewport(v3);//最大值限制
		heartchartView.setCurrentViewportWithAnimation(v3);
	}

	/**
	 * Walks the step columns in order, with i as the day index into sportList; with isData false
	 * every target is zero.
	 */
	public void randomData(boolean isData) {

		Iterator iterator = columnChartData.getColumns().iterator();
		int i = 0;

		while (iterator.hasNext()) {
			Column column = (Column) iterator.next();
			Iterator valueIterator = column.getValues().iterator();

			while (valueIterator.hasNext()) {
				SubcolumnValue columnValue = (SubcolumnValue) valueIterator.next();
				float k = 0;
				if(isData) {
					k = sportList.get(i).getStep();
				}

				// Days above 10000 steps get the opaque colour, the rest keep the translucent one.
				if(k > 10000){
					columnValue.setColor(Color.parseColor("#FFFF00"));
				}else{
					columnValue.setColor(Color.parseColor("#85FFFF00"));
				}
				// setTarget together with startDataAnimation below moves each column from its
				// current value to the new one.
				columnValue.setTarget(k);
			}
			i++;

		}

		columnChartView.startDataAnimation();
	}

	/**
	 * Same walk as randomData for the sleep chart; each column's value is that day's light plus
	 * deep minutes.
	 */
	public void sleepData(boolean isData) {

		Iterator iterator = sleepchartData.getColumns().iterator();
		int i = 0;
		while (iterator.hasNext()) {
			Column column = (Column) iterator.next();
			Iterator valueIterator = column.getValues().iterator();

			while (valueIterator.hasNext()) {
				SubcolumnValue columnValue = (SubcolumnValue) valueIterator.next();
				float _value = 0;
				if(isData) {
					_value = sleepList.get(i).getLight_times() + sleepList.get(i).getDeep_times();
				}

				// Days with more than 240 minutes, four hours, of sleep are shown in the opaque
				// colour.
				if(_value > 240){
					columnValue.setColor(Color.parseColor("#FFFF00"));
				}else {
					columnValue.setColor(Color.parseColor("#85FFFF00"));
				}
				columnValue.setTarget(_value);
			}
			i++;
		}

		sleepchartView.startDataAnimation();
	}

	/**
	 * Same walk for the heart chart; days with a value above 60 get the opaque colour.
	 */
	public void heartData(boolean isData) {

		Iterator iterator = heartchartData.getColumns().iterator();
		int i = 0;

		while (iterator.hasNext()) {
			Column column = (Column) iterator.next();
			Iterator valueIterator = column.getValues().iterator();

			while (valueIterator.hasNext()) {
				SubcolumnValue columnValue = (SubcolumnValue) valueIterator.next();
                float k = 0;
				if(isData) {
					k = heartList.get(i).getContent();
				}
				if(k > 60){
					columnValue.setColor(Color.parseColor("#FFFF00"));
				}else {
					columnValue.setColor(Color.parseColor("#85FFFF00"));
				}
				columnValue.setTarget(k);
			}
			i++;
		}
		heartchartView.startDataAnimation();
	}

	/**
	 * Adds listJ and listL entry by entry into new beans, so listL needs at least as many entries
	 * as listJ; day, date, member and id come from listJ.
	 */
	public List<SportHistoryBean> mergeRunList(List<SportHistoryBean> listJ, List<SportHistoryBean> listL, Bundle data) {
		List<SportHistoryBean> li1 = new ArrayList<SportHistoryBean>();
		int step = 0;
		double cal = 0, dis = 0;
        for (int i = 0; i < listJ.size(); i++) {
			SportHistoryBean sp = new SportHistoryBean();

			sp.setDay_sub(listJ.get(i).getDay_sub());
			sp.setDate_time(listJ.get(i).getDate_time());
			sp.setUpload(false);

			sp.setCalorie(listJ.get(i).getCalorie() + listL.get(i).getCalorie());
			cal +=sp.getCalorie();

			sp.setDis(listJ.get(i).getDis() + listL.get(i).getDis());
			dis +=sp.getDis();

			sp.setStep(listJ.get(i).getStep() + listL.get(i).getStep());
			step +=sp.getStep();
			sp.setMid(listJ.get(i).getMid());

			sp.setTimes(listJ.get(i).getTimes() + listL.get(i).getTimes());

			sp.setType(0);
			sp.setId(listJ.get(i).getId());

			li1.add(sp);
        }

		// Overwrites the activity's step, calorie and distance totals and also puts the calorie
		// and step totals into data under "kca" and "step".
		sportsstep = step;
		calorie = cal;
		distance = dis;
		data.putDouble("kca", cal);
		data.putInt("step", step);

		return li1;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.report_back_btn:
				finish();
				break;
		}
	}

	/**
	 * Each of these DAO getters reaches the database through the application's DaoSession, so the
	 * application context must be a BTNotificationApplication.
	 */
	private SportHistoryBeanDao getSportHistoryBeanDao() {
		return ((BTNotificationApplication) getApplicationContext()).getDaoSession().getSportHistoryBeanDao();
	}

	private SleepHistoryBeanDao getSleepHistoryBeanDao() {
		return ((BTNotificationApplication) getApplicationContext()).getDaoSession().getSleepHistoryBeanDao();
	}

	private HeartHistoryBeanDao getHeartHistoryBeanDao() {
		return ((BTNotificationApplication) getApplicationContext()).getDaoSession().getHeartHistoryBeanDao();
	}

	/**
	 * Finds local sport rows for the date in time_Stamp and returns one bean holding their summed
	 * step, calorie, distance and time values.
	 */
	private SportHistoryBean getTimeSportHistoryBean(String time_Stamp) {
		String date, dateTime = time_Stamp;
		String datetimePattern = "-";
		String[] strings = dateTime.split(datetimePattern);

		// Re-parsing the parts drops leading zeros, so "yyyy-MM-dd" becomes "yyyy-M-d", the form
		// matched against Date_time; the day part must be digits only.
		int year_s = Integer.parseInt(strings[0]);//获得年份
		int month_s = Integer.parseInt(strings[1]);//获得月份
		int day_s = Integer.parseInt(strings[2]);
		date = year_s + "-" + month_s + "-" + day_s;

		SportHistoryBean sportHis = new SportHistoryBean();
		try {
			// With an empty mid the query is skipped and the bean with no values set is returned
			// as is.
			if (mid != null && !mid.equals("")) {

				List<SportHistoryBean> listSport = getSportHistoryBeanDao().queryBuilder()
						.where(SportHistoryBeanDao.Properties.Date_time.eq(date))
						.where(SportHistoryBeanDao.Properties.Mid.eq(mid))
						.build().list();

				int step = 0;
				double calorie = 0;
				double distance = 0;
				int sporttime = 0;
				if (listSport != null && listSport.size() > 0) {
					for (int i = 0; i < listSport.size(); i++) {
						step += listSport.get(i).getStep();
						calorie += listSport.get(i).getCalorie();
						distance += listSport.get(i).getDis();
						sporttime += listSport.get(i).getTimes();
					}
				}

				sportHis.setMid(mid);
				sportHis.setStep(step);
				sportHis.setCalorie(calorie);
				sportHis.setDis(distance);
				sportHis.setTimes(sporttime);

				// No local steps means no local record, so the caller keeps the server row.
				if (step <= 0) {
					return null;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return sportHis;
	}

	/**
	 * Returns the latest non-zero local heart value for the date in time_Stamp, or 0 when mid is
	 * empty or no rows match.
	 */
	private int getTimeHeartHistoryBean(String time_Stamp) {
		String date, dateTime = time_Stamp;
		String datetimePattern = "-";
		String[] strings = dateTime.split(datetimePattern);

		int year_s = Integer.parseInt(strings[0]);//获得年份
		int month_s = Integer.parseInt(strings[1]);//获得月份
		int day_s = Integer.parseInt(strings[2]);
		// Same "yyyy-M-d" normalisation as in getTimeSportHistoryBean, here matched against
		// Bin_time.
		date = year_s + "-" + month_s + "-" + day_s;

		if (mid != null && !mid.equals("")) {

			int index = 1;
			List<HeartHistoryBean> listHeart = getHeartHistoryBeanDao().queryBuilder()
					.where(HeartHistoryBeanDao.Properties.Bin_time.eq(date))
					.where(HeartHistoryBeanDao.Properties.Mid.eq(mid))
					.build().list();

			if (listHeart != null && listHeart.size() > 0) {
				// 从最后一条往前找第一个非0的心率值
				while(listHeart.get(listHeart.size() - index).getContent() == 0 && index < listHeart.size()) {
					index++;
				}
				return listHeart.get(listHeart.size() - index).getContent();
			}
		}
		return 0;
	}


	//从服务器获取数据
	public class MyThread extends Thread {

		@Override
		public void run() {

			// Without a connection no request is sent, only a network error toast is shown, and
			// the charts keep their initial zero columns.
			if (NetWorkUtils.isConnect(getContext())) {

				HTTPController controller = HTTPController.getInstance();
				// The controller is opened with the context before any request is sent.
				controller.open(getContext());

				//睡眠的发送请求
				String sleepRequest = Constants.STRDOMAIN +
						"index.php?s=Api/Sleep/Sleeprequest/mid/"
						+ mid + "/bin_time/" + times
						+ "/end_time/" + times1 + "/type/1";
				Log.e(TAG,"________详细报告页面 睡眠："+sleepRequest);
				controller.getNetworkStringData( sleepRequest , handler, RequestSleep);

				//运动的发送请求
				String runRequest = Constants.STRDOMAIN +
						"index.php?s=Api/Run/Runrequest/mid/"
						+ mid + "/bin_time/" + times
						+ "/end_time/" + times1 + "/type/1";

				controller.getNetworkStringData( runRequest, handler, RequestSport);
				Log.e(TAG,"________详细报告页面 运动："+runRequest);

				//心率的发送请求
				String heartRequest = Constants.STRDOMAIN +
						"index.php?s=Api/Heart/Heartrequest/mid/"
						+ mid + "/bin_time/" + times
						+ "/end_time/" + times1 + "/type/1";

				controller.getNetworkStringData(heartRequest , handler, RequestHeart);
				Log.e(TAG,"________详细报告页面 心率："+heartRequest);

			} else {
				ToastManage.showToast(getContext(), R.string.network_errors, Toast.LENGTH_LONG);
			}
		}
	}
}
