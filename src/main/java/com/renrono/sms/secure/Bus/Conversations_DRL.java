/*
 * Static data-access helpers over an SQLite database passed in by callers: conversation summaries,
 * stored messages, notification settings, per-number key pairs in Network_Table, cached encoded
 * messages, the Settings row and the widget counter. New rows get their id from a max-plus-one
 * query run just before the insert. Phone numbers are matched loosely with
 * PhoneNumberUtils.compare, and the stored spelling of the match is then used for exact lookups.
 * Settings and the widget count are mirrored into static fields on SmsReceiver: Get_Settings and
 * Get_Widget fill those fields, and UpdateSettings and UpdateWidget read them. Most writers catch
 * exceptions, log them and return 0 or nothing.
 */
package com.renrono.sms.secure.Bus;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.widget.Toast;

import com.renrono.sms.secure.Contacts;
import com.renrono.sms.secure.Hash;
import com.renrono.sms.secure.HomeScreenadbt;
import com.renrono.sms.secure.MainActivity;
import com.renrono.sms.secure.Settings;
import com.renrono.sms.secure.Settings_Notifications;
import com.renrono.sms.secure.SmsReceiver;
import com.renrono.sms.secure.Tap;
import com.renrono.sms.secure.ValidateUser;
import com.renrono.sms.secure.bubbles.Comment;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Every member is static and works on the database handed in by the caller; the only field is the
 * table-name constant.
 */
public class Conversations_DRL {
	private static final String CONV_TABLE_NAME = "Conversations";

	/**
	 * Reads every Conversations row, newest time first, through the six-argument Conversations
	 * constructor, whose argument order follows the Columns array. Any exception gives an empty
	 * list rather than a partial one, because the catch clears the list.
	 */
	public static List<Conversations> LoadBookMarks(SQLiteDatabase mDB) {
		
		List<Conversations> allBookMarks = new ArrayList<Conversations>();
		try {
			
			allBookMarks.clear();
			String[] Columns = { "_id", "count", "imagepath", "number", "state","time" };
			Cursor DbReader = mDB.query(CONV_TABLE_NAME, Columns, null, null, null,
					null, "time DESC");
			if (DbReader.moveToFirst()) {
				do {
					Conversations tempBookMark = new Conversations(
							DbReader.getInt(0), DbReader.getInt(1),
							DbReader.getString(2), DbReader.getString(3),
							DbReader.getString(4),DbReader.getLong(5));
					allBookMarks.add(tempBookMark);
					
				} while (DbReader.moveToNext());
			}
			if (DbReader != null && !DbReader.isClosed()) {
				DbReader.close();
			}

		} catch (Exception e) {
			Log.e("BusBookMArks11", e.toString());
			allBookMarks.clear();
		}
		return allBookMarks;
	}
	
	/**
	 * Same pattern as LoadBookMarks for the Settings_Notifications table, newest Time first; an
	 * error gives an empty list.
	 */
	public static List<Settings_Notifications> Load_Settings_Notifications(SQLiteDatabase mDB) {
		
		List<Settings_Notifications> allNotifications = new ArrayList<Settings_Notifications>();
		try {
			
			allNotifications.clear();
			String[] Columns = { "id", "NK_sender", "NK_receiver", "Number", "Time" };
			Cursor DbReader = mDB.query("Settings_Notifications", Columns, null, null, null,
					null, "Time DESC");
			if (DbReader.moveToFirst()) {
				do {
					Settings_Notifications tempNotifications = new Settings_Notifications(
							DbReader.getInt(0), DbReader.getString(1),DbReader.getString(2),
							DbReader.getString(3),DbReader.getLong(4));
					allNotifications.add(tempNotifications);
					
				} while (DbReader.moveToNext());
			}
			if (DbReader != null && !DbReader.isClosed()) {
				DbReader.close();
			}

		} catch (Exception e) {
			Log.e("BusBookMArks11", e.toString());
			allNotifications.clear();
		}
		return allNotifications;
	}
	
	
	
