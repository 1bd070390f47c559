/*
 * Tests the home-screen widget as a launcher adds it. addWidget finds the package's one
 * APPWIDGET_UPDATE receiver, reads its provider XML for the initial layout, and has the shadowed
 * AppWidgetManager create a widget, which runs the provider's update. The ProviderUpdates shadow
 * routes updates addressed to a provider's ComponentName to that provider's widget ids, so views
 * pushed that way land on the widget under test. The tests then read the status icon name and
 * text, tap the icon to check that the list opens, and call onReceive directly to check deletion
 * broadcasts.
 */
package com.zalritia.servermonitor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The home-screen widget, added through the AppWidgetManager. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.ProviderUpdates.class)
public class WidgetTest {

	/**
	 * The host's part that Robolectric's AppWidgetManager leaves out: an update addressed to a
	 * provider reaches each of its widgets, as Android's widget service does.
	 */
	@Implements(AppWidgetManager.class)
	public static class ProviderUpdates extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// Delegates to the id-array form with every widget id registered for the provider;
			// with no widgets the array is empty and nothing is updated.
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	private final Context context = RuntimeEnvironment.getApplication();
	private final DataLayer data = new DataLayer(context);

	/** Adds the widget declared in the manifest with the initial layout of its provider info. */
	private View addWidget() throws Exception {
		// setPackage limits the query to this app's own receivers.
		Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(context.getPackageName());
		List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(update, PackageManager.GET_META_DATA);
		// Exactly one widget provider must be declared.
		assertEquals(1, receivers.size());
		Class<? extends AppWidgetProvider> provider =
				Class.forName(receivers.get(0).activityInfo.name).asSubclass(AppWidgetProvider.class);
		// The provider's meta-data entry holds the resource id of its XML description.
		int info = receivers.get(0).activityInfo.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
		XmlResourceParser parser = context.getResources().getXml(info);
		// Skips the start-document event, whose name is null, and any other tag until the
		// appwidget-provider element.
		while (parser.getName() == null || !parser.getName().equals("appwidget-provider")) {
			parser.next();
		}
		// Reads 0 if the attribute is missing.
		int layout = parser.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0);

		ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(context));
		// createWidget returns the new widget's id, and getViewFor gives its view with the
		// provider's updates applied.
		return host.getViewFor(host.createWidget(provider, layout));
	}

	private static String text(View widget) {
		return ((TextView) widget.findViewById(R.id.status_text)).getText().toString();
	}

	@Test
	public void widgetShowsHeartbeatAndTimeAndOpensTheList() throws Exception {
		try (TestSupport http = new TestSupport()) {
			data.AddServer("Web", http.url("/ok"));
			data.AddServer("Also", http.url("/ok?again"));
			View widget = addWidget();
			assertEquals("heartbeat", TestSupport.icon(widget, R.id.status_img));
			// The time shows as one or two hour digits, a colon and two minute digits, as in 9:05
			// or 14:30.
			assertTrue(text(widget), text(widget).matches("\\d{1,2}:\\d{2}"));

			widget.findViewById(R.id.status_img).performClick();
			// The tap's start is recorded on the application, not on an activity, so it is read
			// from the application's shadow.
			Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(listServers.class.getName(), opened.getComponent().getClassName());
		}
	}

	@Test
	public void widgetBranches() throws Exception {
		try (TestSupport http = new TestSupport()) {
			// Another code than 200 gives the flatline.
			data.AddServer("Missing", http.url("/missing"));
			// With one server answering 404 the widget shows the flatline icon.
			assertEquals("heartbeatflatline", TestSupport.icon(addWidget(), R.id.status_img));

			// A refused connection gives the alert and "Connection Error" above the time.
			data.DeleteServer(data.SelectServers().get(0).id);
			data.AddServer("Down", TestSupport.refusedUrl());
			View widget = addWidget();
			assertEquals("alert", TestSupport.icon(widget, R.id.status_img));
			assertTrue(text(widget), text(widget).matches("Connection Error\n\\d{1,2}:\\d{2}"));
		}

		// A deletion broadcast reaches onDeleted only with a widget id.
		final int[][] deleted = { null };
		ServerMonitorWidget provider = new ServerMonitorWidget() {
			@Override
			public void onDeleted(Context ctx, int[] appWidgetIds) {
				deleted[0] = appWidgetIds;
			}
		};
		// Without EXTRA_APPWIDGET_ID, onDeleted must not be called.
		provider.onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra("other", 1));
		assertNull(deleted[0]);
		provider.onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7));
		// A single id arrives in onDeleted as a one-element array.
		assertArrayEquals(new int[] { 7 }, deleted[0]);
	}
}
