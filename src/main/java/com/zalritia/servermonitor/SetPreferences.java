package com.zalritia.servermonitor;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Preference screen for the keys that PollingService reads: pollingInterval, enableNotification,
 * ringtoneList and enablePersist.
 */
public class SetPreferences extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.config);
	}
}
