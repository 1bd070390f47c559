/*
 * Wraps the Servers table of DbHelper with insert, read, update and delete calls, turning each row
 * into a Server whose five service columns go into a settings map with lowercase keys. Each method
 * opens a database from the one helper and closes it in a finally block before returning, so no
 * connection outlives a call and the calls need no set order. Reads catch and log exceptions; the
 * update and delete methods have no catch block.
 */
package com.zalritia.servermonitor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * DataLayer to manage database operations
 */
public class DataLayer {
	
	private DbHelper _dbHelper;
	
	public DataLayer(Context c) 
	{
		_dbHelper = new DbHelper(c);
	}
	
	/**
	 * Leaves _id to the autoincrement key and stores HTTP as 1, with the other services and
	 * CustomUrl as 0.
	 */
	public void AddServer(String serverName, String serverUrl)
	{
		SQLiteDatabase db = _dbHelper.getWritableDatabase();  
		
		try
		{
		   ContentValues values = new ContentValues(); 
		   values.put("Name", serverName); 
		   values.put("Url", serverUrl);
		   values.put("HTTP", 1);
		   values.put("SSH", 0);
		   values.put("FTP", 0);
		   values.put("Telnet", 0);
		   values.put("MySQL", 0);
		   values.put("CustomUrl", 0);
		   // A repeated Url breaks the UNIQUE constraint; insert then returns -1 instead of
		   // throwing, and the returned row id is discarded.
		   db.insert("Servers",  "", values); 
		}
		finally
		{
		   if (db != null) 
		       db.close();
		}
	}
	
	/**
	 * Same defaults as the name-and-url overload, but with a caller-chosen _id and CustomUrl null
	 * instead of 0.
	 */
	public void AddServer(int id, String serverName, String serverUrl)
	{
		AddServer(id, serverName, serverUrl, 1, 0, 0, 0, 0, null);
	}
	
	public void AddServer(int id, String serverName, String serverUrl, int http, int ssh, int ftp, int telnet, int mysql, String curl)
	{
		SQLiteDatabase db = _dbHelper.getWritableDatabase();  
		
		try
		{
		   ContentValues values = new ContentValues();
		   values.put("_id", id);
		   values.put("Name", serverName); 
		   values.put("Url", serverUrl);
		   values.put("HTTP", http);
		   values.put("SSH", ssh);
		   values.put("FTP", ftp);
		   values.put("Telnet", telnet);
		   values.put("MySQL", mysql);
		   values.put("CustomUrl", curl);
		   db.insert("Servers",  "", values); 
		}
		finally
		{
		   if (db != null) 
		       db.close();
		}
	}
	
	public Server GetServer(int id)
	{
		Server result = null;
		SQLiteDatabase db = _dbHelper.getReadableDatabase();  
		Cursor c = null;
		
		try
		{			
			// When no row has this id, moveToFirst returns false and the first getInt throws; the
			// catch logs it and null is returned.
			c = db.rawQuery("select * from Servers where _id = "+id, null);
			c.moveToFirst();
			// CustomUrl is left out of this map and passed to Server on its own.
			HashMap<String, Integer> settings = new HashMap<String, Integer>();
			settings.put("http", c.getInt(c.getColumnIndex("HTTP")));
			settings.put("ssh", c.getInt(c.getColumnIndex("SSH")));
			settings.put("ftp", c.getInt(c.getColumnIndex("FTP")));
			settings.put("telnet", c.getInt(c.getColumnIndex("Telnet")));
			settings.put("mysql", c.getInt(c.getColumnIndex("MySQL")));
			result = new Server( c.getInt(c.getColumnIndex("_id")),
					c.getString(c.getColumnIndex("Name")),
					c.getString(c.getColumnIndex("Url")),
					settings,
					c.getString(c.getColumnIndex("CustomUrl"))
					);
		}
		catch (Exception e)
		{
			Log.d("EXCEPTION", e.getMessage());
		}
		finally
		{
		   if (c != null) 
		        c.close();
		   if (db != null) 
		        db.close();
		}
		
		return result;
	}
	
	public ArrayList<Server> SelectServers()
	{
		 SQLiteDatabase db = _dbHelper.getReadableDatabase();
		 ArrayList<Server> results = new ArrayList<Server>();  
		 try
		 {
			 // There is no ORDER BY, so row order is whatever SQLite yields; an empty table
			 // returns an empty list, not null.
			 Cursor c = db.rawQuery("select * from Servers", null);
			 //Iterate Cursor c.
			 if(c.getCount() > 0)
			 {
				 c.moveToFirst(); //Go to first row
				 
				 do
				 {
					// Settings of the current row
					HashMap<String, Integer> settings = new HashMap<String, Integer>();
					settings.put("http", c.getInt(c.getColumnIndex("HTTP")));
					settings.put("ssh", c.getInt(c.getColumnIndex("SSH")));
					settings.put("ftp", c.getInt(c.getColumnIndex("FTP")));
					settings.put("telnet", c.getInt(c.getColumnIndex("Telnet")));
					settings.put("mysql", c.getInt(c.getColumnIndex("MySQL")));
					
					results.add(new Server( c.getInt(c.getColumnIndex("_id")),
							c.getString(c.getColumnIndex("Name")),
							c.getString(c.getColumnIndex("Url")),
							settings,
							c.getString(c.getColumnIndex("CustomUrl"))
						));
						
				 } while(c.moveToNext());
			 }
			 Log.d("DEBUG", "Returning "+results.size()+" results");
			 c.close();
		 }
		 catch(Exception e)
		 {
			 // If a row fails partway through the loop, the rows read before it are still
			 // returned.
			 Log.d("EXCEPTION", e.getMessage());
		 }
		 finally
		 {
			if (db != null) 
			db.close();
		 }
		 
		 return results;
		}
	
	public int UpdateServer(int serverId, ContentValues argsToUpdate)
	{
		int result = 0;
		SQLiteDatabase db = _dbHelper.getWritableDatabase();  
		
		try
		{
		   // Keys in argsToUpdate must be the table's column names, such as Name or Url; the
		   // result is the count of rows changed, 0 when the id is absent.
		   result = db.update("Servers", argsToUpdate, "_id=?",  new String [] {Integer.toString(serverId)});
		}
		finally
		{
		   if (db != null) 
		       db.close();
		}
		return result;
	}
	
	public int DeleteServer(int serverId)
	{
		int result = 0;
		SQLiteDatabase db = _dbHelper.getWritableDatabase();  
		
		try
		{
			// _id is the primary key, so the result is 0 or 1.
			result = db.delete("Servers", "_id=?", new String[] {Integer.toString(serverId)});
		}
		finally
		{
		   if (db != null) 
		       db.close();
		}
		
		return result;
	}
}
