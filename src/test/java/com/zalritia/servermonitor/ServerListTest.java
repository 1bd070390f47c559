/*
 * Covers the launcher list against a local HTTP server. Two stored servers, one at /ok and one at
 * a missing path, must give two rows whose status text and icon show 200 and 404, and the launch
 * must send the PollingService intent. A second test checks that CopyOflistServers closes its
 * dialog once its check has filled the list.
 */
package com.zalritia.servermonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The launcher activity, and its older copy, check every stored server and show a row each. */
@RunWith(RobolectricTestRunner.class)
public class ServerListTest {

	@Test
	public void launcherShowsEachServersStatusAndStartsPolling() throws Exception {
		try (TestSupport http = new TestSupport()) {
			DataLayer data = new DataLayer(RuntimeEnvironment.getApplication());
			data.AddServer("Web", http.url("/ok"));
			data.AddServer("Missing", http.url("/missing"));

			Intent launch = TestSupport.launchIntent();
			// The manifest's launcher must be listServers.
			assertEquals(listServers.class.getName(), launch.getComponent().getClassName());
			ListActivity list = TestSupport.launch(launch);

			assertEquals(2, list.getListAdapter().getCount());
			String[] ok = TestSupport.row(list, 0);
			String[] missing = TestSupport.row(list, 1);
			assertEquals("Web", ok[0]);
			// The pattern accepts any measured duration; the message argument shows the actual
			// text on failure.
			assertTrue(ok[1], ok[1].matches("200 \\(ok\\) in \\d+ms"));
			assertEquals("w_ok", ok[2]);
			assertEquals("Missing", missing[0]);
			assertTrue(missing[1], missing[1].matches("404 \\(not found\\) in \\d+ms"));
			assertEquals("w_error", missing[2]);

			Intent polling = shadowOf(list).getNextStartedService();
			assertEquals(PollingService.class.getName(), polling.getComponent().getClassName());
		}
	}

	@Test
	public void olderCopyDismissesItsDialogOnceTheRowsAreIn() throws Exception {
		// A refused port gives a row without any server running.
		new DataLayer(RuntimeEnvironment.getApplication()).AddServer("Down", TestSupport.refusedUrl());
		CopyOflistServers copy = Robolectric.buildActivity(CopyOflistServers.class).setup().get();
		// The dialog is taken right after setup, while the background check is still under way.
		Dialog dialog = ShadowDialog.getLatestDialog();
		TestSupport.waitUntil(() -> !dialog.isShowing());
		assertEquals(1, copy.getListAdapter().getCount());
	}
}
