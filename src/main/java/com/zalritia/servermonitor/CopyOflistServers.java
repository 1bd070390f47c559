package com.zalritia.servermonitor;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the stored servers with their HTTP status, checks each one on a background thread, and
 * starts PollingService.
 */
public class CopyOflistServers extends ListActivity
{    
	/*
	 * Private Variables 
	 */
	private ArrayList<Server> m_servers = null; //Collection of Server objects
	private ServerArrayAdapter m_adapter; // View Adapter to display 2-line rows in the list
	private ProgressDialog dialog; // Progress dialog object
	
	/**
	 * These are the adapter's rows, each with "line1" (name) and "line2" (HTTP status). returnRes
	 * only appends to them, so they are rebuilt only when the activity is created again.
	 */
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	
	/**
	 * A new thread to execute all the network magic. This is to be run asynchronously
	 * for the UI to remain responsive.
	 */
	private Runnable viewServers = new Runnable(){        
		@Override
		public void run(){
			// This runs on the thread started in onCreate. getServers blocks until every server
			// has been checked, then posts returnRes to the UI thread. The adapter and the dialog
			// are touched on the UI thread only, the dismissal after returnRes has added the rows.
			runOnUiThread(new Runnable(){ public void run(){ m_adapter.notifyDataSetChanged(); }});
			getServers();
			runOnUiThread(new Runnable(){ public void run(){
				// Dismiss progressbar dialog
				if (m_adapter.getCount() > 0) {
					try {
						m_adapter.notifyDataSetChanged();
						Log.i("listServers", "Dismissing dialog");
						dialog.dismiss();
					} catch (Exception e) {
						Log.e("ServerMonitor", "notifyDataSetChanged: "+e.getMessage());
					}
				}
			}});
		 }
	};
    
    /** Called when the activity is first created. */
    public void onCreate(Bundle _savedInstanceState)
    {
        super.onCreate(_savedInstanceState);
        
        //Progress Dialog
        dialog = new ProgressDialog(this);
        // The dialog can be cancelled so the user can close it if it is never dismissed here.
        dialog.setCancelable(true);
        dialog.setMessage("Contacting Servers...");
        // The horizontal style shows the per-server count that getServers sets through setMax and
        // setProgress.
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setProgress(0);
        
        setContentView(R.layout.main);
        
        // Set up the list of servers
        m_adapter = null;
        m_adapter = new ServerArrayAdapter(this, list,
                R.layout.main_item_two_line_row, new String[] { "line1", "line2", "icon" },
                new int[] { R.id.text1, R.id.text2, R.id.row_logo });
        setListAdapter(this.m_adapter);
        
        //Start an asynchronous thread
        Thread thread =  new Thread(null, viewServers);
        thread.start();
        
        Log.d("DEBUG", "thread started, showing progress dialog");
        dialog.show();
        
        // Finally, start the polling service
        startService(new Intent(this, PollingService.class));
    }
    
    /*
     * Loads the servers and checks each one's response code
     */
    private void getServers(){
    	// Max is the server count and progress goes up by one per server, for example 0/4 to 4/4
    	// for four servers. If an exception occurs, it is logged and the loop stops.
    	try{          
    		DataLayer d = new DataLayer(getBaseContext());
    		m_servers = d.SelectServers();
    		     		
    		dialog.setMax(m_servers.size());
    		
            for (Server s : m_servers){
            	// The response code is stored as text, so 200 becomes "200".
            	s.setServerStatus(String.valueOf(s.getResponseCode()));
            	
            	// Update the progress bar
                dialog.setProgress(dialog.getProgress()+1);
            }
    		
        } catch (Exception e) {
            Log.e("BACKGROUND_PROC", e.getMessage());
        }          
        // This is outside the try so the list is refreshed even when loading failed.
        runOnUiThread(returnRes);
    }
    
