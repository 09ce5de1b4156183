/*
 * Robolectric tests that incoming calls and app notifications are forwarded to a connected
 * simulated band only while their switches allow it. A test contacts provider resolves one known
 * number to a name, so call payloads show either that name or "Unknown" before the number. Calls
 * are driven through the shadow telephony manager plus a phone-state broadcast, and notifications
 * are fed straight to NotificationService as accessibility events. Payloads are read back from the
 * band per command, as UTF-16LE for calls and GB2312 for messages.
 */
package com.pelrinor.notification;

import android.Manifest;
import android.app.Notification;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.accessibility.AccessibilityEvent;

import com.pelrinor.BTNotificationApplication;
import com.pelrinor.fundobracelet.BluetoothUartService;
import com.pelrinor.fundobracelet.R;
import com.pelrinor.fundobracelet.app.MainActivity;
import com.pelrinor.notification.service.NotificationService;
import com.pelrinor.utils.ThreadBraceletFunctionSync;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import stub.Band;
import stub.StandInServer;

import static com.pelrinor.fundobracelet.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ForwardingTest {
	private final BTNotificationApplication app = (BTNotificationApplication) RuntimeEnvironment.getApplication();
	private final SharedPreferences notice = app.getSharedPreferences("settingNotice", Context.MODE_PRIVATE);
	private Band band;

	/** The phone's contacts: one person. */
	public static class Contacts extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor found = new MatrixCursor(projection);
			// The lookup URI ends in the phone number, so only that number matches and others get
			// an empty cursor. The row assumes a two-column projection.
			if (uri.getLastPathSegment().equals("13800138000")) {
				found.addRow(new Object[] { "Li Lei", "13800138000" });
			}
			return found;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_CONTACTS,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG);
		// Registers the provider under the contacts authority so the app's contact lookups reach
		// it.
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
		startServices();
		band = new Band("00:11:22:33:44:55", "X9 Band", 7, 1, "V1.2", -60);
		BluetoothUartService.instance.connect(band.address);
		run(800);
		// Both flags start false; the call test turns TEL_STATE on before checking the off-hook
		// and idle payloads.
		ThreadBraceletFunctionSync.TEL_STATE = false;
		ThreadBraceletFunctionSync.SUPPORT_MULTI = false;
	}

	private void call(int state, String number) throws Exception {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, number);
		// The broadcast carries the number as an extra alongside the shadow call state.
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
		run(300);
	}

	private List<byte[]> calls() {
		return band.received(16);
	}

	@Test
	public void anIncomingCallSendsTheCallersNameOrNumberAndItsStates() throws Exception {
		call(TelephonyManager.CALL_STATE_RINGING, "13800138000");
		assertEquals(1, calls().size());
		// A known caller is sent as name, space, number.
		assertEquals("Li Lei 13800138000", new String(calls().get(0), "UTF-16LE"));
		call(TelephonyManager.CALL_STATE_RINGING, "13900139000");
		assertEquals("Unknown 13900139000", new String(calls().get(1), "UTF-16LE"));

		ThreadBraceletFunctionSync.TEL_STATE = true;
		call(TelephonyManager.CALL_STATE_OFFHOOK, null);
		call(TelephonyManager.CALL_STATE_IDLE, null);
		// Off-hook is sent as {2} and idle as {0}.
		assertArrayEquals(new byte[] { 2 }, calls().get(2));
		assertArrayEquals(new byte[] { 0 }, calls().get(3));

		notice.edit().putBoolean("tel_notice", false).commit();
		call(TelephonyManager.CALL_STATE_RINGING, "13800138000");
		notice.edit().putBoolean("tel_notice", true).commit();
		band.leave();
		run(200);
		call(TelephonyManager.CALL_STATE_RINGING, "13800138000");
		// Neither the ring with tel_notice off nor the ring after the band leaves is sent, so the
		// count stays at 4.
		assertEquals(4, calls().size());
	}

	private void install(String packageName, String label) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		// Gives each package a readable label without resources.
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	private void notify(NotificationService service, String packageName, String ticker) {
		Notification notification = new Notification();
		notification.tickerText = ticker;
		notification.when = System.currentTimeMillis();
		AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
		event.setPackageName(packageName);
		// The notification rides on the event as parcelable data, and the service is called
		// directly instead of through the system.
		event.setParcelableData(notification);
		service.onAccessibilityEvent(event);
	}

	@Test
	public void qqWechatAndSmsNotificationsGoToTheBandWhenTheirSwitchesAreOn() throws Exception {
		install("com.tencent.mobileqq", "QQ");
		install("com.tencent.mm", "WeChat");
		install("com.android.mms", "Messaging");
		NotificationService service = Robolectric.setupService(NotificationService.class);
		service.onServiceConnected();
		notify(service, "com.tencent.mobileqq", "Han Meimei: see you at eight");
		run(200);
		// With every message switch at its default false, nothing is forwarded.
		assertTrue(band.received(18).isEmpty());

		notice.edit().putBoolean("qq_notice", true).putBoolean("wechat_notice", true).commit();
		MainActivity main = launch(MainActivity.class);
		main.findViewById(R.id.tab_more).performClick();
		run(300);
		// The SMS switch is turned on through its More row rather than by editing the preferences.
		main.findViewById(R.id.ll_sms_notice).performClick();
		notify(service, "com.tencent.mobileqq", "Han Meimei: see you at eight");
		notify(service, "com.tencent.mm", "Lucy: ok");
		notify(service, "com.android.mms", "10086: your bill");
		run(200);
		assertEquals("Han Meimei: see you at eight", new String(band.received(18).get(0), "GB2312"));
		assertEquals("Lucy: ok", new String(band.received(19).get(0), "GB2312"));
		// Each source goes out on its own command: 18 and 19 for the two messaging packages, 17
		// for SMS.
		assertEquals("10086: your bill", new String(band.received(17).get(0), "GB2312"));

		// Turning off the general notification-service preference stops forwarding even with the
		// per-app switch still on, so command 19 keeps one payload.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enable_notifi_service_preference", false).commit();
		notify(service, "com.tencent.mm", "Lucy: again");
		run(200);
		assertEquals(1, band.received(19).size());
	}
}
