/*
 * Callbacks reporting a device connection change and a forced unbound with a deletion flag.
 */
package com.pelrinor.inteface;

import android.bluetooth.BluetoothDevice;

public interface UpdateUartServiceBLEPropertyInterface {
	void updateBLEPProperty(BluetoothDevice bluetoothDevice, boolean isConnected);
	void forceUnbound(boolean isDeletedDevice);
}
