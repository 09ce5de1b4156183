/*
 * Passes every argument straight to TimePickerDialog. The listener gets the picked hour and
 * minute, and is24HourView chooses the clock format.
 */
package com.pelrinor.utils;

import android.app.TimePickerDialog;
import android.content.Context;

/**
 * The time picker of the alarms.
 */
public class MyTimePickerDialog extends TimePickerDialog {

	public MyTimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
		super(context, listener, hourOfDay, minute, is24HourView);
	}
}
