package com.renrono.sms.secure;

import android.telephony.SmsManager;

import com.renrono.sms.secure.Bus.Conversations_D;

public class BroadcastNetwork {

	/** The text of a key message starts with this; the key follows it. */
	public static final String KEY_PREFIX = "Network Key:";

	public static String mode = "";

	/**
	 * Sends each number this phone's sender key for it, making one for a number that has none.
	 */
	public static void Send_Network_Key(String[] numbers) {
		SmsManager smsManager = SmsManager.getDefault();
		for (String number : numbers) {
			Tap.flag_valid_user_outgoing = true;
			String key = Conversations_D.Get_Network_Key(MainActivity.context, number, "sender");
			Conversations_D.close();
			Tap.flag_valid_user_outgoing = false;
			smsManager.sendMultipartTextMessage(number, null, smsManager.divideMessage(KEY_PREFIX + key), null, null);
		}
	}
}
