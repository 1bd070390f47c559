/*
 * Drives the screens reached from the list, ServerCRUD for add and edit and viewServer for a row's
 * detail, by replaying Android's start-and-result round trip under Robolectric. opened builds a
 * child from the intent its parent recorded, returnTo hands the child's result back, and
 * relaunched follows the list's reload, which the tests expect as a new start of the launcher
 * intent with CLEAR_TOP. Results carry a boolean "reload" extra telling the parent to rebuild the
 * list. DataLayer seeds servers and checks what the screens stored.
 */
package com.zalritia.servermonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The screens that the list opens, and the results they hand back. */
@RunWith(RobolectricTestRunner.class)
public class ServerScreensTest {

	private final DataLayer data = new DataLayer(RuntimeEnvironment.getApplication());

	/** Starts the activity that the parent asked for, from the intent that it sent. */
	private static <T extends Activity> T opened(Activity parent, Class<T> expected) {
		// peek leaves the intent queued, so returnTo can later take the same intent and match the
		// result to its request.
		Intent intent = shadowOf(parent).peekNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		// A non-null match proves the manifest declares the activity.
		assertNotNull(parent.getPackageManager().resolveActivity(intent, 0));
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Hands the child's result back to the parent that started it. */
	private static void returnTo(Activity parent, Activity child) {
		ShadowActivity result = shadowOf(child);
		// A result only counts once the child has called finish.
		assertTrue(child.isFinishing());
		// Taking the started intent here consumes it, so a later getNextStartedActivity on the
		// parent sees only what the result caused.
		shadowOf(parent).receiveResult(shadowOf(parent).getNextStartedActivity(),
				result.getResultCode(), result.getResultIntent());
	}

	private static boolean reload(Activity child) {
		assertEquals(Activity.RESULT_OK, shadowOf(child).getResultCode());
		// A result without the extra reads as false.
		return shadowOf(child).getResultIntent().getBooleanExtra("reload", false);
	}

	/** The list screen relaunched as its reload does: the launcher intent with CLEAR_TOP. */
	private static ListActivity relaunched(Activity list) throws Exception {
		// Runs after returnTo has consumed the child's intent, so the next started activity is the
		// relaunch.
		Intent relaunch = shadowOf(list).getNextStartedActivity();
		assertEquals(TestSupport.launchIntent().getComponent(), relaunch.getComponent());
		assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		return TestSupport.launch(relaunch);
	}

	private static viewServer openRow(ListActivity list, int position) {
		// A null view is enough to simulate a tap on the row at that position, with the item id
		// the adapter reports.
		list.getListView().performItemClick(null, position, list.getListAdapter().getItemId(position));
		return opened(list, viewServer.class);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void addSavesTheServerAndTheReloadedListShowsIt() throws Exception {
		try (TestSupport http = new TestSupport()) {
			ListActivity list = TestSupport.launch(TestSupport.launchIntent());
			TestSupport.clickMenu(list, "Add");
			ServerCRUD crud = opened(list, ServerCRUD.class);
			EditText url = (EditText) crud.findViewById(R.id.crud_url);
			// The add form opens with the URL field prefilled.
			assertEquals("http://", url.getText().toString());
			((EditText) crud.findViewById(R.id.crud_name)).setText("Web");
			url.setText(http.url("/ok"));
			crud.findViewById(R.id.crud_btn).performClick();
			// Saving a new server finishes with RESULT_OK and asks for a reload.
			assertTrue(reload(crud));

			returnTo(list, crud);
			// The list reacts to the reload result by starting itself again.
			ListActivity reloaded = relaunched(list);
			assertEquals(1, reloaded.getListAdapter().getCount());
			assertEquals("Web", TestSupport.row(reloaded, 0)[0]);
			assertTrue(TestSupport.row(reloaded, 0)[1].startsWith("200 (ok)"));
		}
	}

	@Test
	public void reloadRelaunchesTheListWithClearTop() throws Exception {
		ListActivity list = TestSupport.launch(TestSupport.launchIntent());
		// Stored after the list was built, so only the relaunch can show it.
		data.AddServer("Late", TestSupport.refusedUrl());
		TestSupport.clickMenu(list, "Reload");
		assertEquals("Late", TestSupport.row(relaunched(list), 0)[0]);
	}

	@Test
	public void detailShowsAFreshCheckOpensTheUrlAndClosesWithoutReload() throws Exception {
		try (TestSupport http = new TestSupport()) {
			data.AddServer("Web", http.url("/ok"));
			viewServer detail = openRow(TestSupport.launch(TestSupport.launchIntent()), 0);
			assertEquals("Web", text(detail, R.id.serverName));
			assertEquals("URL: " + http.url("/ok"), text(detail, R.id.serverUrl));
			assertTrue(text(detail, R.id.http_response).startsWith("200 (ok) in "));
			assertEquals("w_ok", TestSupport.icon(detail.getWindow().getDecorView(), R.id.ServerStatus));

			detail.findViewById(R.id.serverUrl).performClick();
			Intent browser = shadowOf(detail).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertEquals(Uri.parse(http.url("/ok")), browser.getData());
			// The browser intent names its component explicitly, and the test expects that class.
			assertEquals("com.android.browser.BrowserActivity", browser.getComponent().getClassName());

			detail.findViewById(R.id.btnClick2).performClick();
			assertTrue(detail.isFinishing());
			// Closing the detail without changes returns RESULT_OK but no reload.
			assertFalse(reload(detail));
		}
	}

	@Test
	public void editUpdatesTheRowAndTheDetailThenCloseAsksForReload() throws Exception {
		try (TestSupport http = new TestSupport()) {
			data.AddServer("Web", http.url("/ok"));
			viewServer detail = openRow(TestSupport.launch(TestSupport.launchIntent()), 0);
			TestSupport.clickMenu(detail, "Edit");
			ServerCRUD crud = opened(detail, ServerCRUD.class);
			EditText name = (EditText) crud.findViewById(R.id.crud_name);
			assertEquals("Web", name.getText().toString());
			assertEquals(http.url("/ok"), ((EditText) crud.findViewById(R.id.crud_url)).getText().toString());
			name.setText("Renamed");
			crud.findViewById(R.id.crud_btn).performClick();

			// The rename is stored on save, before the result reaches the detail screen.
			assertEquals("Renamed", data.SelectServers().get(0).getServerName());
			returnTo(detail, crud);
			// The detail refreshes its name from the edit's result.
			assertEquals("Renamed", text(detail, R.id.serverName));
			detail.findViewById(R.id.btnClick2).performClick();
			// After an edit, closing the detail asks the list to reload.
			assertTrue(reload(detail));
		}
	}

	@Test
	public void deleteRemovesTheRowAndTheReloadedListLacksIt() throws Exception {
		data.AddServer("Gone", TestSupport.refusedUrl());
		ListActivity list = TestSupport.launch(TestSupport.launchIntent());
		viewServer detail = openRow(list, 0);
		TestSupport.clickMenu(detail, "Delete");
		// Delete finishes the detail at once with RESULT_OK and a reload request.
		assertTrue(reload(detail));
		assertTrue(data.SelectServers().isEmpty());

		returnTo(list, detail);
		assertEquals(0, relaunched(list).getListAdapter().getCount());
	}

	@Test
	public void errorPaths() throws Exception {
		// A port that refuses connections gives the error text and icon.
		String refused = TestSupport.refusedUrl();
		data.AddServer("Down", refused);
		ListActivity list = TestSupport.launch(TestSupport.launchIntent());
		viewServer detail = openRow(list, 0);
		assertTrue(text(detail, R.id.http_response), text(detail, R.id.http_response).startsWith("Error: "));
		assertEquals("w_error", TestSupport.icon(detail.getWindow().getDecorView(), R.id.ServerStatus));

		// Without the browser that the URL names, a tap on it leaves the screen open.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		detail.findViewById(R.id.serverUrl).performClick();
		assertFalse(detail.isFinishing());

		// Url is UNIQUE: the same URL is not stored twice.
		data.AddServer("Again", refused);
		// The second add with the same URL leaves the count at one.
		assertEquals(1, data.SelectServers().size());

		// A detail screen for a server deleted meanwhile closes itself and asks for a reload.
		data.DeleteServer(data.SelectServers().get(0).id);
		// The list still holds the old row in its adapter, so opening it finds no stored server
		// behind it.
		viewServer stale = openRow(list, 0);
		assertTrue(stale.isFinishing());
		assertTrue(reload(stale));
	}
}
