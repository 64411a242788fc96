/*
 * Reads each lock setting by key from the default shared preferences on every call, giving a fixed
 * default when the key was never stored.
 */
package com.dalrevio.screenlocker.other;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The settings that MainActivity stores in the default shared preferences.
 */
public class AppSettings {

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean isVibrate(Context context) {
        return preferences(context).getBoolean("vibrate", true);
    }

    public static boolean isPopupEnabled(Context context) {
        return preferences(context).getBoolean("popup", true);
    }

    /** Seconds before the lock; a list preference stores them as a string. */
    public static int getCountdown(Context context) {
        // With no stored value the default "5" gives 5; a stored string that is not a whole number
        // makes parseInt throw NumberFormatException.
        return Integer.parseInt(preferences(context).getString("countdown", "5"));
    }

    public static boolean isKeepScreenOn(Context context) {
        // Off by default, unlike vibrate and popup, which default to on.
        return preferences(context).getBoolean("keep_screen_on", false);
    }

    /** The purchase state: purchases are outside this code, so nothing in the app writes it. */
    public static boolean isPro(Context context) {
        return preferences(context).getBoolean("pro", false);
    }
}
