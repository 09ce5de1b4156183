package com.pelrinor.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers. Days are written "yyyy-M-d", unpadded, as the tables store them.
 */
public class DateUtils {

	/** Today as "yyyy-M-d". */
	public static String getTime() {
		return new SimpleDateFormat("yyyy-M-d").format(new Date());
	}

	/** The day before date, at the same time. */
	public static Date getPreDay(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		return calendar.getTime();
	}
}
