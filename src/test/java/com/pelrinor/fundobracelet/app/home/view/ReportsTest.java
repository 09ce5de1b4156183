/*
 * Checks the monthly report list and a month's detail screen. Each test first puts sport and heart
 * data on the StandInServer by sending the same GET requests an upload would send, all keyed to
 * mid 1001. setUp stores that same mid as the logged-in user, so the list asks for the account the
 * uploads went to. reports() launches the list and waits for it to load before its rows are read
 * through the adapter. The last test walks the list's error paths in turn: no login, a failing
 * server, then no network.
 */
package com.pelrinor.fundobracelet.app.home.view;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrinor.BTNotificationApplication;
import com.pelrinor.fundobracelet.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;

import me.fundo.bean.SportHistoryBean;
import stub.StandInServer;

import static com.pelrinor.fundobracelet.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportsTest {
	/**
	 * Robolectric's application for the current test, cast to the app's class so its DAO session
	 * and strings can be used.
	 */
	private final BTNotificationApplication app = (BTNotificationApplication) RuntimeEnvironment.getApplication();
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		// A new server for each test, kept in a field so the last test can switch it to failing.
		server = StandInServer.start();
		// commit writes at once, so the list launched later already sees mid 1001, the same mid
		// that every upload URL carries.
		app.getSharedPreferences("loginbase", Context.MODE_PRIVATE).edit().putString("mid", "1001").commit();
	}

	/** A day of the month monthsBack months ago, at midnight. */
	private static Calendar day(int monthsBack, int day) {
		// Starts from now and moves back to the 1st before the month step, so that step always
		// starts from the same day of the month.
		Calendar at = Calendar.getInstance();
		at.set(Calendar.DAY_OF_MONTH, 1);
		at.add(Calendar.MONTH, -monthsBack);
		// The day is set only after the month step. The tests ask for days up to 26, which every
		// month has, so the lenient Calendar never rolls over into the next month.
		at.set(Calendar.DAY_OF_MONTH, day);
		// Midnight gives every upload for a given day the same timestamp, whatever time the test
		// runs.
		at.set(Calendar.HOUR_OF_DAY, 0);
		at.set(Calendar.MINUTE, 0);
		at.set(Calendar.SECOND, 0);
		at.set(Calendar.MILLISECOND, 0);
		return at;
	}

	/** What an earlier upload of the app sent the server. */
	private static void uploaded(String api, Calendar day, String values) throws Exception {
		// The timestamp goes as Unix seconds, followed by the comma-separated values; for the 3rd
		// the param reads the midnight seconds followed by ,1000,40.0,10,0.7,1. Opening the stream
		// sends the GET, and the body is never read.
		InputStream in = new URL(StandInServer.APP + "index.php?s=Api/" + api + "/mid/1001/param/" + day.getTimeInMillis() / 1000
				+ "," + values).openStream();
		in.close();
	}

	private ListView reports() throws Exception {
		ReportListActivity reports = launch(ReportListActivity.class);
		// Gives the list's request time to come back before its views are read.
		run(500);
		return (ListView) reports.findViewById(R.id.list_view);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void theLast12MonthsComeWithTheirRating() throws Exception {
		// Last month gets 26 days of identical uploads and the month before gets 12, so the two
		// months can rate differently by their count of days alone.
		for (int d = 1; d <= 26; d++) {
			uploaded("Run/Runsynchronization", day(1, d), "3000,100.0,20,2.0,1");
		}
		for (int d = 1; d <= 12; d++) {
			uploaded("Run/Runsynchronization", day(2, d), "3000,100.0,20,2.0,1");
		}
		ListView list = reports();
		// One row for each of the last 12 months.
		assertEquals(12, list.getAdapter().getCount());
		Calendar last = day(1, 1);
		// Row 1 is last month, which leaves row 0 for the current month. Calendar months are
		// zero-based, hence the +1, and the label has no zero padding, so a March reads as the
		// year, a dash and 3.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals(last.get(Calendar.YEAR) + "-" + (last.get(Calendar.MONTH) + 1), text(row, R.id.report_time));
		// The top rating shows cut short as Exce..; row 2, with its 12 days, rates well, and row
		// 3, with no uploads, rates poor.
		assertEquals("Exce..", text(row, R.id.report_img_text));
		assertEquals(app.getString(R.string.report_text_well), text(list.getAdapter().getView(2, null, list), R.id.report_img_text));
		assertEquals(app.getString(R.string.report_text_poor), text(list.getAdapter().getView(3, null, list), R.id.report_img_text));
	}

	@Test
	public void aMonthOpensItsChartsWithLocalRowsStandingInForTheServers() throws Exception {
		// Server data for the 3rd and the 5th of last month, both sport and heart.
		uploaded("Run/Runsynchronization", day(1, 3), "1000,40.0,10,0.7,1");
		uploaded("Run/Runsynchronization", day(1, 5), "2000,80.0,15,1.4,1");
		uploaded("Heart/Heartsynchronization", day(1, 3), "70");
		uploaded("Heart/Heartsynchronization", day(1, 5), "80");
		Calendar fifth = day(1, 5);
		// Local rows are keyed by an unpadded year-month-day string, not by a timestamp as the
		// uploads are.
		String local = fifth.get(Calendar.YEAR) + "-" + (fifth.get(Calendar.MONTH) + 1) + "-5";
		app.getDaoSession().getSportHistoryBeanDao().insert(new SportHistoryBean(null, "1001", false, local, 194000, 90.0, 20, 1.8, 0, 1));
		ListView list = reports();
		// Position 1 is last month, where all the uploads sit.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent detail = nextStarted();
		assertEquals(DetailedReportActivity.class.getName(), detail.getComponent().getClassName());
		DetailedReportActivity month = (DetailedReportActivity) follow(detail);
		run(500);
		// The local row takes the place of the server's 5th. Steps are 1000 + 194000 = 195000
		// rather than 1000 + 2000, and distance is 0.7 + 1.8 = 2.5.
		assertEquals("195000", ((TextView) month.findViewById(R.id.step_number)).getText().toString());
		assertEquals(app.getString(R.string.exersice_report_content_g), ((TextView) month.findViewById(R.id.exercise_quality_report)).getText().toString());
		assertEquals("2.5", ((TextView) month.findViewById(R.id.distance_number)).getText().toString());
		// Heart data has no local row, so the mean comes from the server alone: (70 + 80) / 2 =
		// 75.
		assertEquals("75", ((TextView) month.findViewById(R.id.heart_mean_number)).getText().toString());
	}

	@Test
	public void withoutLoginNetworkOrAGoodAnswerTheListSaysWhy() throws Exception {
		// With no mid stored, the list toasts please-login and fills both no-data texts.
		app.getSharedPreferences("loginbase", Context.MODE_PRIVATE).edit().clear().commit();
		View page = reports().getRootView();
		assertEquals(app.getString(R.string.please_login_first), ShadowToast.getTextOfLatestToast());
		for (int id : new int[] { R.id.textview_no_data, R.id.textview_no_data2 }) {
			assertTrue(page.findViewById(id).isShown());
			assertFalse(text(page, id).isEmpty());
		}

		app.getSharedPreferences("loginbase", Context.MODE_PRIVATE).edit().putString("mid", "1001").commit();
		// A failing server puts the timeout text in the first no-data view.
		server.setFailing(true);
		ReportListActivity failed = launch(ReportListActivity.class);
		run(500);
		assertEquals(app.getString(R.string.data_request_timeout), ((TextView) failed.findViewById(R.id.textview_no_data)).getText().toString());

		// The server is still set to fail here. With the network gone as well, the toast is the
		// network error, not the timeout text.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		reports();
		assertEquals(app.getString(R.string.network_errors), ShadowToast.getTextOfLatestToast());
	}
}
