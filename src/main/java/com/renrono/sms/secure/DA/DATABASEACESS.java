/*
 * Opens the app's SQLite database by absolute path and builds its schema on first use. The
 * constructor hands SQLiteOpenHelper a full path under the package's databases directory.
 * getReadableDatabase opens that path directly and checks sqlite_master for the Conversations
 * table. When the table is absent, it creates every table and seeds default Settings, Widget and
 * Network_Table rows. onCreate and onUpgrade stay empty, so schema creation happens only through
 * getReadableDatabase.
 */
package com.renrono.sms.secure.DA;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;

public class DATABASEACESS extends SQLiteOpenHelper {

	
	/**
	 * Read once, when the constructor builds the path, so assigning it later does not change
	 * helpers that already exist.
	 */
	public static String DATABASE_NAME = "";	
	private static int DATABASE_VERSION = 1;	
	
	@SuppressLint("SdCardPath")
	public DATABASEACESS( Context context) {
		super(context,"/data/data/"+context.getPackageName()+"/databases/"+DATABASE_NAME, null, DATABASE_VERSION);
		// SQLiteOpenHelper opens nothing until a database is requested, so creating the directory
		// after super still comes before the first open.
		new File("/data/data/" + context.getPackageName() + "/databases/").mkdirs();
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Synchronized so that two callers cannot both find the table missing and run creation at the
	 * same time. Each call opens a new read-write connection on getDatabaseName instead of using
	 * the helper's cached one, so the caller must close it.
	 */
	@Override
	public synchronized SQLiteDatabase getReadableDatabase()
	{
		SQLiteDatabase db = null;
		try
		{
			db = SQLiteDatabase.openOrCreateDatabase(getDatabaseName(), null);
			Cursor cr=db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name='Conversations';",null);
			// No row back means Conversations does not exist yet. It is the only table checked, so
			// it stands for the whole schema.
			if(cr==null || cr.moveToFirst()==false)
			{
				 // First run: create all tables and default rows, all or none
				 String sql="CREATE TABLE [Conversations] ([_id] AUTOINC ,[Count] NUMBER ,[ImagePath] NTEXT,[Number] NTEXT,[State] NTEXT,[Time] NUMBER );";	
				 String sql1="CREATE TABLE [Messages] ([_id] AUTOINC,[Number] NTEXT,[Message] NTEXT,[Type] NTEXT,[Time] NTEXT);";	
				 String sql2="CREATE TABLE [Info] ([id] AUTOINC ,[My_Number] NTEXT);";	
				 String sql3="CREATE TABLE [Security] ([id] AUTOINC ,[Pass] NTEXT);";
				 String sql4="CREATE TABLE [Settings] ([id] INTEGER primary key ,[AutoReply] NTEXT,[AutoReplyText] NTEXT,[Notifications] NTEXT,[Passcode] NTEXT,[PasscodeText] NTEXT,[Priority] NTEXT,[Mode] NTEXT);";	
				 String sql5="CREATE TABLE [Widget] ([id] INTEGER primary key ,[Count] NTEXT);";
				 // Id is the primary key here, so INSERT or replace keeps a single Settings row at
				 // id 1.
				 String sql6="INSERT or replace INTO Settings (id, AutoReply,AutoReplyText, Notifications,Passcode,PasscodeText,Priority,Mode) VALUES(1,'true','Please Install This App','true','true','errr','true','true')";
				 String sql7="INSERT or replace INTO Widget (id, Count) VALUES(1,'0')";				
				 String sql8="CREATE TABLE [Network_Table] ([id] AUTOINC ,[NKey_sender] NTEXT ,[NKey_receiver] NTEXT ,[Number] NTEXT);";
				 String sql9="INSERT or replace INTO Network_Table (id,NKey_sender,NKey_receiver,Number) VALUES(1,'abcdefghijklmnop','abcdefghijklmnop','123456789')";
				 String sql10="CREATE TABLE [Settings_Notifications] ([id] INTEGER primary key ,[NK_sender] NTEXT,[NK_receiver] NTEXT,[Number] NTEXT,[Time] NTEXT);";
				 String sql11="CREATE TABLE [Encoded_Messages] ([id] AUTOINC ,[From_number] NTEXT ,[Message] NTEXT ,[Crc] NTEXT);";
				 
				 db.beginTransaction();
				 try {
				 db.execSQL(sql);
				 db.execSQL(sql1);
				 db.execSQL(sql2);
				 db.execSQL(sql3);
				 db.execSQL(sql4);
				 db.execSQL(sql5);
				 db.execSQL(sql6);
				 db.execSQL(sql7);
				 db.execSQL(sql8);
				 db.execSQL(sql9);
				 db.execSQL(sql10);
				 db.execSQL(sql11);
				 db.setTransactionSuccessful();
				 } finally { db.endTransaction(); }
				 
			}
			cr.close();
		}
		catch(Exception e)
		{
			// Any failure ends up here, including one that rolled back the transaction. db is
			// still returned, and it is null only if opening the file threw.
			Log.e("openOrCreateDatabase", "Table Already Exists");
		}
		return db;
	}
	
	@Override
	public  void onOpen(SQLiteDatabase db)
	{
		try
		{
			if (!db.isOpen())
				db = SQLiteDatabase.openOrCreateDatabase(getDatabaseName(), null);
		}
		catch(Exception e)
		{
			Log.e("openOrCreateDatabase", "Unable To Open Database");
		}		
		Log.d("openOrCreateDatabase", "PASSED");
		super.onOpen(db);
	}
	
}
