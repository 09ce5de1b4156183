/*
 * Checks MainActivity's home pager using rows put straight into the database, a Band, a
 * StandInServer and a simulated location. Page 0 shows the day's sport and the weather, page 1
 * last night's sleep, and page 2 heart rate, pressure and oxygen. setUp signs in member 1001 with
 * a 10000 step goal and clears the static feature flags, which would otherwise carry over from
 * test to test. Pages refresh when the pager moves to them, so tests flip pages with
 * setCurrentItem and then run the looper.
 */
package com.pelrinor.fundobracelet.app.home.view;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrinor.BTNotificationApplication;
import com.pelrinor.custom.RoundProgressBar;
import com.pelrinor.fundobracelet.BluetoothUartService;
import com.pelrinor.fundobracelet.R;
import com.pelrinor.fundobracelet.app.MainActivity;
import com.pelrinor.utils.ThreadBraceletFunctionSync;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.Calendar;

import me.fundo.bean.HeartHistoryBean;
import me.fundo.bean.SleepHistoryBean;
import me.fundo.bean.SportHistoryBean;
import stub.Band;
import stub.StandInServer;

import static com.pelrinor.fundobracelet.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {
	private final BTNotificationApplication app = (BTNotificationApplication) RuntimeEnvironment.getApplication();
	private final Calendar now = Calendar.getInstance();
	/**
	 * The same unpadded year-month-day text the app stores as a row's day.
	 */
	private final String today = now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DAY_OF_MONTH);
	private StandInServer server;
	/**
	 * Set by home() or by the live-data test; text() reads from it.
	 */
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start();
		app.getSharedPreferences("loginbase", Context.MODE_PRIVATE).edit().putString("mid", "1001").putInt("goal", 10000).commit();
		ThreadBraceletFunctionSync.clearFunctionSync();
		startServices();
	}

	private MainActivity home() throws Exception {
		// 400 ms lets the pages load their data before any text is read.
		main = launch(MainActivity.class);
		run(400);
		return main;
	}

	/**
	 * Reads a TextView of the current main; home() must have run first.
	 */
	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void sportPageShowsTodaysTotalsAgainstTheGoal() throws Exception {
		// The two rows of member 1001 add up to 3000 steps, 120.5 calories, 1.75 km and 25; the
		// 9000 step row of member 2002 must not count.
		app.getDaoSession().getSportHistoryBeanDao().insert(new SportHistoryBean(null, "1001", false, today, 2500, 100.0, 20, 1.5, 480, 1));
		app.getDaoSession().getSportHistoryBeanDao().insert(new SportHistoryBean(null, "1001", false, today, 500, 20.5, 5, 0.25, 540, 1));
		app.getDaoSession().getSportHistoryBeanDao().insert(new SportHistoryBean(null, "2002", false, today, 9000, 300.0, 60, 6.0, 540, 1));
		home();
		assertEquals("3000", text(R.id.roundProgressBar_sportValue));
		// 3000 of the 10000 goal is 30.00 %, shown with two decimals.
		assertEquals("30.00%", text(R.id.round_sportGoalPercent));
		assertEquals("120.5", text(R.id.tv_sportCal_Value));
		assertEquals("1.75", text(R.id.tv_sportDis_Value));
		assertEquals("km", text(R.id.tv_distance));
		assertEquals("25", text(R.id.tv_sportTime_Value));
		RoundProgressBar ring = (RoundProgressBar) main.findViewById(R.id.roundProgressBar_sport);
		assertEquals(10000, ring.getMax());
		assertEquals(3000, ring.getProgress());

		// Unit type 1 switches to miles, and leaving page 0 and coming back redraws it: 1.75 km is
		// about 1.09 miles.
		app.getConfigShared().setUnitType(1);
		main.findViewById(R.id.tab_home).performClick();
		HomeViewPagerFragment.mViewPager.setCurrentItem(1);
		HomeViewPagerFragment.mViewPager.setCurrentItem(0);
		run(400);
		assertEquals("1.09", text(R.id.tv_sportDis_Value));
		assertEquals("miles", text(R.id.tv_distance));
	}

	@Test
	public void sleepPageShowsLastNight() throws Exception {
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		String night = yesterday.get(Calendar.YEAR) + "-" + (yesterday.get(Calendar.MONTH) + 1) + "-" + yesterday.get(Calendar.DAY_OF_MONTH);
		// Deep 200 and light 250 minutes make 450, shown as 7 h 30 (3 h 20 plus 4 h 10). 1410 and
		// 390 minutes after midnight read 23:30 and 06:30.
		app.getDaoSession().getSleepHistoryBeanDao().insert(new SleepHistoryBean(null, "1001", false, 2, 200, 250, 0, night, 1410, 390));
		home();
		HomeViewPagerFragment.mViewPager.setCurrentItem(1);
		run(400);
		assertEquals("7", text(R.id.roundProgressBar_sleepH));
		assertEquals("30", text(R.id.roundProgressBar_sleepM));
		assertEquals("3", text(R.id.sleep_deep_hour));
		assertEquals("20", text(R.id.sleep_deep_minute));
		assertEquals("4", text(R.id.sleep_light_hour));
		assertEquals("10", text(R.id.sleep_light_minute));
		assertEquals(main.getString(R.string.qualite_2), text(R.id.tv_sleep_quality));
		assertEquals("Start 23:30", text(R.id.tv_sleep_start));
		assertEquals("End 06:30", text(R.id.tv_sleep_stop));
	}

	private void heartRows(int... rows) {
		for (int i = 0; i < rows.length; i += 3) {
			// Each triple is a rate, a pressure and an oxygen value, all dated today; i, the
			// triple's offset, fills the next field.
			app.getDaoSession().getHeartHistoryBeanDao().insert(new HeartHistoryBean(null, "1001", false, rows[i], rows[i + 1], rows[i + 2], i, today));
		}
	}

	@Test
	public void heartPageShowsTheLatestRateAndTheDaysRange() throws Exception {
		ThreadBraceletFunctionSync.BLOOD_PRESSURE_OXYGEN = true;
		// Rates 60, 90, 72 and 72 give low 60, high 90 and latest 72; the two pressures at rate
		// 72, 80 and 120, show as "80-120".
		heartRows(60, 0, 0, 90, 0, 0, 72, 80, 97, 72, 120, 97);
		home();
		HomeViewPagerFragment.mViewPager.setCurrentItem(2);
		run(400);
		assertEquals("72", text(R.id.roundProgressBar_heartValue));
		// A rate of 72 rates as normal.
		assertEquals(main.getString(R.string.heart_normal), text(R.id.tv_heart_standard));
		assertEquals("90", text(R.id.tv_heartHigh_Value));
		assertEquals("60", text(R.id.tv_heartLow_Value));
		assertEquals("80-120", text(R.id.heart_blood_pressure_value));
		// Visible because the flag was set above.
		assertEquals(View.VISIBLE, main.findViewById(R.id.id_layout_blood_press_ox).getVisibility());
	}

	@Test
	public void aNewPressureAtTheSameRateShowsAndALonePressureIsTheHighOne() throws Exception {
		ThreadBraceletFunctionSync.BLOOD_PRESSURE_OXYGEN = true;
		heartRows(72, 0, 0);
		home();
		HomeViewPagerFragment.mViewPager.setCurrentItem(2);
		run(400);
		// A row at the same rate with pressure 130 is added while the page is open. Flipping away
		// and back must show it, and a pressure on its own shows as that one value.
		heartRows(72, 130, 98);
		HomeViewPagerFragment.mViewPager.setCurrentItem(1);
		HomeViewPagerFragment.mViewPager.setCurrentItem(2);
		run(400);
		assertEquals("130", text(R.id.heart_blood_pressure_value));
		assertEquals("98", text(R.id.heart_spo2h_value));
	}

	@Test
	public void theHeartPageComesBackWithHeartModeAndShowsTheBandsNewRate() throws Exception {
		server.setModel(101, "heart");
		Band band = new Band("00:11:22:33:44:55", "X9 Band", 101, 1, "V1.2", -60);
		BluetoothUartService.instance.connect(band.address);
		run(500);
		home();
		HomeViewPagerFragment.mViewPager.setCurrentItem(2);
		run(400);
		HomeViewPagerFragment.mViewPager.setCurrentItem(0);
		// Connects once with a model lacking heart and once with heart again while the page is
		// away, so the page must regain its heart mode when shown.
		for (String[] features : new String[][] { {}, { "heart" } }) {
			server.setModel(101, features);
			BluetoothUartService.instance.connect(band.address);
			run(800);
		}
		HomeViewPagerFragment.mViewPager.setCurrentItem(2);
		run(600);
		// Rate 88 with no pressure or oxygen; the page must show it within 2.5 s.
		band.give(3, Band.heart(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH), 10, 5, 88, 0, 0, 0));
		run(2500);
		assertEquals("88", text(R.id.roundProgressBar_heartValue));
		// leaving the page stops its heart timer, which would otherwise go on asking later tests' bands
		HomeViewPagerFragment.mViewPager.setCurrentItem(0);
	}

	@Test
	public void bloodPressureIsHiddenForModelsWithoutIt() throws Exception {
		// With the flag cleared in setUp the pressure and oxygen block stays hidden, and 110 rates
		// as high.
		heartRows(110, 0, 0);
		home();
		HomeViewPagerFragment.mViewPager.setCurrentItem(2);
		run(400);
		assertEquals(main.getString(R.string.heart_high), text(R.id.tv_heart_standard));
		assertEquals(View.GONE, main.findViewById(R.id.id_layout_blood_press_ox).getVisibility());
	}

	@Test
	public void turningThePagesAsksForLiveDataAndASyncRefreshesThePage() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Band band = new Band("00:11:22:33:44:55", "X9 Band", 7, 1, "V1.2", -60);
		BluetoothUartService.instance.connect(band.address);
		run(300);
		// The controller is kept so the test can pause the activity later.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		run(300);
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		// 300 deep and 100 light minutes give 6 h 40.
		band.give(2, Band.sleep(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH) + 1, yesterday.get(Calendar.DAY_OF_MONTH), 300, 100, 1, 1380, 420));
		HomeViewPagerFragment.mViewPager.setCurrentItem(1);
		run(400);
		assertEquals("6", text(R.id.roundProgressBar_sleepH));
		assertEquals("40", text(R.id.roundProgressBar_sleepM));
		// Going from page 1 to page 2 and then to page 0 makes the band get 0x36 frames [2], [3],
		// [1] in that order, one per page shown.
		HomeViewPagerFragment.mViewPager.setCurrentItem(2);
		HomeViewPagerFragment.mViewPager.setCurrentItem(0);
		run(300);
		// Pausing must send a last 0x36 frame of 0.
		controller.pause();
		run(100);
		byte[][] live = band.received(0x36).toArray(new byte[0][]);
		assertArrayEquals(new byte[] { 0 }, live[live.length - 1]);
		assertTrue(Arrays.deepToString(live).contains("[2], [3], [1]"));
	}

	/** The band, connected, after a location fix near the stand-in's cities fetched the weather with the home screen open. */
	private Band weatherAfterAFix() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(22.5);
		fix.setLongitude(114.0);
		// The altitude comes back on page 0 in metres.
		fix.setAltitude(123.4);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		Band band = new Band("00:11:22:33:44:55", "X9 Band", 7, 1, "V1.2", -60);
		BluetoothUartService.instance.connect(band.address);
		run(300);
		home();
		// 4 s covers the location lookup and the weather fetch.
		run(4000);
		return band;
	}

	@Test
	public void aLocationFixFetchesTheWeatherShowsItAndSendsItToTheBand() throws Exception {
		byte[][] weather = weatherAfterAFix().received(0x0B).toArray(new byte[0][]);
		assertEquals("26", text(R.id.sport_temperature_value));
		assertEquals("°C", text(R.id.sport_temperature_unit));
		assertEquals(main.getString(R.string.low), text(R.id.heart_uv_value));
		assertEquals("1012", text(R.id.sport_pressure_value));
		assertEquals("123.4", text(R.id.sport_altitude_value));
		assertEquals("m", text(R.id.sleep_altitude_unit));
		assertArrayEquals(new byte[] { 22, 29, 0 }, weather[weather.length - 1]);

		// 26 °C is 78.8 °F, shown rounded as 79 after unit type 1 and a page flip.
		app.getConfigShared().setUnitType(1);
		HomeViewPagerFragment.mViewPager.setCurrentItem(1);
		HomeViewPagerFragment.mViewPager.setCurrentItem(0);
		run(300);
		assertEquals("79", text(R.id.sport_temperature_value));
		assertEquals("°F", text(R.id.sport_temperature_unit));
	}

	/** The weather frames that the band got from the fix and from its next connection's sync. */
	private byte[][] weatherOnReconnect(Band band) throws Exception {
		BluetoothUartService.instance.connect(band.address);
		run(800);
		return band.received(0x0B).toArray(new byte[0][]);
	}

	@Test
	public void aBandOfTwoDaysGetsOneDayWhenTheForecastHasOne() throws Exception {
		// With weather_days the reconnect sync sends weather too; the forecast's first two values,
		// 20 and 27, make up that frame.
		server.setModel(7, "heart", "weather", "weather_days");
		server.setWeather("Here", "101280602", 22.5, 114.0, "24", "1010", "101", "20,27,101,4");
		// Two frames: one from the fix and one from the reconnect.
		byte[][] weather = weatherOnReconnect(weatherAfterAFix());
		assertEquals(2, weather.length);
		assertArrayEquals(new byte[] { 20, 27, 0 }, weather[1]);
	}

	@Test
	public void aForecastWithoutATemperatureIsNotSentToTheBand() throws Exception {
		// The forecast's first field is empty, so no frame goes to the band, while page 0 still
		// shows the current 24.
		server.setWeather("Here", "101280602", 22.5, 114.0, "24", "1010", "101", ",27,101,4");
		assertEquals(0, weatherOnReconnect(weatherAfterAFix()).length);
		assertEquals("24", text(R.id.sport_temperature_value));
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void homeAdsShowForChineseAndAClickIsReportedAndOpensItsLink() throws Exception {
		// The app asks for its ads at its start; on a phone the start screen gives the answer time to come.
		until(() -> app.getGuanggaoJson() != null, 5000);
		// The ads were loaded before home() runs, so the home screen can show them as it opens.
		home();
		run(1000);
		assertEquals(View.VISIBLE, main.findViewById(R.id.fl_guanggao).getVisibility());
		assertNotNull(((ImageView) main.findViewById(R.id.iv_guanggao)).getDrawable());
		main.findViewById(R.id.iv_center).performClick();
		run(300);
		// The server counts exactly one click under key "11".
		assertEquals(Integer.valueOf(1), server.clicks.get("11"));
		Intent link = nextStarted();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://app.example:8001/Public/ad/page.html", link.getDataString());
		// Tapping the ad also hides the ad frame.
		assertEquals(View.GONE, main.findViewById(R.id.fl_guanggao).getVisibility());

		home();
		// On a fresh home screen the close button hides the ad frame too.
		main.findViewById(R.id.iv_x).performClick();
		assertEquals(View.GONE, main.findViewById(R.id.fl_guanggao).getVisibility());
	}
}
