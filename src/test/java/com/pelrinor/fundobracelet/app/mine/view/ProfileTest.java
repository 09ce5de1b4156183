/*
 * Tests the profile and settings screens reached from the mine tab. Each test starts as an email
 * account registered and logged in through AccountTest's helpers, with the app's services running.
 * Edits are checked where they land: the StandInServer's account map, the commands a connected
 * Band received, the preferences and the screens. Avatar tests play the part of the camera,
 * gallery and crop screens by writing a picture to the URI each was given and handing its result
 * back. Firmware tests publish an image on the server and follow the update path the app takes for
 * the band's platform.
 */
package com.pelrinor.fundobracelet.app.mine.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelrinor.BTNotificationApplication;
import com.pelrinor.custom.StepGoalDialView;
import com.pelrinor.fundobracelet.BluetoothUartService;
import com.pelrinor.fundobracelet.R;
import com.pelrinor.fundobracelet.app.MainActivity;
import com.pelrinor.fundobracelet.app.home.view.HomeViewPagerFragment;
import com.pelrinor.fundobracelet.fu.main.DfuActivity;
import com.pelrinor.utils.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.Map;

import stub.Band;
import stub.StandInServer;

import static com.pelrinor.fundobracelet.Host.*;
import static com.pelrinor.fundobracelet.app.mine.view.AccountTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {
	private final BTNotificationApplication app = (BTNotificationApplication) RuntimeEnvironment.getApplication();
	private final SharedPreferences loginbase = app.getSharedPreferences("loginbase", Context.MODE_PRIVATE);
	private StandInServer server;
	/**
	 * The Band from the latest connect, kept for the asserts on what it received.
	 */
	private Band band;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start();
		// Storage is reported as mounted, and camera and location are granted, so the avatar files
		// and the band connection proceed without prompts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
		// Every test starts logged in as a new email account, with services running.
		registerByEmail("ann@example.org", "secret12");
		login("ann@example.org", "secret12");
		startServices();
	}

	private Map<String, String> account() {
		return server.accounts.find("email", "ann@example.org");
	}

	private void connect(int platform) throws Exception {
		// Tests pass platform 0 or 1, and the firmware tests show it decides which update path the
		// app takes. The Band is kept in the field for the later asserts.
		band = new Band("00:11:22:33:44:55", "X9 Band", 7, platform, "V1.2", -60);
		BluetoothUartService.instance.connect(band.address);
		run(500);
	}

	/** The first view of that type under root. */
	static <T> T find(View root, Class<T> type) {
		// Searches depth-first in child order, checking the root itself first; returns null when
		// no view matches.
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
			T found = find(((android.view.ViewGroup) root).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static String message() {
		// Reads the message of the latest framework-style dialog through android.R.id.message.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
	}

	private String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private MainActivity mineTab() throws Exception {
		MainActivity main = launch(MainActivity.class);
		main.findViewById(R.id.tab_mine).performClick();
		run(300);
		return main;
	}

	@Test
	public void anEditedProfileGoesToTheServerTheBandAndTheMineTab() throws Exception {
		connect(1);
		PersonalSettingActivity profile = launch(PersonalSettingActivity.class);
		profile.findViewById(R.id.textview_menu_user_name).performClick();
		android.support.v7.app.AlertDialog name = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
		android.widget.EditText field = find(name.getWindow().getDecorView(), com.pelrinor.custom.ContainsEmojiEditText.class);
		// The emoji field refuses this text entirely, leaving itself empty rather than stripping
		// only the emoji.
		field.setText("Lena \uD83D\uDE00K");
		assertEquals("", field.getText().toString());
		field.setText("Ann Lee");
		positive();
		run(100);
		profile.findViewById(R.id.radio_female).performClick();
		SeekBar height = (SeekBar) profile.findViewById(R.id.seekbar_height);
		height.setProgress(165);
		// setProgress alone does not call onStopTrackingTouch, so it is called here so the screen
		// takes the value as it would after a user's drag.
		shadowOf(height).getOnSeekBarChangeListener().onStopTrackingTouch(height);
		SeekBar weight = (SeekBar) profile.findViewById(R.id.seekbar_weight);
		weight.setProgress(55);
		shadowOf(weight).getOnSeekBarChangeListener().onStopTrackingTouch(weight);
		profile.findViewById(R.id.save_personal_info).performClick();
		run(500);
		assertEquals("Ann Lee", account().get("name"));
		// Female is stored on the server as sex 0.
		assertEquals("0", account().get("sex"));
		assertEquals("165", account().get("height"));
		assertEquals("55", account().get("weight"));
		assertEquals("Ann Lee", loginbase.getString("userName", null));
		// The last command 4 sent holds the saved profile: bytes 0, 2 and 3 match 0, 165 and 55.
		// 165 does not fit a signed byte, so it is compared as (byte) 165, which is -91.
		byte[] sent = band.received(4).get(band.received(4).size() - 1);
		assertArrayEquals(new byte[] { 0, (byte) 165, 55 }, new byte[] { sent[0], sent[2], sent[3] });
		assertEquals("Ann Lee", text(mineTab(), R.id.textview_menu_user_name));

		// Switching to imperial units: 55 kg shows as 121.00 lb (55 × 2.2), and 182 cm, about 71.7
		// inches, shows as 72 inches, written 6'0''.
		profile.findViewById(R.id.rightBtn).performClick();
		assertEquals("lb", text(profile, R.id.tv_weight_unit));
		assertEquals("121.00", text(profile, R.id.weight_values));
		height.setProgress(182);
		assertEquals("6'0''", text(profile, R.id.height_values));
		// The unit choice is kept in the app's config as type 1.
		assertEquals(1, app.getConfigShared().getUnitType());
	}

	@Test
	public void aBirthDateIsFirstPickedFromTodayAndAnOfflineSaveKeepsTheEdits() throws Exception {
		// An empty birth date makes the picker open at today's year.
		loginbase.edit().putString("birth", "").commit();
		PersonalSettingActivity profile = launch(PersonalSettingActivity.class);
		profile.findViewById(R.id.ll_set_birthday).performClick();
		android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
		assertEquals(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR), picker.getDatePicker().getYear());
		// DatePicker months are zero-based, so 2 is March, which the server stores as 1990-3-5.
		picker.updateDate(1990, 2, 5);
		picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		run(100);

		android.net.ConnectivityManager network = (android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo online = network.getActiveNetworkInfo();
		// The active network is saved first and restored after one save attempt. The failed save
		// only toasts, and the edits stay on screen for the next try.
		shadowOf(network).setActiveNetworkInfo(null);
		profile.findViewById(R.id.save_personal_info).performClick();
		assertEquals(app.getString(R.string.network_errors), toast());
		shadowOf(network).setActiveNetworkInfo(online);
		profile.findViewById(R.id.save_personal_info).performClick();
		run(500);
		// The second save sends the date that was picked before going offline.
		assertEquals("1990-3-5", account().get("birth"));
	}

	/** Writes a picture where a camera, gallery or crop screen would. */
	private void picture(Uri uri) throws Exception {
		// A 600 by 600 picture filled with one colour, written as PNG through the content
		// resolver, so both file and content URIs work.
		android.graphics.Bitmap image = android.graphics.Bitmap.createBitmap(600, 600, android.graphics.Bitmap.Config.ARGB_8888);
		image.eraseColor(0xFF2E86DE);
		java.io.OutputStream out = app.getContentResolver().openOutputStream(uri);
		image.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** The picture that a screen started for a result is to write, given to it by the app's file provider. */
	private static Uri output(Intent screen) {
		// A file URI here fails the test at once.
		Uri uri = screen.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("content", uri.getScheme());
		return uri;
	}

	/** Taps the avatar and picks its source (0 the camera, 1 the gallery): the screen that the app starts. */
	private static Intent avatarFrom(PersonalSettingActivity profile, int source) {
		profile.findViewById(R.id.imageView_menu_user_icon).performClick();
		((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, source, source);
		// Returns the next started intent, which is the camera or picker that the choice opened.
		return nextStarted();
	}

	@Test
	public void aNewAvatarFromTheGalleryIsCroppedUploadedAndShownRound() throws Exception {
		PersonalSettingActivity profile = launch(PersonalSettingActivity.class);
		Intent pick = avatarFrom(profile, 1);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri picked = Uri.fromFile(new File(app.getFilesDir(), "picked.png"));
		picture(picked);
		// The gallery result carries the picked file in its data, and the app answers it with a
		// crop request.
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = nextStarted();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop output is written before the result comes back, as a crop screen would do.
		picture(output(crop));
		shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent());
		run(500);
		// Only after a crop comes back OK does the upload run. The server names the face after the
		// mid, and the local copy ends in .JPEG.
		assertEquals(account().get("mid") + ".jpg", account().get("face"));
		assertNotNull(((ImageView) mineTab().findViewById(R.id.imageView_menu_user_icon)).getDrawable());
		assertTrue(loginbase.getString("face", "").endsWith(".JPEG"));
	}

	@Test
	public void aPhotoFromTheCameraIsUploadedOnlyOnceItIsCropped() throws Exception {
		PersonalSettingActivity profile = launch(PersonalSettingActivity.class);
		Intent camera = avatarFrom(profile, 0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		picture(output(camera));
		shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, new Intent());
		Intent crop = nextStarted();
		// The camera's photo reaches the crop screen by a content URI too.
		assertEquals("content", crop.getData().getScheme());
		output(crop);
		// Cancelling the crop drops the photo, so the account keeps its default face.
		shadowOf(profile).receiveResult(crop, Activity.RESULT_CANCELED, new Intent());
		run(500);
		assertEquals("__default.png", account().get("face"));
	}

	@Test
	public void theStepGoalScreenSendsTheGoalToTheServerTheBandAndTheHomePage() throws Exception {
		connect(1);
		// A history row dated today with 5000 steps, for the home page's goal percentage.
		app.getDaoSession().getSportHistoryBeanDao().insert(new me.fundo.bean.SportHistoryBean(null, loginbase.getString("mid", ""), false,
				com.pelrinor.utils.DateUtils.getTime(), 5000, 100.0, 10, 3.0, 0, 1));
		// Static fields on SetGoalStepActivity keep their values between tests in the same JVM, so
		// they are reset before launching.
		SetGoalStepActivity.stepcount = 0;
		SetGoalStepActivity.setUpdateGoalInterface(null);
		MainActivity main = launch(MainActivity.class);
		run(300);
		main.findViewById(R.id.roundProgressBar_sport).performClick();
		SetGoalStepActivity goal = (SetGoalStepActivity) follow(nextStarted());
		run(100);
		// Saving without changes keeps the default 10000 and closes the screen.
		goal.findViewById(R.id.save_goalstep).performClick();
		run(300);
		assertEquals("10000", account().get("goal"));
		assertTrue(goal.isFinishing());

		main.findViewById(R.id.roundProgressBar_sport).performClick();
		goal = (SetGoalStepActivity) follow(nextStarted());
		View dial = find(goal.getWindow().getDecorView(), StepGoalDialView.class);
		// Laid out at 240 by 240 so the touch has a geometry. A touch at (120, 240), the bottom
		// centre, sets the goal to 25500.
		dial.layout(0, 0, 240, 240);
		dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 120, 240, 0));
		run(100);
		goal.findViewById(R.id.save_goalstep).performClick();
		run(800);
		assertEquals("25500", account().get("goal"));
		byte[] sent = band.received(4).get(band.received(4).size() - 1);
		// Only the low two bytes are compared: 25500 is 0x639C, so bytes 4 and 5 are 0x9C and
		// 0x63.
		assertEquals(25500, (sent[4] & 0xff) | (sent[5] & 0xff) << 8);
		// Paging away and back makes the home page redraw. 5000 / 25500 = 19.607…%, shown as
		// 19.61%.
		HomeViewPagerFragment.mViewPager.setCurrentItem(1);
		HomeViewPagerFragment.mViewPager.setCurrentItem(0);
		run(400);
		assertEquals("19.61%", text(main, R.id.round_sportGoalPercent));
	}

	@Test
	public void aboutShowsTheVersionTheNewVersionMarkThePrivacyAndTheDetails() throws Exception {
		AboutActivity about = launch(AboutActivity.class);
		// The version name 1.0 shows as V 1.0, and there is no update mark while nothing newer is
		// published.
		assertEquals("V 1.0", text(about, R.id.version_code));
		assertEquals(View.GONE, about.findViewById(R.id.tm_updata).getVisibility());
		about.findViewById(R.id.watch_mall_tv).performClick();
		assertEquals(app.getString(R.string.about_privacy), message());
		about.findViewById(R.id.imageview_app_icon).performLongClick();
		assertTrue(started().contains("AppVersionDetailsActivity"));

		// Publishing version code 2 makes a newer app. The mark shows on an About screen launched
		// after a band has connected.
		server.publishApk(2, "2.0", new byte[] { 1, 2, 3 });
		connect(1);
		run(500);
		assertEquals(View.VISIBLE, launch(AboutActivity.class).findViewById(R.id.tm_updata).getVisibility());
	}

	@Test
	public void appUpdateSaysWhenNoneIsNewerAndDoesNotInstallAFileSignedOtherwise() throws Exception {
		AboutActivity about = launch(AboutActivity.class);
		// With nothing newer published, the update check says so in a dialog.
		about.findViewById(R.id.rl_app_update).performClick();
		run(400);
		assertEquals(app.getString(R.string.ver_update_no), message());

		// 2048 zero bytes are served as the new app, which is not a package signed like the app
		// itself.
		server.publishApk(2, "2.0", new byte[2048]);
		started();
		about.findViewById(R.id.rl_app_update).performClick();
		run(400);
		// Confirming downloads the file exactly once; nothing is started to install it, and no
		// file is left on external storage.
		positive();
		run(800);
		assertEquals(Integer.valueOf(1), server.downloads.get("version/files/app.apk"));
		assertTrue(started().isEmpty());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "FunDoBracelet.apk").exists());
	}

	@Test
	public void feedbackGoesWithTheBandAndAppAndItsFieldsAreChecked() throws Exception {
		connect(1);
		FeedbackActivity feedback = launch(FeedbackActivity.class);
		// Checks run in order: empty content, empty contact, then a malformed email. Each stops
		// the submit with its own toast before anything is sent.
		feedback.findViewById(R.id.submit_button).performClick();
		assertEquals(app.getString(R.string.plase_feedback), toast());
		type(feedback, R.id.feedback_content_edit, "The band is great");
		feedback.findViewById(R.id.submit_button).performClick();
		assertEquals(app.getString(R.string.plase_email), toast());
		type(feedback, R.id.feedback_contact_edit, "ann-at-example");
		feedback.findViewById(R.id.submit_button).performClick();
		assertEquals(app.getString(R.string.user_emial_format_error2), toast());
		type(feedback, R.id.feedback_contact_edit, "ann@example.org");
		feedback.findViewById(R.id.submit_button).performClick();
		run(500);
		assertEquals(app.getString(R.string.submit_feedback), toast());
		String[] sent = server.feedback.get(0);
		// The sent body carries the band's name, 7 and the app's verName=1.0, with the user's text
		// last; sent[2] is the contact.
		assertTrue(sent[1], sent[1].contains("X9 Band") && sent[1].contains("7") && sent[1].contains("verName=1.0") && sent[1].endsWith("The band is great"));
		assertEquals("ann@example.org", sent[2]);

		// With loginbase cleared, the screen refuses to send feedback and asks the user to log in.
		loginbase.edit().clear().commit();
		launch(FeedbackActivity.class).findViewById(R.id.submit_button).performClick();
		assertEquals(app.getString(R.string.login_use_feedback), toast());
	}

	private String manual() {
		// The manual is loaded from an asset chosen by locale, and the shadow keeps the last URL
		// loaded.
		WebView page = (WebView) launch(UserInstructionActivity.class).findViewById(R.id.webwiew_useragreement);
		return shadowOf(page).getLastLoadedUrl();
	}

	@Test
	public void theUserManualIsInEnglishForOtherLanguages() throws Exception {
		assertEquals("file:///android_asset/use_instruction_US.htm", manual());
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void theUserManualIsInThePhonesLanguage() throws Exception {
		assertEquals("file:///android_asset/use_instruction_ZH.htm", manual());
	}

	/**
	 * A zip with one entry, app.bin, holding 4096 bytes from a Random seeded with 1, so every run
	 * builds the same archive.
	 */
	private byte[] firmwareZip() throws Exception {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(zip);
		out.putNextEntry(new java.util.zip.ZipEntry("app.bin"));
		byte[] image = new byte[4096];
		new java.util.Random(1).nextBytes(image);
		out.write(image);
		out.close();
		return zip.toByteArray();
	}

	private void updateFirmwareFromTheMineTab() throws Exception {
		// Opens the hardware upgrade from the mine tab and confirms the dialog it shows.
		MainActivity main = mineTab();
		main.findViewById(R.id.linearLayout_hardware_upgrade).performClick();
		run(400);
		positive();
		run(800);
	}

	@Test
	public void firmwareForAPlatform0BandGoesThroughNordicsDfuWhichRecordsAFailure() throws Exception {
		// Platform 0 goes through DfuActivity, which receives the downloaded file's path.
		connect(0);
		server.publishFirmware(7, "V1.3", new byte[4096]);
		updateFirmwareFromTheMineTab();
		Intent dfu = null;
		// Keeps the last DfuActivity intent among everything started.
		for (Intent intent; (intent = nextStarted()) != null;) {
			dfu = intent.getComponent().getClassName().equals(DfuActivity.class.getName()) ? intent : dfu;
		}
		// The downloaded file holds all 4096 published bytes.
		assertTrue(new File(dfu.getStringExtra("filePath")).length() == 4096);
		follow(dfu);
		run(500);
		// The update of these raw bytes fails, and the band's address is recorded under the
		// failure key.
		assertEquals(band.address, PreferencesUtils.getString(app, "nordic_dfu_failure"));

		// A real zip this time; following it clears the recorded failure.
		server.publishFirmware(7, "V1.3", firmwareZip());
		updateFirmwareFromTheMineTab();
		Intent again = null;
		for (Intent intent; (intent = nextStarted()) != null;) {
			again = intent.getComponent().getClassName().equals(DfuActivity.class.getName()) ? intent : again;
		}
		follow(again);
		run(500);
		assertNull(PreferencesUtils.getString(app, "nordic_dfu_failure"));
	}

	@Test
	public void firmwareForABandOfAnotherPlatformGoesOverTheLink() throws Exception {
		connect(1);
		// 1088 random bytes from a Random seeded with 2; only bytes 64 onward, 1024 of them, go to
		// the band.
		byte[] image = new byte[64 + 128 * 8];
		new java.util.Random(2).nextBytes(image);
		server.publishFirmware(7, "V1.3", image);
		updateFirmwareFromTheMineTab();
		run(1500);
		// Exactly one 0x1D command is sent, and its byte 33 holds the XOR of every byte from byte
		// 64 on.
		assertEquals(1, band.received(0x1D).size());
		byte checksum = 0;
		for (int i = 64; i < image.length; i++) {
			checksum ^= image[i];
		}
		assertEquals(checksum, band.received(0x1D).get(0)[33]);
		// The firmware the band received matches the image from byte 64 to the end.
		assertArrayEquals(Arrays.copyOfRange(image, 64, image.length), band.firmware.toByteArray());
	}
}
