/*
 * Bytes the phone writes collect in one buffer until a whole frame is there: a head byte, the
 * command, a two-byte little-endian length, the payload and one check byte, which send makes by
 * XOR-ing every byte between the head and the check byte. Each frame is logged in frames and
 * answered at once. The answer goes back as 20-byte packets posted to the main looper, so the
 * phone sees a reply only when that looper runs its queued tasks. The callback that accept
 * installs wraps the phone's own, passes every event through, and reads each write first. Records
 * handed to give are sent once, on the first request for their kind, and then forgotten.
 */
package stub;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import com.pelrinor.fundobracelet.BluetoothUartService;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the bracelet, a device: it plays the band's side of the link over Robolectric's
 * Bluetooth shadows. It advertises itself, takes the GATT connection, reads the phone's frames
 * (the layout is at the top of BluetoothUartService) and answers them: its information for 0x08,
 * the records its caller gave it for 0x36, ready or refused for 0x1D; it keeps the firmware blocks
 * of 0x1E.
 */
public class Band {
	public final String address;
	private final int model;
	private final int platform;
	private final String version;
	private final Handler radio = new Handler(Looper.getMainLooper());
	private final ByteArrayOutputStream in = new ByteArrayOutputStream();
	/** Every frame the phone sent: its command, length (2 bytes) and payload. */
	public final List<byte[]> frames = new ArrayList<byte[]>();
	private final Map<Integer, ByteArrayOutputStream> records = new HashMap<Integer, ByteArrayOutputStream>();
	/** The firmware blocks received so far. */
	public final ByteArrayOutputStream firmware = new ByteArrayOutputStream();
	public boolean acceptsFirmware = true;
	private BluetoothGatt gatt;
	private BluetoothGattCallback phone;
	private BluetoothGattCharacteristic tx;