	/**
	 * Loads every Messages row through the five-argument Conversations constructor that fills the
	 * message fields; no order is requested, so rows come back in the order the query returns
	 * them.
	 */
	public static List<Conversations> LoadBookMarks_Messages(SQLiteDatabase mDB) {
		
		List<Conversations> allBookMarks = new ArrayList<Conversations>();
		try {
			
			allBookMarks.clear();
			String[] Columns = { "_id", "number", "message", "type", "time" };
			Cursor DbReader = mDB.query("Messages", Columns, null, null, null,
					null, null);
			if (DbReader.moveToFirst()) {
				do {
					Conversations tempBookMark = new Conversations(
							DbReader.getInt(0), DbReader.getString(1),
							DbReader.getString(2), DbReader.getString(3),
							DbReader.getString(4));
					allBookMarks.add(tempBookMark);
					
				} while (DbReader.moveToNext());
			}
			if (DbReader != null && !DbReader.isClosed()) {
				DbReader.close();
			}

		} catch (Exception e) {
			Log.e("BusBookMArks11_message", e.toString());
			allBookMarks.clear();
		}
		return allBookMarks;
	}
	/**
	 * Returns one more than the largest _id in Conversations, to be used as the id of the next
	 * inserted row; for example a largest _id of 7 gives 8.
	 */
	public static int GetMax(SQLiteDatabase mDB) {
		String SQL = "select max(_id)+1 from Conversations";
		int id = 0;

		Cursor cr = mDB.rawQuery(SQL, null);
		if ((cr != null) && (cr.moveToFirst())) {
			 id = cr.getInt(0);
			cr.close();
		} else {
			try {
				cr.close();
			} catch (Exception ex) {
				// do nothing;

			}
		}
		return id;

	}
	
	/**
	 * Next id for Network_Table, computed the same way as GetMax but over the id column.
	 */
	public static int GetMax_Network(SQLiteDatabase mDB) {
		String SQL = "select max(id)+1 from Network_Table";
		int id = 0;

		Cursor cr = mDB.rawQuery(SQL, null);
		if ((cr != null) && (cr.moveToFirst())) {
			 id = cr.getInt(0);
			cr.close();
		} else {
			try {
				cr.close();
			} catch (Exception ex) {
				// do nothing;

			}
		}
		return id;

	}
	
	/**
	 * Next id for Encoded_Messages, same max-plus-one query.
	 */
	public static int GetMax_Encoded_Text(SQLiteDatabase mDB) {
		String SQL = "select max(id)+1 from Encoded_Messages";
		int id = 0;

		Cursor cr = mDB.rawQuery(SQL, null);
		if ((cr != null) && (cr.moveToFirst())) {
			 id = cr.getInt(0);
			cr.close();
		} else {
			try {
				cr.close();
			} catch (Exception ex) {
				// do nothing;

			}
		}
		return id;

	}
	
	/**
	 * Next id for Settings_Notifications, same max-plus-one query.
	 */
	public static int GetMax_Settings_Notification(SQLiteDatabase mDB) {
		String SQL = "select max(id)+1 from Settings_Notifications";
		int id = 0;

		Cursor cr = mDB.rawQuery(SQL, null);
		if ((cr != null) && (cr.moveToFirst())) {
			 id = cr.getInt(0);
			cr.close();
		} else {
			try {
				cr.close();
			} catch (Exception ex) {
				// do nothing;

			}
		}
		return id;

	}

	
	/**
	 * Next _id for Messages, same max-plus-one query.
	 */
	public static int GetMax_Messages(SQLiteDatabase mDB) {
		String SQL = "select max(_id)+1 from Messages";
		int id = 0;

		Cursor cr = mDB.rawQuery(SQL, null);
		if ((cr != null) && (cr.moveToFirst())) {
			 id = cr.getInt(0);
			cr.close();
		} else {
			try {
				cr.close();
			} catch (Exception ex) {
				// do nothing;

			}
		}
		return id;

	}
	
	/**
	 * Inserts a conversation summary under an _id from GetMax taken just before the insert.
	 * insertOrThrow turns a failed insert into an exception that is only logged, so the caller
	 * cannot tell whether the row was written.
	 */
	public static void InsertBookMark(Conversations objbookMark,SQLiteDatabase mDB) {
		try {
			ContentValues ctVal = new ContentValues();
			ctVal.clear();
			
			ctVal.put("_id", GetMax(mDB));
			
			ctVal.put("count", objbookMark.Count);
			ctVal.put("imagepath", objbookMark.Imagepath);
			ctVal.put("number", objbookMark.Number);
			ctVal.put("state", objbookMark.State);
			ctVal.put("time", objbookMark.Time);

			mDB.insertOrThrow(CONV_TABLE_NAME, null, ctVal);
			
			
			
		} catch (Exception e) {
			Log.e("BusBookMArks", e.toString());
		}
	}
	
	/**
	 * Adds a notification row with the next id from GetMax_Settings_Notification and the receiver,
	 * Number and Time from temp; NK_sender is not written here.
	 */
	public static void Insert_Settings_Notifications( SQLiteDatabase mDB,Settings_Notifications temp) {
		try {
			ContentValues ctVal = new ContentValues();
			ctVal.clear();
			
			ctVal.put("id", GetMax_Settings_Notification(mDB));
			
			ctVal.put("NK_receiver", temp.receiver);
			ctVal.put("Number", temp.Number);
			ctVal.put("Time", temp.Time);
			
			mDB.insertOrThrow("Settings_Notifications", null, ctVal);
			
			
			
		} catch (Exception e) {
			Log.e("BusBookMArks", e.toString());
		}
	}
	
