/*
 * Changes every setting through the activity's own Preference objects, then reads each back the
 * way the lock does, through AppSettings or, for the dialog opt-out, the shared preferences
 * directly.
 */
package com.dalrevio.screenlocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import com.dalrevio.screenlocker.other.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void changedSettingsAreWhatTheLockReads() {
        Application app = RuntimeEnvironment.getApplication();
        // Stored false first so that ticking the box below is a real change: setChecked writes
        // only when the state changes, and the read at the end defaults to true.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("dialog_explanation", false).commit();
        // setup drives the activity to resumed, so the preferences exist before findPreference.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ((ListPreference) activity.findPreference("countdown")).setValue("3");
        ((CheckBoxPreference) activity.findPreference("vibrate")).setChecked(false);
        ((CheckBoxPreference) activity.findPreference("popup")).setChecked(false);
        ((CheckBoxPreference) activity.findPreference("keep_screen_on")).setChecked(true);
        ((CheckBoxPreference) activity.findPreference("dialog_explanation")).setChecked(true);

        // The list preference stored the string "3", which getCountdown parses to 3.
        assertEquals(3, AppSettings.getCountdown(app));
        assertFalse(AppSettings.isVibrate(app));
        assertFalse(AppSettings.isPopupEnabled(app));
        assertTrue(AppSettings.isKeepScreenOn(app));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("dialog_explanation", true));
    }
}
