/*
 * Holds shared date patterns in static fields. Single M, d and H letters format without zero
 * padding, and parsing still accepts padded digits.
 */
package com.pelrinor.utils;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;

@SuppressLint("SimpleDateFormat")
public class DateFormatUtils {

	public static SimpleDateFormat SDFYYYYMD=new SimpleDateFormat("yyyy-M-d");
	public static SimpleDateFormat SDFYYYYMDH=new SimpleDateFormat("yyyy-M-d H");
	public static SimpleDateFormat SDFYYYYMDHM=new SimpleDateFormat("yyyy-M-d H:m");
	public static SimpleDateFormat SDFYYYYMMDD=new SimpleDateFormat("yyyy-MM-dd");
	public static SimpleDateFormat SDFYYYY_Year_M_Month_D_Day=new SimpleDateFormat("yyyy年M月d日");
	private static DateFormatUtils dataListUtils;
	
	private DateFormatUtils() {
		super();
	}
	
	/**
	 * Lazily creates one instance under the class lock. The instance holds no state, since every
	 * pattern is static.
	 */
	public static synchronized DateFormatUtils getInstance(){
		if (dataListUtils==null) {
			dataListUtils = new DateFormatUtils();
		}
		return dataListUtils;
	}

}
