/*
 * Works out which features the connected bracelet model supports and shares the answer through
 * public static flags that other code reads. run() loads a stored row for the model from the local
 * greenDAO table, or resets the flags to defaults, and then asks the server for the model's
 * feature list. mHandler parses the reply, updates the flags, stores a row if none existed and
 * notifies the two registered listeners. After each reply it pushes the phone language and the
 * cached weather to the bracelet through BluetoothUartService when those features are enabled.
 */
package com.pelrinor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.pelrinor.BTNotificationApplication;
import com.pelrinor.fundobracelet.BluetoothUartService;
import com.pelrinor.notification.data.DailyForecast;
import com.pelrinor.notification.data.WeatherCity;

import de.greenrobot.dao.query.Query;

import java.util.ArrayList;
import java.util.List;

import me.fundo.bean.BraceletFunctionsBean;
import me.fundo.dao.BraceletFunctionsBeanDao;

import org.json.JSONObject;

/**
 * 手环对应功能的同步请求
 */
public class ThreadBraceletFunctionSync extends Thread {
	public static final String TAG = "com.pelrinor.utils.ThreadBraceletFunctionSync";
	private BluetoothUartService mService;

	/**
	 * The model and a times value are appended as path segments; for braceletType 7 the request
	 * ends in "model/7/times/00000".
	 */
	private String url_functions = Constants.STRDOMAIN + "index.php?s=Api/Model/adaptive/";
	private List<BraceletFunctionsBean> bfbList;
	private SharedPreferences bleSP;
	private int braceletType;
	private Context mContext;

	/**
	 * Static and single-slot: set only through registerMoreFragUpdate, and when null nobody is
	 * notified.
	 */
	public static UpdateMoreFlag mUpdateMoreFlag;
	private HTTPController httpController;
	public static UpdateHeartFlagInterface ignorePageInterface;
	//提醒
	public static boolean REMIND_MODEL = true;
	//心率设定
	public static boolean HEART_MODEL = true;
	//短信
  	public static boolean PUSH_SMS_CONTENT = false;
	//来电
	public static boolean TEL_STATE = false;
	//手势控制
	public static boolean GESTURES_CTRL = true;
	//自动心率检测
	public static boolean AUTO_HEART = false;
	//远程拍照
	public static boolean REMOTE_CAMERA = false;
	//闹钟
	public static boolean ALARM_MODE = true;
	//切换屏幕
	public static boolean SWITCH_SCREEN = false;
	//饮水报警
	public static boolean WATER_ALERT = false;
	//久坐提醒
	public static boolean SEDENTARY_CLOCK = true;
	//免打扰模式
	public static boolean NODISTURB_MODE = true;
	//血压血氧饱和度测量
	public static boolean BLOOD_PRESSURE_OXYGEN = false;
	//多次抬手亮屏
	public static boolean MORE_RAISE_BRIGHT = false;
	//App语言切换 手环语言同步
	public static boolean LANGUAGE_SETTING = true;
	//是否自动同步天气
	public static boolean PUSH_WEATHER = true;
	//丢失防护
	public static boolean LOST_SETTING = false;
	//Q码设置
	public static boolean QR_CODE = false;
	//是否支持多运动模式选择
	public static boolean SUPPORT_MULTI = false;
	//非英制单位
	public static boolean NOT_IMPERIAL_SYSTEM = false;

	//天气发送类型：0表示发送数字  1表示发送字符
	public static boolean WEATHER_TYPE = false;
    //天气预报天数
	public static int WEATHER_DAYS = 2;

