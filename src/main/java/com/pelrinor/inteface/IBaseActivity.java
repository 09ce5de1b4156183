/*
 * Contract for a base activity: service start and stop, network, location and storage checks, exit
 * handling, pushing notifications, the user online flag, and access to the context, application,
 * login preferences and a progress dialog. IBaseInterface declares the same fourteen methods in a
 * different order.
 */
package com.pelrinor.inteface;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;

public interface IBaseActivity {
	public void startService();

	public void stopService();

	public boolean hasInternetConnected();

	public boolean hasLocationGPS();
	
	public boolean hasLocationNetWork();

	public void isExit();

	public SharedPreferences getLoginUserSharedPre();

	public void PushNotification(int id, String ticker, String title,
			Class<?> clazz, String message);

	public void setUserOnlineState(boolean isOnline);

	public boolean getUserOnlineState();

	public Context getContext();
	
	public Application getApplication();
	
	public ProgressDialog getProgressDialog();
	
    public void checkMemoryCard();
    
}
