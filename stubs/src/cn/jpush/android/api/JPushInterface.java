package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for the JPush push SDK (not served by any registry): push is off and receives nothing;
 * it only keeps whether the app stopped or resumed it.
 */
public class JPushInterface {
	private static boolean stopped = true;

	public static boolean isPushStopped(Context context) {
		return stopped;
	}

	public static void resumePush(Context context) {
		stopped = false;
	}
}
