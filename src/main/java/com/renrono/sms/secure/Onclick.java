/*
 * Sends an SMS whose body is encrypted with Tap.encrypt, then records the typed text in the local
 * conversation store. Send_Message splits and sends the encrypted body, then calls Save_Messages.
 * Save_Messages matches the number against stored conversations with PhoneNumberUtils.compare,
 * stores a message record and calls REFRESH. REFRESH increments the matching conversation's count,
 * or inserts a new conversation, then redraws the main list if it exists. The static CONV,
 * CONV_OBJ and update_id are shared between Save_Messages and REFRESH.
 */
package com.renrono.sms.secure;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import com.renrono.sms.secure.Bus.Conversations;
import com.renrono.sms.secure.Bus.Conversations_D;
import com.renrono.sms.secure.bubbles.BlueActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Onclick extends Activity implements View.OnClickListener {

	static List<Conversations> CONV;

	static Conversations CONV_OBJ;

	public static Context ccontext;

	static String Number = "";

	static String key = "";

	public static String getSimNumber = "";

	static int update_id = -1;

	static String Message_Body = "";

	static Boolean BREAK = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ccontext = getApplicationContext();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
	}

	public static void Save_Messages(String Message, String number) {
		Save_Messages(Message, number, "Sent", "READ");
	}

	/**
	 * Stores the message for the number as Type and counts it in the conversation, which is left
	 * in State.
	 */
	public static void Save_Messages(String Message, String number, String Type, String State) {
		List<Conversations> CONV = Conversations_D
				.LoadBookMarks(MainActivity.context);

		String Local_enc = "";

		for (int i = 0; i < CONV.size(); i++) {
			String ph1 = number.trim();
			String ph2 = CONV.get(i).Number.trim();
			if (ph1 == null || ph2 == null || !PhoneNumberUtils.compare(ph1, ph2))
				continue;
			else {
				// Adopts the stored spelling of a matching number, so this record and the REFRESH
				// lookup use the same conversation number even when the typed form is formatted
				// differently.
				number = ph2;
				break;
			}
		}
		// If encryption throws, the record is still stored, with an empty body.
		try {
			Local_enc = Tap.encrypt_local_messages(SmsReceiver.Current_Pass, Message);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Calendar c = Calendar.getInstance();
		// Gives day/month/year hour:minute without zero padding, so minute 7 appears as 7. The
		// month gets one added because Calendar months count from zero.
		String Time = "" + c.get(Calendar.DATE) + "/" + (c.get(Calendar.MONTH) + 1)
				+ "/" + c.get(Calendar.YEAR) + " " + c.get(Calendar.HOUR_OF_DAY)
				+ ":" + c.get(Calendar.MINUTE);
		CONV_OBJ = new Conversations(1, number, Local_enc, Type, Time);
		Conversations_D.InsertBookMark_Messages(MainActivity.myobj, CONV_OBJ);
		Conversations_D.close();
		REFRESH(number, State);
	}

	public static void REFRESH(String num, String State) {
		CONV = Conversations_D.LoadBookMarks(MainActivity.context);
		Conversations_D.close();
		for (int i = 0; i < CONV.size(); i++) {
			String ph1 = num.trim();
			String ph2 = CONV.get(i).Number.trim();
			if (ph1 == null || ph2 == null
					|| !PhoneNumberUtils.compare(ph1, ph2))
				continue;
			else {
				// update_id doubles as the found flag checked below. It is reset to -1 after the
				// update so the next call starts unmatched.
				update_id = CONV.get(i).id;
				CONV_OBJ = new Conversations();
				CONV_OBJ.id = update_id;
				CONV_OBJ.Count = CONV.get(i).Count + 1;
				CONV_OBJ.Imagepath = CONV.get(i).Imagepath;
				CONV_OBJ.Number = CONV.get(i).Number;
				CONV_OBJ.Time = MainActivity.getTime();
				CONV_OBJ.State = State;
				break;
			}
		}

		if (update_id > -1) {
			// Keeps the open bubble screen's count in step when it shows this same conversation.
			if (BlueActivity.QB_current != null && BlueActivity.QB_current.id == update_id)
				BlueActivity.QB_current.Count = CONV_OBJ.Count;
			Conversations_D.UpdateBookMark(MainActivity.context, CONV_OBJ);
			Conversations_D.close();
			update_id = -1;
		} else {
			Conversations CONV_OBJ = new Conversations(1, 1, "Default", num,
					State, MainActivity.getTime());
			Conversations_D.InsertBookMark(MainActivity.context, CONV_OBJ);
			Conversations_D.close();
		}
		// The list is redrawn only while the main screen's list view exists.
		if (MainActivity.listView != null) {
			MainActivity.Refresh_Conv_Screen();
			Conversations_D.close();
		}
	}

	/**
	 * Returns false when sending failed; the failure is shown in a toast.
	 */
	public static boolean Send_Message(String num, String msg) 
	{
		Tap.flag_valid_user_outgoing = true;

		// divideMessage splits the encrypted body into SMS-sized parts. No sent or delivery
		// intents are passed, so reaching the save step only means the send call did not throw.
		SmsManager smsManager = SmsManager.getDefault();
		Message_Body = "";
		try {
			Message_Body = Tap.encrypt("see", msg);
			ArrayList<String> parts = smsManager.divideMessage(Message_Body);
			smsManager.sendMultipartTextMessage(num, null, parts, null, null);
			
			// Saves the plain text, not the sent ciphertext; Save_Messages encrypts it separately
			// with the current password.
			Save_Messages(msg, num);
			return true;

		} catch (Exception e) {
			Log.d("ERROR", "message : : " + e.getLocalizedMessage());
			Toast.makeText(MainActivity.context, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		return false;

	}

}
