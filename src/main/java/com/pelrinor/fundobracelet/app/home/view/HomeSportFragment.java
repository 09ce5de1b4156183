/*
 * Shows today's step totals and the local weather, keeping both up to date each time the fragment
 * resumes. onResume reads weather values from the "weatherShared" preferences into fields, writes
 * them into the views, and starts a new location lookup when the cached weather is stale. When the
 * first page of the home pager is showing, it also sends a request to the Bluetooth service and
 * sums today's database rows on a worker thread. The worker posts the totals to a Handler, which
 * fills the views on its looper thread. Altitude also arrives through a local broadcast receiver;
 * the receiver is registered in onCreateView and removed in onDestroy.
 */
package com.pelrinor.fundobracelet.app.home.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.pelrinor.BTNotificationApplication;
import com.pelrinor.custom.PullToRefreshView;
import com.pelrinor.custom.RoundProgressBar;
import com.pelrinor.fundobracelet.BluetoothUartService;
import com.pelrinor.fundobracelet.R;
import com.pelrinor.fundobracelet.app.mine.view.SetGoalStepActivity;
import com.pelrinor.utils.DateUtils;
import com.pelrinor.utils.LocationUtils;
import com.pelrinor.utils.Tools;
import com.pelrinor.utils.UnitConvert;
import com.umeng.analytics.MobclickAgent;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import me.fundo.bean.SportHistoryBean;
import me.fundo.dao.SportHistoryBeanDao;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeSportFragment extends Fragment implements View.OnClickListener, PullToRefreshView.OnRefreshListener{

	public static final String TAG = HomeSportFragment.class.getCanonicalName();

	public static HomeSportFragment newInstance() {
		return new HomeSportFragment();
	}

	private View mView;

	private PullToRefreshView mPullToRefreshView;

	private SharedPreferences bleSP,loginbaseSp, weatherSp;

	private String mid = "";
	private String temperature = "";				//天气温度
	private String uv = "";							//天气紫外线
	private String pressure = "";					//天气气压
	private String altitude = "";					//当前地点海拔高度
	private int steps;								//运动的步数
	private float calories; 						//运动所消耗的卡路里
	private float distances; 						//运动距离
	private String thisDate;
	private int times;
	private int myGoal;								//运动目标值
	private TextView tvSteps,tvStepPercent,tvCal,tvDis,tvTimes,tvDistance,tv_jibu_title;
	private ImageView heart_uv_img;
	private RoundProgressBar roundProBarSport;

	private TextView tvAltitude,tvAltitudeUnit;				//当前海拔高度和单位
	private TextView tvPressure,tvPressureUnit;
	private TextView tvUvvalue;
	private TextView tvTemperature,tvTemperatureUnit;
	private LinearLayout lineLayWeather;
	private View id_shipeiweather;
	private LocationClient locationClient;

	public static final int WHAT_SPORT = 1;  //运动
	private int currentUnitType = 0;
	NumberFormat numberFormat = NumberFormat.getInstance();

	public HomeSportFragment() {}

	/**
	 * Matches only the weather-change action, so BLERemindReceiver reacts to nothing else sent
	 * through the local broadcast manager.
	 */
	public static IntentFilter mIntentFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.kct.weather.change");
		return intentFilter;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater , ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.frg_sport_layout, null);
		tvSteps = (TextView) mView.findViewById(R.id.roundProgressBar_sportValue);
		tvStepPercent = (TextView) mView.findViewById(R.id.round_sportGoalPercent);
		tv_jibu_title = (TextView) mView.findViewById(R.id.tv_jibu_title);
		tvCal = (TextView) mView.findViewById(R.id.tv_sportCal_Value);
		tvDis = (TextView) mView.findViewById(R.id.tv_sportDis_Value);
		tvDistance = (TextView) mView.findViewById(R.id.tv_distance);
		tvTimes = (TextView) mView.findViewById(R.id.tv_sportTime_Value);
		roundProBarSport = (RoundProgressBar) mView.findViewById(R.id.roundProgressBar_sport);
		tvUvvalue = (TextView) mView.findViewById(R.id.heart_uv_value);

		tvTemperature = (TextView) mView.findViewById(R.id.sport_temperature_value);

		tvPressure = (TextView) mView.findViewById(R.id.sport_pressure_value);
		tvPressureUnit = (TextView) mView.findViewById(R.id.sport_pressure_unit);

		tvAltitude = (TextView) mView.findViewById(R.id.sport_altitude_value);
		tvAltitudeUnit = (TextView) mView.findViewById(R.id.sleep_altitude_unit);
		tvTemperatureUnit = (TextView) mView.findViewById(R.id.sport_temperature_unit);

		//运动
		roundProBarSport.setOnClickListener(this);

		//天气开关控制
		lineLayWeather = (LinearLayout) mView.findViewById(R.id.id_linelay_weather);

		mPullToRefreshView = (PullToRefreshView) mView.findViewById(R.id.sport_pull_to_refresh);
		mPullToRefreshView.setOnRefreshListener(this);

		heart_uv_img = (ImageView) mView.findViewById(R.id.heart_uv_img);
		id_shipeiweather = mView.findViewById(R.id.id_shipeiweather);
		// The step title text is shrunk to 12sp only when the language reported by Tools is "en".
		if (Tools.getLanguage().equals("en")){
			tv_jibu_title.setTextSize(12.0f);
		}

		// This registration is paired with the unregister call in onDestroy.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(BLERemindReceiver,mIntentFilter());

		return mView;
	}

	/**
	 * 获取天气紫外线和气压值，如果超过4小时没有更新，则重新定位
	 */
	public void setUvPressureValue(){
		SharedPreferences sharedPre = getActivity().getSharedPreferences("weatherShared", Context.MODE_PRIVATE);
		long timebegin = sharedPre.getLong("lastTimeRequest", 0);
		long timeend = System.currentTimeMillis();
		boolean timeMoreFourHour = false;
		// If the stored time is not earlier than now, timeMoreFourHour stays false and the cache
		// counts as fresh.
		if (timeend > timebegin) {
			long hourHour = 3600*1000;     //1小时的豪秒数
			long fourHour = 4 * hourHour;
			// Integer division makes any gap of at least four hours stale: 5 hours gives
			// 18,000,000 / 14,400,000 = 1, so true; 3 hours gives 0, so false.
			if ((timeend - timebegin) / fourHour >= 1) {
				timeMoreFourHour = true;
			}
		}
		Log.e(TAG, "上次请求到天气数据所存的时间戳: " + timebegin + "      本次请求天气的时间戳：" + timeend
				+ "        是否超过4个小时："+ timeMoreFourHour);
		// Cached values are reused only when a request time exists, it is under four hours old and
		// an altitude is known; otherwise a LocationClient is created with a LocationUtils
		// listener. On the first resume, altitude is still "" at this point, because
		// setAltitudeText runs after this method, so the location branch is taken.
		if (timebegin != 0 && !timeMoreFourHour && !TextUtils.isEmpty(altitude)) {
			parseWeather();
		} else {
			locationClient = new LocationClient(getActivity());
			LocationUtils loaction = new LocationUtils(locationClient, getActivity());
			locationClient.registerLocationListener(loaction);
		}
	}

	/**
	 * 获取上次存储的城市code
	 */
	private String getCode(){
		// Returns "" when no city code has been stored.
		weatherSp = getContext().getSharedPreferences("weatherShared", Context.MODE_PRIVATE);
		String code = weatherSp.getString("code", "");
		return code;
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// Unit type 0 selects Celsius and kilometres below; any other value selects Fahrenheit and
		// miles.
		currentUnitType = BTNotificationApplication.getInstance().getConfigShared().getUnitType();
		MobclickAgent.onPageStart(TAG);
		Log.w(TAG, "____________________ onResume");

		// Applies to the shared formatter that both setAltitudeText and the receiver use, so
		// altitude shows at most one decimal place.
		numberFormat.setMaximumFractionDigits(1);

		// Clears the ring before the asynchronous query so that it does not show the previous
		// total while the worker runs.
		roundProBarSport.setProgress(0);

		bleSP = getActivity().getSharedPreferences("connDevice", Context.MODE_PRIVATE);
		loginbaseSp = getActivity().getSharedPreferences("loginbase", Context.MODE_PRIVATE);
		// Loads uv, pressure and temperature before the setters below read them; it also assigns
		// weatherSp, which setAltitudeText requires to be non-null.
		parseWeather();
		weatherSp = getActivity().getSharedPreferences("weatherShared",Context.MODE_PRIVATE);
		//天气
		Log.e(TAG, "onResume---Sport界面的气压:：" + uv + " ,紫外线:" + temperature);
		bleSP.getInt("BRACELET_TYPE", 0);

		lineLayWeather.setVisibility(View.VISIBLE);

		setUvPressureValue();
		setTemperatureText();
		setUvText();
		setAltitudeText(numberFormat);
		setPressureText();

		mid = loginbaseSp.getString("mid", "");

		// The band request is command byte 0x36 with a one-byte payload 0x01 of length 1, sent
		// only while a service instance exists; the sport query runs for today's date string.
		if( HomeViewPagerFragment.mViewPager.getCurrentItem() == 0 ) {
			if(BluetoothUartService.instance != null){
				BluetoothUartService.instance.uart_data_send((byte)0x36, new byte[]{0x01}, 1);
			}

			querySportData(getDateTime());
		}
	}

	private void parseWeather(){
		weatherSp = getActivity().getSharedPreferences("weatherShared", Context.MODE_PRIVATE);
		String jsonString = weatherSp.getString("weatherjson", "");
		// When no weather JSON is cached, the fields keep their previous values. The three values
		// come from their own preference keys, not from the cached JSON.
		if (!jsonString.equals("") && jsonString != null) {
			try {
				uv = weatherSp.getString("ziwaixian", "");
				pressure = weatherSp.getString("qiya", "");
				temperature = weatherSp.getString("wendu", "");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 设置气压的值
	 */
	private void setPressureText() {
		// A null value leaves both views untouched, while an empty string blanks the value and
		// removes the hPa unit.
		if(pressure == null) {
			return;
		}

		if (!"".equals(pressure)) {
			tvPressure.setText(pressure);
			tvPressureUnit.setText(R.string.sport_pressure_hpa);
		} else {
			tvPressure.setText(pressure);
			tvPressureUnit.setText("");
		}
	}

	/**
	 * Only the altitude comes from this broadcast. getStringExtra yields null when the extra is
	 * absent, and TextUtils.isEmpty treats null as empty, so a missing extra clears the altitude
	 * views.
	 */
	private BroadcastReceiver BLERemindReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String ac = intent.getAction();

			Log.i(TAG, "首页广播接收器");
			if (ac.equals("com.kct.weather.change")) {
				altitude = intent.getStringExtra("altitude");//当前海拔
				Log.e(TAG, "onResume---保存的海拔高度：" + altitude + " 气压:"+pressure);
				if (!TextUtils.isEmpty(altitude)) {
					// The extra is divided by 10 before display, so "1234" becomes 123.4 metres.
					tvAltitude.setText(String.valueOf(numberFormat.format(Float.valueOf(altitude)/10)));
					tvAltitudeUnit.setText(R.string.home_altitude_meter);
				}else {
					tvAltitude.setText(altitude);
					tvAltitudeUnit.setText("");
				}
			}
		}
	};

	/**
	 * 设置当前海拔高度的值
	 */
	private void setAltitudeText(NumberFormat format) {
		if (weatherSp == null) {
			return;
		}
		altitude = weatherSp.getString("altitude", "");//当前海拔
		long altitutePostTime = weatherSp.getLong("altitude_updatetime", 0);
		Log.e(TAG, "onResume---保存的海拔高度：" + altitude + " 海拔更新时间："
				+ new Date(altitutePostTime) + " 气压:"+pressure);
		// 7*24*3600*1000 is 604,800,000 ms, which still fits in an int. A stored time of 0 (never
		// saved) always counts as expired, so the altitude is blanked.
		if (System.currentTimeMillis() - altitutePostTime > (7*24 * 3600 * 1000)) { //只有海拔七天过期
			altitude = "";
		}
		if (!TextUtils.isEmpty(altitude)) {
			tvAltitude.setText(String.valueOf(format.format(Float.valueOf(altitude)/10)));
			tvAltitudeUnit.setText(R.string.home_altitude_meter);
		}else {
			tvAltitude.setText(altitude);
			tvAltitudeUnit.setText("");
		}
	}

	/**
	 * 设置温度的值
	 */
	private void setTemperatureText() {
		if (temperature == null) {
			return;
		}

		// When the temperature is non-empty, unit type 0 shows it as stored with the Celsius
		// label. Otherwise it shows DateUtils.getFahrenheit's result with "°F", and a result of 0
		// is shown blank.
		if (!"".equals(temperature)) {
			if(currentUnitType == 0){ //摄氏
				tvTemperature.setText(temperature);
				tvTemperatureUnit.setText(R.string.sport_temperature);
			}else { //华氏
				int fah = DateUtils.getFahrenheit(temperature);
				String temp = (fah == 0 ? "": (fah + ""));
				tvTemperature.setText(temp);
				tvTemperatureUnit.setText("°F");
			}
		}else {
			// For an empty temperature the unit label is cleared; the value shown is whatever
			// getFahrenheit returns for "", or blank if that is 0.
			int fah = DateUtils.getFahrenheit(temperature);
			String temp = (fah == 0 ? "": (fah + ""));
			tvTemperature.setText(temp);
			tvTemperatureUnit.setText("");
		}
	}

	/**
	 * 根据紫外线的范围来设置相应描述
	 */
	private void setUvText() {
		if (uv == null || uv.equals("")) {
			return;
		} else {
			int uvState = Integer.valueOf(uv);
			// The bands are 0–2 min, 3–5 low, 6–7 common, 8–10 high and 11 or more strong; "9"
			// gives high, and any negative value falls through to low.
			if (0 <= uvState && uvState <= Integer.valueOf(2)) {
				tvUvvalue.setText(R.string.min);
			} else if (3 <= uvState && uvState <= 5) {
				tvUvvalue.setText(R.string.low);
			} else if (6 <= uvState && uvState <= 7) {
				tvUvvalue.setText(R.string.common);
			} else if (8 <= uvState && uvState <= 10) {
				tvUvvalue.setText(R.string.high);
			} else if (uvState >= 11) {
				tvUvvalue.setText(R.string.strong);
			} else {
				tvUvvalue.setText(R.string.low);
			}
		}
	}

	
	/**
	 * 查询数据库运动数据，在子线程中进行查询
	 */
	public void querySportData(final String dateStr) {

		// The totals counted on this thread reach the handler on the main thread in the message,
		// which sets the fields from them. The message is sent only when mid is non-empty and the
		// query succeeds, so otherwise the display keeps its previous values.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				//每次查询数据库之前,各种运动数据都置零，并从SP中获取目标值
				int steps = 0;
				float calories = 0;
				float distances = 0;
				int times = 0;
				if(loginbaseSp != null) {
					// A missing goal defaults to 10000, and a stored value of zero or less is also
					// replaced by 10000, so the handler's percentage never divides by zero.
					myGoal = loginbaseSp.getInt("goal", 10000);
				}
				Log.e(TAG, "__________________用户目标goal = " + myGoal);
				if( myGoal <= 0 ) {
					myGoal = 10000;
				}
				if(roundProBarSport == null) {
					return;
				}
				// The ring's maximum equals the goal, so setProgress(steps) fills it in
				// proportion; for example, 5000 of 10000 fills half.
				roundProBarSport.setMax(myGoal);
				
				Message msg = new Message();
				msg.what = WHAT_SPORT;

				if(mid != null && !mid.equals("")) {
					try {
						// Selects the rows whose date string equals dateStr and whose member id
						// equals mid, then adds up their step, calorie, distance and time values;
						// rows of 3000 and 2500 steps give 5500.
						List<SportHistoryBean> sportList = getSportHistoryBeanDao().queryBuilder()
								.where(SportHistoryBeanDao.Properties.Date_time.eq(dateStr)).where(SportHistoryBeanDao.Properties.Mid.eq(mid)).build().list();
						if (sportList != null && sportList.size() > 0) {
							for (int i = 0; i < sportList.size(); i++) {
								steps = steps + sportList.get(i).getStep();
								calories = (float) (calories + sportList.get(i).getCalorie());
								distances = (float) (distances + sportList.get(i).getDis());
								times = times + sportList.get(i).getTimes();
							}
						}
						Log.i(TAG, "querySportData---运动数据________steps = " + steps + "_____calories = " + calories
								+ "_____distances = " + distances + "_____times = " + times);
						msg.arg1 = steps;
						msg.arg2 = times;
						// Message arg fields hold only ints, so the two float totals travel
						// together in a float array in obj: index 0 is calories and index 1 is
						// distance.
						msg.obj = new float[]{calories, distances};
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						Log.e(TAG, "querySportData_______________java.lang.NullPointerException:!!!!!!!!getSportHistoryBeanDao(HomeSportFragment.java:264)");
					}
				}
			}
		}).start();

		
	}
	
	//天气解析
	public void weatherParse(String response){
		Log.e(TAG,"weatherParse---请求返回数据为:"+response);
		try {
			JSONObject object = new JSONObject(response);
			String flag = object.getString("flag");
			if(flag.equals("Success")){
				Log.e(TAG,"weatherParse----data部分数据:"+object.getString("data"));
				
				weatherSp = getContext().getSharedPreferences("weatherShared",
						Context.MODE_PRIVATE);
				if(object.getString("data").contains("null")){
					Log.e(TAG,"weatherParse----天气数据包含null");
					return;
				}
				SharedPreferences.Editor editor = weatherSp.edit();
				editor.putString("weatherjson",object.getString("data"));
				editor.commit();
				
				JSONObject data = object.getJSONObject("data");
				JSONObject weacher = data.getJSONObject("basic");
				String list = data.getString("list");
				
				String cityString = weacher.getString("city");
				String ziwaixian = weacher.getString("ziwaixian");
				String qiya = weacher.getString("qiya");
				String wendu = weacher.getString("wendu");
				
				JSONArray jsonArray = new JSONArray(list);
				// The forecast entries are only logged; none of them reaches a field or a view.
				for(int i=0;i<jsonArray.length();i++){
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					String date = jsonObject.getString("date");
					String code = jsonObject.getString("code");
					String min = jsonObject.getString("min");
					String max = jsonObject.getString("max");
					Log.e(TAG,"weatherParse---for() "+cityString+"的紫外线:"+ziwaixian+",气压:"+qiya+"当前温度:"+wendu+"\n"
							+date+"的温度信息为："+ min+"~"+max+",天气情况:"+code);
				}
				// The fields are set only after every getString above has succeeded. This method
				// does not refresh the views itself.
				temperature = wendu;
				uv = ziwaixian;
				pressure = qiya;
			}else{
				Log.e(TAG,"weatherParse---json wrong weather");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * The no-argument Handler constructor binds to the looper of the thread that creates the
	 * fragment, so the message sent by the worker thread is handled there.
	 */
	private Handler handler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case WHAT_SPORT:
				steps = msg.arg1;
				times = msg.arg2;
				calories = ((float[]) msg.obj)[0];
				distances = ((float[]) msg.obj)[1];
				// Steps as a percentage of the goal, capped at 100: 7500 of 10000 gives 75, and
				// 12000 of 10000 gives 120, which is shown as 100.
				float percent = (float)steps / (float)myGoal * 100;
				float resultPer = percent > 100f ? 100 : percent;
				String resultString = DateUtils.getTwoPoint(resultPer);
				Log.i(TAG, "handler___WHAT_SPORT_运动目标是 myGoal = " + myGoal + "  运动目标百分比 resultPer = " + resultString);
				
				tvSteps.setText(String.valueOf(steps));
				tvStepPercent.setText(resultString+"%");
				tvCal.setText(DateUtils.getOnePoint(calories));
				// Distance is taken as kilometres and converted with UnitConvert.klToMile only for
				// the imperial unit type.
				if( currentUnitType == 0 ) { //公制 千米
					tvDis.setText(DateUtils.getTwoPoint(distances));
					tvDistance.setText(R.string.distance2);
				}else { //英制  英里
					tvDis.setText(DateUtils.getTwoPoint(UnitConvert.klToMile(distances)));
					tvDistance.setText(R.string.distance3);
				}

				// The check uses the unconverted distance; under 0.01 it shows zero times,
				// whatever the database sum was.
				if( distances < 0.01) {
					times = 0;
				}
				tvTimes.setText(String.valueOf(times));
				
				// A negative step total would not suit the ring, so the ring is held at 0 while
				// tvSteps still shows the raw number.
				if(steps >= 0) {
					roundProBarSport.setProgress(steps);
				} else {
					roundProBarSport.setProgress(0);
					Log.i(TAG, "handler___WHAT_SPORT___运动步数出现负值，无法显示！");
				}
				
				break;
			// Code 2 carries a weather response in obj; its string form is handed to weatherParse.
			case 2: //天气查询结果
				String strResult = msg.obj.toString();
				weatherParse(strResult);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.roundProgressBar_sport:
			// On return from the goal screen, onResume runs again, and querySportData rereads the
			// goal from "loginbase" and resets the ring's maximum.
			startActivity(new Intent(getActivity(), SetGoalStepActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * 获取运动历史数据的DAO
	 */
	private SportHistoryBeanDao getSportHistoryBeanDao() {
		BTNotificationApplication app = (BTNotificationApplication) getActivity().getApplicationContext();
		return app.getDaoSession().getSportHistoryBeanDao();
	}
	private String getDateTime() {

		Calendar cal = Calendar.getInstance();
		// Month and day are not zero-padded (month 3, day 5 gives year-3-5), and rows are matched
		// by exact string equality with this form.
		String dateString = cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DATE);
		return dateString;
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.e(TAG, "onPause run");

		MobclickAgent.onPageEnd(TAG);
	}
	@Override
	public void onRefresh() {
		Log.e(TAG, "onRefresh+++++++++++");
		// A pull only reruns the weather freshness check; the step totals are not queried again.
		setUvPressureValue();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(BLERemindReceiver);
	}

	private long mLastClickTime = 0;
	/**
	 * Returns true when the previous call was less than 1000 ms earlier. Every call stores the
	 * current time, so the first call, measured from 0, always returns false.
	 */
	private boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - mLastClickTime;
		mLastClickTime = time;
		if (0 < timeD && timeD < 1000) {
			return true;
		}else {
			return false;
		}
	}
}
