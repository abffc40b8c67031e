/*
 * Keeps one SQLiteDatabase for the whole process in static fields and reopens it lazily after
 * close(), so a caller can make a run of calls and then close once. Two methods do more than
 * delegate. get_All_Messages resets SmsReceiver.Current_Pass after the re-encryption.
 * Check_My_Number syncs the own number between the Info table and Onclick.getSimNumber.
 */
package com.renrono.sms.secure.Bus;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renrono.sms.secure.Contacts;
import com.renrono.sms.secure.DA.DATABASEACESS;
import com.renrono.sms.secure.Onclick;
import com.renrono.sms.secure.Settings_Notifications;
import com.renrono.sms.secure.SmsReceiver;
import com.renrono.sms.secure.bubbles.Comment;

import java.util.List;

/**
 * Static facade over Conversations_DRL. Each method opens the database through one DATABASEACESS
 * helper, built on first use, and hands it to the Conversations_DRL method of the same job. The
 * database stays open, also for the calls that Conversations_DRL makes back into this class, until
 * a caller calls close().
 */
public class Conversations_D {
	/**
	 * Built once from the first Context passed in and kept for the life of the process; contexts
	 * passed later are not used for it.
	 */
	private static DATABASEACESS helper = null;
	/**
	 * Shared handle; when it is null or closed, the next open() gets a new one from the helper.
	 */
	private static SQLiteDatabase mDB = null;

	/**
	 * Returns the cached handle while it is open, so nested calls share one connection.
	 */
	private static SQLiteDatabase open(Context ctx) {
		if (helper == null)
			helper = new DATABASEACESS(ctx);
		if (mDB == null || !mDB.isOpen())
			mDB = helper.getReadableDatabase();
		return mDB;
	}

	/**
	 * A second close() in a row does nothing, since mDB is null by then.
	 */
	public static void close() {
		if (mDB != null)
			mDB.close();
		// Clearing the field means a later close() without an open() in between does not touch the
		// old handle.
		mDB = null;
	}

	public static List<Conversations> LoadBookMarks(Context ctx) {
		return Conversations_DRL.LoadBookMarks(open(ctx));
	}

	public static List<Settings_Notifications> Load_Settings_Notifications(Context ctx) {
		return Conversations_DRL.Load_Settings_Notifications(open(ctx));
	}

	public static void InsertBookMark(Context ctx, Conversations obj) {
		Conversations_DRL.InsertBookMark(obj, open(ctx));
	}

	public static void InsertBookMark_Messages(Context ctx, Conversations obj) {
		Conversations_DRL.InsertBookMark_Messsages(obj, open(ctx));
	}

	public static void Insert_Settings_Notifications(Context ctx, Settings_Notifications obj) {
		Conversations_DRL.Insert_Settings_Notifications(open(ctx), obj);
	}

	public static int UpdateBookMark(Context ctx, Conversations obj) {
		return Conversations_DRL.UpdateBookMark(obj, open(ctx));
	}

	public static int DeletBookMark_Conversation(Context ctx, Conversations obj) {
		return Conversations_DRL.DeletBookMark_Conversation(obj, open(ctx));
	}

	public static int DeletBookMark_Messages(Context ctx, Conversations obj) {
		return Conversations_DRL.DeletBookMark_Messages(obj, open(ctx));
	}

	public static int DeletBookMark_Message(Context ctx, Comment obj) {
		return Conversations_DRL.DeletBookMark_Message(obj, open(ctx));
	}

	public static int Delete_Notifications(Context ctx, Settings_Notifications obj) {
		return Conversations_DRL.Delete_Notifications(obj, open(ctx));
	}

	/**
	 * Unlike the other delegates, this one also passes the Context on.
	 */
	public static List<Conversations> Get_Specific_Record(Context ctx, String Number) {
		return Conversations_DRL.Get_Specific_Rows(ctx, open(ctx), Number);
	}

	public static void Get_Settings(Context ctx) {
		Conversations_DRL.Get_Settings(open(ctx));
	}

	public static int UpdateSettings(Context ctx) {
		return Conversations_DRL.UpdateSettings(open(ctx));
	}

	public static int UpdateWidget(Context ctx, String Mode) {
		return Conversations_DRL.UpdateWidget(open(ctx), Mode);
	}

	public static int UpdateNetworkKey(Context ctx, String Key, String num, String mode) {
		return Conversations_DRL.UpdateNetworkKey(open(ctx), Key, num, mode);
	}

	/**
	 * mode is "sender" or "receiver" in the callers shown, such as Tap.encrypt and Tap.decrypt.
	 */
	public static String Get_Network_Key(Context ctx, String num, String mode) {
		return Conversations_DRL.Get_Network_Key(open(ctx), num, mode);
	}

	public static List<Contacts> Get_Network_Numbers(Context ctx) {
		return Conversations_DRL.Get_Network_Numbers(open(ctx));
	}

	public static void insert_encoded_message(Context ctx, String number, String message, String crc) {
		Conversations_DRL.insert_encoded_message(open(ctx), number, message, crc);
	}

	public static String load_encoded_message(Context ctx, String number, String crc) {
		return Conversations_DRL.load_encoded_message(open(ctx), number, crc);
	}

	/**
	 * Re-encrypts every message from Old_key to the key built from Current_Static_Salt, which then
	 * becomes Current_Pass.
	 */
	public static void get_All_Messages(Context ctx, String Old_key) {
		// The old key is passed in explicitly, because Current_Pass still holds it during the
		// rewrite and is switched to the new key only afterwards.
		Conversations_DRL.reEncrypt_All_Messages(open(ctx), Old_key);
		// Same derivation as ValidateUser.Load_Settings: with salt "ab12" the local key becomes
		// "5555ab12".
		SmsReceiver.Current_Pass = "5555" + SmsReceiver.Current_Static_Salt;
	}

	/**
	 * Reads the stored own number into Onclick.getSimNumber, or stores a known getSimNumber when
	 * none is stored yet.
	 */
	public static void Check_My_Number(Context ctx) {
		Cursor cr = open(ctx).rawQuery("SELECT My_Number FROM Info", null);
		// When a number is already stored, it overwrites getSimNumber, so a number set afterwards
		// does not replace the saved one.
		if (cr.moveToFirst()) {
			Onclick.getSimNumber = cr.getString(0);
		} else if (!Onclick.getSimNumber.equals("")) {
			ContentValues ctVal = new ContentValues();
			ctVal.put("id", 1);
			ctVal.put("My_Number", Onclick.getSimNumber);
			// mDB was set by the open() in the query above, so the insert goes through the same
			// connection.
			mDB.insert("Info", null, ctVal);
		}
		cr.close();
	}
}
