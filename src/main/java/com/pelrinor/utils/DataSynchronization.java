/*
 * Uploads locally stored sport, sleep and heart readings on a background thread, for the id stored
 * under "mid" in the "loginbase" preferences. It then checks for an app update and may push
 * weather data to the bracelet. run() loads rows through the DAO getters and sends sport and heart
 * rows as one "|"-joined batch each, but sleep rows as one request apiece, all through
 * HTTPController. Replies arrive at the handler, which sets upload flags after a "0" reply and
 * stores update info in preferences. The handler reads the same lists that run() fills, so they
 * are assigned before any request goes out.
 */
package com.pelrinor.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelrinor.BTNotificationApplication;
import com.pelrinor.fundobracelet.BluetoothUartService;

import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.fundo.bean.HeartBean;
import me.fundo.bean.SleepHistoryBean;
import me.fundo.bean.SportBean;
import me.fundo.dao.HeartBeanDao;
import me.fundo.dao.SleepHistoryBeanDao;
import me.fundo.dao.SportBeanDao;
import me.fundo.dao.SportHistoryBeanDao;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class DataSynchronization extends Thread {
	private BTNotificationApplication btNotificationApplication;
	private Context context;

	/**
	 * Static, so each new instance's constructor overwrites it for every instance and for the
	 * static sample builders below; empty when no "mid" is stored.
	 */
	private static String mid;
	private SharedPreferences loginbaseSp;
	private StringBuffer sb;
	private List<SportBean> sportList;
	private List<SleepHistoryBean> sleepList;
	private List<HeartBean> heartList;
	private long time;
	private long time1;
	/**
	 * These are the Message.what codes that requests carry; the handler switches on them, so they
	 * must stay distinct from UPDATE_FLAG and below SLEEP_ROW.
	 */
	private final int  UPDATA_SPORT=0;
	private final int  UPDATA_SLEEP=1;
	private final int  UPDATA_HEART=2;
	/** A sleep row's reply comes with SLEEP_ROW plus the row's index in sleepList. */
	private final int  SLEEP_ROW=100;
	private static final int UPDATE_FLAG = 3; 
	private int versionCode = 0;
	private String versionName="";

	public static final String TAG= DataSynchronization.class.getSimpleName();
	public DataSynchronization(Context context) {
		this.context = context;
	    loginbaseSp = context.getSharedPreferences("loginbase", Context.MODE_PRIVATE);
		mid = loginbaseSp.getString("mid", "");
	}

	@Override
	public void run() {
		// Today's date as zero-padded text. The sport and heart queries compare Bin_time with it
		// as strings, picking rows whose text sorts at or after today whatever their upload flag,
		// so those rows are sent again on every run.
		Date date=new Date();
		SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd");
		String format = simpleDateFormat.format(date);

		QueryBuilder<SportBean> builder = getWalkDao().queryBuilder();
		Query walkQuery = builder.where(SportBeanDao.Properties.Bin_time.ge(format))
				.where(SportBeanDao.Properties.Mid.eq(mid))
				.orderAsc(SportBeanDao.Properties.Id).build();
		// Sleep rows are picked by their upload flag rather than by day, every night but today's
		// (days are stored unpadded, so they are not compared as text). A row is retried on every
		// run until a "0" reply marks it.
		Query sleepQuery = getSleepHistoryDao().queryBuilder().where(
				SleepHistoryBeanDao.Properties.Mid.eq(mid),
				SleepHistoryBeanDao.Properties.Upload.eq(false),
				SleepHistoryBeanDao.Properties.Date_time.notEq(DateUtils.getTime()))
				.orderAsc(SleepHistoryBeanDao.Properties.Id).build();
		Query heartQuery=getHeartDao().queryBuilder().where(HeartBeanDao.Properties.Bin_time.ge(format))
				.where(HeartBeanDao.Properties.Mid.eq(mid))
		.orderAsc(HeartBeanDao.Properties.Id).build();

		// Assigned before any request is sent, because the handler reads these same lists when
		// replies arrive.
		sportList = walkQuery.list();
		sleepList = sleepQuery.list();
		heartList = heartQuery.list();

		if(sportList!=null&&sportList.size()>0){
			StringBuffer sportBuffer=new StringBuffer();
			// Each row becomes "seconds,step,calorie,times,dis,type", so rows A and B give "A|B".
			for(int i=0;i<sportList.size();i++){
				int types = sportList.get(i).getType();
				sportBuffer.append(getSport(sportList,i,types));
				sportBuffer.append("|");
			}
			// Drops the trailing "|". The list is non-empty here, so the buffer holds at least
			// that one character.
			sportBuffer.deleteCharAt(sportBuffer.length()-1);
			boolean open1 = NetWorkUtils.isConnect(context);
			// When offline, nothing is sent and nothing is marked.
			if(open1){
			String url=Constants.STRDOMAIN+"index.php?s=Api/Run/Runsynchronization/mid/"+mid+"/param/"+sportBuffer;
			Log.e(TAG,"____________上传运动数据URL "+url);
			HTTPController mController = HTTPController.getInstance();
			mController.open(context);
			// The whole batch shares one reply, so a "0" marks every row in sportList.
			mController.getNetworkStringData(url, handler, UPDATA_SPORT);
			}
		}

		if(sleepList!=null&&sleepList.size()>0){
			// keeps the last parsed value when a date fails to parse
			long dateTime =0;
			for(int i=0;i<sleepList.size();i++){
				String date_time= sleepList.get(i).getDate_time();
				int awake_times = sleepList.get(i).getAwake_times();
				int deep_times = sleepList.get(i).getDeep_times();
				int light_times = sleepList.get(i).getLight_times();
				int start_min = sleepList.get(i).getStart_min() ;
				int stop_min = sleepList.get(i).getStop_min();
				SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
				Date parse=null;
				try {
					// Gives local midnight of the row's date in seconds. Parsing accepts an
					// unpadded month and day even though the pattern has MM and dd.
					parse = dateFormat.parse(date_time);
					dateTime = (parse.getTime())/1000;
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// One request is sent per sleep row, and each reply comes with its row's index,
				// so a "0" marks that row alone.
				boolean open1 = NetWorkUtils.isConnect(context);
				if(open1){
				String sleepUrl=Constants.STRDOMAIN+"index.php?s=Api/Sleep/Sleepsynchronization/mid/"+mid+"/date_time/"+dateTime+"/wake_times/"+awake_times+"/deep_times/"+deep_times+
				               "/light_times/"+light_times+"/start/"+start_min+"/stop/"+stop_min;
				Log.e(TAG,"____________上传睡眠数据URL "+sleepUrl);
				HTTPController mController = HTTPController.getInstance();
				mController.open(context);
				// Example: the fourth row (i = 3) is sent with what 103, which the handler turns
				// back into index 3.
				mController.getNetworkStringData(sleepUrl, handler, SLEEP_ROW + i);
				}
			}
		}

		if(heartList!=null&&heartList.size()>0){
			StringBuffer heartBuffer=new StringBuffer();
			for(int i=0;i<heartList.size();i++){
				// Each row becomes "seconds,content", joined with "|" just like the sport batch.
				heartBuffer.append(getHeart(heartList,i));
				heartBuffer.append("|");
			}
			heartBuffer.deleteCharAt(heartBuffer.length()-1);
			boolean open1 = NetWorkUtils.isConnect(context);
			if(open1){
			String url=Constants.STRDOMAIN+"index.php?s=Api/Heart/Heartsynchronization/mid/"+mid+"/param/"+heartBuffer;
			Log.e(TAG,"____________上传心率数据URL "+url);
			HTTPController mController = HTTPController.getInstance();
			mController.open(context);
			mController.getNetworkStringData(url, handler, UPDATA_HEART);
			}
		}
		// The update check runs whether or not any rows were sent. The handler expects a
		// JSONObject, or a result whose text is "-1".
		if(NetWorkUtils.isConnect(context)){
		HTTPController mController1 = HTTPController.getInstance();
		mController1.open(context);
		mController1.getNetworkJsonData("http://app.vendor.example:8001/version/api/version.php?type=apk&flag=2", handler, UPDATE_FLAG);
		}
		// Whichever bracelet push the flags choose, any exception it throws is swallowed,
		// including one from a null service instance.
		try {
			if(ThreadBraceletFunctionSync.PUSH_WEATHER){
				if(ThreadBraceletFunctionSync.WEATHER_TYPE){
					BluetoothUartService.instance.sendAltitudeTemp();
				}else{
					BluetoothUartService.instance.sendWeather();
				}
			}
		}catch (Exception e){
		}
	}
	
	/**
	 * Created while the object is constructed, so it binds to the Looper of the thread that calls
	 * the constructor. That thread must have a Looper, and replies are handled there rather than
	 * on this thread.
	 */
	@SuppressLint("HandlerLeak") 
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any what from SLEEP_ROW up is a per-row sleep reply and goes to the UPDATA_SLEEP
			// case; lower values are used as they are.
			switch (msg.what < SLEEP_ROW ? msg.what : UPDATA_SLEEP) {
			
			// 通知版本更新
			case UPDATE_FLAG:
				// A "-1" result ends handling before the cast and leaves the stored version info
				// unchanged.
				if (msg.obj.toString().equals("-1")) {
					return;
				}
				try {
					JSONObject jsonObject = (JSONObject) msg.obj;
					// A missing key, a non-numeric code or a result that is not a JSONObject lands
					// in the catch below, which logs and stores nothing.
					versionCode=Integer.parseInt(jsonObject.getString("versionCode"));					
					versionName=jsonObject.getString("versionName");

					SharedPreferences sp = context.getSharedPreferences("connDevice", Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = sp.edit();
					edit.putInt("versionCode",versionCode);
					edit.putString("versionName",versionName);
					edit.commit();
				} catch (Exception e) {
					e.printStackTrace();
					if(msg.obj!=null){
					Log.e(TAG,msg.obj.toString());
					}
					Log.e(TAG,"自动检查更新出错！！！！！！！");
				}
				break;
			case UPDATA_SPORT:
				try {
					String right_Code = (String) msg.obj;
					Log.e(TAG,"right_Code=========="+right_Code);
					JSONObject jsonObject = new JSONObject(right_Code);
					String string = null;
					// string stays null for an empty object and matches no code; getString throws
					// when "msg" is absent, which ends in the catch.
					if(jsonObject!=null&&jsonObject.length()>0){
					 string = jsonObject.getString("msg");
					}
					// Only "0" changes stored rows. Every other code is just logged, so the rows
					// stay unmarked.
					if("1".equals(string)){
						Log.i(TAG,"参数为空");
					}else if("2".equals(string)){
						Log.i(TAG,"用户不存在");
					}else if("504".equals(string)){
						Log.i(TAG,"数据上传失败");
					}else if("3".equals(string)){
						Log.i(TAG,"运动时间小于0、或者大于当前时间、或者步数小于1的跳过");
					}else if("0".equals(string)){
						Log.i(TAG,"运动数据上传服务器成功！");
						if(sportList!=null&&sportList.size()>0){
						for(int u=0;u<sportList.size();u++){
							SportBean sportBean2 = sportList.get(u);
							sportBean2.setUpload(true);
							getWalkDao().update(sportBean2);
							Log.i(TAG,"第"+u+"条运动数据UpLoad更新成功！");
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			case UPDATA_SLEEP:
				try {
					String right_Code = (String) msg.obj;
					JSONObject jsonObject = new JSONObject(right_Code);
					String string = null;
					if(jsonObject!=null&&jsonObject.length()>0){
					 string = jsonObject.getString("msg");
					}
					if("1".equals(string)){
						Log.i(TAG,"参数为空");
					}else if("2".equals(string)){
						Log.i(TAG,"用户不存在");
					}else if("0".equals(string)){
						// Recovers the row index sent with the request; what 103 gives sleepList
						// index 3.
						int i = msg.what - SLEEP_ROW;
						SleepHistoryBean sleepBean = sleepList.get(i);
						sleepBean.setUpload(true);
						getSleepHistoryDao().update(sleepBean);
						Log.i(TAG,"第"+i+"条睡眠数据UpLoad更新成功！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case UPDATA_HEART:
				try {
					String right_Code = (String) msg.obj;
					JSONObject jsonObject = new JSONObject(right_Code);
					String string = null;
					if(jsonObject!=null&&jsonObject.length()>0){
					string = jsonObject.getString("msg");
					}
					if("1".equals(string)){
						Log.i(TAG,"参数为空");
					}else if("2".equals(string)){
						Log.i(TAG,"用户不存在");
					}else if("504".equals(string)){
						Log.i(TAG,"数据上传失败");
					}else if("0".equals(string)){
						// As with sport, one reply covers the whole batch, so a "0" marks every
						// heart row.
						if(heartList != null && heartList.size() > 0){
						for(int i=0;i<heartList.size();i++){
							HeartBean heartBean = heartList.get(i);
							heartBean.setUpload(true);
							getHeartDao().update(heartBean);
							Log.i(TAG,"第"+i+"条心率数据UpLoad更新成功！");
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}
	};

	@SuppressWarnings("unchecked")
	private List sleepData(List<SleepHistoryBean> sleepList,int i) {
		List list = new ArrayList();
		SleepHistoryBean sleepHistoryBean = sleepList.get(i);
		String date_time= sleepHistoryBean.getDate_time();
		int awake_times = sleepHistoryBean.getAwake_times();
		int deep_times = sleepHistoryBean.getDeep_times();
		int light_times = sleepHistoryBean.getLight_times();
		int start_min = sleepHistoryBean.getStart_min() ;
		int stop_min = sleepHistoryBean.getStop_min();
		SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
		Date parse=null;
		long dateTime =0;
		try {
			parse = dateFormat.parse(date_time);
			dateTime = (parse.getTime())/1000;
		} catch (ParseException e) {
			e.printStackTrace();
		}

		list.add(dateTime);
		list.add(awake_times+"");
		list.add(deep_times+"");
		list.add(light_times+"");
		list.add(start_min+"");
		list.add(stop_min+"");

		return list;
	}

	/**
	 * Joins one sport row's fields with commas, date seconds first and the given type last. If the
	 * date fails to parse, the result is an empty string.
	 */
	private String getSport(List<SportBean> sportList,int i,int type) {
		StringBuffer appendSb=new StringBuffer();
		try {
			int step = sportList.get(i).getStep();
			Double calorie = sportList.get(i).getCalorie();
			long bin_time = getTime(sportList.get(i).getBin_time());
			int times = sportList.get(i).getTimes();
			Double dis = sportList.get(i).getDis();
			appendSb.append(bin_time).append(",").append(step).append(",").
			         append(calorie).append(",").append(times).append(",")
			         .append(dis).append(",").append(type);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return appendSb.toString();
	}

	/**
	 * Keeping the first 10 digits of the 13-digit millisecond value is the same as dividing by
	 * 1000. An unparsable date yields an empty string.
	 */
	private String getHeart(List<HeartBean> heartListList,int i) {
		StringBuffer appendHear =null;
		try {
			appendHear = new StringBuffer();
			String bin_time = heartListList.get(i).getBin_time();
			long time = new SimpleDateFormat("yyyy-MM-dd").parse(bin_time).getTime();
			String substring = String.valueOf(time).substring(0, 10);
			int content = heartListList.get(i).getContent();
			appendHear.append(substring).append(",").append(content);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return appendHear.toString();
	}


	/**
	 * Local midnight of binTime's leading "yyyy-MM-dd" date, in seconds. Any trailing time text
	 * is ignored by parse.
	 */
	private Long getTime(String binTime ) throws ParseException{
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Date parse1 = df.parse(binTime);
		long time = (parse1.getTime())/1000;
		return time;
	}
	/**
	 * Reaches the DAO session through the context's application object, which must be a
	 * BTNotificationApplication or the cast fails.
	 */
	private SportHistoryBeanDao getSportHistoryBeanDao() {
		BTNotificationApplication bTNotificationApplication = (BTNotificationApplication) context.getApplicationContext();
		return bTNotificationApplication.getDaoSession().getSportHistoryBeanDao();
	}

	/**
	 * Caches the application instance on first use; the sleep and heart getters share that cache.
	 */
	private SportBeanDao getWalkDao(){
		if(btNotificationApplication==null){
			btNotificationApplication = BTNotificationApplication.getInstance();
		}
		return btNotificationApplication.getDaoSession().getSportBeanDao();
	}
	
	private SleepHistoryBeanDao getSleepHistoryDao(){
		if(btNotificationApplication==null){
			btNotificationApplication = BTNotificationApplication.getInstance();
		}
		return btNotificationApplication.getDaoSession().getSleepHistoryBeanDao();
	}
	private HeartBeanDao getHeartDao(){
		if(btNotificationApplication == null ){
			btNotificationApplication = BTNotificationApplication.getInstance();
		}
		return btNotificationApplication.getDaoSession().getHeartBeanDao();
	}


	/**
	 * Builds an unsaved sleep bean, with its upload flag false and fixed counts, for the current
	 * mid.
	 */
	private static SleepHistoryBean getSleepHistoryBean1() {
		SleepHistoryBean sleepHistoryBean = new SleepHistoryBean();
		sleepHistoryBean.setMid(mid);
		sleepHistoryBean.setUpload(false);
		sleepHistoryBean.setAwake_times(4);
		sleepHistoryBean.setDeep_times(4);
		sleepHistoryBean.setStart_min(2);
		sleepHistoryBean.setDay_sub(4);
		sleepHistoryBean.setLight_times(4);
		sleepHistoryBean.setStop_min(4);
		sleepHistoryBean.setDate_time("2016-9-1");
		return sleepHistoryBean;
	}

	private static SleepHistoryBean getSleepHistoryBean2() {
		SleepHistoryBean sleepHistoryBean = new SleepHistoryBean();
		sleepHistoryBean.setMid(mid);
		sleepHistoryBean.setUpload(false);
		sleepHistoryBean.setAwake_times(8);
		sleepHistoryBean.setDeep_times(8);
		sleepHistoryBean.setStart_min(8);
		sleepHistoryBean.setDay_sub(8);
		sleepHistoryBean.setLight_times(8);
		sleepHistoryBean.setStop_min(8);
		sleepHistoryBean.setDate_time("2016-9-2");
		return sleepHistoryBean;
	}

	/**
	 * Builds an unsaved sport bean with fixed values for the current mid; its upload flag is not
	 * set.
	 */
	private static SportBean getSportBean() {
		SportBean sportBean = new SportBean();
		sportBean.setMid(mid);
		sportBean.setType(1);
		sportBean.setTimes(500);
		sportBean.setBin_time("2016-08-2 20:20:20");
		sportBean.setTime_sub(1000);
		sportBean.setCalorie(1000.0);
		sportBean.setStep(1000);
		return sportBean;
	}
	/**
	 * Builds an unsaved heart bean with its upload flag false and fixed values for the current
	 * mid.
	 */
	private static HeartBean getHearBean() {
		HeartBean heartBean = new HeartBean();
		heartBean.setMid(mid);
		heartBean.setUpload(false);
		heartBean.setContent(4);
		heartBean.setTime_sub(4);
		heartBean.setBin_time("2016-07-10 20:20:20");
		return heartBean;
	}

}
