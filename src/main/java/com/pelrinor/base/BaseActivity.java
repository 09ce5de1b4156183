/*
 * Gives each screen the shared helpers of its interfaces: network and location checks, starting
 * and stopping the band service, the "loginbase" preferences with the online flag, one progress
 * dialog per screen, system notifications and a storage check. onCreate registers the screen with
 * the application's list so that BTNotificationApplication.finishActivityByClass can close it
 * later, which needs subclasses to call super.onCreate.
 */
package com.pelrinor.base;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.pelrinor.BTNotificationApplication;
import com.pelrinor.fundobracelet.BluetoothUartService;
import com.pelrinor.fundobracelet.R;
import com.pelrinor.inteface.IBaseActivity;
import com.pelrinor.inteface.IBaseInterface;
import com.pelrinor.utils.NetWorkUtils;
import com.pelrinor.utils.ToastManage;

/**
 * Base of the app's screens. Subclasses set their layout, then call initView themselves.
 */
public abstract class BaseActivity extends AppCompatActivity implements IBaseActivity, IBaseInterface {

	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BTNotificationApplication.setActivity(this);
	}

	/** Finds and sets up the views. */
	public abstract void initView();

	/** The screen's name (its TAG), or null. */
	public abstract String initChild();

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public boolean hasInternetConnected() {
		return NetWorkUtils.isConnect(this);
	}

	@Override
	public void startService() {
		// Starting a service that already runs only delivers another start to it, so
		// BluetoothUartService keeps its connection and state.
		startService(new Intent(this, BluetoothUartService.class));
	}

	@Override
	public void stopService() {
		stopService(new Intent(this, BluetoothUartService.class));
	}

	@Override
	public boolean hasLocationGPS() {
		return ((LocationManager) getSystemService(LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	@Override
	public boolean hasLocationNetWork() {
		return ((LocationManager) getSystemService(LOCATION_SERVICE)).isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	@Override
	public void isExit() {
		finish();
	}

	@Override
	public SharedPreferences getLoginUserSharedPre() {
		// The same "loginbase" file holds the user's "mid" and "goal", which the band service and
		// the step dial read.
		return getSharedPreferences("loginbase", Activity.MODE_PRIVATE);
	}

	@Override
	public void PushNotification(int id, String ticker, String title, Class<?> clazz, String message) {
		// The notification id is also the request code, so each id gets its own PendingIntent.
		// Posting again with the same id replaces the shown notification, and auto-cancel removes
		// it when tapped.
		PendingIntent intent = PendingIntent.getActivity(this, id, new Intent(this, clazz), PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new Notification.Builder(this).setSmallIcon(R.mipmap.ic_launcher)
				.setTicker(ticker).setContentTitle(title).setContentText(message).setContentIntent(intent)
				.setAutoCancel(true).build();
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(id, notification);
	}

	@Override
	public void setUserOnlineState(boolean isOnline) {
		getLoginUserSharedPre().edit().putBoolean("online", isOnline).commit();
	}

	@Override
	public boolean getUserOnlineState() {
		return getLoginUserSharedPre().getBoolean("online", false);
	}

	@Override
	public ProgressDialog getProgressDialog() {
		// Created on first use and kept, so every call on one screen returns the same dialog.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		return progressDialog;
	}

	@Override
	public void checkMemoryCard() {
		// Shows a long toast only when external storage is not mounted; otherwise nothing happens.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			ToastManage.showToast(this, R.string.no_memory_card, Toast.LENGTH_LONG);
		}
	}
}
