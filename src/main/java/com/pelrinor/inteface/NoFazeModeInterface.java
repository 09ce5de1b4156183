/*
 * Callback that receives a time string for the NoFaze mode.
 */
package com.pelrinor.inteface;

public interface NoFazeModeInterface {
	public void updateNoFazeModeTime(String time);
}
