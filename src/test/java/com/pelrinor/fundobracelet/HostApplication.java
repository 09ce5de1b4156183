package com.pelrinor.fundobracelet;

import com.pelrinor.BTNotificationApplication;

import stub.StandInServer;

/**
 * The app as the tests' host starts it: the stand-in servers are up before the app's own start.
 */
public class HostApplication extends BTNotificationApplication {
	@Override
	public void onCreate() {
		try {
			StandInServer.start();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		super.onCreate();
	}

	/** Robolectric ends each test here: what the test left on the main looper runs now, not in the next test's start. */
	@Override
	public void onTerminate() {
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		super.onTerminate();
	}
}
