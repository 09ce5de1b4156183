package com.pelrinor.utils;

import android.content.Context;

import com.pelrinor.fundobracelet.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers. Days are written "yyyy-M-d", unpadded, as the tables store them.
 */
public class DateUtils {

	/** Today as "yyyy-M-d". */
	public static String getTime() {
		return new SimpleDateFormat("yyyy-M-d").format(new Date());
	}

	/** Two decimals, such as "25.00". */
	public static String getTwoPoint(float value) {
		return String.format(Locale.US, "%.2f", value);
	}

	/** One decimal, such as "45.5". */
	public static String getOnePoint(float value) {
		return String.format(Locale.US, "%.1f", value);
	}

	/** A temperature in °C as whole °F; 0 for a value that is not a number, such as "". */
	public static int getFahrenheit(String celsius) {
		try {
			return Math.round(Float.parseFloat(celsius) * 9 / 5 + 32);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** "yyyy-MM-dd" of the month's first day; month counts from 1. */
	public static String getFirstDayOfMonth(int year, int month) {
		return String.format(Locale.US, "%04d-%02d-01", year, month);
	}

	/** "yyyy-MM-dd" of the month's last day; month counts from 1. */
	public static String getLastDayOfMonth(int year, int month) {
		return String.format(Locale.US, "%04d-%02d-%02d", year, month, getMaxDay(year, month));
	}

	/** The number of days in the month; month counts from 1. */
	public static int getMaxDay(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month - 1, 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** yyyyMM as "yyyy-M". */
	public static String getStringFromInt(Integer yyyyMM) {
		return yyyyMM / 100 + "-" + yyyyMM % 100;
	}

	/** Whole years from birth to today. */
	public static int getAge(Date birth) {
		Calendar born = Calendar.getInstance();
		born.setTime(birth);
		Calendar today = Calendar.getInstance();
		int age = today.get(Calendar.YEAR) - born.get(Calendar.YEAR);
		if (today.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR)) {
			age--;
		}
		return age;
	}

	/**
	 * Whether the server's version is newer than the local one. Versions such as "V1.2" or
	 * "v0.3.1" compare number by number; the letters are ignored.
	 */
	public static boolean versionCompare(String local, String server) {
		String[] mine = local.replaceAll("[^0-9.]", "").split("\\.");
		String[] theirs = server.replaceAll("[^0-9.]", "").split("\\.");
		for (int i = 0; i < Math.max(mine.length, theirs.length); i++) {
			int a = i < mine.length && !mine[i].isEmpty() ? Integer.parseInt(mine[i]) : 0;
			int b = i < theirs.length && !theirs[i].isEmpty() ? Integer.parseInt(theirs[i]) : 0;
			if (a != b) {
				return b > a;
			}
		}
		return false;
	}

	/** "AM" before noon, "PM" after, in the phone's language. */
	public static String getTimeFormatOfDay(int hour, Context context) {
		return context.getString(hour < 12 ? R.string.am : R.string.pm);
	}

	/** The weekdays of a repeat cycle (bit 0 Monday to bit 6 Sunday), joined by "、". */
	public static String getRepeatWeekFromByteCycle(Byte cycle, Context context) {
		int[] days = { R.string.week_text_monday, R.string.week_text_tuesday, R.string.week_text_wednesday,
				R.string.week_text_thursday, R.string.week_text_friday, R.string.week_text_saturday, R.string.week_text_sunday };
		StringBuilder week = new StringBuilder();
		for (int i = 0; i < days.length; i++) {
			if ((cycle & 1 << i) != 0) {
				week.append(week.length() == 0 ? "" : "、").append(context.getString(days[i]));
			}
		}
		return week.toString();
	}
}