	public Band(String address, String name, int model, int platform, String version, int rssi) {
		this.address = address;
		this.model = model;
		this.platform = platform;
		this.version = version;
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = adapter.getRemoteDevice(address);
		shadowOf(device).setName(name);
		shadowOf(device).setGattConnectionInterceptor(this::accept);
		shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, rssi, 0));
	}

	/** Records (see the helpers below) of kind 1 sport, 2 sleep or 3 heart, sent when next asked. */
	public void give(int kind, byte[]... given) {
		if (!records.containsKey(kind)) {
			records.put(kind, new ByteArrayOutputStream());
		}
		for (byte[] record : given) {
			records.get(kind).write(record, 0, record.length);
		}
	}

	/** The payloads of the frames the phone sent with that command. */
	public List<byte[]> received(int cmd) {
		List<byte[]> payloads = new ArrayList<byte[]>();
		for (byte[] frame : frames) {
			if (frame[0] == (byte) cmd) {
				payloads.add(Arrays.copyOfRange(frame, 3, frame.length));
			}
		}
		return payloads;
	}

	public boolean isConnected() {
		return gatt != null && shadowOf(gatt).isConnected();
	}

	/** Drops the link, as a band out of range does. */
	public void leave() {
		shadowOf(gatt).notifyDisconnection(address);
	}

	public static byte[] sport(int year, int month, int day, int hour, int minute, int steps, int calories10, int meters, int minutes, int type) {
		return new byte[] { (byte) (year - 2000), (byte) month, (byte) day, (byte) hour, (byte) minute, (byte) steps, (byte) (steps >> 8),
				(byte) (steps >> 16), (byte) (steps >> 24), (byte) calories10, (byte) (calories10 >> 8), (byte) meters, (byte) (meters >> 8),
				(byte) minutes, (byte) type };
	}

	public static byte[] sleep(int year, int month, int day, int deep, int light, int awake, int start, int stop) {
		return new byte[] { (byte) (year - 2000), (byte) month, (byte) day, (byte) deep, (byte) (deep >> 8), (byte) light, (byte) (light >> 8),
				(byte) awake, (byte) start, (byte) (start >> 8), (byte) stop, (byte) (stop >> 8) };
	}

	public static byte[] heart(int year, int month, int day, int hour, int minute, int rate, int systolic, int diastolic, int oxygen) {
		return new byte[] { (byte) (year - 2000), (byte) month, (byte) day, (byte) hour, (byte) minute, (byte) rate, (byte) systolic,
				(byte) diastolic, (byte) oxygen };
	}

	private void accept(BluetoothGatt gatt) {
		this.gatt = gatt;
		BluetoothGattService service = new BluetoothGattService(BluetoothUartService.UART_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(BluetoothUartService.RX,
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
		tx = new BluetoothGattCharacteristic(BluetoothUartService.TX, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		tx.addDescriptor(new BluetoothGattDescriptor(BluetoothUartService.CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(rx);
		service.addCharacteristic(tx);
		ShadowBluetoothGatt link = shadowOf(gatt);
		link.addDiscoverableService(service);
		link.allowCharacteristicNotification(tx);
		phone = link.getGattCallback();
		link.setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
				phone.onConnectionStateChange(g, status, newState);
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt g, int status) {
				phone.onServicesDiscovered(g, status);
			}

			@Override
			public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
				phone.onDescriptorWrite(g, descriptor, status);
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
				byte[] packet = characteristic.getValue();
				in.write(packet, 0, packet.length);
				read();
				radio.post(() -> phone.onCharacteristicWrite(g, characteristic, status));
			}
		});
		radio.post(() -> link.notifyConnection(address));
	}

	private void read() {
		byte[] bytes = in.toByteArray();
		while (bytes.length >= 5 && bytes.length >= ((bytes[2] & 0xff) | (bytes[3] & 0xff) << 8) + 5) {
			int len = (bytes[2] & 0xff) | (bytes[3] & 0xff) << 8;
			byte[] frame = Arrays.copyOfRange(bytes, 1, len + 4);
			frames.add(frame);
			answer(frame[0], Arrays.copyOfRange(frame, 3, frame.length));
			bytes = Arrays.copyOfRange(bytes, len + 5, bytes.length);
		}
		in.reset();
		in.write(bytes, 0, bytes.length);
	}

	private void answer(byte cmd, byte[] payload) {
		if (cmd == BluetoothUartService.INFORMATION) {
			byte[] text = version.getBytes();
			byte[] info = new byte[text.length + 3];
			info[0] = (byte) model;
			info[1] = (byte) (model >> 8);
			info[2] = (byte) platform;
			System.arraycopy(text, 0, info, 3, text.length);
			send(cmd, info);
		} else if (cmd == 0x36 && payload[0] != 0) {
			ByteArrayOutputStream given = records.remove((int) payload[0]);
			send(payload[0], given == null ? new byte[0] : given.toByteArray());
		} else if (cmd == 0x1D) {
			send(cmd, new byte[] { (byte) (acceptsFirmware ? 1 : 0) });
		} else if (cmd == BluetoothUartService.FILE_BLOCK) {
			firmware.write(payload, 0, payload.length);
		}
	}

	/** Sends a frame to the phone, in packets of 20 bytes. */
	public void send(byte cmd, byte[] payload) {
		byte[] frame = new byte[payload.length + 5];
		frame[0] = BluetoothUartService.HEAD;
		frame[1] = cmd;
		frame[2] = (byte) payload.length;
		frame[3] = (byte) (payload.length >> 8);
		System.arraycopy(payload, 0, frame, 4, payload.length);
		for (int i = 1; i < frame.length - 1; i++) {
			frame[frame.length - 1] ^= frame[i];
		}
		for (int i = 0; i < frame.length; i += 20) {
			final byte[] packet = Arrays.copyOfRange(frame, i, Math.min(i + 20, frame.length));
			radio.post(() -> {
				tx.setValue(packet);
				phone.onCharacteristicChanged(gatt, tx);
			});
		}
	}
}
