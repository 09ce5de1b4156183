/*
 * Callback for battery and system-state values, plus shared data type codes; each _NULL code is
 * the negated matching type code, such as HR_DATA 3 and HR_DATA_NULL -3.
 */
package com.pelrinor.inteface;

public interface BLEInterface {
	public int HR_DATA = 0x03;
	public int AP_DATA = 0x05;
	public int UR_DATA = 0x04;
	public int SLEEP_DATA = 0x02;
	public int SPORT_DATA = 0x01;
	public int HU_DATA = 0x06;
	public int HIS_DATA = 0x0A;
	
	public int HR_DATA_NULL = -0x03;
	public int AP_DATA_NULL = -0x05;
	public int UR_DATA_NULL = -0x04;
	public int SLEEP_DATA_NULL = -0x02;
	public int SPORT_DATA_NULL = -0x01;
	
	public int ELECTRICITY_DATA = 0x09;
	
	public void bleBatteryData(int battery);
	public void bleSysData(int sysState);
}
