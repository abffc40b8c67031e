/*
 * Handles each incoming SMS broadcast. It loads the settings, joins the message parts, and then
 * picks a case by the body. A key message is stored as a notification. A text shaped like Tap's
 * output is decrypted with the sender's receiver key. Any other text may trigger an auto-reply.
 * The resulting text is saved as an unread inbox message, the conversation screen and widget are
 * refreshed, and a notification is posted when that setting is on.
 */
package com.renrono.sms.secure;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.text.format.DateFormat;
import android.widget.RemoteViews;

import com.renrono.sms.secure.Bus.Conversations_D;
import com.renrono.sms.secure.bubbles.BlueActivity;

/**
 * Stores each received SMS for its sender, encrypted with the local key, and holds the settings
 * that Conversations_D.Get_Settings loads.
 */
public class SmsReceiver extends BroadcastReceiver {

	/**
	 * Settings kept as strings and compared against "true" where they are used;
	 * Conversations_D.Get_Settings fills them.
	 */
	public static String D_AutoReply = "", D_AutoReplyText = "", D_Notifications = "", D_Passcode = "",
			D_PasscodeText = "", D_Priority = "", D_Mode = "";
	/**
	 * Current_Pass is the local key, "5555" followed by Current_Static_Salt.
	 */
	public static String Current_Pass = "", Current_Static_Salt = "";
	/**
	 * Shown in the widget text as the number of unread messages.
	 */
	public static String Unread_count = "0";
	/** When set, Get_Network_Key makes a receiver key for a number that has none. */
	public static boolean flag_valid_user_incoming = false;

	/**
	 * A body equal to this text never triggers the auto-reply.
	 */
	static final String KEY_REQUEST = "This user wants to get your network key\nClick here to Respond!";

	@Override
	public void onReceive(Context ctx, Intent intent) {
		// A receiver can run while no screen of the app is open, so the application context stands
		// in for MainActivity.context, which the database and crypto code read.
		if (MainActivity.context == null)
			MainActivity.context = ctx.getApplicationContext();
		ValidateUser.Load_Settings(MainActivity.context);

		String number = null, body = "";
		// A multipart SMS arrives as several messages in one intent; their bodies are concatenated
		// in order, and the sender of the last part is kept.
		for (SmsMessage sms : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
			number = sms.getOriginatingAddress();
			body += sms.getMessageBody();
		}

		// text is what gets saved and notified: the body itself, unless a case below replaces it.
		String text = body;
		// Cases are tested in order. For Tap's form, 44 is the shortest length: 4 CRC digits plus
		// 40 Base64 characters for a 12-byte IV and a 16-byte GCM tag (28 bytes) of an empty text.
		// A length divisible by 4 follows because both parts are.
		if (body.startsWith(BroadcastNetwork.KEY_PREFIX)) {
			String key = body.substring(BroadcastNetwork.KEY_PREFIX.length());
			Conversations_D.Insert_Settings_Notifications(ctx,
					new Settings_Notifications(0, "", key, number, MainActivity.getTime()));
			text = "Network Key Received\nClick here to Respond";
		} else if (body.length() >= 44 && body.length() % 4 == 0 && body.matches("[0-9A-F]{4}[A-Za-z0-9+/]+={0,2}")) {
			// Tap's form: the CRC of the sender's key, then Base64.
			String shown = BlueActivity.Current_Number;
			// Tap.decrypt looks the key up by BlueActivity.Current_Number, so that field points at
			// the sender for this call and is restored afterwards, leaving any open conversation
			// screen as it was.
			BlueActivity.Current_Number = number;
			flag_valid_user_incoming = true;
			try {
				// Any failure, whether a CRC mismatch, bad Base64 or a failed GCM tag, lands in
				// the catch.
				text = Tap.decrypt("see", body);
			} catch (Exception e) {
				// The undecryptable body is kept with its first 4 characters as the CRC, so it can
				// be looked up later by number and CRC.
				Conversations_D.insert_encoded_message(ctx, number, body, body.substring(0, 4));
				text = "Network Key Missmatch...\nClick here to get Network Key of sender";
			}
			flag_valid_user_incoming = false;
			BlueActivity.Current_Number = shown;
		} else if (!body.equals(KEY_REQUEST) && D_AutoReply.equals("true")) {
			// Only plain texts get an auto-reply; key messages and Tap-form texts never do.
			SmsManager smsManager = SmsManager.getDefault();
			smsManager.sendMultipartTextMessage(number, null, smsManager.divideMessage(D_AutoReplyText), null, null);
		}
		// Closes whatever connection the branches above opened before the message is saved.
		Conversations_D.close();
		Onclick.Save_Messages(text, number, "Inbox", "UNREAD");
		// The conversation screen is refreshed only when its list view exists.
		if (BlueActivity.lv != null)
			BlueActivity.Refresh_Conv_Screen_Messages();

		Conversations_D.UpdateWidget(ctx, "INC");
		Conversations_D.close();
		CharSequence time = DateFormat.format("kk:mm", MainActivity.getTime());
		// The widget layout is rebuilt on each message with its click intent set again, since a
		// pushed RemoteViews replaces the whole layout.
		RemoteViews remoteViews = new RemoteViews(ctx.getPackageName(), R.layout.widgetdm);
		remoteViews.setOnClickPendingIntent(R.id.text_widget, WidgetProvid.buildButtonPendingIntent(ctx));
		remoteViews.setTextViewText(R.id.text_widget, Unread_count + " Unread Messages");
		remoteViews.setTextViewText(R.id.time_widget, time);
		WidgetProvid.pushWidgetUpdate(ctx, remoteViews);

		if (D_Notifications.equals("true")) {
			boolean high = D_Priority.equals("true");
			String channel = high ? "messages_high" : "messages";
			// Creating a channel that already exists does not add a second one, so this runs on
			// every message.
			NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.createNotificationChannel(new NotificationChannel(channel, "Messages",
					high ? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_DEFAULT));
			// The id is the sender's hashCode, so a newer message from the same number replaces
			// that number's earlier notification.
			manager.notify(number.hashCode(), new Notification.Builder(ctx, channel)
					.setSmallIcon(R.drawable.circle_selector).setContentTitle(number).setContentText(text)
					.setPriority(high ? Notification.PRIORITY_HIGH : Notification.PRIORITY_DEFAULT)
					.setContentIntent(WidgetProvid.buildButtonPendingIntent(ctx)).setAutoCancel(true).build());
		}
	}
}
