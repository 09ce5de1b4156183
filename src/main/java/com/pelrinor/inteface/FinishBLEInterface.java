/*
 * Callback asking the implementer to finish its activity.
 */
package com.pelrinor.inteface;

public interface FinishBLEInterface {
	public void finishActivity();
}
