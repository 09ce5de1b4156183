/*
 * Callback passing a scanned Bluetooth device and its signal strength.
 */
package com.pelrinor.inteface;

import android.bluetooth.BluetoothDevice;

public interface UartServiceUpdateListViewInterface {
	void refreshBLEActivityListViewItem(BluetoothDevice device, int rssi);
}
