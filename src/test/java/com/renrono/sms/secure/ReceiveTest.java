/*
 * Robolectric tests of incoming SMS handling. They cover an encrypted message made with
 * Tap.encrypt under a sender key and decoded with the matching receiver key, a plain message with
 * auto-reply and notifications turned on and off, the home widget's text, and the key exchange run
 * from chat bubbles. sentWithKey builds the encrypted text, messagesOf reads back and decrypts
 * what was stored for a number, and clickBubble taps a bubble's text and confirms the dialog.
 */
package com.renrono.sms.secure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.telephony.SmsManager;
import android.view.View;

import com.renrono.sms.secure.Bus.Conversations;
import com.renrono.sms.secure.Bus.Conversations_D;
import com.renrono.sms.secure.bubbles.BlueActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.List;

/** SmsReceiver, the widget, the notification and the key exchange from chat bubbles. */
public class ReceiveTest extends AppTestBase {
	/**
	 * Sixteen characters, the key length implied by SettingsTest, where five typed characters
	 * leave "11 characters left".
	 */
	static final String KEY = "0123456789abcdef";
	final Application app = RuntimeEnvironment.getApplication();

	/** Tap's form of the text as a phone sends it that holds KEY as its sender key for this one. */
	private String sentWithKey(String text) throws Exception {
		// The sender key for a spare number is set to KEY. BlueActivity.Current_Number is swapped
		// to that number only for the encrypt call and then put back, so later screens still see
		// the number they had.
		Conversations_D.UpdateNetworkKey(app, KEY, "5550077", "sender");
		String shown = BlueActivity.Current_Number;
		BlueActivity.Current_Number = "5550077";
		String sms = Tap.encrypt("see", text);
		BlueActivity.Current_Number = shown;
		Conversations_D.close();
		return sms;
	}

	/**
	 * Each stored row is decrypted with SmsReceiver.Current_Pass and written as "Type:text", so
	 * one received message prints as "[Inbox:Secret hello]".
	 */
	private List<String> messagesOf(String number) throws Exception {
		List<String> texts = new java.util.ArrayList<String>();
		for (Conversations m : Conversations_D.Get_Specific_Record(app, number))
			texts.add(m.Message_Type + ":" + Tap.decrypt_local_messages(SmsReceiver.Current_Pass, m.Message_Message));
		Conversations_D.close();
		return texts;
	}

	/**
	 * Taps the comment view of the bubble at the position, then presses the dialog's positive
	 * button.
	 */
	private static void clickBubble(int position) {
		row(BlueActivity.lv, position).findViewById(R.id.comment).performClick();
		clickPositive();
	}

	@Test
	public void messageInTapsFormIsDecryptedCountedAndShownOnWidgetAndNotification() throws Exception {
		startApp();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int widget = widgets.createWidget(WidgetProvid.class, R.layout.widgetdm);
		View view = widgets.getViewFor(widget);
		// Before any message arrives, the widget shows "No Recent Messages".
		assertEquals("No Recent Messages", text(view, R.id.text_widget));

		// Bob's receiver key is set to the same KEY that sentWithKey encrypts with, so the
		// delivered text can be decoded.
		Conversations_D.UpdateNetworkKey(app, KEY, BOB, "receiver");
		deliver(BOB, sentWithKey("Secret hello"));
		assertEquals("[Inbox:Secret hello]", messagesOf(BOB).toString());
		assertEquals(1, conversations().get(0).Count);
		assertEquals("UNREAD", conversations().get(0).State);
		// An encrypted message triggers no reply SMS.
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());

		view = widgets.getViewFor(widget);
		assertEquals("1 Unread Messages", text(view, R.id.text_widget));
		// The widget time shows exactly five characters.
		assertEquals(5, text(view, R.id.time_widget).length());
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		// The notification uses high priority and carries the decrypted text.
		assertEquals(Notification.PRIORITY_HIGH, n.priority);
		assertEquals("Secret hello", n.extras.getString(Notification.EXTRA_TEXT));

		view.findViewById(R.id.text_widget).performClick();
		// Tapping the widget text opens the passcode screen rather than the home screen.
		next(ValidateUser.class);
	}

	@Test
	public void plainSmsBeforeAnyScreenIsStoredAndAutoReplied() throws Exception {
		// When no screen has been started, a plain message still gets the default auto-reply text.
		deliver(BOB, "Hi there");
		assertEquals(BOB + ":Please Install This App", lastSms());
		startApp();
		assertEquals("Hi there", text(row(MainActivity.listView, 0), R.id.Row_cover_message));

		// Auto-reply and notifications are switched off through the static settings, and
		// UpdateSettings saves them.
		SmsReceiver.D_AutoReply = "false";
		SmsReceiver.D_Notifications = "false";
		Conversations_D.UpdateSettings(app);
		Conversations_D.close();
		// The last sent SMS and all notifications are cleared so the next checks see only what
		// "Again" causes.
		shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
		deliver(BOB, "Again");
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
		// Both plain messages are stored as Inbox, in the order they arrived.
		assertEquals("[Inbox:Hi there, Inbox:Again]", messagesOf(BOB).toString());
	}

	@Test
	public void keyMismatchIsSolvedByRequestKeyMessageAndApply() throws Exception {
		startApp();
		// Bob has no receiver key here, so his message cannot be decoded and its bubble shows the
		// mismatch text.
		deliver(BOB, sentWithKey("Secret hello"));
		row(MainActivity.listView, 0).performClick();
		next(BlueActivity.class);
		assertEquals("Network Key Missmatch...\nClick here to get Network Key of sender",
				text(row(BlueActivity.lv, 0), R.id.comment));
		clickBubble(0);
		// Tapping the mismatch bubble sends KEY_REQUEST to Bob.
		assertEquals(BOB + ":" + KEY_REQUEST, lastSms());

		// Bob asks for this phone's key: Send answers with the sender key for Bob.
		deliver(BOB, KEY_REQUEST);
		assertEquals(KEY_REQUEST, text(row(BlueActivity.lv, 0), R.id.comment));
		clickBubble(0);
		String senderKey = Conversations_D.Get_Network_Key(app, BOB, "sender");
		// Answering Bob's request sends KEY_PREFIX followed by this phone's sender key for Bob.
		assertEquals(BOB + ":" + BroadcastNetwork.KEY_PREFIX + senderKey, lastSms());

		// Bob's key arrives: Apply stores it and decodes the message that did not match.
		deliver(BOB, BroadcastNetwork.KEY_PREFIX + KEY);
		assertEquals("Network Key Received\nClick here to Respond", text(row(BlueActivity.lv, 0), R.id.comment));
		clickBubble(0);
		// Applying the received key stores KEY as Bob's receiver key. After that, Bob's one stored
		// message reads as the decoded text and the count stays 1.
		assertEquals(KEY, Conversations_D.Get_Network_Key(app, BOB, "receiver"));
		assertTrue(messagesOf(BOB).contains("Sent: : decoded : Secret hello"));
		assertEquals(1, messagesOf(BOB).size());
		assertEquals(1, conversations().get(0).Count);
		// BlueActivity.myobj holds the open chat, which is used here to go back home.
		BlueActivity.myobj.onBackPressed();
		next(MainActivity.class);
		assertEquals("(1)", text(row(MainActivity.listView, 0), R.id.Row_count));
	}
}
