/*
 * Owns the one GATT connection to the band: it scans, connects, enables notifications, then asks
 * for the band's information, and once that arrives it marks the band bound and starts the sync
 * threads. Outgoing frames are split into packets on a queue, and one packet is written per write
 * callback. Incoming notifications are gathered into a buffer, cut into checked frames and handled
 * on the main thread, where records are stored in the database and screens are told through static
 * callback slots. The "connDevice" preferences hold the address, the link flag and the band's
 * information.
 */
package com.pelrinor.fundobracelet;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.pelrinor.BTNotificationApplication;
import com.pelrinor.fundobracelet.app.more.view.CameraActivity;
import com.pelrinor.inteface.BLEInterface;
import com.pelrinor.inteface.FinishBLEInterface;
import com.pelrinor.inteface.RefreshMineBLEStateInterface;
import com.pelrinor.inteface.ScaningBLEInterface;
import com.pelrinor.inteface.UartServiceUpdateListViewInterface;
import com.pelrinor.inteface.UnbundingInterface;
import com.pelrinor.inteface.UpdateUartServiceBLEPropertyInterface;
import com.pelrinor.utils.DataSynchronization;
import com.pelrinor.utils.PreferencesUtils;
import com.pelrinor.utils.ThreadBraceletFunctionSync;

import java.io.ByteArrayOutputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Locale;
import java.util.UUID;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.query.WhereCondition;
import me.fundo.bean.HeartBean;
import me.fundo.bean.HeartHistoryBean;
import me.fundo.bean.SleepHistoryBean;
import me.fundo.bean.SportBean;
import me.fundo.bean.SportHistoryBean;
import me.fundo.dao.DaoSession;
import me.fundo.dao.HeartBeanDao;
import me.fundo.dao.HeartHistoryBeanDao;
import me.fundo.dao.SleepHistoryBeanDao;
import me.fundo.dao.SportBeanDao;
import me.fundo.dao.SportHistoryBeanDao;

/**
 * The Bluetooth LE link to the band, started with the app. {@link #instance} stays set while the
 * app runs.
 *
 * GATT: the Nordic UART service 6E400001-B5A3-F393-E0A9-E50E24DCCA9E. The phone writes to its RX
 * characteristic 6E400002-..., the band notifies on TX 6E400003-... once the phone has written the
 * client configuration descriptor 00002902-0000-1000-8000-00805F9B34FB.
 *
 * A frame, both ways: 0xAB, the command, the payload's length (2 bytes), the payload, then the XOR
 * of the command, length and payload bytes. Numbers are sent low byte first. A frame is written in
 * packets of 20 bytes, one after the other.
 *
 * The phone sends the commands of the screens, and 0x08 (asks for the band's information) and
 * 0x1E (a block of a firmware file). The band sends:
 * - 0x08 information: model (2), platform code (1), firmware version (ASCII, the rest);
 * - 0x01 sport, records of 15 bytes: year - 2000, month, day, hour, minute, steps (4), calories in
 *   0.1 kcal (2), distance in m (2), exercise minutes (1), sport type (1);
 * - 0x02 sleep, records of 12 bytes: year - 2000, month, day of the night, deep and light sleep in
 *   minutes (2 each), times awake (1), start and stop as minutes of the day (2 each);
 * - 0x03 heart, records of 9 bytes: year - 2000, month, day, hour, minute, heart rate, systolic and
 *   diastolic pressure, oxygen in %;
 * - 0x09 battery level in %;
 * - 0x1C the remote camera's shutter was pressed;
 * - 0x1D the answer to a firmware update: 1 ready for the file, 0 refused.
 * A sport, sleep or heart frame without records says that the band has none.
 */
