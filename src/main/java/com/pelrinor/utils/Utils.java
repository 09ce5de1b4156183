/*
 * Device-model feature lookups, user-profile sync to the bracelet, QQ image sharing, version
 * lookup and MD5 hashing. Each get… flag method scans one Constants array for the model type. Some
 * arrays list models that have a feature (found → true), others list models that lack it (found →
 * false), so read each method's return before reusing it. setUserGoalToBracelet reads the
 * "loginbase" SharedPreferences and sends through the shared BluetoothUartService.instance, so the
 * service must be running for it to succeed.
 */
package com.pelrinor.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.pelrinor.BTNotificationApplication;
import com.pelrinor.fundobracelet.BluetoothUartService;
import com.pelrinor.notifications.applist.AppList;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class Utils {
	public static final String TAG = "Utils";

	/**
	 * Counts updated system apps as system apps too.
	 */
	public static boolean isSystemApp(ApplicationInfo ai) {
		return ((ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0) || ((ai.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0);
	}

	/**
	 * Linear scan of the AppList map returning the first key whose value equals label, in the
	 * map's iteration order; null when nothing matches. Matching uses the stored value's equals,
	 * so the label must be the same kind of object as the stored value.
	 */
	public static String getKeyFromValue(CharSequence label) {
		Set<Map.Entry<Object, Object>> entrySet = AppList.getInstance().getAppList().entrySet();
		for (Map.Entry<Object, Object> entry : entrySet) {
			if (entry.getValue() != null && entry.getValue().equals(label)) {
				return entry.getKey().toString();
			}
		}
		return null;
	}

	/**
	 * @Description: 根据机型返回是否有心率   true 为启用 false 为不
	 */
	public static boolean getHeartFlagFromType(int type) {
		for (int i = 0; i < Constants.ARRAY_NO_HEART_MODEL.length; i++) {
			if (type == Constants.ARRAY_NO_HEART_MODEL[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 根据机型返回是否发送短信内容
	 * true 为发送短信内容 false 为不
	 */
	public static boolean getSendSMSContent(int type) {
		for (int i = 0; i < Constants.ARRAY_NO_SMSCONTENT.length; i++) {
			if (type == Constants.ARRAY_NO_SMSCONTENT[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * true 为区分电话 false 为不区分
	 */
	public static boolean getTelStateDistinguish(int type) {
		boolean phoneFlag=false;
		for (int i = 0; i < Constants.ARRAY_TEL_STATE.length; i++) {
			if (type== Constants.ARRAY_TEL_STATE[i]) {
				phoneFlag=true;
				break;
			}
		}
		return phoneFlag;
	}

	/**
	 * 数组中的是不需要手势识别的机型
	 * true 为不需要手势操作功能，false 为需要
	 */
	public static boolean getCancelGestureCtrl(int type) {
		boolean hasGestureCtrl=false;
		for (int i = 0; i < Constants.ARRAY_NO_GESTURECTRL.length; i++) {
			if (type== Constants.ARRAY_NO_GESTURECTRL[i]) {
				hasGestureCtrl=true;
				break;
			}
		}
		return hasGestureCtrl;
	}

	/**
	 * true 不取消，false 取消
	 */
	public static boolean getCancelAutoCheckHeart(int type) {
		for (int i = 0; i < Constants.ARRAY_AUTO_HEART.length; i++) {
			if (type== Constants.ARRAY_AUTO_HEART[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 *  设备是否显示远程相机功能
	 * @param type
	 * @return
	 */
	public static boolean getDisplayRemoteCamera(int type) {
		boolean hasRemoteCamera=false;
		for (int i = 0; i < Constants.ARRAY_REMOTE_CAMERA.length; i++) {
			if (type== Constants.ARRAY_REMOTE_CAMERA[i]) {
				hasRemoteCamera=true;
				break;
			}
		}
		return hasRemoteCamera;
	}


	/**
	 *  屏蔽老用户手机信息中的提醒模式
	 * @param type
	 * @return
	 */
	public static boolean getCancelReminderMode(int type){
		boolean cancelReminderMode=false;
		for (int i = 0; i < Constants.ARRAY_NO_ALARM_MODE.length; i++) {
			if (Constants.ARRAY_NO_ALARM_MODE[i]== type) {
				cancelReminderMode=true;
				break;
			}
		}
		return cancelReminderMode;
	}

	/**
	 *  设备是否显示屏幕切换功能
	 * @param type
	 * @return
	 */
	public static boolean getDisplaySwitchScreen(int type){
		boolean hasSwitchScreen=false;
		for (int i = 0; i < Constants.ARRAY_SWITCH_SCREEN.length; i++) {
			if (Constants.ARRAY_SWITCH_SCREEN[i]==type) {
				hasSwitchScreen=true;
				break;
			}
		}
		return hasSwitchScreen;
	}

	/**
	 * 设备是否支持喝水提醒
	 * @param type
	 * @return
	 */
	public static boolean getDisplayWaterWarn(int type){
		boolean displayWaterWarn=false;
		for (int i = 0; i < Constants.ARRAY_WATER_ALERT.length; i++) {
			if (Constants.ARRAY_WATER_ALERT[i]==type){
				displayWaterWarn=true;
				break;
			}
		}
		return displayWaterWarn;
	}

	public static boolean getCancelSedentaryClock(int type) {
		boolean cancelSedentaryClock=false;
		for (int i = 0; i < Constants.ARRAY_CANCEL_SEDENTARY_CLOCK.length; i++) {
			if (type== Constants.ARRAY_CANCEL_SEDENTARY_CLOCK[i]) {
				cancelSedentaryClock=true;
				break;
			}
		}
		return cancelSedentaryClock;
	}

	/**
	 * 过滤某数组类型是否为特殊无非禁模式版本
	 * @param type
	 * @return
	 */
	public static boolean getCancelNoFazeModel(int type) {
		boolean isSpecialType=false;
		for (int i = 0; i < Constants.ARRAY_CANCEL_NO_FAZE_MODEL.length; i++) {
			if (type == Constants.ARRAY_CANCEL_NO_FAZE_MODEL[i]) {
				isSpecialType=true;
				break;
			}
		}
		return isSpecialType;
	}

	/**
	 * 判断设备是否显示血压血氧功能
	 * @param type
	 * @return
	 */
	public static boolean getDisplayBloodPressOX(int type){
		boolean isDisplay =false;
		for (int i = 0; i < Constants.ARRAY_BLOOD_PRESSURE_OXYGEN.length; i++) {
			if (type == Constants.ARRAY_BLOOD_PRESSURE_OXYGEN[i]) {//设备在集合中.则显示，否则不显示
				isDisplay=true;
				break;
			}
		}
		return isDisplay;
	}
	/**
	 * 判断设备是否运动中心显示移动屏幕
	 * @param type
	 * @return
	 */
	public static boolean getMoreRaiseBright(int type){
		boolean isDisplay =false;
		for (int i = 0; i < Constants.ARRAY_MORE_RAISE_BRIGHT.length; i++) {
			if (type == Constants.ARRAY_MORE_RAISE_BRIGHT[i]) {//设备在集合中.则显示，否则不显示
				isDisplay=true;
				break;
			}
		}
		return isDisplay;
	}
	/**
	 * 连接手环后同步用户到设备
	 * @param context
	 * @return
	 */
	public static boolean setUserGoalToBracelet(Context context) {
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		boolean state = false;
		SharedPreferences spUserInfo = context.getSharedPreferences("loginbase", Context.MODE_PRIVATE);
		int sex = spUserInfo.getInt("sex", 0);//0:女1:男
		int age = 0;
		String birthString = spUserInfo.getString("birth", "");
		// Age comes from the stored birth date when it parses to a positive value, else from the
		// stored "age" key, else 0.
		if (!birthString.equals("")) {
			try {
				age = DateUtils.getAge(new SimpleDateFormat("yyyy-MM-dd")
						.parse(birthString));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		age = age > 0 ? age : spUserInfo.getInt("age", age);
		int height = spUserInfo.getInt("height", 0);
		int weight = spUserInfo.getInt("weight", 0);
		int goal = spUserInfo.getInt("goal", 0);
		Log.e(TAG, "同步用户信息:性别:"
				+ (sex==0?"女":"男")
				+ "年龄:" + age
				+ "身高:" + height
				+ "体重:" + weight
				+ "目标:" + goal);
		// Sex, age, height and weight keep only their low 8 bits (e.g. height 170 becomes the byte
		// 0xAA). The goal is packed little-endian over four bytes: 10000 = 0x2710 → 0x10, 0x27,
		// 0x00, 0x00.
		byte[] data = new byte[8];
		//性别
		data[0] = (byte) sex;
		//年龄
		data[1] = (byte) age;
		//身高
		data[2] = (byte) height;
		//体重
		data[3] = (byte) weight;
		//目标steps
		data[4] = (byte) (goal & 0xff);
		data[5] = (byte) ((goal >> 8) & 0xff);
		data[6] = (byte) ((goal >> 16) & 0xff);
		data[7] = (byte) ((goal >> 24) & 0xff);
		// With no service instance nothing is sent and false is returned.
		if(BluetoothUartService.instance != null){

			state = BluetoothUartService.instance.uart_data_send(
					(byte) 4, data, data.length);
		}
		Log.e(TAG, "______________同步用户信息 state = " + state);
		return state;
	}
	/**
	 * 过滤某数组类型是否屏蔽电量提示
	 * @param type
	 * @return
	 */
	public static boolean shieldingPowerTip(int type) {
		boolean isShielding=false;
		for (int i = 0; i < Constants.ARRAY_SHIELDING_POWER_TIP.length; i++) {
			if (Constants.ARRAY_SHIELDING_POWER_TIP[i] == type) {
				isShielding=true;
				break;
			}
		}
		return isShielding;
	}
	/**
	 * 判断当前版本是否存在语言设置
	 * @param type
	 * @return
	 */
	public static boolean hasLanguageSetting(int type) {
		boolean hasLanguageSetting=false;
		for (int i = 0; i < Constants.ARRAY_LANGUAGE_SETTING.length; i++) {
			if(Constants.ARRAY_LANGUAGE_SETTING[i] == type){
				hasLanguageSetting=true;
				break;
			}
		}
		return hasLanguageSetting;
	}

	/**
	 * 检查Activity是否处于前台运行
	 * @param context
	 * @param className
	 * @return
	 */
	public static boolean isActivityRunning(Context context, String className) {
	    ActivityManager am = (ActivityManager) context.getSystemService(
	            Context.ACTIVITY_SERVICE);
	    // Inspects only the topmost task and compares its top activity's fully qualified class
	    // name.
	    List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
	    if (null != taskInfo && taskInfo.size() > 0
	            && className.equals(taskInfo.get(0).topActivity.getClassName())) {
	        return true;
	    }
	    return false;
	}
	/**
	 * 使用 Locale.ENGLISH 创建 SimpleDateFormat，不受系统语言影响
	 * @param parameter SimpleDateFormat格式数据
	 * @return
	 */
	public static SimpleDateFormat setSimpleDateFormat(String parameter){
		// A fixed English locale keeps month and day names and digits the same on every system
		// language.
		return new SimpleDateFormat(parameter, Locale.ENGLISH);
	}
	/**
	 *	将本地图片分享到qq
	 * @param mActivity activity
	 * @param imagli_path	本地图片路径
     */
	public static void onClickShareToQQ(Context mActivity,String imagli_path) {
        Bundle bundle= new Bundle();
		bundle.putInt("req_type", 5);
		bundle.putString("imageLocalUrl", imagli_path);
		bundle.putString("appName", "LPS CRM");
		bundle.putInt("cflag", 0x02);
		doShareToQQ(bundle, mActivity);
	}
	/**
	 * All callbacks are empty, so share results, errors and cancellation are ignored.
	 */
	private static class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
		}

		@Override
		public void onError(UiError e) {
		}

		public void onCancel() {
		}

	}
	private static void doShareToQQ(Bundle params, Context context) {
		// A new Tencent instance is created on every share.
		final Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
		IUiListener listener = new BaseUiListener() {
			protected void doComplete(JSONObject values) {
			}
		};
		mTencent.shareToQQ((Activity)context, params, listener);
	}
	/**
	 * Uses the application singleton rather than a passed context; returns "" if the package
	 * lookup fails.
	 */
	public static String getVersionName() {
		String version="";
		Context ctx = BTNotificationApplication.getInstance().getApplicationContext();
		PackageManager pm = ctx.getPackageManager();
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(BTNotificationApplication.getInstance().getPackageName(), 0);
			version = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}		
		return version;
	}
	
	   /**
	    * Returns 0 on null, non-numeric or out-of-range input, so a real 0 cannot be told apart
	    * from a failure.
	    */
	   public static int toint(String str){
		    int a =0;
			try {
				a= Integer.parseInt(str);
			} catch (Exception e) {
				
			}
			return a;
		}
	/**
	 *
	 * @desc 此处为MD5的加密函数
	 */
	public static String MD5PWD(String str) {
		byte[] digest = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			digest = md.digest(str.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Huh, MD5 should be supported?", e);

		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}
		// Builds 32 lowercase hex characters; bytes below 0x10 get a leading '0' because
		// toHexString drops it, e.g. 0x0A → "0a". A null str throws NullPointerException.
		StringBuilder hexString = new StringBuilder(2 * digest.length);
		for (byte b : digest) {
			int i = b & 0xFF;
			if (i < 0x10) {
				hexString.append('0');
			}
			hexString.append(Integer.toHexString(i));
		}
		return hexString.toString();
	}
}