    /**
     * Passed to HTTPController as the message code; dispatchMessage does not check it.
     */
    private int WHAT_SYNC = 123;
    /**
     * False only after run() found no stored row and before a successful reply is parsed; it
     * decides whether a "-1" reply is retried.
     */
    private boolean localFlg = true;
    /**
     * Created while the object is being constructed, so it uses the constructing thread's Looper
     * and handles replies there, not on this worker thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            // The text "-1" is treated below as a failed request; any other text must be a JSON
            // body.
            String result = msg.obj.toString();
            Log.e(TAG,"手环型号适配： "+result);
            try {

                JSONObject json = new JSONObject(result);
                String flag = json.getString("flag");
                String msgg = json.getString("msg");
                // Only flag "Success" with msg "0" updates anything; other replies leave the flags
                // as they are but still reach the language and weather pushes at the end.
                if ("Success".equals(flag) && "0".equals(msgg)) {
                    JSONObject data = json.getJSONObject("data");
                    JSONObject actions = data.getJSONObject("actions");
                    // Each getString throws if its key is missing, so a missing key jumps to the
                    // catch with earlier flags already changed and the later flags, the insert and
                    // the listener calls skipped.
                    HEART_MODEL = "yes".equals(actions.getString("heart")) ? true : false;
                    AUTO_HEART = "yes".equals(actions.getString("auto_heart")) ? true : false;

                    BLOOD_PRESSURE_OXYGEN = "yes".equals(actions.getString("blood_press_oxygen")) ? true : false;

                    PUSH_SMS_CONTENT = "yes".equals(actions.getString("push_sms_content")) ? true : false;
                    TEL_STATE = "yes".equals(actions.getString("tel_state")) ? true : false;
                    GESTURES_CTRL = "yes".equals(actions.getString("gesture_control")) ? true : false;
                    SEDENTARY_CLOCK = "yes".equals(actions.getString("sedentary_clock")) ? true : false;
                    NODISTURB_MODE = "yes".equals(actions.getString("NoDisturb_mode")) ? true : false;
                    REMOTE_CAMERA = "yes".equals(actions.getString("remote_camera")) ? true : false;
                    PUSH_WEATHER = "yes".equals(actions.getString("weather")) ? true : false;
                    SWITCH_SCREEN = "yes".equals(actions.getString("switch_screen")) ? true : false;
                    WATER_ALERT = "yes".equals(actions.getString("drink_water")) ? true : false;
                    LANGUAGE_SETTING = "yes".equals(actions.getString("language_setting")) ? true : false;
                    MORE_RAISE_BRIGHT = "yes".equals(actions.getString("raise_bright")) ? true : false;
                    LOST_SETTING = "yes".equals(actions.getString("lost_setting")) ? true : false;
                    ALARM_MODE = "yes".equals(actions.getString("alarm_mode")) ? true : false;
                    QR_CODE = "yes".equals(actions.getString("QR_code")) ? true : false;
                    SUPPORT_MULTI = "yes".equals(actions.get("support_multi")) ? true : false;
                    WEATHER_TYPE = "yes".equals(actions.getString("weather_type")) ? true : false;
                    // These two keys are optional; if one is absent the flag keeps its current
                    // value.
                    try {
                        NOT_IMPERIAL_SYSTEM = "yes".equals(actions.getString("not_imperial_system")) ? true : false;
                    }catch (Exception e){
                    }
                    try {
                        REMIND_MODEL = "yes".equals(actions.getString("remind_model")) ? true : false;
                    }catch (Exception e){
                    }
                    // The text "null" leaves WEATHER_DAYS unchanged; text that is not numeric
                    // throws NumberFormatException into the catch.
                    String weatherDays = actions.getString("weather_days");
                    if (weatherDays != null && !weatherDays.equals("null")){
                        WEATHER_DAYS = Integer.parseInt(weatherDays);
					}
                    // Marks a successful reply, so a later "-1" reply is not retried.
                    localFlg = true;
                    String model = data.getString("model");
                    String times = data.getString("times");
                    // A row is written only when run() found none for this model, so when a row
                    // exists the new flags stay in memory and the stored row keeps its old values.
                    if (bfbList == null || bfbList.size() < 1) {
                        BraceletFunctionsBean braceletFunctionsBean = new BraceletFunctionsBean();
                        braceletFunctionsBean.setType(model);
                        braceletFunctionsBean.setUpdate_time(times);
                        braceletFunctionsBean.setHeart(HEART_MODEL);
                        braceletFunctionsBean.setAuto_heart(AUTO_HEART);

                        braceletFunctionsBean.setBlood_press_oxygen(BLOOD_PRESSURE_OXYGEN);

                        braceletFunctionsBean.setPush_sms_content(PUSH_SMS_CONTENT);
                        braceletFunctionsBean.setTel_state(TEL_STATE);
                        braceletFunctionsBean.setGesture_control(GESTURES_CTRL);
                        //久坐提醒
                        braceletFunctionsBean.setSedentary_clock(SEDENTARY_CLOCK);
                        //免打扰
                        braceletFunctionsBean.setNoDisturb_mode(NODISTURB_MODE);

                        braceletFunctionsBean.setRemote_camera(REMOTE_CAMERA);
                        braceletFunctionsBean.setWeather(PUSH_WEATHER);
                        braceletFunctionsBean.setSwitch_screen(SWITCH_SCREEN);
                        braceletFunctionsBean.setDrink_water(WATER_ALERT);
                        braceletFunctionsBean.setLanguage_setting(LANGUAGE_SETTING);

                        braceletFunctionsBean.setRaise_bright(MORE_RAISE_BRIGHT);
                        //丢失防护
                        braceletFunctionsBean.setLost_setting(LOST_SETTING);
                        braceletFunctionsBean.setAlarm_mode(ALARM_MODE);
                        braceletFunctionsBean.setQR_code(QR_CODE);
                        braceletFunctionsBean.setSupport_multi(SUPPORT_MULTI);
                        braceletFunctionsBean.setWeather_type(WEATHER_TYPE);
                        braceletFunctionsBean.setWeather_days(WEATHER_DAYS);

                        getFunctionsDao().insert(braceletFunctionsBean);
                    }
                    if (mUpdateMoreFlag != null) {
                        mUpdateMoreFlag.moreFragmentUpdate(braceletType);
                    }
                    if (ignorePageInterface != null) {
                        ignorePageInterface.heartFragmentUpdate();
                    }
                }
            } catch (Exception e) {
               e.printStackTrace();
                Log.e(TAG, "___________________手环型号功能同步Exception result = " + result);
                // A retry happens only when no stored row existed and no successful reply has yet
                // been parsed. It waits 200 ms on the handler's thread and requests again if the
                // network is connected, so the request repeats while the server keeps answering
                // "-1".
                if ("-1".equals(result)) {
                    if (localFlg == false) {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        if (NetWorkUtils.isConnect(mContext)) {
                            String url = url_functions + "model/" + braceletType + "/times/" + "00000";
                            Log.e(TAG, url);
                            httpController.getNetworkStringData(url, mHandler, WHAT_SYNC);

                        }
                    }
                }
            }
            Log.e(TAG, "___________________手环型号功能同步 result = " + result);
            // Runs after success and failure alike, using whatever flags are current at that
            // moment: stored, default or just parsed.
            if (LANGUAGE_SETTING && BluetoothUartService.instance != null) {
                BluetoothUartService.instance.sendPhoneLanguage();
            }
            if (PUSH_WEATHER) {
                sendWeather();
            }
        }
    };

    /**
     * The context must be the BTNotificationApplication instance, because getFunctionsDao casts
     * it; BRACELET_TYPE is read once here and is 0 when none was saved.
     */
    public ThreadBraceletFunctionSync(Context mContext) {
		this.mContext = mContext;
		bleSP = mContext.getSharedPreferences("connDevice", Context.MODE_PRIVATE);
        braceletType = bleSP.getInt("BRACELET_TYPE", 0);
	}

