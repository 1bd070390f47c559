/*
 * Main screen listing every stored server with its live HTTP status. onCreate starts
 * CreateServerListTask, which loads servers from DataLayer into m_servers, probes each one, builds
 * name/status rows and hands them to ServerArrayAdapter once the progress dialog closes. It also
 * starts PollingService. A row tap opens viewServer with that server's id. The menu opens
 * ServerCRUD, reloads the list or opens SetPreferences. When a child screen returns reload=true,
 * reloadList relaunches the app's launch activity.
 */
package com.zalritia.servermonitor;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

public class listServers extends ListActivity {
   
	/**
	 * Filled on the background thread and indexed by row position in onListItemClick. Positions
	 * match its indexes only while it holds no null entries, because nulls are skipped when the
	 * rows are built.
	 */
	private ArrayList<Server> m_servers = null;
	/**
	 * doInBackground appends rows here and returns this same list object to onPostExecute.
	 */
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	private ServerArrayAdapter m_adapter;
	private static final int ADD_ITEM_ID = Menu.FIRST;
	private static final int RELOAD_LIST_ID = Menu.FIRST + 1;
	private static final int CONFIG_ID = Menu.FIRST + 2;
	@Override
    public void onCreate(Bundle _savedInstanceState) {
        super.onCreate(_savedInstanceState);
        new CreateServerListTask().execute("something");
        // Starts the polling service with an explicit intent.
        startService(new Intent(this, PollingService.class));
    }
	
	 @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {
      super.onListItemClick(l, v, position, id);
      Context ctx = getApplicationContext();
      Intent i = new Intent(ctx, viewServer.class);
      i.putExtra("server", m_servers.get(position).id);
      
      startActivityForResult(i, 0);		
  }
	@Override
  public boolean onCreateOptionsMenu(Menu menu) {
		final boolean result = super.onCreateOptionsMenu(menu);
		
		menu.add(0, ADD_ITEM_ID, 0, R.string.add_item).setIcon(R.drawable.ic_menu_add);  
		menu.add(0, RELOAD_LIST_ID, 0, R.string.reload_list).setIcon(R.drawable.ic_menu_refresh);  
		menu.add(0, CONFIG_ID, 0, R.string.preferences).setIcon(R.drawable.ic_menu_preferences);    
		
		return result;
    }
    @Override   
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) { 
       super.onActivityResult(requestCode, resultCode, intent);
       // Child screens send RESULT_OK, so the reload extra is normally read in the else
       // branch. A null intent, as after Back, throws there and is swallowed.
       if(resultCode==1) {
    	   reloadList();
       }else{ 
    	   try{
    		   Bundle extras = intent.getExtras();
    		   Log.d("DEBUG", "Returning to List. Reload? "+ Boolean.toString(extras.getBoolean("reload"))); 
    		   // getBoolean returns false when "reload" is absent, so a plain close does not
    		   // reload.
    		   if(extras.getBoolean("reload")){
    			   reloadList();
    		   }
    	   }catch(Exception e){}
       }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case ADD_ITEM_ID:
              addItem();
           	  break;
            case RELOAD_LIST_ID:
              reloadList();
              break;
            case CONFIG_ID:

                final Intent confIntent = new Intent(getApplicationContext(), SetPreferences.class);
                startActivityForResult(confIntent,0);               
              break;

        }
        return super.onOptionsItemSelected(item);
    }

    
    private void addItem() {
      Context ctx = getApplicationContext();
      Intent i = new Intent(ctx, ServerCRUD.class);
      startActivityForResult(i, 0);
	}
	// Relaunches the app's launch activity to rebuild the list
	private void reloadList() {
		Context c = getBaseContext();
    	try{
            Intent i = c.getPackageManager()
            .getLaunchIntentForPackage( getBaseContext().getPackageName() );
    		// If there is no launch intent, i is null and the empty catch drops the reload without
    		// notice.
    		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		startActivity(i);
    	}catch(Exception e){ }

	}
	public class CreateServerListTask extends AsyncTask<String, Void, ArrayList<HashMap<String,String>>> {
		/**
		 * Built with this activity as its context when the task object is created, so the dialog
		 * belongs to this screen.
		 */
		private final ProgressDialog dialog = new ProgressDialog(listServers.this);
	
	    @Override
	    protected void onPreExecute() {
	        dialog.setMessage("Contacting Servers...");
	        dialog.show();
	    }
	
	    protected ArrayList<HashMap<String,String>> doInBackground(final String... urls) {
	            
	    		DataLayer d = new DataLayer(getBaseContext());
	            m_servers = d.SelectServers();
	            for( Server s : m_servers ){
	            	// Each getResponseCode call is a blocking probe of up to two HTTP attempts, so
	            	// this loop's time grows with the number of servers.
	            	s.setServerStatus(String.valueOf(s.getResponseCode()));
					dialog.setProgress(dialog.getProgress()+1);
	            }
	            if(m_servers != null && m_servers.size() > 0){
	            	for(int i=0; i < m_servers.size();i++){
	            		Server tmp = m_servers.get(i);
	                	if(tmp != null){
	                    	HashMap<String,String> item = new HashMap<String,String>();
	                    	item.put( "line1", tmp.getServerName() );
	                    	// getHTTPStatus formats the fields the probe above just set. Its
	                    	// leading "200" is what ServerArrayAdapter checks to choose the row
	                    	// icon.
	                    	item.put( "line2", tmp.getHTTPStatus() );
	                    	list.add( item );
	                	}
	            	}
	            }
	            
	    	   
		    return list;
	
	    }
	
	    protected void onPostExecute(final ArrayList<HashMap<String,String>> list) {
	        if (dialog.isShowing()) {
	            dialog.dismiss();
	        }
	        // The "icon" key and R.id.row_logo have no value in the row maps.
	        // ServerArrayAdapter.getView sets the icon itself from "line2".
	        m_adapter = new ServerArrayAdapter(
	                listServers.this, list, R.layout.main_item_two_line_row,
	                new String[] { "line1", "line2", "icon" }, new int[] { R.id.text1, R.id.text2, R.id.row_logo });
	        setListAdapter(m_adapter);
	        

	    }
	}
}