	/**
	 * Overwrites NK_receiver, Number and Time of the row whose id equals temp.id. Returns the rows
	 * changed: 0 when none matched or on error.
	 */
	public static int Update_Settings_Notifications( SQLiteDatabase mDB,Settings_Notifications temp) {
		
		try {
			ContentValues ctVal = new ContentValues();
			ctVal.clear();
			
			
			
			ctVal.put("NK_receiver", temp.receiver);
			ctVal.put("Number", temp.Number);
			ctVal.put("Time", temp.Time);
			
			return mDB.update("Settings_Notifications", ctVal, "id = "
					+ temp.id, null);
			
			
			
		} catch (Exception e) {
			Log.e("BusBookMArks", e.toString());
		}
		return 0;
		
	}
	
	/**
	 * Stores one message under the next Messages _id, taking its values from the Message_* fields
	 * of the Conversations object rather than its conversation fields.
	 */
	public static void InsertBookMark_Messsages(Conversations objbookMark,SQLiteDatabase mDB) {
		try {
			ContentValues ctVal = new ContentValues();
			ctVal.clear();
			
			ctVal.put("_id", GetMax_Messages(mDB));
			
			ctVal.put("number", objbookMark.Message_Number);
			ctVal.put("message", objbookMark.Message_Message);
			ctVal.put("type", objbookMark.Message_Type);
			ctVal.put("time", objbookMark.Message_Time);

			mDB.insertOrThrow("Messages", null, ctVal);
			
			
		} catch (Exception e) {
			Log.e("BusBookMArks_message", e.toString());
		}
	}

	/**
	 * Deletes the conversation row with objbookMark.id and returns how many rows were removed; an
	 * exception gives 0.
	 */
	public static int DeletBookMark(Conversations objbookMark,SQLiteDatabase mDB) {
		try {
			return mDB.delete(CONV_TABLE_NAME, "_id="
					+ objbookMark.id, null);
		} catch (Exception e) {
			return 0;
		}
	}
	
	/**
	 * Same delete by _id in Conversations as DeletBookMark.
	 */
	public static int DeletBookMark_Conversation(Conversations objbookMark,SQLiteDatabase mDB) {
		try {
			return mDB.delete(CONV_TABLE_NAME, "_id="
					+ objbookMark.id, null);
		} catch (Exception e) {
			return 0;
		}
	}
	
	/**
	 * Deletes the notification row by id and returns the count removed, 0 on error.
	 */
	public static int Delete_Notifications(Settings_Notifications objbookMark,SQLiteDatabase mDB) {
		try {
			return mDB.delete("Settings_Notifications", "id="
					+ objbookMark.id, null);
		} catch (Exception e) {
			return 0;
		}
	}
	
	
	/**
	 * Deletes every stored message for a conversation. The Messages filter matches number exactly,
	 * so the number is first swapped for the spelling stored in the first conversation from
	 * Conversations_D.LoadBookMarks that PhoneNumberUtils.compare treats as the same number in
	 * another format. The swap writes into objbookMark.Number, so the caller's object changes too.
	 */
	public static int DeletBookMark_Messages(Conversations objbookMark,SQLiteDatabase mDB) {
		try {
			
			
			List<Conversations> CONV = Conversations_D.LoadBookMarks(MainActivity.context);
			
			for(int i=0;i<CONV.size();i++)
			{
				String ph1 = objbookMark.Number.trim();
				
				String ph2 =  CONV.get(i).Number.trim();
				if((ph1 != null) && (ph2 != null)) 
				{
					 
					if(PhoneNumberUtils.compare(ph1, ph2))
					{
						objbookMark.Number = ph2;
						
						 break;
					}
					
				}
			}
			// With no match the trimmed copy is discarded and objbookMark.Number is used as it was
			// given.
			String num = objbookMark.Number;
			
			return mDB.delete("Messages", "number=?",
					new String[] { num });
		} catch (Exception e) {
			return 0;
		}
	}
	
	
	/**
	 * Deletes the one Messages row whose _id equals the Comment's id.
	 */
	public static int DeletBookMark_Message(Comment objbookMark,SQLiteDatabase mDB) {
		try {
			return mDB.delete("Messages", "_id="
					+ objbookMark.id, null);
		} catch (Exception e) {
			return 0;
		}
	}
	/**
	 * Overwrites every column but _id of the conversation row matching objbookMark.id. Returns 0
	 * when no row has that id or the update fails. SQLite column names ignore case, so State
	 * reaches the state column.
	 */
	public static int UpdateBookMark(Conversations objbookMark,SQLiteDatabase mDB) {
		try {
			ContentValues ctVal = new ContentValues();
			ctVal.clear();
			
			
			ctVal.put("count", objbookMark.Count);
			ctVal.put("imagepath", objbookMark.Imagepath);
			ctVal.put("number", objbookMark.Number);
			ctVal.put("State", objbookMark.State);
			ctVal.put("time", objbookMark.Time);

			return mDB.update(CONV_TABLE_NAME, ctVal, "_id = "
					+ objbookMark.id, null);
			
		} catch (Exception e) {
			Log.e("BusBookMArks", e.toString());
		}
		return 0;
	}
	
