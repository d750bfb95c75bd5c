package com.torvolin.buffbuddy;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen: one switch that names the days Day 1 to Day 7 instead of by weekday.
 * BuffApplication.getDayName reads it from the default shared preferences.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