    private Query query;
    @Override
    public void run() {
        super.run();
        // The controller is opened with the context before any request is made, including the
        // retries from mHandler.
        httpController = HTTPController.getInstance();
        httpController.open(mContext);

        // Type is stored as text, so the model number is converted with + "" for the match.
        query = getFunctionsDao().queryBuilder()
                .where(BraceletFunctionsBeanDao.Properties.Type.eq(braceletType + "")).build();
        bfbList = query.list();

        if (bfbList != null && bfbList.size() >= 1) { //本地有适配表，直接获取当前手环型号功能适配配置，再更新数据。
            // If several rows match, only the first is used.
            BraceletFunctionsBean bfb = (BraceletFunctionsBean) query.list().get(0);
            HEART_MODEL = bfb.getHeart();
            PUSH_SMS_CONTENT = bfb.getPush_sms_content();
            TEL_STATE = bfb.getTel_state();
            GESTURES_CTRL = bfb.getGesture_control();
            AUTO_HEART = bfb.getAuto_heart();
            REMOTE_CAMERA = bfb.getRemote_camera();
            ALARM_MODE = bfb.getAlarm_mode();
            SWITCH_SCREEN = bfb.getSwitch_screen();

            WATER_ALERT = bfb.getDrink_water();

            SEDENTARY_CLOCK = bfb.getSedentary_clock();
            NODISTURB_MODE = bfb.getNoDisturb_mode();

            BLOOD_PRESSURE_OXYGEN = bfb.getBlood_press_oxygen();

            MORE_RAISE_BRIGHT = bfb.getRaise_bright();

            LANGUAGE_SETTING = bfb.getLanguage_setting();

            PUSH_WEATHER = bfb.getWeather();

            LOST_SETTING = bfb.getLost_setting();

            QR_CODE = bfb.getQR_code();

            SUPPORT_MULTI = bfb.getSupport_multi();
            WEATHER_TYPE = bfb.getWeather_type();
            WEATHER_DAYS = bfb.getWeather_days();


            // Listeners are told at once with the stored flags, and again once the server reply is
            // parsed.
            if (mUpdateMoreFlag != null) {
                mUpdateMoreFlag.moreFragmentUpdate(braceletType);
            }
            if (ignorePageInterface != null) {
                ignorePageInterface.heartFragmentUpdate();
            }

            String url = url_functions + "model/" + braceletType + "/times/" + "00000";
            Log.e(TAG, "本地有适配表时请求地址：" + url);
            // With a stored row the request is sent without a network check, unlike the branch
            // below.
            httpController.getNetworkStringData(url, mHandler, WHAT_SYNC);

        } else {//本地没有适配表，就重置参数。
            // Resetting first stops flags from a previously connected model from leaking into this
            // one; if there is no network, no request is made and the defaults stay.
            clearFunctionSync();
            localFlg = false;
            if(NetWorkUtils.isConnect(mContext)){
                String url = url_functions + "model/" + braceletType + "/times/" + "00000";
                Log.e(TAG, "本地无适配表时请求地址：" + url);
                httpController.getNetworkStringData(url, mHandler, WHAT_SYNC);
            }
        }

    }

