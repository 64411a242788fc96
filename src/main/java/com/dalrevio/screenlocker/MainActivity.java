/*
 * Inflates the settings screen from the preference XML; PreferenceActivity then saves each change
 * under its key in the default shared preferences, as MainActivityTest checks.
 */
package com.dalrevio.screenlocker;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.dalrevio.touchlocker.R;

/**
 * The settings screen and launcher activity: stores the preferences that AppSettings and
 * WidgetActivityDialog read.
 */
public class MainActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
