/*
 * Drives the app's Bluetooth service against a Band object and a StandInServer under Robolectric.
 * Each test connects the band, sends frames through uart_data_send and lets the main looper run
 * with Host.run. It then checks what the band received, what landed in SharedPreferences and the
 * database, and what the server got. setUp signs in member "1001", starts the services the app
 * asked for so that BluetoothUartService.instance exists, and records every sync state the service
 * reports. The waits are in real time, so each run length is part of what a test relies on.
 */
package com.pelrinor.fundobracelet;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrinor.BTNotificationApplication;
import com.pelrinor.fundobracelet.app.mine.view.BluetoothScanActivity;
import com.pelrinor.inteface.BLEInterface;
import com.pelrinor.utils.PreferencesUtils;
import com.pelrinor.utils.ThreadBraceletFunctionSync;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import me.fundo.bean.HeartHistoryBean;
import me.fundo.bean.SleepHistoryBean;
import me.fundo.bean.SportBean;
import me.fundo.bean.SportHistoryBean;
import me.fundo.dao.DaoSession;
import stub.Band;
import stub.StandInServer;

import static com.pelrinor.fundobracelet.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BluetoothUartServiceTest {
	private final BTNotificationApplication app = (BTNotificationApplication) RuntimeEnvironment.getApplication();
	private final SharedPreferences connDevice = app.getSharedPreferences("connDevice", Context.MODE_PRIVATE);
	/**
	 * Every sysState the service passes to bleSysData, in order; the sync tests compare it with
	 * the kinds they asked for.
	 */
	private final List<Integer> synced = new ArrayList<Integer>();
	private final Calendar now = Calendar.getInstance();
	/**
	 * month is made one-based to match the unpadded year-month-day text the app stores, so the
	 * fifth day of the third month ends in "-3-5".
	 */
	private final int year = now.get(Calendar.YEAR), month = now.get(Calendar.MONTH) + 1, day = now.get(Calendar.DAY_OF_MONTH);
	private final String today = year + "-" + month + "-" + day;
	private StandInServer server;
	private Band band;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// The rows the service writes carry this member id, which the tests read back through
		// getMid and as the server's key.
		app.getSharedPreferences("loginbase", Context.MODE_PRIVATE).edit().putString("mid", "1001").commit();
		ThreadBraceletFunctionSync.registerRemoveIgnorePageListener(null);
		ThreadBraceletFunctionSync.registerMoreFragUpdate(null);
		// setUp runs before any activity, so the service the app asked for at its start is created
		// here; later requests are started inside Host.run.
		startServices();
		// The band answers as model 7 on platform 1 with V1.2 and a signal of -60, values the scan
		// and connect tests read back.
		band = new Band("00:11:22:33:44:55", "X9 Band", 7, 1, "V1.2", -60);
		BluetoothUartService.registerBLEInterface(new BLEInterface() {
			public void bleBatteryData(int battery) {
			}

			public void bleSysData(int sysState) {
				synced.add(sysState);
			}
		});
	}

	/**
	 * Connects the band and waits 300 ms of looper and real time; callers rely on the link being
	 * up when this returns.
	 */
	private BluetoothUartService connected() throws Exception {
		BluetoothUartService.instance.connect(band.address);
		run(300);
		return BluetoothUartService.instance;
	}

	private DaoSession db() {
		return app.getDaoSession();
	}

	@Test
	public void scanListsTheBandsAndTappingOneConnectsIt() throws Exception {
		BluetoothScanActivity scan = launch(BluetoothScanActivity.class);
		run(100);
		ListView list = (ListView) scan.findViewById(R.id.lv_scan_devices);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("X9 Band", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
		assertTrue(((TextView) row.findViewById(android.R.id.text2)).getText().toString().endsWith("-60 dBm"));

		// Position 0 and id 0 pick the only row; the click must connect the band, save its details
		// and close the scan screen.
		list.performItemClick(row, 0, 0);
		run(300);
		assertTrue(connDevice.getBoolean("connected", false));
		assertEquals("X9 Band", connDevice.getString("deviceName", null));
		assertEquals(7, connDevice.getInt("BRACELET_TYPE", 0));
		assertEquals(1, connDevice.getInt("PLATFORM_CODE", 0));
		assertEquals("V1.2", connDevice.getString("application_version", null));
		assertTrue(PreferencesUtils.getBoolean(app, "bleBindSuccess", false));
		assertEquals(2, BluetoothUartService.instance.getmConnectionState());
		assertTrue(scan.isFinishing());
	}

	@Test
	public void commandsArriveAsFramesAndNeedABand() throws Exception {
		// Before any connection the send is refused.
		assertFalse(BluetoothUartService.instance.uart_data_send((byte) 0x0E, new byte[0], 0));
		BluetoothUartService service = connected();
		assertTrue(service.uart_data_send((byte) 0x0E, new byte[0], 0));
		// A 131 byte payload checks that a long payload reaches the band as one unchanged array.
		byte[] text = new byte[131];
		Arrays.fill(text, (byte) 'a');
		assertTrue(service.uart_data_send((byte) 0x41, text, text.length));
		run(200);
		assertEquals(1, band.received(0x0E).size());
		assertEquals(0, band.received(0x0E).get(0).length);
		assertArrayEquals(text, band.received(0x41).get(0));

		// Once the band leaves, the service must mark it disconnected and refuse sends again.
		band.leave();
		run(100);
		assertFalse(connDevice.getBoolean("connected", true));
		assertFalse(service.uart_data_send((byte) 0x0E, new byte[0], 0));
	}

	@Test
	public void syncedRecordsLandInTheirTables() throws Exception {
		BluetoothUartService service = connected();
		// Two hourly records for today: 1200 steps with 455 and 900, and 800 steps with 300 and
		// 600. The asserts below show 455 stored as 45.5 calories and 900 as a distance of 0.9.
		band.give(BLEInterface.SPORT_DATA, Band.sport(year, month, day, 8, 0, 1200, 455, 900, 12, 1),
				Band.sport(year, month, day, 9, 0, 800, 300, 600, 8, 1));
		band.give(BLEInterface.SLEEP_DATA, Band.sleep(year, month, day, 200, 250, 2, 1410, 390));
		band.give(BLEInterface.HR_DATA, Band.heart(year, month, day, 10, 5, 72, 120, 80, 98));
		// Asks for kinds 1, 2 and 3 one at a time, with 200 ms each, so synced records them in
		// that order.
		for (byte kind = 1; kind <= 3; kind++) {
			service.uart_data_send((byte) 0x36, new byte[] { kind }, 1);
			run(200);
		}
		assertEquals(Arrays.asList(1, 2, 3), synced);

		List<SportHistoryBean> sport = db().getSportHistoryBeanDao().loadAll();
		assertEquals(2, sport.size());
		assertEquals(today, sport.get(0).getDate_time());
		assertEquals(1200, (int) sport.get(0).getStep());
		assertEquals(45.5, sport.get(0).getCalorie(), 0.001);
		assertEquals(0.9, sport.get(0).getDis(), 0.001);
		assertEquals(12, (int) sport.get(0).getTimes());
		assertEquals("1001", sport.get(0).getMid());
		List<SportBean> rows = db().getSportBeanDao().loadAll();
		// Bin times are zero-padded with a time of day, unlike date_time.
		assertEquals(String.format("%04d-%02d-%02d 08:00:00", year, month, day), rows.get(0).getBin_time());

		SleepHistoryBean night = db().getSleepHistoryBeanDao().loadAll().get(0);
		assertEquals(200, (int) night.getDeep_times());
		assertEquals(250, (int) night.getLight_times());
		assertEquals(2, (int) night.getAwake_times());
		assertEquals(1410, (int) night.getStart_min());
		assertEquals(390, (int) night.getStop_min());

		List<HeartHistoryBean> heart = db().getHeartHistoryBeanDao().loadAll();
		// One heart record yields two rows, with pressures 80 and 120; the second row holds rate
		// 72 and oxygen 98.
		assertEquals(2, heart.size());
		assertEquals(80, (int) heart.get(0).getBlood_pressure());
		assertEquals(120, (int) heart.get(1).getBlood_pressure());
		assertEquals(72, (int) heart.get(1).getContent());
		assertEquals(98, (int) heart.get(1).getBlood_oxygen());
		assertEquals(today, heart.get(1).getBin_time());

		// A second 8:00 record of 1500 steps replaces the first instead of adding a row, so the
		// same two rows now sum to 1500 + 800 = 2300.
		band.give(BLEInterface.SPORT_DATA, Band.sport(year, month, day, 8, 0, 1500, 500, 1000, 14, 1));
		service.uart_data_send((byte) 0x36, new byte[] { 1 }, 1);
		service.uart_data_send((byte) 0x36, new byte[] { 3 }, 1);
		run(200);
		// The second round appends 1 for the sport sync and -3 for kind 3.
		assertEquals(Arrays.asList(1, 2, 3, 1, -3), synced);
		sport = db().getSportHistoryBeanDao().loadAll();
		assertEquals(2, sport.size());
		assertEquals(2300, sport.get(0).getStep() + sport.get(1).getStep());
	}

	@Test
	public void theModelsFeaturesComeFromTheServer() throws Exception {
		server.setModel(7, "heart", "blood_press_oxygen", "tel_state", "language_setting");
		connected();
		run(700);
		assertTrue(ThreadBraceletFunctionSync.BLOOD_PRESSURE_OXYGEN);
		assertTrue(ThreadBraceletFunctionSync.TEL_STATE);
		assertFalse(ThreadBraceletFunctionSync.ALARM_MODE);
		// The functions row keeps the model number as text.
		assertEquals("7", db().getBraceletFunctionsBeanDao().loadAll().get(0).getType());
		// The band must get exactly one 0x1A frame.
		assertEquals(1, band.received(0x1A).size());
	}

	private void syncSportAndSleep() throws Exception {
		BluetoothUartService service = connected();
		band.give(BLEInterface.SPORT_DATA, Band.sport(year, month, day, 8, 0, 1200, 455, 900, 12, 1));
		// A night on the 9th, the last one before today: its day, stored as "yyyy-M-9", sorts after today's as text.
		Calendar night = Calendar.getInstance();
		// On day 15 this keeps this month's 9th; on day 5, and on day 9 itself, it steps back a
		// month. Within one month, "-9" sorts after "-15" because '9' comes after '1'.
		night.add(Calendar.MONTH, night.get(Calendar.DAY_OF_MONTH) > 9 ? 0 : -1);
		night.set(Calendar.DAY_OF_MONTH, 9);
		band.give(BLEInterface.SLEEP_DATA, Band.sleep(night.get(Calendar.YEAR), night.get(Calendar.MONTH) + 1,
				night.get(Calendar.DAY_OF_MONTH), 200, 250, 2, 1410, 390));
		service.uart_data_send((byte) 0x36, new byte[] { 1 }, 1);
		service.uart_data_send((byte) 0x36, new byte[] { 2 }, 1);
		run(200);
		// Dropping and closing the link leaves the rows unsent, so the next connection in the
		// caller is the one that uploads them.
		service.disconnect();
		service.close();
	}

	@Test
	public void rowsNotYetSentAreUploadedAndMarkedSent() throws Exception {
		syncSportAndSleep();
		connected();
		run(700);
		// The sport row reaches the server as steps, calories, times, distance and a trailing 1.
		assertEquals(Arrays.asList("1200,45.5,12,0.9,1"), server.sportOf("1001").values().iterator().next());
		assertEquals("200", server.sleepOf("1001").values().iterator().next().get("deep_times"));
		assertTrue(db().getSportBeanDao().loadAll().get(0).getUpload());
		assertTrue(db().getSleepHistoryBeanDao().loadAll().get(0).getUpload());
	}

	@Test
	public void aFailedUploadLeavesTheRowsUnsent() throws Exception {
		syncSportAndSleep();
		server.setFailing(true);
		connected();
		run(700);
		assertFalse(db().getSportBeanDao().loadAll().get(0).getUpload());
		assertFalse(db().getSleepHistoryBeanDao().loadAll().get(0).getUpload());
	}

	@Test
	public void unbindDropsTheLinkAndClearsTheBinding() throws Exception {
		BluetoothUartService service = connected();
		// A one-element array, so the anonymous listener can set it.
		final boolean[] unbound = { false };
		BluetoothUartService.registerUnbundingInterface(new com.pelrinor.inteface.UnbundingInterface() {
			public void unbunding() {
				unbound[0] = true;
			}
		});
		service.uart_data_send((byte) 0x0C, new byte[0], 0);
		service.disconnect();
		service.close();
		// The link is already closed, so the band's unbind answer is fed straight to the parser.
		BluetoothUartService.instance.uart_data_unbind_parse(0);
		run(100);
		assertEquals(1, band.received(0x0C).size());
		assertFalse(band.isConnected());
		assertFalse(PreferencesUtils.getBoolean(app, "bleBindSuccess", true));
		assertFalse(connDevice.contains("BRACELET_TYPE"));
		assertTrue(unbound[0]);
		// The same service instance must survive the unbind.
		assertSame(service, BluetoothUartService.instance);
	}

	/**
	 * Every percentage broadcast on "file_send_progress", in order; a broadcast without data adds
	 * -1.
	 */
	private final List<Integer> progress = new ArrayList<Integer>();

	private byte[] firmwareTransfer(int blocks) throws Exception {
		BluetoothUartService service = connected();
		// A 64 byte header, then one 128 byte block per count, each byte its index mod 256, so a
		// misplaced byte fails the comparison.
		byte[] image = new byte[64 + 128 * blocks];
		for (int i = 0; i < image.length; i++) {
			image[i] = (byte) i;
		}
		File file = new File(app.getFilesDir(), "7.img");
		FileOutputStream out = new FileOutputStream(file);
		out.write(image);
		out.close();
		// The service reads the image from the path saved under firmware_filePath.
		connDevice.edit().putString("firmware_filePath", file.getPath()).commit();
		app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				progress.add(intent.getIntExtra("data", -1));
			}
		}, new IntentFilter("file_send_progress"));
		// Only the header goes in the 0x1D frame; the blocks after it must follow without further
		// calls.
		service.uart_data_send((byte) 0x1D, Arrays.copyOf(image, 64), 64);
		return image;
	}

	@Test
	public void firmwareGoesToABandOfAnotherPlatformWithRisingProgress() throws Exception {
		byte[] image = firmwareTransfer(10);
		run(2000);
		assertArrayEquals(Arrays.copyOfRange(image, 64, image.length), band.firmware.toByteArray());
		// Ten blocks give one broadcast per block, 10 % each.
		assertEquals(Arrays.asList(10, 20, 30, 40, 50, 60, 70, 80, 90, 100), progress);
		assertFalse(BTNotificationApplication.isSendFile);
	}

	@Test
	public void clearingIsSendFileStopsTheTransfer() throws Exception {
		// 40 blocks keep the transfer running long enough to stop it midway.
		firmwareTransfer(40);
		run(300);
		assertTrue(BTNotificationApplication.isSendFile);
		BTNotificationApplication.isSendFile = false;
		run(500);
		// The size is read 500 ms after the flag is cleared and must then stay fixed for another
		// 500 ms, with some but not all of the 5120 bytes sent.
		int sent = band.firmware.size();
		run(500);
		assertEquals(sent, band.firmware.size());
		assertTrue(sent > 0 && sent < 128 * 40);
		assertFalse(progress.contains(100));
	}
}