    private BraceletFunctionsBeanDao getFunctionsDao() {
        // Throws ClassCastException unless mContext is the application object.
        return ((BTNotificationApplication) mContext).getDaoSession()
                .getBraceletFunctionsBeanDao();
    }

    /**
     * 新增参数时此处需要增加
     */
    public static void clearFunctionSync() {
        // These defaults set PUSH_SMS_CONTENT to true and WEATHER_DAYS to 1, unlike the field
        // initializers, so after a reset only one weather day is sent until a reply says
        // otherwise.
        HEART_MODEL = true;
        PUSH_SMS_CONTENT = true;
        TEL_STATE = false;
        GESTURES_CTRL = true;
		AUTO_HEART = false;
		REMOTE_CAMERA = false;
		ALARM_MODE = true;
		SWITCH_SCREEN = false;
		WATER_ALERT = false;
		SEDENTARY_CLOCK = true;
		NODISTURB_MODE = true;
		BLOOD_PRESSURE_OXYGEN = false;
		MORE_RAISE_BRIGHT = false;
		LANGUAGE_SETTING = true;
		PUSH_WEATHER = true;
		LOST_SETTING = false;
		QR_CODE = false;
        SUPPORT_MULTI = false;

		WEATHER_TYPE = false;
        WEATHER_DAYS = 1;
    }

	/*
	 * //语言适配 0表示简体中文 1表示英文 2表示繁体中文
	 */
	public void sendPhoneLanguage() {
		// The service instance is read at call time; when it is null nothing is sent and state is
		// logged as false.
		mService = BluetoothUartService.instance;
		boolean state;
		byte byteType;
		String strlan = Tools.getLanguage();
		// For language "zh" with country "TW" the byte is 2, with "CN" it is 0, and for "en" it is
		// 1.
		if (strlan.equals("zh")) {
			if (Tools.getCountry().equals("CN")) {
				byteType = 0x00;
			} else {
				byteType = 0x02;
			}
		} else {
			byteType = 0x01;
		}
		byte[] value = {byteType};
		if (mService != null) {
			// The command byte 26 is sent with the one-byte payload.
			state = mService.uart_data_send(
					(byte) 26, value, value.length);
		} else {
			state = false;
		}

		Log.e(TAG, "手机语言发送________ state:" + state + " "+byteType+" " + Tools.getCountry());
	}

	/**
	 * 发送天气到手环
	 */