    /*
     * After done with the thread, load the data
     */
    private Runnable returnRes = new Runnable() {        
        @Override
        public void run() {
        	
    	    // This runs on the UI thread. m_servers stays null if loading threw before it was
    	    // assigned. Null entries are skipped.
    	    if (m_servers != null && m_servers.size() > 0){
    	       for(int i=0; i<m_servers.size(); i++) {
    	          Server tmp = m_servers.get(i);
    	          if (tmp != null) {
	     	           HashMap<String, String> item = new HashMap<String, String>();
	     	           item.put( "line1", tmp.getServerName());
	     	           item.put( "line2", tmp.getHTTPStatus());
	     	           list.add( item );
    	          }
    	       }
    	    }
        	m_adapter.notifyDataSetChanged();
    	}
    };    
    
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
    	super.onListItemClick(l, v, position, id);
    	// Start the activity for the clicked item
    	Context ctx = getApplicationContext();
    	Intent i = new Intent(ctx, viewServer.class);
        // Pass the Server ID
        i.putExtra("server", m_servers.get(position).id);
        // All child activities use request code 0. onActivityResult uses only the result code and
        // the "reload" extra.
        startActivityForResult(i, 0);
    }
    
    /**
     * Menu handling
     */
    private static final int ADD_ITEM_ID = Menu.FIRST;
    /**
     * Menu IDs count up from Menu.FIRST and must stay distinct for the switch in
     * onOptionsItemSelected.
     */
    private static final int RELOAD_LIST_ID = Menu.FIRST+1;
    private static final int CONFIG_ID = Menu.FIRST+2;
    
    public boolean onCreateOptionsMenu (Menu menu) {
    	boolean result = super.onCreateOptionsMenu(menu);
    	
    	menu.add(0, ADD_ITEM_ID, 0, R.string.add_item).setIcon(R.drawable.ic_menu_add);
    	menu.add(0, RELOAD_LIST_ID, 0, R.string.reload_list).setIcon(R.drawable.ic_menu_refresh);
    	menu.add(0, CONFIG_ID, 0, R.string.preferences).setIcon(R.drawable.ic_menu_preferences);
    	return result;   
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	super.onActivityResult(requestCode, resultCode, intent);
    	
    	Log.d("DEBUG", "Back to list onActivityResult");
    	
    	// Result code 1 always reloads. Otherwise the list reloads only when the "reload" extra is
    	// true. A missing intent or extras throws, the exception is ignored, and nothing reloads.
    	if(resultCode == 1)
    	{
    		reloadList();
    	} else {
    		try 
    		{
    			Bundle extras = intent.getExtras();
    			Log.d("DEBUG", "Returning to List. Reload? "+Boolean.toString(extras.getBoolean("reload")));
    			if(extras.getBoolean("reload"))
    			{
    				reloadList();
    			}
    		}
    		catch(Exception e)
    		{
    		}
    	}
    	
    }
    
    public boolean onOptionsItemSelected (MenuItem item) {
    	switch (item.getItemId()) {
    		case ADD_ITEM_ID:
    			addItem();
    			break;
    		case RELOAD_LIST_ID:
    			reloadList();
    			break;
    		case CONFIG_ID:
    			Intent confIntent = new Intent(getApplicationContext(), SetPreferences.class);
    			startActivityForResult(confIntent, 0);
    			break;
    		default:
    			break;
    	}
    	return super.onOptionsItemSelected(item);
    }
        
    private void addItem()
    {
    	Context ctx = getApplicationContext();
    	Intent i = new Intent(ctx, ServerCRUD.class);
    	startActivityForResult(i, 0);
    }
    
    private void reloadList()
    {
    	Context c = getBaseContext();
    	try {
	        // This restarts the package's launch activity with FLAG_ACTIVITY_CLEAR_TOP, which
	        // finishes the activities above it in the task. If no launch intent exists, the
	        // exception is ignored.
	        Intent i = c.getPackageManager()
	                      .getLaunchIntentForPackage( getBaseContext().getPackageName() );
	        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(i);  
    	} catch (Exception e) {
    	}
	
    }
}
