/*
 * Contract covering service control, connectivity and location checks, storage check, exit,
 * notifications, the online flag and access to app objects. IBaseActivity declares the same
 * fourteen methods in a different order.
 */
package com.pelrinor.inteface;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;

public interface IBaseInterface {
	public void PushNotification(int id, String ticker ,
			String title, Class<?> clazz ,String message );
	
	public void setUserOnlineState(boolean isOnline);
	
	public boolean getUserOnlineState();
	
	public Application  getApplication();
	
	public void startService();
	
	public void stopService();
	
	public boolean hasInternetConnected();
	
	public boolean hasLocationGPS();
	
	public boolean hasLocationNetWork();
	
	public void isExit();
	
	public void checkMemoryCard();
	
	public Context getContext();
	
	public SharedPreferences getLoginUserSharedPre();
	
	public ProgressDialog getProgressDialog();
	
	
}
