/*
 * Drives the widget's button activity under Robolectric, clicking one of its buttons and checking
 * what follows: the explanation dialog and its opt-out, the LockerService start, the notification
 * that locks later, or the settings screen. Each test starts with empty preferences, so
 * dialog_explanation is unset unless a test stores it.
 */
package com.dalrevio.screenlocker.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalrevio.screenlocker.MainActivity;
import com.dalrevio.screenlocker.services.LockerService;
import com.dalrevio.touchlocker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WidgetActivityDialogTest {

    private final SharedPreferences preferences =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /**
     * Builds a resumed activity, clicks a view of its layout and idles the main looper so work the
     * click posted has run before the checks.
     */
    private WidgetActivityDialog click(int button) {
        WidgetActivityDialog activity = Robolectric.buildActivity(WidgetActivityDialog.class).setup().get();
        activity.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void assertStarts(Class<?> component, Intent intent) {
        // Only the component's class name is compared, so extras and flags of the intent are not
        // checked.
        assertEquals(component.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void gotItWithTheBoxTickedStoresTheOptOutAndLocksAfterTheAd() {
        WidgetActivityDialog activity = click(R.id.button_lock);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The service is not started while the dialog is open.
        assertNull(shadowOf(activity).getNextStartedService());

        // Ticking the prompt box and confirming stores dialog_explanation as false; with the stub
        // ad closing as soon as it is shown, the service start is recorded without further idling.
        dialog.setPromptCheckBoxChecked(true);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        assertFalse(preferences.getBoolean("dialog_explanation", true));
        assertStarts(LockerService.class, shadowOf(activity).getNextStartedService());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelStartsNothingAndStoresNothing() {
        WidgetActivityDialog activity = click(R.id.button_lock);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.setPromptCheckBoxChecked(true);
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();

        // Cancel discards the ticked box: the key is not even written, and the activity stays
        // open.
        assertFalse(preferences.contains("dialog_explanation"));
        assertNull(shadowOf(activity).getNextStartedService());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void optedOutProLocksAtOnceWithNoDialogAndNoAd() {
        preferences.edit().putBoolean("dialog_explanation", false).putBoolean("pro", true).commit();
        // Opted out and pro: the lock starts on the click itself.
        WidgetActivityDialog activity = click(R.id.button_lock);

        // No dialog was shown in this test, so the latest dialog is null.
        assertNull(ShadowDialog.getLatestDialog());
        assertStarts(LockerService.class, shadowOf(activity).getNextStartedService());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notificationButtonPostsANotificationThatLocks() {
        WidgetActivityDialog activity = click(R.id.button_notification);

        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under id 4, and tapping it would start LockerService as a
        // service, not an activity.
        Notification notification = shadowOf(manager).getNotification(4);
        assertTrue(shadowOf(notification.contentIntent).isServiceIntent());
        assertStarts(LockerService.class, shadowOf(notification.contentIntent).getSavedIntent());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsButtonOpensMainActivity() {
        WidgetActivityDialog activity = click(R.id.button_settings);

        assertStarts(MainActivity.class, shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}
