package com.pelrinor.utils;

import android.os.Environment;

/**
 * Server addresses and app-wide constants.
 */
public class Constants {
	/** The app server; its API paths follow as "index.php?s=Api/...". */
	public static final String STRDOMAIN = "http://app.example:8001/";

	/** The operations server: the home advertisements and their click statistics. */
	public static final String FUNDO_UNIFIED_DOMAIN_test = "http://app.example:8001/";
	/** The home advertisement list, after FUNDO_UNIFIED_DOMAIN_test. */
	public static final String GUANGGAO_LIST = "operation/list?mobileSystem=1";
	/** The advertisement click statistics, after FUNDO_UNIFIED_DOMAIN_test; its parameters follow. */
	public static final String TJ = "operation/statistics?";

	/** Phone accounts: login, "is this mid bound to a phone", "is this phone registered", register, new password, bind. */
	public static final String URLphoneLogin = STRDOMAIN + "index.php?s=Api/Phone/login";
	public static final String UrlcheckIsBindMobile = STRDOMAIN + "index.php?s=Api/Phone/isBind";
	public static final String UrlverifyPhone = STRDOMAIN + "index.php?s=Api/Phone/verify";
	public static final String UrlregisterPhone = STRDOMAIN + "index.php?s=Api/Phone/register";
	public static final String UrleditPasswordByPhone = STRDOMAIN + "index.php?s=Api/Phone/editPassword";
	public static final String UrlbindMobile = STRDOMAIN + "index.php?s=Api/Phone/bind";

	/** The app's picture folder on external storage. */
	public static final String SDPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fundo/";

	/**
	 * Band models (BRACELET_TYPE) by feature, for Utils' lookups. The server's feature table
	 * (ThreadBraceletFunctionSync) sets the features of each model, so no model is listed here.
	 */
	public static final int[] ARRAY_AUTO_HEART = {};
	public static final int[] ARRAY_BLOOD_PRESSURE_OXYGEN = {};
	public static final int[] ARRAY_CANCEL_NO_FAZE_MODEL = {};
	public static final int[] ARRAY_CANCEL_SEDENTARY_CLOCK = {};
	public static final int[] ARRAY_LANGUAGE_SETTING = {};
	public static final int[] ARRAY_MORE_RAISE_BRIGHT = {};
	public static final int[] ARRAY_NO_ALARM_MODE = {};
	public static final int[] ARRAY_NO_GESTURECTRL = {};
	public static final int[] ARRAY_NO_HEART_MODEL = {};
	public static final int[] ARRAY_NO_SMSCONTENT = {};
	public static final int[] ARRAY_REMOTE_CAMERA = {};
	public static final int[] ARRAY_SHIELDING_POWER_TIP = {};
	public static final int[] ARRAY_SWITCH_SCREEN = {};
	public static final int[] ARRAY_TEL_STATE = {};
	public static final int[] ARRAY_WATER_ALERT = {};
}
