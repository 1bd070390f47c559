package com.zalritia.servermonitor;

import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The app's start under Robolectric, its host here:
 * mvn -B test -Dtest=LaunchApp -Dservers="Web=http://127.0.0.1:8000/,Down=http://127.0.0.1:8001/"
 * stores each given server, starts the launcher activity of the manifest, waits for its check and
 * prints each row, then starts PollingService from the intent that the list sent and prints its
 * foreground notification.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		DataLayer data = new DataLayer(RuntimeEnvironment.getApplication());
		for (String server : System.getProperty("servers", "").split(",")) {
			if (!server.isEmpty()) {
				String[] nameAndUrl = server.split("=", 2);
				data.AddServer(nameAndUrl[0], nameAndUrl[1]);
			}
		}

		Intent launch = TestSupport.launchIntent();
		ListActivity list = TestSupport.launch(launch);
		System.out.println(launch.getComponent().getClassName() + " shows "
				+ list.getListAdapter().getCount() + " server(s):");
		for (int i = 0; i < list.getListAdapter().getCount(); i++) {
			System.out.println("  " + String.join(" | ", TestSupport.row(list, i)));
		}

		Intent started = shadowOf(list).getNextStartedService();
		ServiceController<? extends Service> service = Robolectric.buildService(
				Class.forName(started.getComponent().getClassName()).asSubclass(Service.class), started);
		service.create().startCommand(0, 1);
		Notification running = shadowOf(service.get()).getLastForegroundNotification();
		System.out.println(started.getComponent().getClassName() + " foreground notification: "
				+ running.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
				+ running.extras.getCharSequence(Notification.EXTRA_TEXT));
		service.destroy();
	}
}
