/*
 * Detail screen for one server. onCreate loads the server named by the "server" extra and shows
 * its name, a tappable URL, a live HTTP probe result and an ok or error icon. Any failure while
 * loading finishes at once with reload=true. The Edit item opens ServerCRUD; when it returns
 * reload=true, onActivityResult re-reads the server and sets reloadList, which CloseHandler passes
 * back to the list. Delete removes the server and returns reload=true straight away.
 */
package com.zalritia.servermonitor;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class viewServer extends Activity {

	private Server s;
	String url;
	private final int EDIT = 2;
	private final int DELETE = 3;
	/**
	 * Becomes true only after an edit comes back with reload set. CloseHandler sends it as the
	 * "reload" extra.
	 */
	private Boolean  reloadList = false;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        setContentView(R.layout.detail);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	try{
            	DataLayer d = new DataLayer(getBaseContext());
            	int s_id = extras.getInt("server");
                s = d.GetServer(s_id);
                TextView sn = (TextView)findViewById(R.id.serverName);
                sn.setText(s.getServerName());
                TextView su = (TextView)findViewById(R.id.serverUrl);
                url = s.getWebURL();
                String text = "URL: "+url;
                su.setOnClickListener(new OpenUrl());
                su.setText(text);
                TextView hr = (TextView)findViewById(R.id.http_response);
                // The probe must run before getHTTPStatus, which formats the code, time and
                // message that this call stores.
                int response = s.getResponseCode();
                hr.setText(s.getHTTPStatus());
                if(response == 200 ){
	            	((ImageView)findViewById(R.id.ServerStatus)).setImageResource(R.drawable.w_ok);
	        	}else{
	            	((ImageView)findViewById(R.id.ServerStatus)).setImageResource(R.drawable.w_error);
	        	}
        	}catch(Exception e){
        		Intent i = new Intent();
			    i.putExtra("reload", true);
			    setResult(RESULT_OK, i );
			    finish();
        	}

        }
        Button b = (Button)findViewById(R.id.btnClick2);
        try{
        	b.setOnClickListener(new CloseHandler());
        }catch(Exception e){ 
        	Log.i("EXCEPTION","Error: "+e.toString());
        }

	}
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		final boolean result = super.onCreateOptionsMenu(menu);
		
		menu.add(0, EDIT, 0, R.string.edit).setIcon(R.drawable.ic_menu_edit);  
		menu.add(0, DELETE, 0, R.string.delete).setIcon(R.drawable.ic_menu_delete);  
		
		
		return result;
	}
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("DEBUG", "Options Item Selected:"+item.getItemId());
        Toast.makeText(getBaseContext(), "Selected menu item "+item.getItemId(), 1000).show();
        switch(item.getItemId()) {

	      case EDIT:
	    	  Log.d("DEBUG", "Editing Server: "+s.id);
	          Context ctx = getApplicationContext();
    	      Intent i = new Intent(ctx, ServerCRUD.class);
    	      i.putExtra("server", s.id);
    	      // onActivityResult ignores request code 1 and reacts only to the returned reload
    	      // extra.
    	      startActivityForResult(i, 1);
	          break;
	      case DELETE:
	    	  Log.d("DEBUG", "Deleting Server: "+s.id);
	    	  DataLayer d2 = new DataLayer(getBaseContext());
	    	  // The row is deleted before the result is set, so the list's reload no longer shows
	    	  // it.
	    	  d2.DeleteServer(s.id);
	    	  final Intent intent = new Intent();
	    	  intent.putExtra("reload", true);
	    	  Log.d("DEBUG", "Exiting view/DELETE with intent to reload list");
	    	  viewServer.this.setResult(RESULT_OK, intent);
	    	  viewServer.this.finish();
	          break;
	      default: 
	    	  Toast.makeText(getBaseContext(), "No process for item "+item.getItemId(), 1000).show();
	    	  break;


	    }
    	return super.onOptionsItemSelected(item);
    }
    @Override   
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) { 
       super.onActivityResult(requestCode, resultCode, intent);
       // Leaving ServerCRUD with Back instead of its button gives a null intent, so the screen and
       // reloadList stay as they are.
       if(!(intent == null)){
    	   Bundle extras = intent.getExtras(); 
		   if(extras.getBoolean("reload")){
			   DataLayer d = new DataLayer(getBaseContext());
			   s = d.GetServer(s.id);
		       TextView sn = (TextView)findViewById(R.id.serverName);
		       sn.setText(s.getServerName());
		       TextView su = (TextView)findViewById(R.id.serverUrl);
		       url = s.getWebURL();
		       // Unlike the "URL: " label from onCreate, the refreshed label puts the URL on its
		       // own line.
		       String text = "URL\n"+url;
		       su.setOnClickListener(new OpenUrl());
		       su.setText(text);
		       reloadList = true;
		   }
       }
    }

	private class CloseHandler implements View.OnClickListener {
		public void onClick(View v) {
			final Intent intent = new Intent();
			intent.putExtra("reload", reloadList);
			Log.d("DEBUG", "Sending back reload? "+ reloadList);
			viewServer.this.setResult(RESULT_OK, intent);
			viewServer.this.finish();
		}
	}
	private class OpenUrl implements View.OnClickListener{
		public void onClick(View v) {
			Intent i = new Intent();
			try{
			    ComponentName comp=new ComponentName(
			        "com.android.browser","com.android.browser.BrowserActivity");
			    i.setComponent(comp);
			    i.setAction("android.intent.action.VIEW");
			    i.addCategory("android.intent.category.BROWSABLE");
			    i.setData(Uri.parse(url));
			    viewServer.this.startActivity(i);
			}catch(Exception e){
				e.printStackTrace();
			}

		}
	}
}
