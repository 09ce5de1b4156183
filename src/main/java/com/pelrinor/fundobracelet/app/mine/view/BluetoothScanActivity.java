/*
 * Scans for bands through BluetoothUartService and receives results and state changes through four
 * callback interfaces, which it registers with the service in onCreate and clears in onDestroy.
 * Scanning starts at once when fine location is granted, or else after the permission request
 * returns; the scan button restarts it. devices and rows are parallel lists, so a tap at a list
 * position connects the device at the same position.
 */
package com.pelrinor.fundobracelet.app.mine.view;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.pelrinor.base.BaseActivity;
import com.pelrinor.fundobracelet.BluetoothUartService;
import com.pelrinor.fundobracelet.R;
import com.pelrinor.inteface.FinishBLEInterface;
import com.pelrinor.inteface.ScaningBLEInterface;
import com.pelrinor.inteface.UartServiceUpdateListViewInterface;
import com.pelrinor.inteface.UpdateUartServiceBLEPropertyInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the bands found nearby with their signal strength, and connects the one tapped.
 */
public class BluetoothScanActivity extends BaseActivity implements UartServiceUpdateListViewInterface,
		UpdateUartServiceBLEPropertyInterface, ScaningBLEInterface, FinishBLEInterface {
	private static final String TAG = "BluetoothScanActivity";

	/**
	 * Kept in the same order and length as rows; a device's index here is its row's position in
	 * the list.
	 */
	private final List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
	/**
	 * Each row maps "name" and "signal", the keys the adapter binds to the two text lines.
	 */
	private final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
	private SimpleAdapter adapter;
	private TextView tvState;
	private Button btnScan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bluetooth_scan);
		initView();
		// Registered before any scan starts, so results from the first scan reach this screen.
		BluetoothUartService.registerScanInterfaces(this, this, this, this);
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			scan();
		} else {
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 0);
		}
	}

	@Override
	public void initView() {
		tvState = (TextView) findViewById(R.id.tv_scan_state);
		btnScan = (Button) findViewById(R.id.btn_scan);
		ListView list = (ListView) findViewById(R.id.lv_scan_devices);
		adapter = new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2, new String[] { "name", "signal" },
				new int[] { android.R.id.text1, android.R.id.text2 });
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The service may not be running; a tap then does nothing.
				BluetoothUartService service = BluetoothUartService.instance;
				if (service != null) {
					// The scan is stopped before the connect call.
					service.scan(false);
					tvState.setText(R.string.ble_connecting);
					// position indexes devices directly; this holds because rows and devices are
					// only ever changed together.
					service.connect(devices.get(position).getAddress());
				}
			}
		});
		btnScan.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				scan();
			}
		});
	}

	private void scan() {
		// Both lists are emptied together and the adapter is told at once, so what the list shows
		// stays aligned with devices.
		devices.clear();
		rows.clear();
		adapter.notifyDataSetChanged();
		// Without a running service the list stays empty and no scan state is reported.
		if (BluetoothUartService.instance != null) {
			BluetoothUartService.instance.scan(true);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Scans after any request code and any answer to the dialog.
		scan();
	}

	@Override
	public void refreshBLEActivityListViewItem(BluetoothDevice device, int rssi) {
		Map<String, String> row = new HashMap<String, String>();
		// A device without a name shows its address instead.
		row.put("name", device.getName() == null ? device.getAddress() : device.getName());
		row.put("signal", device.getAddress() + "   " + rssi + " dBm");
		// BluetoothDevice equality compares addresses, so a repeat sighting updates its own row;
		// for example, a new rssi of -60 replaces the earlier -72 instead of adding a row.
		int index = devices.indexOf(device);
		if (index < 0) {
			devices.add(device);
			rows.add(row);
		} else {
			rows.set(index, row);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void updateBLEPProperty(BluetoothDevice bluetoothDevice, boolean isConnected) {
		// A successful connection leaves the text as it is.
		if (!isConnected) {
			tvState.setText(R.string.ble_connect_failed);
		}
	}

	@Override
	public void forceUnbound(boolean isDeletedDevice) {
		tvState.setText(R.string.ble_unbound);
	}

	@Override
	public void handScanBLE(boolean connect, boolean enable) {
		// While enable is true a scan is running and the button stays disabled; the connect flag
		// is not read.
		tvState.setText(enable ? R.string.ble_scanning : R.string.ble_tap_to_connect);
		btnScan.setEnabled(!enable);
	}

	@Override
	public void finishActivity() {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any scan still running before the callbacks are cleared.
		if (BluetoothUartService.instance != null) {
			BluetoothUartService.instance.scan(false);
		}
		// Clearing the callbacks keeps the service from calling into this destroyed activity.
		BluetoothUartService.registerScanInterfaces(null, null, null, null);
	}

	@Override
	public String initChild() {
		return TAG;
	}
}
