/*
 * Callback with no arguments telling the implementer to refresh BLE state.
 */
package com.pelrinor.inteface;

public interface RefreshMineBLEStateInterface{
	public void refreshBLEState();
}
