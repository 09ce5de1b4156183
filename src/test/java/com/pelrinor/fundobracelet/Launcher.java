/*
 * A test used as a launcher. It starts the StandInServer, launches StartActivity as often as asked
 * and follows every activity started until the app goes quiet. It can open one more activity, then
 * prints the visible texts and renders the last screen's decor view to a PNG.
 */
package com.pelrinor.fundobracelet;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrinor.fundobracelet.app.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stub.StandInServer;

/**
 * The start (see README): launches the app as a phone does, twice by default (the first launch
 * of a fresh install shows the guide), follows each activity it starts, then prints the texts of
 * the screen it reached and saves its picture to target/screen.png. -Dopen=CLASS opens that
 * activity next, with an empty extras bundle as the app's callers give; -Dlaunches=N sets the
 * number of launches.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void start() throws Exception {
		StandInServer.start();
		Activity screen = null;
		// Integer.getInteger reads -Dlaunches and falls back to 2 when the property is unset.
		for (int i = Integer.getInteger("launches", 2); i > 0; i--) {
			screen = reach(Host.launch(StartActivity.class));
		}
		if (System.getProperty("open") != null) {
			screen = reach(Host.follow(new Intent().setClassName(RuntimeEnvironment.getApplication(), System.getProperty("open")).putExtras(new Bundle())));
		}
		View root = screen.getWindow().getDecorView();
		// createBitmap needs a laid-out decor view, because a width or height of 0 throws.
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		FileOutputStream out = new FileOutputStream("target/screen.png");
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Picture saved to target/screen.png");
	}

	/** Follows the activities the app starts until none starts for 6 s, then prints the last one. */
	private static Activity reach(Activity screen) throws Exception {
		// Each pass runs 500 ms. Setting quiet to -500 lets the += bring it back to 0, so any new
		// start restarts the full 6 s window.
		for (int quiet = 0; quiet < 6000; quiet += 500) {
			Host.run(500);
			Intent next = Host.nextStarted();
			if (next != null) {
				screen = Host.follow(next);
				quiet = -500;
			}
		}
		System.out.println("== " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView());
		return screen;
	}

	private static void print(View view) {
		// A hidden view's children are skipped too, so only what is on screen prints.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		// The instanceof check in the condition ends the loop at once for leaf views, before any
		// cast.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			print(((ViewGroup) view).getChildAt(i));
		}
	}
}
