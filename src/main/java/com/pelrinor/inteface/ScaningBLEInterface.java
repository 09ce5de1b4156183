/*
 * Callback for a scan request carrying connect and enable flags.
 */
package com.pelrinor.inteface;

public interface ScaningBLEInterface {
	public void handScanBLE(boolean connect, boolean enable);
}
