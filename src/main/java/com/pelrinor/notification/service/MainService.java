package com.pelrinor.notification.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.pelrinor.notification.listener.CallService;

/**
 * The app's background service, started with the app: it has CallService hear the phone's call
 * states, and keeps the notification service while the system has it bound.
 */
public class MainService extends Service {
	private static NotificationService notificationService;
	private CallService callService;

	@Override
	public void onCreate() {
		super.onCreate();
		callService = new CallService(this);
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(callService, PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(callService, PhoneStateListener.LISTEN_NONE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public static void setNotificationService(NotificationService service) {
		notificationService = service;
	}

	public static void clearNotificationService() {
		notificationService = null;
	}
}