	/**
	 * Returns all messages for one number. As in DeletBookMark_Messages, the number is first
	 * replaced by the stored spelling of the first loosely matching conversation, so the exact
	 * Number=? filter finds rows saved in another format. With no match the number is used
	 * unchanged.
	 */
	public static List<Conversations>  Get_Specific_Rows(Context ctx,SQLiteDatabase mDB,String Number) {
		
		List<Conversations> CONV = Conversations_D.LoadBookMarks(ctx);
		
		for(int i=0;i<CONV.size();i++)
		{
			String ph1 = Number;
			
			String ph2 =  CONV.get(i).Number;
			if((ph1 != null) && (ph2 != null)) 
			{
				 
				if(PhoneNumberUtils.compare(ph1, ph2))
				{
					Number = ph2;
					
					 break;
				}
				
			}
		}
		
		List<Conversations> allBookMarks = new ArrayList<Conversations>();
		try {
			
			allBookMarks.clear();
			String[] columns = { "_id", "number", "message", "type","time" };
			
			Cursor DbReader = mDB.query("Messages", columns,
					"Number=?", new String[] { String.valueOf(Number) }, null,
					null, null, null);
			if (DbReader.moveToFirst()) {
				do {
					Conversations tempBookMark = new Conversations(
							DbReader.getInt(0),DbReader.getString(1),
							DbReader.getString(2), DbReader.getString(3),
							DbReader.getString(4));
					allBookMarks.add(tempBookMark);
					
				} while (DbReader.moveToNext());
			}
			if (DbReader != null && !DbReader.isClosed()) {
				DbReader.close();
			}

		} catch (Exception e) {
			Log.e("BusBookMArks11_message", e.toString());
			allBookMarks.clear();
		}
		return allBookMarks;
	
	}
	
	
	
