/*
 * Checks that the list's Preferences menu item starts SetPreferences through an intent the
 * manifest resolves, and that the screen built from that intent holds the four keys with the
 * expected preference types. It then picks a new interval and reads it back from the default
 * shared preferences as a number.
 */
package com.zalritia.servermonitor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The list's "Preferences" item opens the screen whose keys PollingService reads. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

	@Test
	@SuppressWarnings("deprecation")
	public void preferencesMenuOpensTheKeysThatPollingReads() throws Exception {
		ListActivity list = TestSupport.launch(TestSupport.launchIntent());
		TestSupport.clickMenu(list, "Preferences");
		Intent opened = shadowOf(list).getNextStartedActivity();
		assertEquals(SetPreferences.class.getName(), opened.getComponent().getClassName());
		// A non-null match proves the manifest declares the activity.
		assertNotNull(list.getPackageManager().resolveActivity(opened, 0));

		// setup runs the lifecycle up to resume, so onCreate has loaded the preference XML.
		SetPreferences screen = Robolectric.buildActivity(SetPreferences.class, opened).setup().get();
		ListPreference interval = (ListPreference) screen.findPreference("pollingInterval");
		assertArrayEquals(screen.getResources().getStringArray(R.array.listValues), interval.getEntryValues());
		// With nothing stored yet, the list shows its default "5".
		assertEquals("5", interval.getValue());
		assertTrue(screen.findPreference("enableNotification") instanceof CheckBoxPreference);
		assertTrue(screen.findPreference("ringtoneList") instanceof RingtonePreference);
		assertTrue(screen.findPreference("enablePersist") instanceof CheckBoxPreference);

		// setValueIndex stores the entry value as a string; the read parses it, so a non-numeric
		// entry value would fail the test.
		interval.setValueIndex(interval.findIndexOfValue("15"));
		String stored = PreferenceManager.getDefaultSharedPreferences(screen).getString("pollingInterval", "5");
		assertEquals(15, Integer.parseInt(stored));
	}
}
