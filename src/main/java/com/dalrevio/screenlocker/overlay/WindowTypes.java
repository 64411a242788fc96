/*
 * Picks the window type for the app's overlay views by API level; both methods return the
 * application overlay type from O on and differ only on older versions.
 */
package com.dalrevio.screenlocker.overlay;

import android.os.Build;
import android.view.WindowManager;

/**
 * Overlay window types for the running Android version: from O on, only application overlays
 * may be drawn over other apps.
 */
public class WindowTypes {

    public static int getSystemAlertType() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
    }

    public static int getPhoneWindowType() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
    }
}
