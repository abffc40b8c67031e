/*
 * Robolectric tests of composing a message in SendSMS, the BlueActivity chat screen and the
 * options on its bubbles. compose opens SendSMS from the home Heading, type fills the number and
 * message fields before pressing send, and chatWithBob chains these steps with a tap on the home
 * row to reach Bob's chat. The checks cover the outgoing SMS, the stored Conversations rows, list
 * counts, toasts and the activities started next.
 */
package com.renrono.sms.secure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.renrono.sms.secure.Bus.Conversations;
import com.renrono.sms.secure.Bus.Conversations_D;
import com.renrono.sms.secure.bubbles.BlueActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

/** Compose, the chat screen and its message options. */
public class MessagingTest extends AppTestBase {

	/**
	 * Tapping the home Heading is what opens the compose screen.
	 */
	private SendSMS compose(MainActivity home) {
		home.Heading.performClick();
		return next(SendSMS.class);
	}

	/**
	 * Both fields are filled before the click because the send button reads them when pressed.
	 */
	private static void type(SendSMS screen, String number, String message) {
		((TextView) screen.findViewById(R.id.TXT_PHONE)).setText(number);
		((TextView) screen.findViewById(R.id.TXTMESSAGES)).setText(message);
		screen.findViewById(R.id.BTNSENDSMS).performClick();
	}

	/** Composes a message to Bob and opens his chat from the home list. */
	private BlueActivity chatWithBob() {
		// After sending, the app returns home, and Bob's is the only conversation, so row 0 is
		// his.
		type(compose(startApp()), BOB, "First");
		next(MainActivity.class);
		row(MainActivity.listView, 0).performClick();
		return next(BlueActivity.class);
	}

	@Test
	public void composeSendsEncryptedStoresAndShowsItOnHome() throws Exception {
		SendSMS screen = compose(startApp());
		// An empty message is refused with a toast, and the screen stays open.
		type(screen, BOB, "");
		assertEquals("Please type message and number first", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());

		type(screen, BOB, "Hello Bob");
		String sent = lastSms();
		// The sent SMS starts with "number:", but its body does not hold the plain text, so the
		// message is encrypted before it is sent.
		assertTrue(sent.startsWith(BOB + ":"));
		assertFalse(sent.contains("Hello Bob"));
		// The sender key made for Bob is not shown.
		assertFalse(ShadowToast.getTextOfLatestToast().contains(Conversations_D.Get_Network_Key(RuntimeEnvironment.getApplication(), BOB, "sender")));
		// The stored copy is typed "Sent" and differs from the plain text. The home row still
		// shows "Hello Bob", so the list decrypts the message for display.
		List<Conversations> stored = Conversations_D.Get_Specific_Record(RuntimeEnvironment.getApplication(), BOB);
		assertEquals("Sent", stored.get(0).Message_Type);
		assertNotEquals("Hello Bob", stored.get(0).Message_Message);

		next(MainActivity.class);
		assertEquals(BOB, text(row(MainActivity.listView, 0), R.id.Row_number));
		assertEquals("Hello Bob", text(row(MainActivity.listView, 0), R.id.Row_cover_message));
	}

	@Test
	public void contactImageListsPhoneContactsAndHandsTheNumberBack() {
		installContacts();
		compose(startApp()).findViewById(R.id.SELECT_CONTACT).performClick();
		All_contacts contacts = next(All_contacts.class);
		ListView list = contacts.getListView();
		assertEquals(2, list.getAdapter().getCount());
		// Item 1 of the phone contacts is Bob, and tapping it reopens SendSMS with his number
		// already filled in.
		shadowOf(list).performItemClick(1);
		SendSMS screen = next(SendSMS.class);
		assertEquals(BOB, ((TextView) screen.findViewById(R.id.TXT_PHONE)).getText().toString());
	}

	@Test
	public void chatSendsWithSoundShowsDatedBubbleCallsAndGoesBack() {
		BlueActivity chat = chatWithBob();
		chat.findViewById(R.id.send).performClick();
		assertEquals("Please type message first", ShadowToast.getTextOfLatestToast());

		((TextView) chat.findViewById(R.id.Message)).setText("Second");
		chat.findViewById(R.id.send).performClick();
		assertTrue(lastSms().startsWith(BOB + ":"));
		assertEquals(2, BlueActivity.lv.getAdapter().getCount());
		Calendar c = Calendar.getInstance();
		// Expected bubble date prefix: day, month and year joined by "/" and followed by a space.
		// The month gets 1 added because Calendar months start at 0, so the third month's index 2
		// shows as 3.
		String date = c.get(Calendar.DATE) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR) + " ";
		assertEquals("Second", text(row(BlueActivity.lv, 1), R.id.comment));
		assertTrue(text(row(BlueActivity.lv, 1), R.id.time).startsWith(date));
		// The chat now holds "First" and "Second", so the conversation count is 2.
		assertEquals(2, conversations().get(0).Count);

		((TextView) chat.findViewById(R.id.Message)).setText("Third");
		chat.findViewById(R.id.send).performClick();
		// After "Third" there are three bubbles. Deleting the first leaves two, and the stored
		// count follows the list.
		row(BlueActivity.lv, 0).performLongClick();
		shadowOf(dialog()).clickOnItem(0);
		assertEquals(2, BlueActivity.lv.getAdapter().getCount());
		assertEquals(2, conversations().get(0).Count);

		// Tapping the chat Heading starts a call intent whose data is "tel:" plus Bob's number.
		chat.findViewById(R.id.Heading).performClick();
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + BOB, call.getDataString());

		chat.onBackPressed();
		next(MainActivity.class);
		// The home row reflects the count after the deletion.
		assertEquals("(2)", text(row(MainActivity.listView, 0), R.id.Row_count));
	}

	@Test
	public void bubbleOptionsDeleteTheMessageOrForwardIt() {
		chatWithBob();
		row(BlueActivity.lv, 0).performLongClick();
		// Item 1 forwards the bubble: SendSMS opens with the bubble's text in the message field.
		shadowOf(dialog()).clickOnItem(1);
		SendSMS forward = next(SendSMS.class);
		assertEquals("First", ((TextView) forward.findViewById(R.id.TXTMESSAGES)).getText().toString());

		row(BlueActivity.lv, 0).performLongClick();
		// Item 0 deletes the only bubble, which empties the list and sets the count to 0.
		shadowOf(dialog()).clickOnItem(0);
		assertEquals(0, BlueActivity.lv.getAdapter().getCount());
		assertEquals(0, conversations().get(0).Count);
	}
}
