package com.pelrinor.notification.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.pelrinor.notification.listener.CallService;

/**
 * The app's background service, started with the app: it has CallService hear the phone's call
 * states (CallService registers for them itself), and keeps the notification service while the
 * system has it bound.
 */
public class MainService extends Service {
	private static NotificationService notificationService;

	@Override
	public void onCreate() {
		super.onCreate();
		new CallService(this);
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
