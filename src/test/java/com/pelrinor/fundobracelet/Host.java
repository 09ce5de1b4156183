/*
 * Static helpers the tests share. run interleaves real sleeps with looper clock steps, so server
 * threads and posted tasks both advance, and until polls a condition between runs. launch,
 * nextStarted, follow and startServices turn the app's start requests into live components. Tests
 * call run after each action that posts work.
 */
package com.pelrinor.fundobracelet;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the phone's part for the tests and the launcher: runs the main looper and its clock in
 * step with real time, and creates the activities and services that the app starts.
 */
public class Host {

	/** Runs the main looper for that many milliseconds of clock and real time. */
	public static void run(long millis) throws InterruptedException {
		// Works in 50 ms steps, so run(120) takes three steps and 150 ms; services requested
		// during a step start before the next one.
		for (long t = 0; t < millis; t += 50) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			startServices();
		}
	}

	/** Runs the looper until the condition holds, for at most that many milliseconds. */
	public static void until(BooleanSupplier condition, long millis) throws InterruptedException {
		// The condition is checked before each 100 ms run, so one that already holds costs no
		// time.
		for (long t = 0; t < millis && !condition.getAsBoolean(); t += 100) {
			run(100);
		}
	}

	public static <T extends Activity> T launch(Class<T> activity) {
		return Robolectric.buildActivity(activity).setup().get();
	}

	/** The next activity that the app asked to start, or null. */
	public static Intent nextStarted() {
		return app().getNextStartedActivity();
	}

	/** Creates and shows the activity that the intent names. */
	public static Activity follow(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Creates and starts each service that the app asked to start. */
	public static void startServices() throws InterruptedException {
		// Drains the queue; each service gets onCreate, then onStartCommand with flags 0 and start
		// id 1.
		for (Intent intent; (intent = app().getNextStartedService()) != null;) {
			try {
				Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
				Robolectric.buildService(type, intent).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private static ShadowApplication app() {
		return shadowOf(RuntimeEnvironment.getApplication());
	}
}
