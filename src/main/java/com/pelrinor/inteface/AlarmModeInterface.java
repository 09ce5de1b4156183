/*
 * Callback that receives the alarm mode as text to display.
 */
package com.pelrinor.inteface;

public interface AlarmModeInterface {
	public void updateAlarmModeText(String text);
}