public class BluetoothUartService extends Service {
	private static final String TAG = "BluetoothUartService";
	public static final UUID UART_SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
	public static final UUID RX = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
	public static final UUID TX = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
	public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	public static final byte HEAD = (byte) 0xAB;
	public static final byte INFORMATION = 0x08;
	public static final byte FILE_BLOCK = 0x1E;
	public static final int STATE_DISCONNECTED = 0;
	public static final int STATE_CONNECTING = 1;
	public static final int STATE_CONNECTED = 2;
	private static final int PACKET = 20;
	private static final int FILE_BLOCK_SIZE = 128;
	private static final long SCAN_PERIOD = 10000;

	public static BluetoothUartService instance;

	/**
	 * One slot per kind of callback: a screen that registers replaces the one before. Calls made
	 * from the GATT callbacks are posted to the main thread first.
	 */
	private static BLEInterface bleInterface;
	private static RefreshMineBLEStateInterface refreshMineBLEState;
	private static UnbundingInterface unbundingInterface;
	private static UartServiceUpdateListViewInterface scanResults;
	private static UpdateUartServiceBLEPropertyInterface linkChanged;
	private static ScaningBLEInterface scanning;
	private static FinishBLEInterface finishScan;

	/**
	 * The main-thread handler runs the scan timeout, scan results, link-down news and frame
	 * handling, so screen callbacks from those paths run on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Packets of outgoing frames waiting to be written, guarded by the service's lock. sendFile
	 * watches this queue empty to pace its blocks.
	 */
	private final LinkedList<byte[]> packets = new LinkedList<byte[]>();
	/**
	 * Bytes notified by the band but not yet cut into whole frames, since one frame may span
	 * several notifications.
	 */
	private final ByteArrayOutputStream received = new ByteArrayOutputStream();
	/**
	 * Set while a packet write waits for onCharacteristicWrite, because Android's GATT takes one
	 * write at a time.
	 */
	private boolean writing;
	/**
	 * Marks that writeNext's loop is running. The lock is reentrant, so this keeps a nested call
	 * on the same thread from entering the loop again.
	 */
	private boolean draining;
	private BluetoothAdapter adapter;
	private BluetoothGatt mBluetoothGatt;
	private BluetoothDevice device;
	private BluetoothGattCharacteristic rx;
	/**
	 * Volatile because the file thread reads it while the GATT callback threads set it.
	 */
	private volatile int mConnectionState = STATE_DISCONNECTED;
	private SharedPreferences connDevice;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		adapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
		connDevice = getSharedPreferences("connDevice", MODE_PRIVATE);
		// No link exists yet when the service starts, so the flag that screens read is reset
		// before any reconnect.
		connDevice.edit().putBoolean("connected", false).commit();
		// A band that was bound before is reconnected at its saved address. connect returns false
		// when no address is saved.
		if (PreferencesUtils.getBoolean(this, "bleBindSuccess", false)) {
			connect(connDevice.getString("address", null));
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after killing it, and onCreate then
		// reconnects the bound band.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public static void registerBLEInterface(BLEInterface callback) {
		bleInterface = callback;
	}

	public static void refreshMineBLEState(RefreshMineBLEStateInterface callback) {
		refreshMineBLEState = callback;
	}

	public static void registerUnbundingInterface(UnbundingInterface callback) {
		unbundingInterface = callback;
	}

	/** The scan screen's callbacks: found bands, link changes, scanning state, close. */
	public static void registerScanInterfaces(UartServiceUpdateListViewInterface results,
			UpdateUartServiceBLEPropertyInterface link, ScaningBLEInterface state, FinishBLEInterface finish) {
		scanResults = results;
		linkChanged = link;
		scanning = state;
		finishScan = finish;
	}

	private final Runnable stopScan = new Runnable() {
		public void run() {
			scan(false);
		}
	};

