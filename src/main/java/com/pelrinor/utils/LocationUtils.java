/*
 * Gets a position fix from a Baidu LocationClient, stores it, and uses it to fetch weather for a
 * connected bracelet or watch. The constructor configures the client and posts a runnable that
 * starts it three seconds later. Each fix arrives in onReceiveLocation, which stops the client,
 * caches coordinates and altitude in the weatherShared preferences, then calls getElevation.
 * getElevation makes an HTTP request only when the cached update time is missing or at least 3.5
 * hours old. mHandler parses the reply, saves city, temperature, pressure and UV, broadcasts them
 * locally and pushes them to the device through sendWeatherOrAL.
 */
package com.pelrinor.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.pelrinor.BTNotificationApplication;
import com.pelrinor.fundobracelet.BluetoothUartService;
import com.pelrinor.notification.data.DailyForecast;
import com.pelrinor.notification.data.WeatherCity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class LocationUtils implements BDLocationListener {
    private static final String TAG = LocationUtils.class.getCanonicalName();

    public static final String WEATHER_SHARED_NAME = "weatherShared";

    private LocationClient locationClients;
    private LocationClientOption mOption;
    private String city;
    private String wendu;//温度
    private String qiya;//气压
    private String ziwaixian;//紫外线
    private String updatetime;//气象台更新时间
    private String code;//气象台city code
    private String altitude;//海拔高度
    /**
     * Guards the statistics setup in onReceiveLocation so it runs only on the first fix this
     * instance receives.
     */
    private boolean isStartBaidu = false;

    public String lastTimeCity = "";
    public String lastTimeCode = "";

    /**
     * Produces today's date as yyyy-MM-dd, the text that forecast entries are compared against to
     * pick today's UV and pressure.
     */
    private SimpleDateFormat getDateFormat = Utils.setSimpleDateFormat("yyyy-MM-dd");

    private SharedPreferences weatherSp;

    private Context context;
    private double latitude;
    private double longitude;

    public static final int WHAT_URL_ELEVATION = 1;
    public static final int NEW_WEATHER = 2;//根据城市city code 获取天气接口

    public static final int URL_CITYCODE = 3;//和风经纬度——城市code

    public static final String ACTION_SENDDATAS_UVTEMP = "com.kct.ble.send_data_uv";

    /**
     * Static, so it is shared by all instances; set true by the constructor and cleared only after
     * a successful city reply in mHandler.
     */
    public static boolean isLocation = false;// 判断是否在定位中

    /**
     * The no-argument Handler here, like the one behind mHandler, binds to the calling thread's
     * Looper, so this must run on a thread that has one. Scanning is set to every 30000 ms, but
     * onReceiveLocation stops the client after each fix.
     */
    public LocationUtils(LocationClient mlocationClinet, Context cont) {
        this.context = cont;
        locationClients = mlocationClinet;
        mOption = new LocationClientOption();
        mOption.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        mOption.setOpenGps(true);
        mOption.setCoorType("bd09ll");
        mOption.setScanSpan(30000);
        mOption.setIsNeedAddress(true);
        locationClients.setLocOption(mOption);
        // The runnable toggles the client, so this delayed post starts location three seconds
        // after construction.
        new Handler().postDelayed(runnable, 3000);
        isLocation = true;
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // The statistics app key is picked by whether the first fix falls inside the
        // longitude/latitude box tested by isValidCorrect.
        if (!isStartBaidu) {
            isStartBaidu = true;
            if (isValidCorrect(bdLocation.getLongitude(), bdLocation.getLatitude())) {
                StatService.setAppKey("YOUR_BAIDU_STAT_APP_KEY_CN");
            } else {
                StatService.setAppKey("YOUR_BAIDU_STAT_APP_KEY_INTL");
            }
            StatService.setSessionTimeOut(30);
            StatService.setOn(context, 1);
            StatService.setLogSenderDelayed(0);
            StatService.setSendLogStrategy(context, SendStrategyEnum.APP_START, 1, true);
            StatService.setDebugOn(false);
            StatService.start(context);
        }

        latitude = bdLocation.getLatitude();
        longitude = bdLocation.getLongitude();
        weatherSp = context.getSharedPreferences(WEATHER_SHARED_NAME, Context.MODE_PRIVATE);
        // A latitude that prints as 4.9E-324 (Double.MIN_VALUE) is treated as no fix, so the last
        // saved coordinates are reused instead of being overwritten.
        if (!"4.9E-324".equals(String.valueOf(latitude))) {
            SharedPreferences.Editor edit = weatherSp.edit();
            edit.putString("latitude", String.valueOf(latitude));
            edit.putString("longitude", String.valueOf(longitude));
            edit.commit();
        } else {
            // With nothing saved, the default "0" parses to 0.0, which getElevation then rejects,
            // so no request is made.
            String longitudeTest = weatherSp.getString("longitude", String.valueOf(0));
            longitude = Double.parseDouble(longitudeTest);
            String latitudeTest = weatherSp.getString("latitude", String.valueOf(0));
            latitude = Double.parseDouble(latitudeTest);
        }

        Log.e(TAG, "onReceiveLocation---已经定位完成.........." + "经度:" + longitude + "  纬度:" + latitude);
        // Stopping here keeps the client from delivering further fixes until the runnable or a
        // caller starts it again.
        locationClients.stop();
        if (bdLocation.hasAltitude()) {//定位获取的海拔高度
            // 海拔乘以10后取整保存
            double algttd = bdLocation.getAltitude();
            // Altitude is kept in tenths of a metre: 12.34 m becomes 123.4, rounds to 123 and is
            // stored as "123".
            algttd = algttd * 10;
            altitude = String.valueOf(Math.round(algttd));
            weatherSp.edit().putString("altitude", altitude).putLong("altitude_updatetime", System.currentTimeMillis()).apply();

            sendWeatherOrAL(context);

            Intent intent = new Intent();
            intent.setAction("com.kct.weather.change");
            intent.putExtra("altitude", altitude);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
        getElevation();
    }

    private void getElevation() {
        //判断网络
        if (!NetWorkUtils.isConnect(context)) {
            return;
        }
        // Zero coordinates mean no usable saved position, and 4.9E-324 means the client gave no
        // fix.
        if (0.0 == latitude || 0.0 == longitude || "4.9E-324".equals(String.valueOf(latitude))) {
            return;
        }
        weatherSp = context.getSharedPreferences(WEATHER_SHARED_NAME, Context.MODE_PRIVATE);
        String updateTime = weatherSp.getString("updatetime", "");
        boolean request = true;
        // The stored update time is the server's own time string saved by mHandler; when it is
        // empty the request always goes out.
        if (!TextUtils.isEmpty(updateTime)) {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            try {
                long upTime = df.parse(updateTime).getTime() / 1000;
                long time = System.currentTimeMillis() / 1000;
                // 210 minutes is 12600 seconds: a stored time of 10:00:00 checked at 12:00:00
                // gives 7200, under the limit, so the cached data is kept.
                if (time - upTime < 210 * 60) {//不到3.5 小时，不刷新网络
                    request = false;
                    Log.d(TAG, "refresh local weather data");
                }
            } catch (ParseException e) {
                // A stored time that cannot be parsed is treated like a fresh one, so no request
                // is made.
                request = false;
                e.printStackTrace();
            }
        }

        if (request) {
            HTTPController mct = HTTPController.getInstance();
            mct.open(context);
            // The location parameter is longitude first, then latitude.
            String local = longitude + "," + latitude;
            String url = "http://weather.example:8080/api/weather/request.do" + "?location=" + local + "&lang=" + (Tools.getLanguage().contains("zh") ? "cn" : "en");
            Log.e(TAG, "getElevation---获取和风城市code接口地址：" + url);
            // The reply reaches mHandler on its looper thread with what set to URL_CITYCODE.
            mct.getNetworkStringData(url, mHandler, URL_CITYCODE);
        }
    }

    /**
     * 根据城市取紫外线温度
     */
    public void setUvPressureValue() {
        // code stays null until a successful city reply in mHandler fills it, so calling this
        // earlier does nothing.
        if (code == null) {
            return;
        }
        if (!code.equals("")) {
            HTTPController mct = HTTPController.getInstance();
            mct.open(context);
            String url = "http://app.example:8001/index.php?s=Api/Apistore/weather/cityid/" + code;
            Log.e(TAG, "setUvPressureValue---获取两天的气压 紫外线 温度：" + url);
            mct.getNetworkStringData(url, mHandler, NEW_WEATHER);
        }
    }


    /**
     * Receives HTTP replies tagged by request type and writes the parsed values into this
     * instance's fields and the weatherShared preferences.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case URL_CITYCODE://城市天气数据返回

                    String elevationJson = msg.obj.toString();
                    Log.e(TAG, "mHandler---WHAT_URL_ELEVATION---城市code接口数据返回：" + elevationJson);
                    try {
                        JSONObject js = new JSONObject(elevationJson);
                        String states = js.getString("code");
                        // Only a reply whose code field is "0" is processed; any other value
                        // leaves fields and preferences unchanged.
                        if (states.equals("0")) {
                            String weatherJson = js.getString("data");

                            Gson gson = new Gson();
                            WeatherCity weatherCity = gson.fromJson(weatherJson, WeatherCity.class);
                            Log.e(TAG, "weatherCity = " + weatherCity);
                            //避免解析空
                            if (weatherCity != null) {
                                // Nulls become empty strings so the stored and broadcast values
                                // are never null.
                                city = weatherCity.getCity() == null ? "" : weatherCity.getCity();              //当前城市
                                wendu = weatherCity.getTemperature() == null ? "" : weatherCity.getTemperature();//温度
                                code = weatherCity.getCityid() == null ? "" : weatherCity.getCityid();               //城市代码

                                if (JPushInterface.isPushStopped(BTNotificationApplication.getInstance())) {
                                    JPushInterface.resumePush(BTNotificationApplication.getInstance());//恢复极光推送
                                }

                                List<DailyForecast> dailyForecasts = weatherCity.getDailyForecast();
                                // Every entry is checked against today's date; if several match,
                                // the last wins, and if none match, qiya and ziwaixian keep their
                                // previous values, which are null before any match.
                                if (dailyForecasts != null && dailyForecasts.size() > 0) {
                                    for (int i = 0; i < dailyForecasts.size(); i++) {
                                        DailyForecast dailyForecast = dailyForecasts.get(i);
                                        // An entry without a date is not today's.
                                        String date = dailyForecasts.get(i).getWeatherDate();
                                        Calendar calendar = Calendar.getInstance();
                                        calendar.setTime(new Date());
                                        String cur = getDateFormat.format(calendar.getTime());
                                        String pressureCur = "", uvIndexCur = "";
                                        if (dailyForecast.getPressure() == null) {
                                            pressureCur = "";
                                        } else {
                                            pressureCur = dailyForecast.getPressure();
                                        }
                                        if (dailyForecast.getUvIndex() == null) {
                                            uvIndexCur = "";
                                        } else {
                                            uvIndexCur = dailyForecast.getUvIndex();
                                        }

                                        if (cur.equals(date)) {//获取今天的 紫外线和气压
                                            ziwaixian = uvIndexCur;
                                            qiya = pressureCur;
                                        }
                                    }
                                }

                                // weatherSp was set by onReceiveLocation or getElevation before
                                // the request was sent.
                                SharedPreferences.Editor edit = weatherSp.edit();
                                edit.putLong("lastTimeRequest", System.currentTimeMillis());
                                edit.putString("code", code);
                                edit.putString("city", city);
                                edit.putString("weatherjson", js.getString("data"));
                                edit.putString("wendu", wendu);
                                edit.putString("qiya", qiya);
                                edit.putString("ziwaixian", ziwaixian);
                                // This server time is what getElevation later parses to decide
                                // whether 3.5 hours have passed.
                                edit.putString("updatetime", weatherCity.getUpdateTimes() == null ? "" : weatherCity.getUpdateTimes());
                                edit.commit();
                                isLocation = false;//已经定位完成

                                //广播通知 通知有了温度变化------------------------------
                                Intent intent = new Intent();
                                intent.setAction(ACTION_SENDDATAS_UVTEMP);
                                intent.putExtra("temperature", wendu);
                                intent.putExtra("uv", ziwaixian);
                                intent.putExtra("pressure", qiya);
                                intent.putExtra("altitude", altitude);
                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                Log.e(TAG, "weatherParse---我的解析：更新紫外线 气压、海拔、温度 广播已发送:" + " temperature：" + wendu + " uv:" + ziwaixian + " altitude：" + altitude + " pressure:" + qiya);
                                //-----------广播通知完成--------------------------
                                /**
                                 * 将天气 和 海拔发送给套带
                                 */
                                sendWeatherOrAL(context);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case NEW_WEATHER://两天的气压 紫外线 温度, kept as the city-code reply keeps them
                    try {
                        // Expects data.basic to hold wendu, qiya and ziwaixian; unlike the city
                        // reply, this branch only updates preferences and sends no broadcast or
                        // device update.
                        JSONObject basic = new JSONObject(msg.obj.toString()).getJSONObject("data").getJSONObject("basic");
                        weatherSp.edit().putString("wendu", basic.getString("wendu")).putString("qiya", basic.getString("qiya"))
                                .putString("ziwaixian", basic.getString("ziwaixian")).commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    //将天气 海拔发送给手表
    public static void sendWeatherOrAL(Context context) {
        // The connected flag in the connDevice preferences decides whether anything is sent; when
        // it is false the call does nothing.
        SharedPreferences sharedPreferences = context.getSharedPreferences("connDevice", Context.MODE_PRIVATE);
        boolean isConnected = sharedPreferences.getBoolean("connected", false);
        if (isConnected) {
            com.pelrinor.notification.data.Log.e(TAG, "蓝牙已连接发送天气数据");
            // The static WEATHER_TYPE flag chooses between the altitude-and-temperature message
            // and the full weather message.
            if (ThreadBraceletFunctionSync.WEATHER_TYPE) {
                BluetoothUartService.instance.sendAltitudeTemp();
            } else {
                Log.e(TAG, "发送天气");
                BluetoothUartService.instance.sendWeather();
            }
        }
    }

    /**
     * 根据气压计算海拔高度
     *
     * @param pressure 气压(hPa)
     * @return 海拔高度(米)
     */
    public static double calcAltitude(final double pressure) {
        // Standard-atmosphere formula: the height in feet is 145366.45 × (1 − (p /
        // 1013.25)^0.190284), then converted to metres. For 1013.25 hPa it gives 0; for 900 hPa
        // the power is about 0.9777, giving about 3242 ft, or about 988 m.
        final double A = pressure / 1013.25;
        final double B = 0.190284;
        final double C = Math.pow(A, B);
        double h = 1.0 - C;
        h = h * 145366.45;
        return h * 0.3048;//英尺乘以0.3048转换为米
    }

    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // The runnable toggles: it starts a stopped client and stops a running one, so each
            // run flips the state.
            if (!locationClients.isStarted()) {
                locationClients.start();
                Log.e(TAG, "runnable___开始定位");
            } else {
                locationClients.stop();
                Log.e(TAG, "runnable___结束定位");
            }
        }
    };

    private boolean isValidCorrect(double lng, double lat) {
        // Returns true only for longitude 72.004 to 137.8347 and latitude 0.8293 to 55.8271,
        // bounds included; for example, 116.4, 39.9 gives true and 2.35, 48.85 gives false.
        boolean isChina = true;//默认为中国

        if (lng < 72.004)//不在中国区域内
        {
            isChina = false;
        } else {
            if (lng > 137.8347)
                isChina = false;
            else if (lat < 0.8293)
                isChina = false;
            else if (lat > 55.8271)
                isChina = false;
        }
        return isChina;
    }
}
