/*
 * Home-screen widget that shows whether all stored servers answer HTTP 200. onUpdate first pushes
 * a refresh icon and then probes the servers through getServers on the calling thread. It then
 * pushes a second update with a heartbeat, alert or flatline icon, the time of the check and a tap
 * target that opens the listServers activity. onReceive handles widget deletion itself and passes
 * every other broadcast to the base class.
 */
package com.zalritia.servermonitor;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ServerMonitorWidget extends AppWidgetProvider {

	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		context.getResources();
		ComponentName thisWidget = new ComponentName(context, ServerMonitorWidget.class);
		int http_response_code = 200;
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.w_main);
		// "H:mm" gives a 24-hour time without a leading zero on the hour, e.g. 9:05 or 21:30.
		SimpleDateFormat df = new SimpleDateFormat("H:mm");
		Date ct = new Date();
		String date_s = df.format(ct);
		remoteViews.setImageViewResource(R.id.status_img, R.drawable.refresh);
		// This first update makes the refresh icon visible while the probes below block.
		appWidgetManager.updateAppWidget(thisWidget, remoteViews);

		http_response_code = getServers(context);
		
		// Mapping: 200 gives the heartbeat, -1 (an HTTP connection error) gives the alert, and any
		// other code, such as 404, gives the flatline.
		if (http_response_code == HttpURLConnection.HTTP_OK) {
			remoteViews.setImageViewResource(R.id.status_img, R.drawable.heartbeat);
		} else if (http_response_code == -1){
			remoteViews.setImageViewResource(R.id.status_img, R.drawable.alert);
		}else{
			remoteViews.setImageViewResource(R.id.status_img, R.drawable.heartbeatflatline);
		}
		remoteViews.setTextViewText(R.id.status_text, date_s);
		// Overwrites the plain time set just above, so a connection error shows e.g. "Connection
		// Error\n14:02".
		if (http_response_code == -1) {
			remoteViews.setTextViewText(R.id.status_text, "Connection Error\n" + date_s);
		}

		try {
			Log.d("DEBUG", "creating servermonitor intent");
			Intent defineIntent = new Intent(Intent.ACTION_MAIN);
			defineIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			defineIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			defineIntent.setClassName("com.zalritia.servermonitor", "com.zalritia.servermonitor.listServers");

			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0 , defineIntent, 0 );

			remoteViews.setOnClickPendingIntent(R.id.status_img, pendingIntent);
		} catch (Exception e) {
			Log.d("DEBUG", "failed to create servermonitor intent "+ e.getCause());
			Toast.makeText(context, "ServerMonitor app not found", Toast.LENGTH_SHORT).show();
		}
		appWidgetManager.updateAppWidget(thisWidget, remoteViews);
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
	// Returns 200 if every server answered 200, otherwise the first other code
	private int getServers(Context context){
		int result = 200;
		try {
			try {
				DataLayer dl = new DataLayer(context);
				ArrayList<Server> servers = dl.SelectServers();
				// An empty list leaves result at 200. Each getResponseCode call runs a new probe,
				// so the stored status and the compared value come from two separate requests. The
				// loop stops at the first non-200, so later servers are not probed.
				for(Server s: servers){
					s.setServerStatus(String.valueOf(s.getResponseCode()));
					result = s.getResponseCode();
					if(result != 200){
						break;
					}
						
				}
				
			} catch (Exception e) {
				// An exception leaves result at whatever the last completed probe returned.
				Log.e("BACKGROUND_PROC", e.getMessage());
			}
		} catch (Exception e) {
			Log.d("DEBUG", "ERROR: " + e.getMessage());
		}
		return result;
	}


	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
			final int appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			// A missing id extra yields INVALID_APPWIDGET_ID, and then onDeleted is not called.
			if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
				this.onDeleted(context, new int[] { appWidgetId });
			}
		} else {
			 
			    super.onReceive(context, intent);
		}

	}

	public void onDeleted(Context ctx, int[] appWidgetIds) {
		super.onDeleted(ctx, appWidgetIds);
	}


}
