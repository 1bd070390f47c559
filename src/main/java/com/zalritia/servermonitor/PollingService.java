package com.zalritia.servermonitor;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A foreground service that checks all stored servers on a fixed timer. It notifies when any
 * server answers something other than 200, or when no network is available.
 */
public class PollingService extends Service 
{
	
	NotificationManager mNM;
    
    /** Logcat tag and preferences name. 
     *  Tag will be the class name
     */
    public static final String TAG = PollingService.class.getSimpleName();
    public static final String PREFS_NAME = TAG+"Config";
    
    
    //ID of the foreground notification
    private static final int START_ID = 99;
    
	// Notification status codes
	private static final int INFO = 1;
	/**
	 * notify treats any level above INFO as an alert that may play a sound.
	 */
	private static final int WARN = 2;
	private static final int ERROR = 4;
	
	private Timer timer = null; // Timer for the updateTask timer task
	
	/**
	 * Timer task to show us the notification
	 */
    private TimerTask updateTask = new TimerTask() {
        
    	@Override
    	public void run() {
	    	Log.i(TAG, "Timer task work");
	    	// pollServers returns true when there is no network or when the check throws, so only
	    	// a non-200 reply raises the ERROR notification.
	    	if (!pollServers()) {
	    		// Some server reported down, notify
	    		Log.e(TAG, "SERVER DOWN");
	    		PollingService.this.notify(ERROR, "ServerPoll Error", "Server down");
	    	}
    	}
    };

	@Override
	public IBinder onBind(Intent arg0) {
		// Binding is not supported; the service only runs through startService.
		return null;
	}
	
	@Override
	public void onCreate(){
		super.onCreate();
		
		// Retrieve our preferences 
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		
		// Set a permanent notification
		Notification foregroundNotification = new Notification(
				R.drawable.running_notification_icon, 
				"Server Poll service started", 
				System.currentTimeMillis());
		Intent notificationIntent = new Intent(this, listServers.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		foregroundNotification.setLatestEventInfo(getApplicationContext(), "Server Poll", "ServerPoll", contentIntent);
		// START_ID differs from ID 1, which notify uses, so alerts never replace this permanent
		// notification.
		startForeground(START_ID, foregroundNotification);
		
		// Get the default interval
		int intervalMin = 5;
		try
		{
			// The interval is stored as a string in minutes. An unparseable value keeps the
			// default of 5.
			intervalMin = Integer.parseInt(prefs.getString("pollingInterval", "5"));
		}
		catch (Exception e)
		{
		}
		
		/* Set up the recurring activity */
		timer = new Timer("ServicePollingTimer");
        // The first run is after one second, then every intervalMin minutes, for example 5 gives
        // 300000 ms. A value of 0 or less makes schedule throw IllegalArgumentException.
        timer.schedule(updateTask, 1000L, intervalMin * 60 * 1000);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "Service destroying");
		// Cancelling stops all future runs. A cancelled Timer cannot be reused.
		timer.cancel();
        timer = null;
	}
	
	/**
	 * Poll for servers down. If anyone of them reports problems, 
	 * returns false.
	 */
	private Boolean pollServers(){
		// This stays true unless at least one server answers with a code other than 200. Every
		// server is still checked after the first failure.
		Boolean result = true;
		// Do a very lightweight check to check for connectivity. 
		// Avoid wasting battery
		if (isNetworkAvailable()) 
		{
			try {
				DataLayer d = new DataLayer(getBaseContext());
				ArrayList<Server> m_servers = d.SelectServers();
				for (Server s : m_servers){
					int rcode = s.getResponseCode();
					if (rcode != 200) {
						Log.e(TAG, s.getServerName()+" reported down ("+rcode+")");
						result = false;
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "EXCEPTION: "+e.getMessage());
			}
		} else {
			Log.e(TAG, "No data connection");
			notify(INFO, "ServerPoll Info", "No data connection");
		}
				
		return result;
	}
	
    /**
     * Every alert uses notification ID 1, so each one replaces the previous one. An unknown level
     * keeps the INFO icon.
     */
    private void notify(int level, CharSequence tickerText, String msg) {
   	    String ns = Context.NOTIFICATION_SERVICE;
   	    NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
   	    int icon = android.R.drawable.stat_notify_more;
   	    switch (level) {
   	        case INFO: icon = android.R.drawable.stat_notify_more;
   	                    break;
   	        case WARN: icon = android.R.drawable.stat_sys_warning;
   	                    break;
   	        case ERROR: icon = android.R.drawable.stat_notify_error;
   	                    break;
   	    }
       
   	    long when = System.currentTimeMillis();
       
   	    Notification notification = new Notification(icon, tickerText, when);
   	    Context context = getApplicationContext();
   	    CharSequence contentTitle = "ServerPoll";
   	    CharSequence contentText = msg;
   	    Intent notificationIntent = new Intent(this, listServers.class);
   	    PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

   	    notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
   	    // Dismiss the notification when it is clicked
   	    notification.flags |= Notification.FLAG_AUTO_CANCEL;
   	    
   	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
   	    // Sound is added only for levels above INFO when notifications are enabled. "none" falls
   	    // back to the default sound, vibration and lights.
   	    if (level > INFO && prefs.getBoolean("enableNotification", false)) {
   	    	String ringtone = prefs.getString("ringtoneList", "none"); 
   	    	if ("none".equals(ringtone)) {
   	    		// No ringtone selected, go with default
   	    		notification.defaults |= Notification.DEFAULT_ALL;
   	    	} else {
   	    		Log.d(TAG, "Ringtone: "+ringtone);
   	    		// Set selected ringtone
   	    		notification.sound = Uri.parse(ringtone);
   	    	}
   	    	// Repeat the alert until the notification is acknowledged
   	    	if (prefs.getBoolean("enablePersist", false)) {
   	    		// FLAG_INSISTENT repeats the sound until the notification is cancelled or opened.
   	    		notification.flags |= Notification.FLAG_INSISTENT;
   	    	}
   	    }
   	    
   	    // Send the notification
   	    mNotificationManager.notify(1, notification);

    }
	
    //See if we are connected to the network
    private boolean isNetworkAvailable()
    {
    	ConnectivityManager connectivityManager 
    	      = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    	    // This only checks that an active network exists; getActiveNetworkInfo returns null
    	    // when there is none.
    	    return activeNetworkInfo != null;
    }

}
