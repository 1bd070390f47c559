package com.zalritia.servermonitor;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class ServerCRUD extends Activity{
	

	private final int ADD = 1;
	private final int EDIT = 2;
	private final int DELETE = 3;

	private Server s;
	/**
	 * Set once in onCreate to ADD or EDIT and read by AddHandler. A value of 0 falls to the
	 * switch's default and writes nothing.
	 */
	private int method = 0;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        setContentView(R.layout.server_crud);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	DataLayer d = new DataLayer(getBaseContext());
        	method = EDIT;
        	// Any non-null extras select edit mode. A bundle without "server" yields getInt's
        	// default of 0.
        	int server_id = extras.getInt("server");
        	
        	Log.d("DEBUG", "Loading server with id of " + server_id);
        	s = d.GetServer(server_id);
        	
            EditText sn = (EditText)findViewById(R.id.crud_name);
            sn.setText(s.getServerName());
            EditText su = (EditText)findViewById(R.id.crud_url);
            String url = s.getWebURL();
            su.setText(url);

        }else{
        	s = new Server();
            method = ADD;
            EditText su = (EditText)findViewById(R.id.crud_url);
            su.setText("http://");
        }
        Button b = (Button)findViewById(R.id.crud_btn);
        try{
        	b.setOnClickListener(new AddHandler());
        }catch(Exception e){ 
        	Log.i("EXCEPTION","Error: "+e.toString());
        }

	}

	private class AddHandler implements View.OnClickListener {
		public void onClick(View v) {
			EditText sn = (EditText)findViewById(R.id.crud_name);
			EditText su = (EditText)findViewById(R.id.crud_url);
			s.setServerName(sn.getText().toString());
			s.setWebURL(su.getText().toString());
			
			DataLayer d = new DataLayer(getBaseContext());
			Intent i = new Intent();
			i.putExtra("reload", true);
			switch (method) {
			case ADD:
				// Only the name and URL are passed, so the blank Server's id plays no part for a
				// new entry.
				d.AddServer(s.getServerName(), s.getWebURL());
				Log.d( "DEBUG", sn.getText().toString()+":"+su.getText().toString());
				
				break;
			case EDIT:
				ContentValues values = new ContentValues();
				values.put("Name", s.getServerName());
				values.put("Url", s.getWebURL());
				// The ContentValues keys "Name" and "Url" are column names handed to UpdateServer
				// for the row with this server's id.
				d.UpdateServer(s.id, values);
				Log.d("DEBUG", "Server updated");
				break;

			default:
				break;
			}
			Log.d("DEBUG", "Exiting CRUD with intent to reload list");
			// Callers look at the "reload" extra to decide whether to refresh.
			ServerCRUD.this.setResult(RESULT_OK, i);
			ServerCRUD.this.finish();
		}
	}
}
