/*
 * Creates servers.db at schema version 1 with one Servers table, whose columns DataLayer reads and
 * writes by name.
 */
package com.zalritia.servermonitor;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper  
{
	public DbHelper(Context context)
	{
		super(context, "servers.db", null, 1);
	}

	@Override  
	public void onCreate(SQLiteDatabase db)  
	{  
		// Url is UNIQUE, so no two rows share a URL; the five service columns hold integer flags.
		String sql = "create table Servers (" +
				"_id integer primary key autoincrement, " +
				"Name varchar(254), " +
				"Url varchar(254) UNIQUE, " +
				"HTTP integer, " +
				"SSH integer, " +
				"FTP integer, " +
				"Telnet integer, " +
				"MySQL integer, " +
				"CustomUrl varchar(254)" +
				"); ";
		db.execSQL(sql);
	}

	@Override  
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)  
	{  
	}  

}