	public void sendWeather() {

		//0表示发送数字  1表示发送字符
		if (WEATHER_TYPE) {
			return;
		}
		List<Temperature> mList = new ArrayList<Temperature>();
		// The cached JSON is skipped, with a log, when it is empty or contains "null" anywhere in
		// its text.
		SharedPreferences weatherJsonSP = mContext.getSharedPreferences("weatherShared", Context.MODE_PRIVATE);
		String weatherJson = weatherJsonSP.getString("weatherjson", "");
		if (!weatherJson.equals("") && !weatherJson.contains("null")) {
			try {
				Gson gson = new Gson();
				WeatherCity cityData = gson.fromJson(weatherJson, WeatherCity.class);
				List<DailyForecast> dailyForecast = cityData.getDailyForecast();
				if (dailyForecast != null && dailyForecast.size()>0) {
					for (int i = 0; i < dailyForecast.size(); i++) {
						DailyForecast forecast = dailyForecast.get(i);
						// Missing fields become "", which later fails parseInt, so a day with any
						// missing value stops the whole send.
						String weatherCode =  forecast.getWeatherCode()==null ? "" : forecast.getWeatherCode();
						String temperatureMin =  forecast.getTemperatureMin()==null ? "" : forecast.getTemperatureMin();
						String temperatureMax = forecast.getTemperatureMax()==null ? "" : forecast.getTemperatureMax() ;
						Temperature temperature = new Temperature();
						temperature.setMin(temperatureMin);
						temperature.setMax(temperatureMax);
						temperature.setCode(weatherCode);
						mList.add(temperature);
					}
				}
			} catch (Exception e) {
				// A parsing failure stops collection; with nothing collected, the check below
				// returns.
				e.printStackTrace();
			}

			if (mList.isEmpty()) {
				Log.e(TAG, "________________获取天气信息失败，不推送消息到手环端");
				return;
			}
			byte[] value ;
			// The two-day payload is 6 bytes: min, max and code for day one, then for day two. It
			// needs at least two forecasts; otherwise the payload is 3 bytes for day one. Each
			// value must parse as an integer and is cast to a byte, so temperatures keep their
			// value only within -128..127. For example, "-5", "12", "305" gives -5, 12, 2. A value
			// that is not an integer sends nothing.
			try {
				// Any WEATHER_DAYS other than 2, such as 1 or 3, takes the one-day branch.
				if (WEATHER_DAYS == 2 && mList.size() > 1) {

					value  = new byte[]{
							(byte) (Integer.parseInt(mList.get(0).getMin())),	//min
							(byte) Integer.parseInt(mList.get(0).getMax()),	//max
							(byte)getSendCode(Integer.parseInt(mList.get(0).getCode())),//code
							(byte)(Integer.parseInt(mList.get(1).getMin())),	//第二天
							(byte)Integer.parseInt(mList.get(1).getMax()),
							(byte)getSendCode(Integer.parseInt(mList.get(1).getCode()))};
					Log.e(TAG, "推送两天发送天气值："+value[0]+","+value[1]+","+value[2]+value[3]+","+value[4]+","+value[5]);
				}else {
					value  = new byte[]{
							(byte) (Integer.parseInt(mList.get(0).getMin())),	//min
							(byte) Integer.parseInt(mList.get(0).getMax()),	//max
							(byte)getSendCode(Integer.parseInt(mList.get(0).getCode())),//code
					};
					Log.e(TAG, "推送一天发送天气值："+value[0]+","+value[1]+","+value[2]);
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
				return;
			}
			boolean weatherState = false;
			// The service is read again at send time; when it is null nothing is sent and
			// weatherState stays false.
			mService = BluetoothUartService.instance;
			if (mService != null) {
				// The payload goes out under command byte 11, with its length of 3 or 6.
				weatherState = mService.uart_data_send((byte) 11, value, value.length);
			}
			Log.e(TAG, "_______________天气推送到手环端 state=" + weatherState);
		} else {
			Log.e(TAG, "sendWeather天气数据异常");
		}
	}
	//天气代码转换为发送到手环的类型值
	private int getSendCode(int code){
        // Codes 100 to 103 give 0, 104 to 299 give 1, 300 to 399 give 2 and 400 to 499 give 3; for
        // example, 305 gives 2. Any other code, such as 900 or a negative one, keeps the default
        // 1.
        int sendCode = 1;
        if (code >= 100 && code < 104){
			sendCode = 0;
		}else if (code >= 104 && code < 300){
        	sendCode = 1;
		}else if (code >= 300 && code < 400){
			sendCode = 2;
		}else if (code >= 400 && code < 500){
			sendCode = 3;
		}
        return sendCode;
	}

	/**
	 * Replaces any earlier listener; passing null stops the notifications, and the static field
	 * keeps the listener reachable until it is replaced.
	 */
	public static void registerMoreFragUpdate(UpdateMoreFlag updateMoreFlag) {
		mUpdateMoreFlag = updateMoreFlag;
	}

	public interface UpdateMoreFlag {
		void moreFragmentUpdate(int flag);
	}

	/**
	 * Replaces any earlier listener; passing null stops heartFragmentUpdate calls.
	 */
	public static void registerRemoveIgnorePageListener(UpdateHeartFlagInterface waitInterface) {
		ignorePageInterface = waitInterface;
	}

	public interface UpdateHeartFlagInterface {
		void heartFragmentUpdate();
	}

}