	/**
	 * Copies the Settings columns into SmsReceiver's static fields. Every row is visited, so with
	 * several rows the last one wins, and with no rows the fields keep their previous values.
	 * Nothing is caught, so a query failure reaches the caller.
	 */
	public static void Get_Settings(SQLiteDatabase mDB)
	{
		
		
		String[] Columns = { "id", "AutoReply", "AutoReplyText","Notifications","Passcode","PasscodeText","Priority","Mode" };
		Cursor DbReader = mDB.query("Settings", Columns, null, null, null,
				null, null);
		if (DbReader.moveToFirst()) {
			do {
				SmsReceiver.D_AutoReply = DbReader
				.getString(1);
				SmsReceiver.D_AutoReplyText = DbReader
				.getString(2);
				SmsReceiver.D_Notifications = DbReader
				.getString(3);
				SmsReceiver.D_Passcode = DbReader
				.getString(4);
				SmsReceiver.D_PasscodeText = DbReader
				.getString(5);
				SmsReceiver.D_Priority = DbReader
				.getString(6);
				SmsReceiver.D_Mode = DbReader
				.getString(7);
			
			} while (DbReader.moveToNext());
		}
		
		
		if (DbReader != null && !DbReader.isClosed()) {
			DbReader.close();
		}
		
		
		
		 
	}
	/**
	 * Writes SmsReceiver's settings fields to the Settings row with id 1 and returns the update
	 * count, or 0 on any exception. The passcode column holds the salt, an ampersand, then the
	 * hash of passcode plus salt.
	 */
	public static int UpdateSettings(SQLiteDatabase mDB) {
		ContentValues ctVal = new ContentValues();
		ctVal.clear();
		
		try {
		// A value without an ampersand is taken as a plain passcode still to be salted and hashed;
		// any value containing one is treated as an already-stored salt and hash and written back
		// unchanged.
		if(!SmsReceiver.D_PasscodeText.contains("&"))
		{
			// A fresh 12-character salt comes from ValidateUser.generateString fed by
			// SecureRandom, so each save of a plain passcode gets a new salt.
			String salt_string =ValidateUser.generateString(new SecureRandom(), "aijklbzoxcv", 12);
			SmsReceiver.Current_Static_Salt = salt_string;
			
			
			String Passcode_string = SmsReceiver.D_PasscodeText;
			String Hash_string = Hash.testHash(Passcode_string+salt_string);
			// Only the stored column gets the salted form; SmsReceiver.D_PasscodeText in memory
			// still holds the plain value.
			ctVal.put("PasscodeText", salt_string+"&"+Hash_string);
			
			
			// Current_Static_Salt already holds the new salt when Conversations_D.get_All_Messages
			// runs with SmsReceiver.Current_Pass.
			Conversations_D.get_All_Messages(MainActivity.context, SmsReceiver.Current_Pass);
		
			
		}
		
		else
		{
			// stored value is "salt&hash"
			String[] parts = SmsReceiver.D_PasscodeText.split("&");
			// A stored salt&hash splits into two parts. A value that ends in the ampersand gives a
			// one-element array, so parts[1] throws, the catch returns 0 and nothing is written.
			String salt = parts[0];
			String Hash = parts[1];
			
			// As in the first branch, the salt is set before messages are loaded.
			SmsReceiver.Current_Static_Salt = salt;
			
			
			ctVal.put("PasscodeText", SmsReceiver.D_PasscodeText);
			
			
			Conversations_D.get_All_Messages(MainActivity.context, SmsReceiver.Current_Pass);
			
			
		}
		
		
		
		
		ctVal.put("AutoReply", SmsReceiver.D_AutoReply);
		ctVal.put("AutoReplyText", SmsReceiver.D_AutoReplyText);
		ctVal.put("Notifications", SmsReceiver.D_Notifications);
		ctVal.put("Passcode",SmsReceiver. D_Passcode);
	
		ctVal.put("Priority", SmsReceiver.D_Priority);
		ctVal.put("Mode", SmsReceiver.D_Mode);
		
		// Only the row with id 1 is written; if it does not exist, nothing changes and 0 is
		// returned.
		return mDB.update("Settings", ctVal, "id = "
				+ "1", null);

		} catch (Exception e) {
		Log.e("BusBookMArks", e.toString());
		return 0;
		}
	}
	
	/**
	 * Loads the widget Count into SmsReceiver.Unread_count as a string. With several rows the last
	 * one read wins, and an empty table leaves the field as it was.
	 */
	public static void Get_Widget(SQLiteDatabase mDB)
	{
		
		
		String[] Columns = { "id", "Count" };
		Cursor DbReader = mDB.query("Widget", Columns, null, null, null,
				null, null);
		if (DbReader.moveToFirst()) {
			do {
				SmsReceiver.Unread_count = DbReader
				.getString(1);
			
			} while (DbReader.moveToNext());
		}
		
		
		if (DbReader != null && !DbReader.isClosed()) {
			DbReader.close();
		}
		
		
		
		 
	}
	
