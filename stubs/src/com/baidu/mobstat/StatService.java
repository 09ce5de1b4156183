package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Baidu's statistics SDK (not served by any registry): it sends nothing and only logs
 * that statistics were started.
 */
public class StatService {
	public static void setAppKey(String key) {
	}

	public static void setSessionTimeOut(int seconds) {
	}

	public static void setOn(Context context, int exceptionLog) {
	}

	public static void setLogSenderDelayed(int seconds) {
	}

	public static void setSendLogStrategy(Context context, SendStrategyEnum strategy, int interval, boolean wifiOnly) {
	}

	public static void setDebugOn(boolean debug) {
	}

	public static void start(Context context) {
		Log.d("StatService", "statistics started");
	}
}
