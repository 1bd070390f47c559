/*
 * Checks the background polling service under Robolectric. Each test stores servers through
 * DataLayer, launches the list so that it sends its service intent, then builds PollingService
 * from that intent and reads back what it posts through the shadowed NotificationManager. Up, down
 * and timeout cases come from a TestSupport HTTP server, a socket that never answers, or a refused
 * port. The alert under id 1 is awaited with TestSupport.waitUntil, which keeps idling the main
 * looper until the background check has come back. The controller field is shared so the @After
 * hook can destroy whatever a test started.
 */
package com.zalritia.servermonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

/** PollingService, started from the intent that the list sends. */
@RunWith(RobolectricTestRunner.class)
public class PollingServiceTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final DataLayer data = new DataLayer(context);
	/**
	 * Shadow of the app's notification manager, so each test can read back a posted notification
	 * by its id.
	 */
	private final ShadowNotificationManager notifications =
			shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
	/**
	 * Set by startFromList and destroyed in stop; it stays null when a test never starts the
	 * service.
	 */
	private ServiceController<PollingService> service;

	/** Starts the service as the host does with the intent that the list screen sent. */
	private void startFromList() throws Exception {
		ListActivity list = TestSupport.launch(TestSupport.launchIntent());
		// Building from the intent the list really sent, rather than a fresh one, tests the same
		// component and intent the app uses; startCommand passes flags 0 and start id 1.
		service = Robolectric.buildService(PollingService.class, shadowOf(list).getNextStartedService());
		service.create().startCommand(0, 1);
	}

	/** The alert (id 1) that the first poll, one second after the start, posts. */
	private Notification alert() throws InterruptedException {
		// Fails the test after 30 seconds if no alert is posted.
		TestSupport.waitUntil(() -> notifications.getNotification(1) != null);
		return notifications.getNotification(1);
	}

	private static String text(Notification notification) {
		return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	@After
	public void stop() {
		// The null check covers tests that fail before startFromList assigns the controller.
		if (service != null) {
			service.destroy();
		}
	}

	@Test
	public void pollingRaisesServerDownWhenAServerAnswersOtherThan200() throws Exception {
		try (TestSupport http = new TestSupport()) {
			data.AddServer("Web", http.url("/ok"));
			data.AddServer("Missing", http.url("/missing"));
			startFromList();
			// The foreground notification must be up as soon as startCommand returns, before any
			// poll has run.
			assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
			assertEquals(99, shadowOf(service.get()).getLastForegroundNotificationId());

			Notification down = alert();
			assertEquals("Server down", text(down));
			assertEquals(android.R.drawable.stat_notify_error, down.icon);
		}
	}

	@Test
	public void pollingStaysQuietWhenEveryServerAnswers200() throws Exception {
		try (TestSupport http = new TestSupport()) {
			data.AddServer("Web", http.url("/ok"));
			data.AddServer("Also", http.url("/ok?again"));
			startFromList();
			// Three seconds outlasts the one-second delay before the first poll; nothing is
			// awaited because a quiet run posts nothing.
			Thread.sleep(3000);
			assertNull(notifications.getNotification(1));
		}
	}

	@Test
	public void aServerThatTakesTheConnectionButNeverAnswersTimesOutAsDown() throws Exception {
		// With a backlog of 50 the socket takes the TCP connection, but nothing ever accepts or
		// answers it, so the request can only end by timing out.
		try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			data.AddServer("Silent", "http://127.0.0.1:" + silent.getLocalPort() + "/");
			startFromList();
			assertEquals("Server down", text(alert()));
		}
	}

	@Test
	public void noNetworkAndAlertPreferences() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// A null active network is what the service treats as having no data connection.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		startFromList();
		assertEquals("No data connection", text(alert()));
		service.destroy();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		shadowOf(connectivity).setActiveNetworkInfo(network);

		// With sound and persistence on, the alert plays the chosen ringtone until it is seen.
		String ringtone = "content://media/internal/audio/media/7";
		// commit writes synchronously, so the values are stored before the service starts and
		// reads them.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean("enableNotification", true)
				.putString("ringtoneList", ringtone)
				.putBoolean("enablePersist", true)
				.commit();
		data.AddServer("Down", TestSupport.refusedUrl());
		startFromList();
		Notification down = alert();
		assertEquals(Uri.parse(ringtone), down.sound);
		// FLAG_INSISTENT makes the sound repeat until the notification is cancelled or the
		// notification window is opened.
		assertTrue((down.flags & Notification.FLAG_INSISTENT) != 0);
	}
}