	/**
	 * Stores Key as the sender or receiver key of the Network_Table row whose number loosely
	 * matches num. When none matches, InsertNetworkKey creates the row; its own scan also finds no
	 * match, so the two methods do not call each other in a loop. Returns the rows updated, or 0
	 * after an insert, an error, or an unrecognised mode with no match.
	 */
	public static int UpdateNetworkKey(SQLiteDatabase mDB,String Key,String num,String mode)
	{
		
		String[] Columns = { "id", "NKey_sender", "NKey_receiver","Number" };
		Cursor DbReader = mDB.query("Network_Table", Columns, null, null, null,
				null, null);
		// An empty string marks no match. The loop stops at the first loosely matching row and
		// keeps that row's stored spelling.
		String Number = "";
		if (DbReader.moveToFirst()) {
			do {
				
					String number = DbReader.getString(3);
					if( PhoneNumberUtils.compare(num,number ))
					{
						Number = number;
						break;
					}
					
				
			} while (DbReader.moveToNext());
		}
		
		
		
		
		if (DbReader != null && !DbReader.isClosed()) {
			DbReader.close();
		}
		
		if(Number.equals(""))
		{
			if(mode.equals("receiver")){
				InsertNetworkKey(mDB,Key,num,"receiver");
			}
				else
					if(mode.equals("sender")){
						InsertNetworkKey(mDB,Key,num,"sender");
					}
		}
		else
		{
			try {
				
				ContentValues ctVal = new ContentValues();
				ctVal.clear();
				// Any mode other than sender writes the receiver key.
				if(mode.equals("sender"))
				{
					ctVal.put("NKey_sender",Key);
					
				}
				else
				{
					ctVal.put("NKey_receiver",Key);
					
				}
				
				
				Toast.makeText(MainActivity.context, "updated against: "+Number, Toast.LENGTH_LONG).show();
				// The filter uses the stored spelling found above, so it hits the matched row
				// exactly rather than relying on the caller's format.
				return mDB.update("Network_Table", ctVal, "Number=?",
						new String[] { Number });
				
				
				
			} catch (Exception e) {
				Log.e("BusBookMArks", e.toString());
			}
			
		}
		return 0;
		
		
		 
	}
	
	
	
/**
 * Returns the sender key for mode sender, or the receiver key for any other mode, from the first
 * row whose number loosely matches num. When the key is empty, a one-shot flag decides whether one
 * is made. SmsReceiver.flag_valid_user_incoming, checked first, creates a 16-hex-character
 * receiver key; otherwise Tap.flag_valid_user_outgoing creates a sender key. The flag used is
 * reset, and with neither flag set the empty string is returned.
 */
public static String Get_Network_Key(SQLiteDatabase mDB,String num,String mode)
{
		
		
		String[] Columns = { "id", "NKey_sender", "NKey_receiver","Number" };
		Cursor DbReader = mDB.query("Network_Table", Columns, null, null, null,
				null, null);
		String Key ="";
	if (DbReader.moveToFirst()) {
		do {
			
				String Number = DbReader.getString(3);
				if( PhoneNumberUtils.compare(num,Number ))
				{
					if(mode.equals("sender"))
					{
						Key = DbReader.getString(1);
					}
					else
					{
						Key = DbReader.getString(2);
					}
					
					break;
				}
				
			
		} while (DbReader.moveToNext());
	}
		
		
		
		
		if (DbReader != null && !DbReader.isClosed()) {
			DbReader.close();
		}
		
		String RandomText="";
		if(Key.equals(""))
		{
			if (SmsReceiver.flag_valid_user_incoming	){
				
				RandomText = getRandomHexString(16);
				// For a new number InsertNetworkKey also fills the other column with a random key;
				// if a row for num already exists, it routes to UpdateNetworkKey and only this
				// column changes.
				InsertNetworkKey(mDB,RandomText,num,"receiver");
				Key = RandomText;
				
				Toast.makeText(MainActivity.context, "Key flag in", Toast.LENGTH_LONG).show();
				SmsReceiver.flag_valid_user_incoming = false;
			}
			else if (Tap.flag_valid_user_outgoing	){
				
				RandomText = getRandomHexString(16);
				InsertNetworkKey(mDB,RandomText,num,"sender");
				Key = RandomText;
				
				Toast.makeText(MainActivity.context, "Key flag out", Toast.LENGTH_LONG).show();
				Tap.flag_valid_user_outgoing = false;
			}
		}
		
		
		
		 return Key;
	

}
/**
 * Lists the numbers in Network_Table with their contact names, using Unknown when the lookup
 * returns null. Rows holding the literal 123456789 or an empty number are left out.
 */
public static List<Contacts> Get_Network_Numbers(SQLiteDatabase mDB)
{
	
	List<Contacts> temp = new ArrayList<Contacts>();
	temp.clear();
	String[] Columns = { "id", "NKey_sender", "NKey_receiver","Number" };
	Cursor DbReader = mDB.query("Network_Table", Columns, null, null, null,
			null, null);
	
	if (DbReader.moveToFirst()) {
		do {
			
				String number = DbReader.getString(3);
				// The name lookup through Settings.context runs before the skip check, so skipped
				// rows are still looked up.
				String name = HomeScreenadbt.getContactName(Settings.context, number);
				
				if(number.equals("123456789") || number.equals(""))
				{
					continue;
				}
				
				if(name!=null)
				temp.add(new Contacts(number, name));
				else
				temp.add(new Contacts(number, "Unknown"));
			
		} while (DbReader.moveToNext());
	}
	
	
	
	
	if (DbReader != null && !DbReader.isClosed()) {
		DbReader.close();
	}
	return temp;
	

	
	 
}



/**
 * Adds a Network_Table row with key in the column chosen by mode, a fresh 16-hex-character random
 * key in the other, and an id from GetMax_Network. If any row loosely matches Number, nothing is
 * inserted and the call goes to UpdateNetworkKey, which then finds that row. Insert errors are
 * only logged.
 */
public static void InsertNetworkKey( SQLiteDatabase mDB,String key,String Number,String mode) {
	
		Boolean update = false;
		
		
		String[] Columns = { "id", "NKey_sender", "NKey_receiver","Number" };
		Cursor DbReader = mDB.query("Network_Table", Columns, null, null, null,
				null, null);
		
	// Unlike the other scans, this loop does not stop at a match; it only records that at least
	// one exists.
	if (DbReader.moveToFirst()) {
		do {
			
				String number = DbReader.getString(3);
				if( PhoneNumberUtils.compare(Number,number ))
				{
					update = true;
				}
				
			
		} while (DbReader.moveToNext());
	}
		
		
		
		
		if (DbReader != null && !DbReader.isClosed()) {
			DbReader.close();
		}
		
		
		if(update)
		{
			UpdateNetworkKey(mDB, key, Number, mode);
		}
		else
		{
		
		try {
			ContentValues ctVal = new ContentValues();
			ctVal.clear();
			
			ctVal.put("id", GetMax_Network(mDB));
			
			if(mode.equals("sender"))
			{
				ctVal.put("NKey_sender", key);
				ctVal.put("NKey_receiver", getRandomHexString(16));
			}
			else
			{
				ctVal.put("NKey_receiver", key);
				ctVal.put("NKey_sender", getRandomHexString(16));
			}
			
			
			ctVal.put("Number", Number);
			
			
			
			
			mDB.insertOrThrow("Network_Table", null, ctVal);
			
			
		} catch (Exception e) {
			Log.e("BusBookMArks_message", e.toString());
		}
	}
}



/**
 * Refreshes Unread_count from the Widget table, then writes it back: INC stores the count plus one
 * and DEC stores 0. For example, a stored 3 becomes 4 with INC. A count that is not a number makes
 * parseInt throw, and the method returns 0 with the table unchanged.
 */
public static int UpdateWidget(SQLiteDatabase mDB,String Mode) {
	
	
	Get_Widget(mDB);
	
	try {
		ContentValues ctVal = new ContentValues();
		ctVal.clear();
		
		int count = Integer.parseInt(SmsReceiver.Unread_count);
		
	
		if(Mode.equals("INC"))
		ctVal.put("Count", String.valueOf(count+1));
		if(Mode.equals("DEC"))
		{
			ctVal.put("Count", "0");
			
		}
		
		// The static mirror becomes 0 for DEC and the count plus one otherwise, matching what INC
		// writes.
		SmsReceiver.Unread_count = Mode.equals("DEC") ? "0" : String.valueOf(count+1);

		return mDB.update("Widget", ctVal, "id = "
				+ "1", null);
		
	} catch (Exception e) {
		Log.e("BusBookMArks", e.toString());
	}
	return 0;
}



/**
 * Each message is decrypted with Old_key and re-encrypted with a passcode string built from
 * Current_Static_Salt, so that salt must already be set. A message that fails is logged and left as
 * it was, and the pass goes on with the next one.
 */
public static void reEncrypt_All_Messages(SQLiteDatabase mDB,String Old_key){
	
	
	String[] parts = SmsReceiver.D_PasscodeText.split("&");
	
	
	
	
	// The outer try swallows any failure outside a single message, such as in the query itself, so
	// the pass can end early without a log entry.
	try {
		
		
		
		
		String[] Columns = { "_id", "Number", "Message", "Type","Time" };
		Cursor DbReader = mDB.query("Messages", Columns, null,
				null, null, null, null);
		if (DbReader.moveToFirst()) {
			do{
				
				String id = String.valueOf(DbReader.getInt(0));
				String number = DbReader.getString(1);
				String message = DbReader.getString(2);
				String type = DbReader.getString(3);
				String time = DbReader.getString(4);
				try {
				String temp_Message = Tap.decrypt_local_messages(Old_key, message);
				
				// The new passcode string is a fixed literal prefix joined with the current salt,
				// so every message in the pass is re-encrypted under the same input.
				String Passcode_string = "5555" + SmsReceiver.Current_Static_Salt;
				String New_Message = Tap.encrypt_local_messages(Passcode_string, temp_Message);
				
				// Writes the new ciphertext back to the same _id with number, type and time
				// unchanged.
				UpdateMessages(mDB,id, Old_key, number, New_Message, type, time);
				} catch (Exception e) {
					Log.e("BusBookMArks_message", "message " + id + " not re-encrypted: " + e.toString());
				}
				
			}
			while (DbReader.moveToNext());
}
		if (DbReader != null && !DbReader.isClosed()) {
			DbReader.close();
}

		
		
		
	} catch (Exception e) { }
	
	
	
}

/**
 * Overwrites Number, Message, Type and Time of the Messages row with _id ID and returns the rows
 * changed, or 0 on error; Key is not stored.
 */
public static int UpdateMessages(SQLiteDatabase mDB,String ID,String Key,String Number,String Message,String Type,String Time) {
	
	
	
	
	
	try {
		ContentValues ctVal = new ContentValues();
		ctVal.clear();
		
		
		ctVal.put("Number", Number);
		ctVal.put("Message", Message);
		ctVal.put("Type", Type);
		ctVal.put("Time", Time);
		
		return mDB.update("Messages", ctVal, "_id = "
				+ ID, null);
		
	} catch (Exception e) {
		Log.e("BusBookMArks", e.toString());
	}
	return 0;
}

/**
 * Builds a random lowercase hex string of exactly numchars characters from SecureRandom ints.
 * Integer.toHexString drops leading zeros, so each int adds one to eight characters; the loop
 * appends until the length is reached, then trims. For 16, chunks of 8, 4 and 8 characters give
 * 20, which are cut to 16. With 0 the loop never runs and the result is empty.
 */
public  static String getRandomHexString(int numchars){
    Random r = new SecureRandom();
    StringBuffer sb = new StringBuffer();
    while(sb.length() < numchars){
        sb.append(Integer.toHexString(r.nextInt()));
    }

    return sb.toString().substring(0, numchars);
}

/**
 * True when any Network_Table row's number loosely matches number; the cursor is closed before the
 * early return.
 */
public static Boolean is_in_network(SQLiteDatabase mDB,String number) {

	String[] Columns = { "id", "NKey_sender", "NKey_receiver","Number" };
	Cursor DbReader = mDB.query("Network_Table", Columns, null, null, null,
			null, null);
	
	if (DbReader.moveToFirst()) {
		do {
			
				String num = DbReader.getString(3);
				if( PhoneNumberUtils.compare(num,number ))
				{
					DbReader.close();
					return true;
				}
				
				
			
		} while (DbReader.moveToNext());
	}
	
	
	
	if (DbReader != null && !DbReader.isClosed()) {
		DbReader.close();
	}
	return false;
}
  

/**
 * Keeps one cached encoded message per sender. The first row whose From_number loosely matches is
 * overwritten; otherwise a row is inserted with an id from GetMax_Encoded_Text. The value -10
 * marks no match, and the branch below treats any larger id as a match.
 */
public static void insert_encoded_message(SQLiteDatabase mDB,String number,String message,String crc) {
int id = -10;

String[] Columns = { "id", "From_number", "Message","Crc" };
Cursor DbReader = mDB.query("Encoded_Messages", Columns, null, null, null,
		null, null);

if (DbReader.moveToFirst()) {
	do {
		
		String num = DbReader.getString(1);
		
		if( PhoneNumberUtils.compare(num,number ))
		{
			
			id  = DbReader.getInt(0);
			break;
		}
		
		
	
} while (DbReader.moveToNext());
}

if (DbReader != null && !DbReader.isClosed()) {
DbReader.close();
}



	
	
	
	


try {
	
	if(id > -10)
	{
		ContentValues ctVal = new ContentValues();
		ctVal.clear();
		
		
		
		
		// The overwrite also replaces the stored number with the caller's spelling.
		ctVal.put("From_number", number);
		ctVal.put("Message", message);
		ctVal.put("Crc", crc);
		
		
		
		
		
		
		mDB.update("Encoded_Messages", ctVal, "id = "	+ id, null);
	}
	else{
	ContentValues ctVal = new ContentValues();
	ctVal.clear();
	
	ctVal.put("id", GetMax_Encoded_Text(mDB));
	
	
	ctVal.put("From_number", number);
	ctVal.put("Message", message);
	ctVal.put("Crc", crc);
	
	
	mDB.insertOrThrow("Encoded_Messages", null, ctVal);
	}
	
	
	
} catch (Exception e) {
	Log.e("BusBookMArks", e.toString());
}

	

}


/**
 * Returns the cached message of the first row whose number loosely matches, but only if its Crc
 * equals crc. A mismatch returns the text Network key changed, and no matching number returns an
 * empty string. Only that first matching row is ever compared.
 */
public static String load_encoded_message(SQLiteDatabase mDB,String number,String crc) {
	
String  result = "";

String[] Columns = { "id", "From_number", "Message","Crc" };
Cursor DbReader = mDB.query("Encoded_Messages", Columns, null, null, null,
		null, null);

if (DbReader.moveToFirst()) {
	do {
		
		String num = DbReader.getString(1);
		if( PhoneNumberUtils.compare(num,number ))
		{
			
			if(crc.equals(DbReader.getString(3)))
			{
				result = DbReader.getString(2);	
				break;
			}
			else
			{
				result = "Network key changed";
				break;
			}
			
			
		}
		
		
	
} while (DbReader.moveToNext());
}

if (DbReader != null && !DbReader.isClosed()) {
DbReader.close();
}



return result;
	

}



}
