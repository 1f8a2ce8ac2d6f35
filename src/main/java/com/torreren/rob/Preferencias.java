package com.torreren.rob;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

/**
 * The settings screen: the automatic update (startupUpdate, updateTime in months), the station and
 * stop alerts (alertMetro, alertBus), and two actions that update the data and download the maps now.
 */
public class Preferencias extends PreferenceActivity {

	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		findPreference("updateNow").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				new UpdateTask(Preferencias.this).execute();
				return true;
			}
		});
		findPreference("updateMaps").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				new UpdateTaskMaps(Preferencias.this).execute();
				return true;
			}
		});
	}
}
