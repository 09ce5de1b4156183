/*
 * Drives the app's account flows through its real screens under Robolectric: registering by email
 * or phone, logging in, resetting a password, visitor and social sign-in, binding a phone, and the
 * mine tab's band, goal, unbind and logout controls. Results are checked in three places: the
 * latest toast, the loginbase preferences, and the account maps the StandInServer holds. The
 * static helpers here (type, positive, toast, started, login, registerByEmail) are imported by
 * ProfileTest too, which builds its setup from them. Each send-code tap starts a countdown Timer
 * that is added to countdowns, so tearDown can cancel it.
 */
package com.pelrinor.fundobracelet.app.mine.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrinor.BTNotificationApplication;
import com.pelrinor.custom.PickerView;
import com.pelrinor.fundobracelet.BluetoothUartService;
import com.pelrinor.fundobracelet.R;
import com.pelrinor.utils.PreferencesUtils;
import com.pelrinor.fundobracelet.app.MainActivity;
import com.pelrinor.fundobracelet.app.mine.view.bean.UserBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;
import cn.smssdk.SMSSDK;
import com.tencent.tauth.Tencent;
import stub.Band;
import stub.StandInServer;

import static com.pelrinor.fundobracelet.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {
	private final BTNotificationApplication app = (BTNotificationApplication) RuntimeEnvironment.getApplication();
	/**
	 * The preferences where the app keeps the logged-in account; tests read mid, userName, goal,
	 * weight, face, loginIdentity and isLogin from it.
	 */
	private final SharedPreferences loginbase = app.getSharedPreferences("loginbase", Context.MODE_PRIVATE);
	private StandInServer server;
	/** The send-code countdowns that the test started. */
	private final List<Timer> countdowns = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		// A new server for each test; some tests switch it to failing partway through.
		server = StandInServer.start();
		// Storage and coarse location are granted up front, so the screens get through their flows
		// without permission prompts.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION);
		// Each sign-in SDK is given an empty account. A sign-in tried before a test gives a real
		// one therefore fails, which the social tests check first.
		Tencent.giveAccount(null, null, null, null);
		for (String platform : new String[] { Wechat.NAME, Facebook.NAME, Twitter.NAME }) {
			ShareSDK.getPlatform(platform).giveAccount(null, null, null, null);
		}
	}

	/**
	 * Stops the send-code countdowns, whose ticks would otherwise go on posting to their screens during the
	 * next tests' start, and lets the answers still under way reach their screens before the next test starts.
	 */
	@After
	public void tearDown() throws Exception {
		for (Timer countdown : countdowns) {
			countdown.cancel();
		}
		run(500);
	}

	/**
	 * Sets the text directly on the EditText, with no key events, which is all the screens read
	 * when a button is tapped.
	 */
	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Taps the positive button of the dialog on screen. */
	static void positive() {
		// Screens build their dialogs with either the support or the framework AlertDialog, and
		// the button getter sits on a different class in each case, so the latest dialog is cast
		// to whichever it is.
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		(dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
				: ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private String string(int id) {
		return app.getString(id);
	}

	/** Everything the app started since the last call, by class name. */
	static String started() {
		StringBuilder all = new StringBuilder();
		// Drains the queue of started intents, so a call also throws away every earlier start;
		// tests call it on its own for just that, right before the action they check. An intent
		// with no component is listed by its action.
		for (Intent intent; (intent = nextStarted()) != null;) {
			all.append(intent.getComponent() == null ? intent.getAction() : intent.getComponent().getShortClassName()).append(' ');
		}
		return all.toString();
	}

	public static LoginActivity login(Intent intent, String account, String password) throws Exception {
		// Built from the given intent so that extras, such as action 1 for phone login, reach the
		// screen when it is set up.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		type(login, R.id.edittext_account, account);
		type(login, R.id.edittext_password, password);
		login.findViewById(R.id.button_login).performClick();
		run(600);
		return login;
	}

	public static LoginActivity login(String account, String password) throws Exception {
		return login(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class), account, password);
	}

	public static void registerByEmail(String email, String password) throws Exception {
		RegisteredActivity register = launch(RegisteredActivity.class);
		type(register, R.id.edittext_registered_user_account, email);
		type(register, R.id.edittext_registered_user_password, password);
		// Both password fields get the same text, so the screen's match check passes.
		type(register, R.id.edittext_registered_user_password_again, password);
		register.findViewById(R.id.imageview_registered_protocol).performClick();
		register.findViewById(R.id.button_registered_registered).performClick();
		run(500);
	}

	@Test
	public void registerByEmailThenLogInAndTheMineTabShowsTheAccount() throws Exception {
		registerByEmail("ann@example.org", "secret12");
		assertEquals(string(R.string.user_register_ok), toast());
		// A successful registration leads back to the login screen.
		assertTrue(started().contains("LoginActivity"));

		login("ann@example.org", "secret12");
		Map<String, String> account = server.accounts.find("email", "ann@example.org");
		// The app stores the mid that the server account holds, and userName comes back as ann,
		// the part of the email before the @.
		assertEquals(account.get("mid"), loginbase.getString("mid", null));
		assertEquals("ann", loginbase.getString("userName", null));
		// A new account starts with a goal of 10000 and an avatar saved at a path ending in
		// head.JPEG.
		assertEquals(10000, loginbase.getInt("goal", 0));
		assertTrue(loginbase.getString("face", "").endsWith("head.JPEG"));

		MainActivity main = launch(MainActivity.class);
		main.findViewById(R.id.tab_mine).performClick();
		run(300);
		assertEquals("ann", ((TextView) main.findViewById(R.id.textview_menu_user_name)).getText().toString());
		assertNotNull(((ImageView) main.findViewById(R.id.imageView_menu_user_icon)).getDrawable());

		// a lost avatar is fetched again once the server answers, and its path is kept
		new File(loginbase.getString("face", "")).delete();
		// Each pass launches a new MainActivity and opens the mine tab again. The first pass has
		// the server failing, so only the second pass can restore the file.
		server.setFailing(true);
		launch(MainActivity.class).findViewById(R.id.tab_mine).performClick();
		run(300);
		server.setFailing(false);
		launch(MainActivity.class).findViewById(R.id.tab_mine).performClick();
		run(300);
		assertTrue(loginbase.getString("face", "").endsWith("head.JPEG"));
		assertTrue(new File(loginbase.getString("face", "")).exists());
	}

	@Test
	public void aPasswordWithUrlCharactersRegistersLogsInAndBindsAPhoneFromTheMineTab() throws Exception {
		// Slash, hash, percent and ampersand would each break a URL path or query if sent raw, so
		// a login that succeeds shows the password went through intact.
		registerByEmail("ann@example.org", "a/b#c%d&e");
		assertEquals(string(R.string.user_register_ok), toast());
		// Blanking the server's weight checks that an empty value is read as 0 rather than failing
		// the login.
		server.accounts.find("email", "ann@example.org").put("weight", "");
		login("ann@example.org", "a/b#c%d&e");
		assertEquals(string(R.string.user_login_success), toast());
		assertEquals("ann", loginbase.getString("userName", null));
		assertEquals(0, loginbase.getInt("weight", -1));
		// Only inequality is checked here; the form in which login_pass is kept is not.
		assertNotEquals("a/b#c%d&e", app.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("login_pass", null));

		MainActivity main = launch(MainActivity.class);
		main.findViewById(R.id.tab_mine).performClick();
		run(500);
		// Discards the starts so far, so bindScreen sees only what the bind tap opens.
		started();
		main.findViewById(R.id.line_band_phone).performClick();
		bindPhone((BandPhoneActivity) follow(bindScreen()), "13700137000");
		assertEquals(string(R.string.band_success), toast());
		// After binding, the same password also logs in by the newly bound phone number.
		loginByPhone("13700137000", "a/b#c%d&e");
		assertEquals(string(R.string.user_login_success), toast());
	}

	@Test
	public void wrongLoginsShowTheirMessages() throws Exception {
		registerByEmail("ann@example.org", "secret12");
		// Each failed attempt leaves its own toast: a wrong password, an unknown email, no @ in
		// the address, and both fields empty.
		login("ann@example.org", "wrong123");
		assertEquals(string(R.string.user_password_error), toast());
		login("bob@example.org", "secret12");
		assertEquals(string(R.string.user_login_fail_no_email), toast());
		login("bob.example.org", "secret12");
		assertEquals(string(R.string.email_error), toast());
		login("", "");
		assertEquals(string(R.string.email_password_null), toast());
		// None of the failed attempts stored a mid.
		assertEquals("", loginbase.getString("mid", ""));
	}

	private void sendCode(Activity screen, String phone) throws Exception {
		type(screen, R.id.edittext_account, phone);
		screen.findViewById(R.id.btn_send_code).performClick();
		// The timer is read after the tap that starts it. The field sits on a different class for
		// each screen, so the screen type picks which one to read.
		countdowns.add(screen instanceof ResetPassActivity ? ((ResetPassActivity) screen).mTimer : ((RegisterByPhoneActivity) screen).mTimer);
		run(500);
	}

	private RegisterByPhoneActivity registerByPhone(String phone, String code, String password) throws Exception {
		RegisterByPhoneActivity register = launch(RegisterByPhoneActivity.class);
		sendCode(register, phone);
		// Null takes the code last sent by SMS to that number under country code 86; any other
		// value is typed in as given.
		type(register, R.id.edit_ver_vode, code == null ? SMSSDK.lastSms("86", phone) : code);
		type(register, R.id.edittext_password, password);
		type(register, R.id.edittext_password_real, password);
		register.findViewById(R.id.imageview_registered_protocol).performClick();
		register.findViewById(R.id.button_registered_registered).performClick();
		run(600);
		return register;
	}

	private void loginByPhone(String phone, String password) throws Exception {
		// The extra action 1 is what makes this login one by phone number instead of by email.
		login(new Intent(app, LoginActivity.class).putExtra("action", "1"), phone, password);
	}

	@Test
	public void registerByPhoneWithTheSmsCodeThenLogInByPhone() throws Exception {
		registerByPhone("13800138000", null, "secret12");
		assertEquals(string(R.string.user_register_ok), toast());
		// The server keeps the phone number with its +86 prefix.
		assertNotNull(server.accounts.find("mobile", "+8613800138000"));
		loginByPhone("13800138000", "secret12");
		assertEquals(string(R.string.user_login_success), toast());
		assertEquals(server.accounts.find("mobile", "+8613800138000").get("mid"), loginbase.getString("mid", null));

		// Asking for a second code for an already registered number is refused with
		// phone_num_banded, before any code is typed.
		sendCode(launch(RegisterByPhoneActivity.class), "13800138000");
		assertEquals(string(R.string.phone_num_banded), toast());
		// Picks 1111 if the last SMS held for that number is 0000, and 0000 otherwise. The
		// argument is evaluated before registerByPhone sends its own code.
		registerByPhone("13900139000", "0000".equals(SMSSDK.lastSms("86", "13900139000")) ? "1111" : "0000", "secret12");
		assertEquals(string(R.string.ssdk_sms_dialog_error_code), toast());
		// The rejected code leaves no account behind on the server.
		assertNull(server.accounts.find("mobile", "+8613900139000"));
	}

	@Test
	public void aForgottenPasswordIsResetByEmailAndByPhone() throws Exception {
		registerByEmail("ann@example.org", "secret12");
		LoginActivity login = launch(LoginActivity.class);
		type(login, R.id.edittext_account, "ann@example.org");
		// Forgetting the password with an email typed in the account field mails a new password to
		// that address.
		login.findViewById(R.id.textview_login_forget_pwd).performClick();
		run(500);
		assertEquals(string(R.string.reset_email_password), toast());
		// The mailed text is a fixed sentence followed by the password, so stripping the sentence
		// leaves the password to log in with.
		String mailed = server.accounts.outbox.get("ann@example.org").replace("Your new password is ", "");
		login("ann@example.org", mailed);
		assertEquals(string(R.string.user_login_success), toast());

		// Then the phone path: register by phone, then reset through ResetPassActivity using the
		// SMS code sent to the same number.
		registerByPhone("13800138000", null, "secret12");
		ResetPassActivity reset = launch(ResetPassActivity.class);
		sendCode(reset, "13800138000");
		type(reset, R.id.edit_code, SMSSDK.lastSms("86", "13800138000"));
		type(reset, R.id.edittext_password, "newpass99");
		type(reset, R.id.edittext_password_real, "newpass99");
		reset.findViewById(R.id.button_registered_registered).performClick();
		run(600);
		assertEquals(string(R.string.reset_success), toast());
		loginByPhone("13800138000", "newpass99");
		assertEquals(string(R.string.user_login_success), toast());
	}

	@Test
	public void visitorLogin() throws Exception {
		LoginActivity login = launch(LoginActivity.class);
		login.findViewById(R.id.textview_visitors_login).performClick();
		positive();
		run(500);
		// A confirmed visitor login stores identity 3, marks the user as logged in and gets a
		// non-empty mid.
		assertEquals("3", loginbase.getString("loginIdentity", null));
		assertTrue(loginbase.getBoolean("isLogin", false));
		assertFalse(loginbase.getString("mid", "").isEmpty());
	}

	/** The last screen that the app started to bind a phone, or null. */
	private static Intent bindScreen() {
		// Drains every started intent and keeps the last one aimed at BandPhoneActivity; it
		// returns null when none was started.
		Intent bind = null;
		for (Intent intent; (intent = nextStarted()) != null;) {
			bind = intent.getComponent() != null && intent.getComponent().getClassName().endsWith("BandPhoneActivity") ? intent : bind;
		}
		return bind;
	}

	/** Binds the phone on the binding screen with the SMS code that it gets. */
	private void bindPhone(BandPhoneActivity band, String phone) throws Exception {
		type(band, R.id.edit_phone, phone);
		band.findViewById(R.id.btn_send_code).performClick();
		// Recorded for tearDown, like the register and reset countdowns.
		countdowns.add(band.mTimer);
		run(500);
		type(band, R.id.edit_code, SMSSDK.lastSms("86", phone));
		// Tapping btn_quit_band with the code filled in completes the bind, as the band_success
		// toast after each call to this helper shows.
		band.findViewById(R.id.btn_quit_band).performClick();
		run(600);
	}

	private void signIn(int button) throws Exception {
		LoginActivity login = launch(LoginActivity.class);
		login.findViewById(button).performClick();
		run(800);
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void qqAndWechatSignInsReachTheServersLogin() throws Exception {
		// No account has been given yet, so each SDK sign-in fails with its own error toast.
		signIn(R.id.imageview_qq_login);
		assertEquals(string(R.string.user_qq_login_error), toast());
		signIn(R.id.imageview_wechat_login);
		assertEquals(string(R.string.wechat_error2), toast());

		// Once the SDK hands back an openid, the server account found by that openid owns the mid
		// the app stores.
		Tencent.giveAccount("qq-openid-1", "qq-token", "Qiang", StandInServer.APP + "Public/face/big/__default.png");
		signIn(R.id.imageview_qq_login);
		assertEquals(server.accounts.find("openid", "qq-openid-1").get("mid"), loginbase.getString("mid", null));
		ShareSDK.getPlatform(Wechat.NAME).giveAccount("wx-openid-2", "wx-token", "Wei", null);
		signIn(R.id.imageview_wechat_login);
		assertEquals(server.accounts.find("openid", "wx-openid-2").get("mid"), loginbase.getString("mid", null));
		// With the server failing, a sign-in that the SDK did complete still ends in the generic
		// login error.
		server.setFailing(true);
		signIn(R.id.imageview_wechat_login);
		assertEquals(string(R.string.user_login_error), toast());
	}

	@Test
	public void facebookAndTwitterSignInsReachTheServersLogin() throws Exception {
		// With no account given, this sign-in falls to the generic login error rather than to an
		// error of its own.
		signIn(R.id.iv_facebook_login);
		assertEquals(string(R.string.user_login_error), toast());
		ShareSDK.getPlatform(Facebook.NAME).giveAccount("fb-3", "fb-token", "Fay", null);
		signIn(R.id.iv_facebook_login);
		assertEquals(server.accounts.find("openid", "fb-3").get("mid"), loginbase.getString("mid", null));
		// This sign-in also opens the bind-phone screen, passing a UserBean whose mid matches the
		// stored one.
		assertEquals(loginbase.getString("mid", null), ((UserBean) bindScreen().getSerializableExtra("entry")).getMid());
		ShareSDK.getPlatform(Twitter.NAME).giveAccount("tw-4", "tw-token", "Tom", null);
		signIn(R.id.iv_twitter_login);
		assertEquals(server.accounts.find("openid", "tw-4").get("mid"), loginbase.getString("mid", null));
	}

	@Test
	public void anAccountWithoutAPhoneIsLedToBindOneAndTheMineTabShowsItBound() throws Exception {
		registerByEmail("ann@example.org", "secret12");
		// Drops the login screen that registering started, so bindScreen sees only what the login
		// starts.
		started();
		login("ann@example.org", "secret12");
		Intent bind = bindScreen();
		// An email account without a phone is led to binding, and the way it logged in is passed
		// along as email.
		assertEquals("email", ((UserBean) bind.getSerializableExtra("entry")).getLogin_way());
		bindPhone((BandPhoneActivity) follow(bind), "13700137000");
		assertEquals(string(R.string.band_success), toast());
		assertTrue(started().contains("BandSuccessActivity"));
		// The number is stored with +86, since no other country was picked.
		assertEquals("+8613700137000", server.accounts.find("email", "ann@example.org").get("mobile"));

		MainActivity main = launch(MainActivity.class);
		main.findViewById(R.id.tab_mine).performClick();
		run(500);
		assertEquals(string(R.string.band_success), ((TextView) main.findViewById(R.id.tv_band_desc)).getText().toString());
	}

	@Test
	public void theCountryCodePickedIsUsedForThePhoneNumber() throws Exception {
		RegisterByPhoneActivity register = launch(RegisterByPhoneActivity.class);
		register.findViewById(R.id.line_tag).performClick();
		Intent pick = nextStarted();
		NewSelectCityListActivity countries = (NewSelectCityListActivity) follow(pick);
		// The country list is the first child of the content view.
		ListView list = (ListView) ((ViewGroup) countries.findViewById(android.R.id.content)).getChildAt(0);
		int uk = 0;
		// Scans the adapter until a row's text starts with United Kingdom.
		while (!list.getAdapter().getItem(uk).toString().startsWith("United Kingdom")) {
			uk++;
		}
		list.performItemClick(null, uk, uk);
		// Robolectric does not hand the picker's result back on its own, so its result code and
		// intent are passed to the register screen by hand.
		shadowOf(register).receiveResult(pick, shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());
		assertEquals("+44", ((TextView) register.findViewById(R.id.txt_area_code)).getText().toString());

		sendCode(register, "2071234567");
		// The SMS is now looked up under 44, matching the picked country code.
		type(register, R.id.edit_ver_vode, SMSSDK.lastSms("44", "2071234567"));
		type(register, R.id.edittext_password, "secret12");
		type(register, R.id.edittext_password_real, "secret12");
		register.findViewById(R.id.imageview_registered_protocol).performClick();
		register.findViewById(R.id.button_registered_registered).performClick();
		run(600);
		// The stored number carries +44 rather than the default +86.
		assertNotNull(server.accounts.find("mobile", "+442071234567"));
	}

	@Test
	public void theMineTabShowsTheBandSetsTheGoalUnbindsAndLogsOut() throws Exception {
		registerByEmail("ann@example.org", "secret12");
		login("ann@example.org", "secret12");
		String mid = loginbase.getString("mid", null);
		// Starts the app's services, so that BluetoothUartService.instance exists for the connect
		// below.
		startServices();
		MainActivity main = launch(MainActivity.class);
		main.findViewById(R.id.tab_mine).performClick();
		run(300);
		// Unbind stays disabled until a band is connected.
		assertFalse(main.findViewById(R.id.ll_unbind_device).isEnabled());
		started();
		main.findViewById(R.id.ll_conn_device).performClick();
		assertTrue(started().contains("BluetoothScanActivity"));

		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// A Band at that address named X9 Band that reports D1.2, which the mine tab then shows as
		// V1.2.
		Band band = new Band("00:11:22:33:44:55", "X9 Band", 7, 0, "D1.2", -60);
		BluetoothUartService.instance.connect(band.address);
		run(500);
		assertEquals("X9 Band", ((TextView) main.findViewById(R.id.mine_device_name)).getText().toString());
		assertEquals("V1.2", ((TextView) main.findViewById(R.id.tv_firmware_version)).getText().toString());
		assertTrue(main.findViewById(R.id.ll_unbind_device).isEnabled());

		main.findViewById(R.id.ll_setting_goal).performClick();
		android.app.Dialog goal = ShadowDialog.getLatestDialog();
		PickerView picker = (PickerView) goal.findViewById(R.id.id_picker_body);
		// The picker has no size in a test until it is laid out. A 60 px drag up, from y 120 to y
		// 60, then moves the goal one step, from 10000 to 10100.
		picker.layout(0, 0, 300, 150);
		picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 120, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, 60, 0));
		goal.findViewById(R.id.btn_ok).performClick();
		run(1000);
		assertEquals("10100", server.accounts.find("email", "ann@example.org").get("goal"));
		assertEquals(10100, loginbase.getInt("goal", 0));
		byte[] profile = band.received(4).get(0);
		// Command 4 carries the goal little-endian in bytes 4 to 6: 10100 is 0x002774, so the
		// bytes are 0x74, 0x27 and 0x00.
		assertEquals(10100, (profile[4] & 0xff) | (profile[5] & 0xff) << 8 | (profile[6] & 0xff) << 16);

		// with no service running the confirmed unbind has nothing to close
		BluetoothUartService service = BluetoothUartService.instance;
		BluetoothUartService.instance = null;
		main.findViewById(R.id.ll_unbind_device).performClick();
		positive();
		run(1500);
		// Putting the service back shows that the unbind with no service left the band connected.
		BluetoothUartService.instance = service;
		assertTrue(band.isConnected());

		main.findViewById(R.id.ll_unbind_device).performClick();
		positive();
		run(1500);
		// A real unbind sends exactly one 0x0C, drops the link and clears bleBindSuccess.
		assertEquals(1, band.received(0x0C).size());
		assertFalse(band.isConnected());
		assertFalse(PreferencesUtils.getBoolean(app, "bleBindSuccess", true));

		// Reconnects so that logout has a link to close.
		BluetoothUartService.instance.connect(band.address);
		run(500);
		main.findViewById(R.id.btn_exit_login).performClick();
		positive();
		run(300);
		assertEquals("", loginbase.getString("mid", ""));
		assertFalse(band.isConnected());
		assertFalse(app.getSharedPreferences("connDevice", Context.MODE_PRIVATE).getBoolean("connected", false));
		// Logging out leaves the server account and its mid as they were.
		assertEquals(mid, server.accounts.find("email", "ann@example.org").get("mid"));
	}
}
