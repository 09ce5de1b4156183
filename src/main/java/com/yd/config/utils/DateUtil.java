/*
 * Static date helpers that format now as text, parse text by a pattern, and compare two dates by
 * calendar day. Each call makes a new SimpleDateFormat, so no formatter is shared between threads,
 * and Locale.US keeps the digits ASCII.
 */
package com.yd.config.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	/** "yyyy-MM-dd HH:mm:ss" of now. */
	public static String getCurrentTimeBySecond() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	/** "yyyy-MM-dd" of today. */
	public static String getCurrentTimeByDay() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}

	public static Date pStringToDate(String date, String pattern) throws ParseException {
		return new SimpleDateFormat(pattern, Locale.US).parse(date);
	}

	public static Date getNowDate() {
		return new Date();
	}

	/** Whether now falls on a later day than last. */
	public static boolean bjDate(Date now, Date last) {
		SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
		// Fixed-width yyyyMMdd strings sort like the dates they show, so any two times on the same
		// day compare equal and give false.
		return day.format(now).compareTo(day.format(last)) > 0;
	}
}
