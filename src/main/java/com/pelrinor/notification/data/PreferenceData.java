/*
 * Reads notification forwarding settings from the app's default SharedPreferences. The context and
 * preferences are static finals set when the class loads, using
 * BTNotificationApplication.getInstance(), so that instance must exist before this class is first
 * touched. isNeedPush combines the always-forward setting with the screen-lock state, and every
 * read is logged at error level.
 */
package com.pelrinor.notification.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pelrinor.BTNotificationApplication;

/**
 * Class wrapper for saving Application's data on the Application's SharedPreferences file.
 */
public final class PreferenceData {

    /**
     * Evaluated once at class load; if getInstance() returns null here, class initialization
     * fails.
     */
    private static final Context sContext = BTNotificationApplication.getInstance().getApplicationContext();
    private static final SharedPreferences
            sSharedPreferences = PreferenceManager.getDefaultSharedPreferences(sContext);

    /**
     * These strings are the stored key names; renaming one leaves values saved under the old name
     * unread.
     */
    public static final String PREFERENCE_KEY_CURRENT_VERSION = "current_version_preference";

    public static final String PREFERENCE_KEY_NOTIFI = "enable_notifi_service_preference";
    public static final String PREFERENCE_KEY_ALWAYS_FORWARD = "always_forward_preference";
    public static final String PREFERENCE_KEY_SELECT_NOTIFICATIONS = "select_notifi_preference";
    public static final String PREFERENCE_KEY_ACCESSIBILITY = "show_accessibility_menu_preference";
    public static final String PREFERENCE_KEY_APP_INFO = "app_info";

    private static final String LOG_TAG = "PreferenceData";

    public static boolean isNotificationServiceEnable() {
        // Defaults to true, so the service counts as enabled until the key is stored as false.
        boolean isEnable = sSharedPreferences.getBoolean(PREFERENCE_KEY_NOTIFI, true);
        Log.e(LOG_TAG, "isNotifiServiceEnable(), isEnable="+isEnable);
        return isEnable;
    }
    private static boolean isAlwaysForward() {
        // Also defaults to true, so with no stored value every notification is pushed.
        boolean isAlways = sSharedPreferences.getBoolean(PREFERENCE_KEY_ALWAYS_FORWARD, true);
        Log.e(LOG_TAG, "isAlwaysForward(), isAlways="+isAlways);
        return isAlways;
    }
    public static boolean isNeedPush() {
        // The or short-circuits: with always-forward true, Util.isScreenLocked is not called; with
        // it false and the screen unlocked the result is false.
        boolean needPush = isAlwaysForward() || Util.isScreenLocked(sContext);
        Log.e(LOG_TAG, "isNeedForward(), needPush="+needPush);
        return needPush;
    }

}
