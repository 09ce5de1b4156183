/*
 * Finishes in onCreate without showing a layout, so the task returns to the screen beneath it.
 */
package com.pelrinor.fundobracelet.fu.main;

import android.app.Activity;
import android.os.Bundle;

/**
 * Opened from the firmware update's notification: the update screen is already open beneath it,
 * so it only closes.
 */
public class NotificationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
