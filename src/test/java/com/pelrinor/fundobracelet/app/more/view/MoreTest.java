package com.pelrinor.fundobracelet.app.more.view;

import android.Manifest;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrinor.BTNotificationApplication;
import com.pelrinor.custom.PickerView;
import com.pelrinor.fundobracelet.BluetoothUartService;
import com.pelrinor.fundobracelet.R;
import com.pelrinor.fundobracelet.app.MainActivity;
import com.pelrinor.utils.ThreadBraceletFunctionSync;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import stub.Band;
import stub.StandInServer;

import static com.pelrinor.fundobracelet.Host.*;
import static com.pelrinor.fundobracelet.app.mine.view.AccountTest.login;
import static com.pelrinor.fundobracelet.app.mine.view.AccountTest.registerByEmail;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoreTest {
	/**
	 * Taken from the Robolectric runtime, so it is the same application instance the services and
	 * activities use.
	 */
	private final BTNotificationApplication app = (BTNotificationApplication) RuntimeEnvironment.getApplication();
	/**
	 * Same preferences file the app writes its switches to, so tests read stored state straight
	 * from it.
	 */
	private final SharedPreferences notice = app.getSharedPreferences("settingNotice", Context.MODE_PRIVATE);
	private StandInServer server;
	private Band band;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
		// The feature names given here decide which More rows are visible;
		// rowsShowByTheConnectedModelsFeatures swaps this list to prove it.
		server.setModel(7, "heart", "auto_heart", "tel_state", "switch_screen", "QR_code", "remote_camera", "drink_water",
				"sedentary_clock", "NoDisturb_mode", "alarm_mode", "remind_model", "gesture_control", "lost_setting", "language_setting");
		// An account is registered and logged in before the services start and the band connects.
		registerByEmail("ann@example.org", "secret12");
		login("ann@example.org", "secret12");
		startServices();
		// The model number 7 matches the one passed to setModel, so the server's feature list
		// applies to this band.
		band = new Band("00:11:22:33:44:55", "X9 Band", 7, 1, "V1.2", -60);
		BluetoothUartService.instance.connect(band.address);
		run(800);
		main = launch(MainActivity.class);
		main.findViewById(R.id.tab_more).performClick();
		run(300);
	}

	/** A tap, then a pause longer than the tab's double-tap guard. */
	private void tap(int id) throws Exception {
		main.findViewById(id).performClick();
		run(600);
	}

	/**
	 * Returns null when the band never got the command, so a check against an empty array proves
	 * the command was sent with an empty payload, not left unsent.
	 */
	private byte[] last(int cmd) {
		List<byte[]> sent = band.received(cmd);
		return sent.isEmpty() ? null : sent.get(sent.size() - 1);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Drags the picker so that its selection moves by rows (down the list for positive rows). */
	static void pick(PickerView picker, int rows) {
		// The picker has no size in a test until it is laid out; each pass presses at y=60 and
		// drags 50 px up (to 10) or down (to 110), with no ACTION_UP between passes.
		picker.layout(0, 0, 300, 120);
		for (int i = 0; i < Math.abs(rows); i++) {
			picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 60, 0));
			picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, rows > 0 ? 10 : 110, 0));
		}
	}

	private Activity open(int row) throws Exception {
		// Drains intents left from earlier taps so the intent read after the tap belongs to this
		// row.
		while (nextStarted() != null) {
		}
		tap(row);
		Intent intent = nextStarted();
		// Skips intents with no component, such as implicit ones, and follows the first explicit
		// activity start.
		while (intent != null && intent.getComponent() == null) {
			intent = nextStarted();
		}
		return follow(intent);
	}

	@Test
	public void rowsShowByTheConnectedModelsFeatures() throws Exception {
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_switch_screen).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_water_clock).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.rl_raise_bright).getVisibility());
		// Reconnecting after changing the model makes the tab re-read the features, hiding rows
		// the new list lacks.
		server.setModel(7, "heart", "raise_bright");
		BluetoothUartService.instance.connect(band.address);
		run(800);
		assertEquals(View.GONE, main.findViewById(R.id.ll_switch_screen).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.rl_water_clock).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_raise_bright).getVisibility());
	}

	@Test
	public void findSwitchScreenAndRaiseToWakeSendTheirCommandsOnlyToAConnectedBand() throws Exception {
		tap(R.id.ll_search_bracelet);
		// An empty array, not null, means the find command went out with no payload.
		assertArrayEquals(new byte[0], last(0x0E));
		tap(R.id.ll_switch_screen);
		assertArrayEquals(new byte[0], last(0x39));
		tap(R.id.rl_raise_bright);
		assertEquals(last(0x17)[0] == 2, notice.getBoolean("raise_bright_notice", false));
		tap(R.id.rl_raise_bright);
		assertEquals(last(0x17)[0] == 2, notice.getBoolean("raise_bright_notice", false));
		// On sends 2 and off sends 0, so two toggles from either start state sum to 2 + 0 = 2.
		assertEquals(2, band.received(0x17).get(0)[0] + band.received(0x17).get(1)[0]);

		band.leave();
		run(300);
		tap(R.id.ll_search_bracelet);
		assertEquals(app.getString(R.string.ble_no_connect), toast());
		// Still one find command: after the band leaves, the tap only shows the not-connected
		// toast.
		assertEquals(1, band.received(0x0E).size());
	}

	@Test
	public void callSmsAntiLossAndPerAppSwitchesAreStored() throws Exception {
		for (int row : new int[] { R.id.ll_tel_notice, R.id.ll_sms_notice, R.id.rl_lost_Settings }) {
			tap(row);
			// Each row maps to the preference key it toggles.
			String key = row == R.id.ll_tel_notice ? "tel_notice" : row == R.id.ll_sms_notice ? "sms_notice" : "lost_settings_notice";
			boolean once = notice.getBoolean(key, false);
			tap(row);
			// The default is the first value, so the check fails if the second tap removed the key
			// instead of flipping it.
			assertEquals(!once, notice.getBoolean(key, once));
		}

		Activity apps = open(R.id.ll_news_push_settings);
		((CheckBox) apps.getWindow().getDecorView().findViewWithTag("qq_notice")).setChecked(true);
		assertTrue(notice.getBoolean("qq_notice", false));
		assertFalse(notice.getBoolean("wechat_notice", false));
	}

	@Test
	public void remindersAreSetOnTheirScreensAndSwitchedFromTheirRows() throws Exception {
		Activity noFaze = open(R.id.ll_no_disturb_mode);
		// Moving the stop-minute picker two rows changes the window before it is saved.
		pick((PickerView) noFaze.findViewById(R.id.stop_minute_pv), 2);
		noFaze.findViewById(R.id.add_no_faze).performClick();
		run(300);
		byte[] window = last(0x15);
		assertEquals(1, window[0]);
		assertEquals(app.getSharedPreferences("settingNotice", 0).getBoolean("no_disturb_notice", false), true);
		String shown = ((TextView) main.findViewById(R.id.tv_no_disturb_time)).getText().toString();
		// Bytes 1 to 4 of the payload are the start and end hour and minute, so for example 22, 0,
		// 7, 2 must show as 22:00-07:02.
		assertEquals(String.format("%02d:%02d-%02d:%02d", window[1], window[2], window[3], window[4]), shown);
		tap(R.id.no_disturb_switch);
		// Switching off from the row resends the command with 0 in the first byte.
		assertEquals(0, last(0x15)[0]);

		Activity heart = open(R.id.ll_heart_auto_check);
		heart.findViewById(R.id.id_btn_commit).performClick();
		run(200);
		// Bytes 1 to 4 (8, 0, 20, 0) match the stored 08:00-20:00 window, and the leading 1
		// matches heart_auto_open being true.
		assertArrayEquals(new byte[] { 1, 8, 0, 20, 0, 20 }, last(44));
		assertTrue(notice.getBoolean("heart_auto_open", false));
		assertEquals("08:00-20:00", notice.getString("heart_auto_time", null));

		Activity water = open(R.id.rl_water_clock);
		water.findViewById(R.id.button_submit).performClick();
		run(200);
		// Only the first five bytes and byte 6 are checked; byte 5 is left out.
		assertArrayEquals(new byte[] { 1, 8, 0, 22, 0 }, Arrays.copyOf(last(0x3A), 5));
		assertEquals(60, last(0x3A)[6]);
		assertTrue(notice.getBoolean("water_clock_notice", false));

		Activity sedentary = open(R.id.linearLayout_more_sedentary_reminder);
		sedentary.findViewById(R.id.button_open).performClick();
		run(200);
		assertEquals(8, last(0x06).length);
	}

	private void addAlarm(Activity alarms, int hour, int minute) throws Exception {
		alarms.findViewById(R.id.add_ac).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run(100);
	}

	@Test
	public void upToFiveAlarmsGoToTheBandAsAWholeList() throws Exception {
		Activity alarms = open(R.id.linearLayout_alarm_clock_setting);
		for (int hour = 6; hour <= 10; hour++) {
			addAlarm(alarms, hour, 30);
		}
		// Five alarms at three bytes each give 15 bytes; the first triple is hour 6, minute 30 and
		// 0.
		assertEquals(15, last(0x02).length);
		assertArrayEquals(new byte[] { 6, 30, 0 }, Arrays.copyOf(last(0x02), 3));
		// A sixth add is refused with a toast, and the database still holds five.
		alarms.findViewById(R.id.add_ac).performClick();
		assertEquals(app.getString(R.string.alarm_clock_limited), toast());
		assertEquals(5, app.getDaoSession().getAlarmClockBeanDao().loadAll().size());

		ListView list = (ListView) alarms.findViewById(R.id.listview_alarm_clock);
		// The list has no children until it is measured and laid out, and the layout is repeated
		// after each change that rebuilds the rows.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		View first = list.getChildAt(0);
		first.findViewById(R.id.imageview_setting_datetime_sys).performClick();
		run(200);
		// Switching the first alarm off shrinks the list to 4 × 3 = 12 bytes, so alarms that are
		// off are not sent.
		assertEquals(12, last(0x02).length);

		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		View second = list.getChildAt(1);
		float y = second.getTop() + second.getHeight() / 2f;
		// A swipe from x=400 to x=100 across the middle of the second row reveals that row's
		// delete view, its second child.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, y, 0));
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		View delete = ((android.view.ViewGroup) list.getChildAt(1)).getChildAt(1);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		run(200);
		assertEquals(4, app.getDaoSession().getAlarmClockBeanDao().loadAll().size());
		// Four alarms remain, one of them off, so three are sent: 3 × 3 = 9 bytes.
		assertEquals(9, last(0x02).length);

		// the repeat days of an alarm that is on are not kept while no service can send them
		BluetoothUartService service = BluetoothUartService.instance;
		// With no service instance, the repeat-day change cannot be sent; the instance is put back
		// before the asserts so a failed assert cannot leave it null.
		BluetoothUartService.instance = null;
		list.performItemClick(list.getChildAt(1), 1, 1);
		android.app.AlertDialog days = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		days.getListView().performItemClick(days.getListView().getChildAt(0), 0, 0);
		days.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run(100);
		BluetoothUartService.instance = service;
		assertEquals(app.getString(R.string.ac_ble_close_open_ac), toast());
		assertEquals(0, android.database.DatabaseUtils.longForQuery(app.getDaoSession().getDatabase(),
				"SELECT COUNT(*) FROM Alarm_Clock_Table WHERE CYCLE <> 0", null));
	}

	@Test
	public void reminderModeGesturesAndScreenOrientationAreSentAndStored() throws Exception {
		Activity mode = open(R.id.ll_reminder_mode);
		// Two rows up selects mode 1, shown as splash screen on the More row.
		pick((PickerView) mode.findViewById(R.id.alarm_mode_setting), -2);
		mode.findViewById(R.id.add_ac).performClick();
		run(200);
		assertArrayEquals(new byte[] { 1 }, last(0x16));
		assertEquals(app.getString(R.string.alarm_mode_splash_screen),
				((TextView) main.findViewById(R.id.textView_reminder_mode)).getText().toString());

		Activity gestures = open(R.id.ll_gesture_control);
		gestures.findViewById(R.id.rr_wear_way).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.rb_right_hand).performClick();
		popup.findViewById(R.id.tv_confirm).performClick();
		run(200);
		// The wear-hand choice uses command 0x17, the same one the raise-to-wake row sends.
		assertArrayEquals(new byte[] { 7 }, last(0x17));
		assertEquals("right", app.getSharedPreferences("gestureControl", 0).getString("wearWay", null));

		// A long click opens the screen-orientation page, whereas a short click sends the command
		// directly.
		main.findViewById(R.id.ll_switch_screen).performLongClick();
		Activity screen = follow(nextStarted());
		pick((PickerView) screen.findViewById(R.id.alarm_mode_setting), 1);
		screen.findViewById(R.id.add_ac).performClick();
		run(200);
		assertArrayEquals(new byte[] { 1 }, last(0x39));
		// The sent value 1 is stored as the string "2".
		assertEquals("2", notice.getString("screen_mode", null));
	}

	@Test
	public void theScannedTextGoesToTheBandCutAt128AndAFailedScanSaysSo() throws Exception {
		ThreadBraceletFunctionSync.QR_CODE = true;
		tap(R.id.id_ll_QRCode);
		Intent scan = nextStarted();
		char[] text = new char[200];
		Arrays.fill(text, 'q');
		Bundle read = new Bundle();
		read.putInt("result_type", 1);
		read.putString("result_string", new String(text));
		shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtras(read));
		run(400);
		byte[] sent = last(0x41);
		// 200 characters are cut to 128 and followed by "...", giving 131 bytes.
		assertEquals(131, sent.length);
		assertEquals("...", new String(sent, 128, 3));

		tap(R.id.id_ll_QRCode);
		Intent again = nextStarted();
		Activity capture = follow(again);
		// The capture screen's own result code and intent go back to the main screen as though the
		// scan finished with nothing read, which must raise the failure toast.
		shadowOf(main).receiveResult(again, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		assertEquals("解析二维码失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theCameraCommandOpensTheCameraAndTheBandsShutterTakesAPicture() throws Exception {
		tap(R.id.id_remote_camera);
		assertArrayEquals(new byte[] { 1 }, last(0x1C));
		Intent camera = nextStarted();
		assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
		follow(camera);
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// Counts zero when the pictures folder does not exist yet.
		int before = pictures.exists() ? pictures.list().length : 0;
		// The band sends the camera command back with an empty payload, and one new file in the
		// pictures folder shows a picture was taken.
		band.send((byte) 0x1C, new byte[0]);
		run(300);
		assertEquals(before + 1, pictures.list().length);
	}
}
