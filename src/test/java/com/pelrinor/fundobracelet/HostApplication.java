/*
 * Starts the StandInServer before the app's own start, and points external storage at one
 * temporary folder that every later app instance in the JVM reuses.
 */
package com.pelrinor.fundobracelet;

import com.pelrinor.BTNotificationApplication;

import org.robolectric.shadows.ShadowEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;

import stub.StandInServer;

/**
 * The app as the tests' host starts it: the stand-in servers are up before the app's own start, and
 * the phone's external storage is the same folder in every test, as a phone's storage stays where it
 * is (the app and the support library's file provider keep its paths once read).
 */
public class HostApplication extends BTNotificationApplication {
	private static Path storage;

	@Override
	public void onCreate() {
		try {
			StandInServer.start();
			// The static field keeps the first folder, so later tests see the paths and files an
			// earlier one left.
			storage = storage != null ? storage : Files.createTempDirectory("storage");
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		ShadowEnvironment.setExternalStorageDirectory(storage.resolve("external"));
		ShadowEnvironment.setExternalStoragePublicDirectory(storage.resolve("external-files"));
		// The paths are set before super.onCreate so the app reads them at its start.
		super.onCreate();
	}

	/** Robolectric ends each test here: what the test left on the main looper runs now, not in the next test's start. */
	@Override
	public void onTerminate() {
		// idle runs every task on the main looper that is already due.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		super.onTerminate();
	}
}
