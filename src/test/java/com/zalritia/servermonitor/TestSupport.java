package com.zalritia.servermonitor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.Window;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

/**
 * Test helper: an HTTP server on 127.0.0.1 whose path /ok answers 200 and every other path 404,
 * the launcher activity started as Android starts it, and its rows as they are shown.
 */
final class TestSupport implements AutoCloseable {
	private final HttpServer server;

	TestSupport() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders("/ok".equals(exchange.getRequestURI().getPath()) ? 200 : 404, -1);
			exchange.close();
		});
		server.start();
	}

	String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	@Override
	public void close() {
		server.stop(0);
	}

	/** A URL on a port of 127.0.0.1 that nothing listens on. */
	static String refusedUrl() throws IOException {
		int port;
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = socket.getLocalPort();
		}
		return "http://127.0.0.1:" + port + "/";
	}

	/** Runs the main looper until a check on a background thread has come back. */
	static void waitUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for the check");
			}
			Thread.sleep(20);
		}
	}

	static Intent launchIntent() {
		Context context = RuntimeEnvironment.getApplication();
		return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
	}

	/** Starts the manifest's launcher activity from the intent given and waits for its rows. */
	static ListActivity launch(Intent launch) throws Exception {
		Class<? extends Activity> launcher =
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		ListActivity list = (ListActivity) Robolectric.buildActivity(launcher, launch).setup().get();
		waitUntil(() -> list.getListAdapter() != null);
		return list;
	}

	/** The name, status text and icon name that a row of the list shows. */
	static String[] row(ListActivity list, int position) {
		View row = list.getListAdapter().getView(position, null, list.getListView());
		return new String[] {
				((TextView) row.findViewById(R.id.text1)).getText().toString(),
				((TextView) row.findViewById(R.id.text2)).getText().toString(),
				icon(row, R.id.row_logo) };
	}

	/** The name of the drawable resource that the ImageView with the id given shows. */
	static String icon(View parent, int id) {
		ImageView image = (ImageView) parent.findViewById(id);
		return parent.getResources().getResourceEntryName(shadowOf(image.getDrawable()).getCreatedFromResId());
	}

	/** Picks the options menu item with the title given, as a tap on it does. */
	static void clickMenu(Activity activity, String title) {
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			if (title.equals(menu.getItem(i).getTitle().toString())) {
				activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(i));
				return;
			}
		}
		fail("no menu item " + title);
	}
}
