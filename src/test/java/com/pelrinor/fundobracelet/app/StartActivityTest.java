/*
 * Checks the launch screen's timing and routing against the StandInServer. A first launch goes to
 * the guide, then to the main screen, and later launches go straight to the main screen. The
 * server's banner is saved and shown on the next launch. A missing network, a failing server or a
 * slow server still opens the main screen exactly once. A last test checks that three screens lay
 * out their first row below the action bar.
 */
package com.pelrinor.fundobracelet.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelrinor.fundobracelet.R;
import com.pelrinor.fundobracelet.app.guide.view.GuideActivity;
import com.pelrinor.fundobracelet.app.mine.view.RegisteredActivity;
import com.pelrinor.fundobracelet.app.mine.view.SetGoalStepActivity;
import com.pelrinor.fundobracelet.app.mine.view.UserInstructionActivity;
import com.pelrinor.utils.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Arrays;

import stub.StandInServer;

import static com.pelrinor.fundobracelet.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartActivityTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start();
	}

	private void launchedBefore() {
		// A stored VERSION of 1 is what the tests rely on to make the app treat this as a later
		// launch.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("VERSION", 1).commit();
	}

	private static String started() {
		Intent intent = nextStarted();
		// nextStarted consumes the intent, so this is null when nothing was started since the last
		// call.
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@Test
	public void firstLaunchShowsTheGuideThenTheMainScreenAndTheNextLaunchSkipsIt() throws Exception {
		launch(StartActivity.class);
		// Nothing is started in the first 1500 ms, and the guide has started by 2200 ms, which
		// pins the splash wait between those times.
		run(1500);
		assertNull(started());
		run(700);
		Intent guide = nextStarted();
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
		follow(guide).findViewById(R.id.btn_guide_start).performClick();
		assertEquals(MainActivity.class.getName(), started());

		launch(StartActivity.class);
		run(3000);
		assertEquals(MainActivity.class.getName(), started());
		// The second call catches a duplicate start.
		assertNull(started());
	}

	@Test
	public void laterLaunchSavesTheNewBannerAndShowsItOnTheLaunchAfter() throws Exception {
		launchedBefore();
		launch(StartActivity.class);
		run(1000);
		// After 1 s the banner URL is saved and the downloaded file is not empty, while the splash
		// is still up.
		assertEquals(StandInServer.APP + "Public/banner/spring.png", PreferencesUtils.getString(app, "adcertisementUrl"));
		String path = PreferencesUtils.getString(app, "adcertisementPath");
		assertTrue(new File(path).length() > 0);
		assertNull(started());
		run(1500);
		assertEquals(MainActivity.class.getName(), started());

		StartActivity next = launch(StartActivity.class);
		run(500);
		ImageView splash = (ImageView) next.findViewById(R.id.img_start_src);
		// The splash must hold a BitmapDrawable decoded from the saved file; its width is how the
		// test tells it apart.
		assertEquals(360, ((BitmapDrawable) splash.getDrawable()).getBitmap().getWidth());
		assertNull(started());
		run(2000);
		assertEquals(MainActivity.class.getName(), started());
	}

	@Test
	public void aNewCoverReplacesTheSavedOne() throws Exception {
		launchedBefore();
		PreferencesUtils.putString(app, "adcertisementUrl", StandInServer.APP + "Public/banner/old.png");
		// The server now offers summer.png as three bytes, so a 3 byte file shows the old one was
		// replaced.
		server.publishBanner("en", "summer.png", new byte[] { 1, 2, 3 });
		launch(StartActivity.class);
		run(1000);
		assertEquals(StandInServer.APP + "Public/banner/summer.png", PreferencesUtils.getString(app, "adcertisementUrl"));
		assertEquals(3, new File(PreferencesUtils.getString(app, "adcertisementPath")).length());
	}

	private void opensTheMainScreenOnce(long within) throws Exception {
		launchedBefore();
		launch(StartActivity.class);
		run(within);
		assertEquals(MainActivity.class.getName(), started());
		// Another 3 s without a start shows that the main screen opens only once.
		run(3000);
		assertNull(started());
	}

	@Test
	public void noNetworkOpensTheMainScreenOnce() throws Exception {
		// A null active network is how the app sees no connection.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		opensTheMainScreenOnce(2500);
	}

	@Test
	public void aServerErrorOpensTheMainScreenOnce() throws Exception {
		server.setFailing(true);
		opensTheMainScreenOnce(2500);
	}

	@Test
	public void aServerThatDoesNotAnswerWithin4sIsNotWaitedFor() throws Exception {
		// A 5 s delay is longer than the 4 s wait, so the main screen must still come within 4.5
		// s.
		server.setDelay(5000);
		opensTheMainScreenOnce(4500);
	}

	@Test
	public void screensThatDrawUnderTheStatusBarKeepTheirFirstRowBelowTheActionBar() throws Exception {
		for (Class<? extends AppCompatActivity> type : Arrays.asList(RegisteredActivity.class, SetGoalStepActivity.class, UserInstructionActivity.class)) {
			AppCompatActivity screen = launch(type);
			int[] at = new int[2];
			((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).getLocationInWindow(at);
			assertTrue(type.getSimpleName(), at[1] >= screen.getSupportActionBar().getHeight());
		}
	}
}