	private final ScanCallback scanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, final ScanResult result) {
			handler.post(new Runnable() {
				public void run() {
					if (scanResults != null) {
						scanResults.refreshBLEActivityListViewItem(result.getDevice(), result.getRssi());
					}
				}
			});
		}
	};

	/** Starts or stops looking for bands; a scan stops by itself after 10 s. */
	public void scan(boolean enable) {
		BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
		// Removing the pending timer first keeps an older timeout from stopping a newer scan
		// early. A disabled adapter gives a null scanner, and the screen is then told that no scan
		// runs.
		handler.removeCallbacks(stopScan);
		if (scanner != null && enable) {
			handler.postDelayed(stopScan, SCAN_PERIOD);
			scanner.startScan(scanCallback);
		} else if (scanner != null) {
			scanner.stopScan(scanCallback);
		}
		if (scanning != null) {
			scanning.handScanBLE(mConnectionState == STATE_CONNECTED, scanner != null && enable);
		}
	}

	/** Connects the band with that address. */
	public boolean connect(String address) {
		if (adapter == null || address == null) {
			return false;
		}
		// close drops the old GATT handle and any queued packets, so two connections never share
		// the queue.
		close();
		device = adapter.getRemoteDevice(address);
		mConnectionState = STATE_CONNECTING;
		// Saved at once, so a later start of the service reconnects to this address.
		connDevice.edit().putString("address", address).commit();
		// autoConnect false asks for a direct connection now. A true result only means the request
		// was made; the link is up only when onConnectionStateChange reports it.
		mBluetoothGatt = device.connectGatt(this, false, gattCallback);
		return mBluetoothGatt != null;
	}

	public int getmConnectionState() {
		return mConnectionState;
	}

	public void disconnect() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.disconnect();
		}
	}

	public void close() {
		synchronized (this) {
			// Taken under the lock because writeNext and uart_data_send use the queue from other
			// threads.
			packets.clear();
			writing = false;
		}
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
		rx = null;
		mConnectionState = STATE_DISCONNECTED;
		connDevice.edit().putBoolean("connected", false).commit();
	}

	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				mConnectionState = STATE_CONNECTED;
				// The state becomes CONNECTED here, but uart_data_send still refuses until rx is
				// set after service discovery.
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				mConnectionState = STATE_DISCONNECTED;
				// The GATT handle is kept open here; only close releases it.
				rx = null;
				connDevice.edit().putBoolean("connected", false).commit();
				handler.post(new Runnable() {
					public void run() {
						linkChanged(false);
					}
				});
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			BluetoothGattService service = gatt.getService(UART_SERVICE);
			// A device without the UART service is dropped, which ends in the disconnected branch
			// above.
			if (service == null) {
				Log.e(TAG, "no UART service on " + gatt.getDevice().getAddress());
				gatt.disconnect();
				return;
			}
			BluetoothGattCharacteristic tx = service.getCharacteristic(TX);
			// Notifications need both the local switch and the descriptor write to the band. rx is
			// set before that write, so the send in onDescriptorWrite finds it.
			gatt.setCharacteristicNotification(tx, true);
			BluetoothGattDescriptor descriptor = tx.getDescriptor(CCCD);
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			rx = service.getCharacteristic(RX);
			gatt.writeDescriptor(descriptor);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			// This is the first frame after notifications are on, and it is sent whatever the
			// status. An empty 0x08 request is AB 08 00 00 08, whose last byte is 08 ^ 00 ^ 00.
			uart_data_send(INFORMATION, new byte[0], 0);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			synchronized (BluetoothUartService.this) {
				// The band took the last packet, so the next one may go.
				writing = false;
			}
			writeNext();
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// Notifications arrive on a GATT thread. receive is synchronized and hands whole
			// frames to the main thread.
			receive(characteristic.getValue());
		}
	};

	/**
	 * Frames the command and writes it to the band; false, without sending, when no band is
	 * connected.
	 */
	public boolean uart_data_send(byte cmd, byte[] data, int len) {
		if (mConnectionState != STATE_CONNECTED || rx == null) {
			return false;
		}
		// Five bytes of framing go around the payload, and data must hold at least len bytes. A
		// 128-byte file block becomes a 133-byte frame and 7 packets: six of 20 bytes and one of
		// 13.
		byte[] frame = new byte[len + 5];
		frame[0] = HEAD;
		frame[1] = cmd;
		// The length goes low byte first, so len must stay below 65,536 to fit the two bytes.
		frame[2] = (byte) len;
		frame[3] = (byte) (len >> 8);
		System.arraycopy(data, 0, frame, 4, len);
		// XOR over indexes 1..len+3 covers the command, both length bytes and the payload, but not
		// the 0xAB head.
		for (int i = 1; i < len + 4; i++) {
			frame[len + 4] ^= frame[i];
		}
		synchronized (this) {
			for (int i = 0; i < frame.length; i += PACKET) {
				packets.add(Arrays.copyOfRange(frame, i, Math.min(i + PACKET, frame.length)));
			}
		}
		writeNext();
		return true;
	}

	/** Writes the next packet once the band has taken the one before. */
	private synchronized void writeNext() {
		if (draining) {
			return;
		}
		draining = true;
		// Each pass starts one write and sets writing, so the loop ends after one packet; the next
		// call comes from onCharacteristicWrite. A refused write empties the queue, so the rest of
		// that frame and any frames behind it are lost.
		while (!writing && !packets.isEmpty() && mBluetoothGatt != null && rx != null) {
			writing = true;
			rx.setValue(packets.poll());
			if (!mBluetoothGatt.writeCharacteristic(rx)) {
				Log.e(TAG, "write refused, packets dropped");
				writing = false;
				packets.clear();
			}
		}
		draining = false;
	}

	private synchronized void receive(byte[] value) {
		received.write(value, 0, value.length);
		byte[] bytes = received.toByteArray();
		int start = 0;
		while (true) {
			// Skips bytes up to the next 0xAB, dropping noise between frames.
			while (start < bytes.length && bytes[start] != HEAD) {
				start++;
			}
			// Five bytes make the smallest frame: head, command, two length bytes and checksum.
			if (bytes.length - start < 5) {
				break;
			}
			int len = (bytes[start + 2] & 0xff) | (bytes[start + 3] & 0xff) << 8;
			// An incomplete frame stays buffered until the next notification brings the rest.
			if (bytes.length - start < len + 5) {
				break;
			}
			byte xor = 0;
			for (int i = start + 1; i < start + len + 4; i++) {
				xor ^= bytes[i];
			}
			if (xor == bytes[start + len + 4]) {
				final byte cmd = bytes[start + 1];
				final byte[] payload = Arrays.copyOfRange(bytes, start + 4, start + len + 4);
				handler.post(new Runnable() {
					public void run() {
						handleFrame(cmd, payload);
					}
				});
				start += len + 5;
			} else {
				start++;
			}
		}
		// Only the unparsed tail is kept, starting at the first byte not yet used.
		received.reset();
		received.write(bytes, start, bytes.length - start);
	}

	private void handleFrame(byte cmd, byte[] payload) {
		switch (cmd) {
		case INFORMATION:
			// The payload must hold at least 3 bytes: two of model, read low byte first, then the
			// platform code; the rest is the version text. device is the one set by connect.
			connDevice.edit().putBoolean("connected", true).putString("deviceName", device.getName())
					.putInt("BRACELET_TYPE", number(payload, 0, 2)).putInt("PLATFORM_CODE", payload[2] & 0xff)
					.putString("application_version", new String(payload, 3, payload.length - 3)).commit();
			// Marking the band bound here makes later service starts reconnect it.
			PreferencesUtils.putBoolean(this, "bleBindSuccess", true);
			linkChanged(true);
			new ThreadBraceletFunctionSync(getApplicationContext()).start();
			new DataSynchronization(this).start();
			break;
		case BLEInterface.SPORT_DATA:
			synced(BLEInterface.SPORT_DATA, storeSport(payload));
			break;
		case BLEInterface.SLEEP_DATA:
			synced(BLEInterface.SLEEP_DATA, storeSleep(payload));
			break;
		case BLEInterface.HR_DATA:
			synced(BLEInterface.HR_DATA, storeHeart(payload));
			break;
		case BLEInterface.ELECTRICITY_DATA:
			if (bleInterface != null) {
				bleInterface.bleBatteryData(payload[0] & 0xff);
			}
			break;
		case 0x1C:
			LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(CameraActivity.ACTION_SHUTTER));
			break;
		case 0x1D:
			if (payload.length > 0 && payload[0] == 1) {
				// A 1 means the band is ready, so the path saved under "firmware_filePath" is
				// sent. A null path fails inside sendFile's thread and is logged there.
				sendFile(connDevice.getString("firmware_filePath", null));
			}
			break;
		default:
			Log.e(TAG, "unknown frame " + cmd);
		}
	}

	private void linkChanged(boolean connected) {
		if (linkChanged != null) {
			linkChanged.updateBLEPProperty(device, connected);
		}
		// A successful connection also closes the scan screen.
		if (connected && finishScan != null) {
			finishScan.finishActivity();
		}
		if (refreshMineBLEState != null) {
			refreshMineBLEState.refreshBLEState();
		}
	}

	/** Tells the pages which kind of records arrived, or that none did. */
	private void synced(int kind, int records) {
		if (bleInterface != null) {
			// A negative kind tells the page that the band had no records of that kind: sport
			// records report SPORT_DATA, an empty sport frame reports -SPORT_DATA.
			bleInterface.bleSysData(records > 0 ? kind : -kind);
		}
	}

	private String mid() {
		// With no user logged in, the empty mid is used and rows are stored under it.
		return getSharedPreferences("loginbase", MODE_PRIVATE).getString("mid", "");
	}

	private DaoSession daoSession() {
		return ((BTNotificationApplication) getApplicationContext()).getDaoSession();
	}

	private int storeSport(byte[] payload) {
		String mid = mid();
		SportHistoryBeanDao history = daoSession().getSportHistoryBeanDao();
		SportBeanDao sport = daoSession().getSportBeanDao();
		int count = 0;
		// Only whole 15-byte records are read, and trailing bytes are ignored. Calorie bytes 2C 01
		// give 300, stored as 30.0 kcal; distance bytes E8 03 give 1000 m, stored as 1.0.
		for (int i = 0; i + 15 <= payload.length; i += 15, count++) {
			String day = day(payload, i);
			String time = time(payload, i);
			int minute = minute(payload, i);
			int steps = number(payload, i + 5, 4);
			double calories = number(payload, i + 9, 2) / 10.0;
			double km = number(payload, i + 11, 2) / 1000.0;
			int times = payload[i + 13] & 0xff;
			int type = payload[i + 14] & 0xff;
			// History rows are keyed by user, day and minute of the day, and sample rows by user
			// and full timestamp, so a resent record replaces its earlier copy.
			replace(history, new WhereCondition[] { SportHistoryBeanDao.Properties.Mid.eq(mid),
					SportHistoryBeanDao.Properties.Date_time.eq(day), SportHistoryBeanDao.Properties.Day_sub.eq(minute) },
					new SportHistoryBean(null, mid, false, day, steps, calories, times, km, minute, type));
			replace(sport, new WhereCondition[] { SportBeanDao.Properties.Mid.eq(mid), SportBeanDao.Properties.Bin_time.eq(time) },
					new SportBean(null, mid, false, time, steps, calories, times, km, minute, type));
		}
		return count;
	}

	private int storeSleep(byte[] payload) {
		String mid = mid();
		SleepHistoryBeanDao history = daoSession().getSleepHistoryBeanDao();
		int count = 0;
		// Each 12-byte record fills one row per user and day with times awake (byte 7), deep and
		// light sleep (bytes 3 and 5), 0, the day, and the start and stop minutes (bytes 8 and
		// 10).
		for (int i = 0; i + 12 <= payload.length; i += 12, count++) {
			String day = day(payload, i);
			replace(history, new WhereCondition[] { SleepHistoryBeanDao.Properties.Mid.eq(mid),
					SleepHistoryBeanDao.Properties.Date_time.eq(day) },
					new SleepHistoryBean(null, mid, false, payload[i + 7] & 0xff, number(payload, i + 3, 2),
							number(payload, i + 5, 2), 0, day, number(payload, i + 8, 2), number(payload, i + 10, 2)));
		}
		return count;
	}

	/**
	 * A record with a blood pressure is kept as two rows, the diastolic value first, as the heart
	 * page pairs them.
	 */
	private int storeHeart(byte[] payload) {
		String mid = mid();
		HeartHistoryBeanDao history = daoSession().getHeartHistoryBeanDao();
		HeartBeanDao heart = daoSession().getHeartBeanDao();
		int count = 0;
		for (int i = 0; i + 9 <= payload.length; i += 9, count++) {
			String day = day(payload, i);
			String time = time(payload, i);
			int minute = minute(payload, i);
			int rate = payload[i + 5] & 0xff;
			int systolic = payload[i + 6] & 0xff;
			int diastolic = payload[i + 7] & 0xff;
			int oxygen = payload[i + 8] & 0xff;
			WhereCondition[] same = { HeartHistoryBeanDao.Properties.Mid.eq(mid), HeartHistoryBeanDao.Properties.Bin_time.eq(day),
					HeartHistoryBeanDao.Properties.Day_sub.eq(minute) };
			// With a systolic value of 0, a single row with pressure 0 is kept instead of the
			// pair.
			if (systolic > 0) {
				replace(history, same, new HeartHistoryBean(null, mid, false, rate, diastolic, oxygen, minute, day),
						new HeartHistoryBean(null, mid, false, rate, systolic, oxygen, minute, day));
			} else {
				replace(history, same, new HeartHistoryBean(null, mid, false, rate, 0, oxygen, minute, day));
			}
			replace(heart, new WhereCondition[] { HeartBeanDao.Properties.Mid.eq(mid), HeartBeanDao.Properties.Bin_time.eq(time) },
					new HeartBean(null, mid, false, rate, systolic, oxygen, minute, time));
		}
		return count;
	}

	/** Deletes the rows that match, then inserts the new ones: a record sent again replaces itself. */
	@SafeVarargs
	private static <T> void replace(AbstractDao<T, Long> dao, WhereCondition[] same, T... rows) {
		// same must hold at least one condition, and greenDAO joins them with AND. The delete and
		// the inserts are separate steps, not one transaction.
		dao.deleteInTx(dao.queryBuilder().where(same[0], Arrays.copyOfRange(same, 1, same.length)).list());
		for (T row : rows) {
			dao.insert(row);
		}
	}

	/** "yyyy-M-d", unpadded, as the pages query it. */
	private static String day(byte[] record, int i) {
		// Month and day stay unpadded: month byte 3 and day byte 5 give "-3-5".
		return (2000 + (record[i] & 0xff)) + "-" + (record[i + 1] & 0xff) + "-" + (record[i + 2] & 0xff);
	}

	/** "yyyy-MM-dd HH:mm:00", as the upload reads it. */
	private static String time(byte[] record, int i) {
		// Padded to two digits: hour 7 and minute 5 give "07:05:00".
		return String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:00", 2000 + (record[i] & 0xff), record[i + 1] & 0xff,
				record[i + 2] & 0xff, record[i + 3] & 0xff, record[i + 4] & 0xff);
	}

	private static int minute(byte[] record, int i) {
		// Hour 7 and minute 30 give 450.
		return (record[i + 3] & 0xff) * 60 + (record[i + 4] & 0xff);
	}

	private static int number(byte[] bytes, int offset, int size) {
		int value = 0;
		// Little-endian: bytes 10 27 give 0x2710 = 10000.
		for (int i = size - 1; i >= 0; i--) {
			value = value << 8 | (bytes[offset + i] & 0xff);
		}
		return value;
	}

	/**
	 * Sends the firmware file after its 64-byte header (which went with command 0x1D) in blocks,
	 * broadcasting "file_send_progress" with the percent sent, until it is done or isSendFile is
	 * cleared.
	 */
	private void sendFile(final String path) {
		BTNotificationApplication.isSendFile = true;
		new Thread() {
			@Override
			public void run() {
				try {
					RandomAccessFile in = new RandomAccessFile(path, "r");
					// The whole file is read into memory first. A null or missing path throws and
					// ends in the catch below.
					byte[] file = new byte[(int) in.length()];
					in.readFully(file);
					in.close();
					int percent = -1;
					// Starts after the header, and stops early when isSendFile is cleared or when
					// a block cannot be queued because the link is down.
					for (int sent = 64; sent < file.length && BTNotificationApplication.isSendFile;) {
						int size = Math.min(FILE_BLOCK_SIZE, file.length - sent);
						if (!uart_data_send(FILE_BLOCK, Arrays.copyOfRange(file, sent, sent + size), size)) {
							break;
						}
						// Polls every 5 ms until the block's packets have left the queue, so
						// blocks do not pile up. A lost link also ends the wait.
						while (mConnectionState == STATE_CONNECTED && !packets.isEmpty()) {
							Thread.sleep(5);
						}
						sent += size;
						// The percentage of the body sent is computed in long so the product
						// cannot overflow: with 1000 body bytes, the first 128-byte block gives
						// 12. A broadcast goes out only when the number changes, and a file of 64
						// bytes or less sends nothing.
						int now = (int) ((sent - 64) * 100L / (file.length - 64));
						if (now != percent) {
							sendBroadcast(new Intent("file_send_progress").putExtra("data", percent = now));
						}
					}
				} catch (Exception e) {
					Log.e(TAG, "firmware file not sent", e);
				}
				// Cleared on every way out, so the next transfer can start.
				BTNotificationApplication.isSendFile = false;
			}
		}.start();
	}

	/** Clears the binding once the band has been unbound, and tells the screens. */
	public void uart_data_unbind_parse(int status) {
		Log.e(TAG, "unbind, status " + status);
		PreferencesUtils.putBoolean(this, "bleBindSuccess", false);
		// Clearing every key also drops the saved address, so the next service start does not
		// reconnect.
		connDevice.edit().clear().commit();
		if (linkChanged != null) {
			linkChanged.forceUnbound(true);
		}
		if (unbundingInterface != null) {
			unbundingInterface.unbunding();
		}
	}

	public void sendWeather() {
		// Each call makes a new ThreadBraceletFunctionSync and leaves the sending to it.
		new ThreadBraceletFunctionSync(getApplicationContext()).sendWeather();
	}

	public void sendPhoneLanguage() {
		new ThreadBraceletFunctionSync(getApplicationContext()).sendPhoneLanguage();
	}

	/**
	 * For bands that take the weather as characters: the temperature (°C, or °F with the imperial
	 * unit) and the altitude in metres, as ASCII text, with command 0x0B.
	 */
	public void sendAltitudeTemp() {
		SharedPreferences weather = getSharedPreferences("weatherShared", MODE_PRIVATE);
		String temperature = weather.getString("wendu", "");
		String altitude = weather.getString("altitude", "");
		// Without a saved temperature, nothing is sent.
		if (temperature.isEmpty()) {
			return;
		}
		if (BTNotificationApplication.getInstance().getConfigShared().getUnitType() == 1) {
			// The imperial unit converts and rounds, so "25" gives "77F"; the metric unit keeps
			// the text, so "25" gives "25C".
			temperature = Math.round(Double.parseDouble(temperature) * 9 / 5 + 32) + "F";
		} else {
			temperature = temperature + "C";
		}
		if (!altitude.isEmpty()) {
			// The saved altitude is divided by 10 in integer arithmetic: "1234" adds " 123m", so
			// "25C 123m" is sent.
			temperature = temperature + " " + Integer.parseInt(altitude) / 10 + "m";
		}
		// Android's default charset is UTF-8, so this text is one byte per character and its byte
		// length is the payload length.
		byte[] text = temperature.getBytes();
		uart_data_send((byte) 0x0B, text, text.length);
	}
}
