/*
 * Robolectric tests of the home conversation list. Each test builds a home screen holding two
 * delivered conversations, finds a row by its conversation number, and then drives a tap, a long
 * press, the row picture's dialog or the options menu. It then checks the row views, the stored
 * conversation state and the activity started next. The tests read the static
 * MainActivity.listView and BlueActivity.lv after bringing each screen up, so they need each
 * screen to set those fields when it starts.
 */
package com.renrono.sms.secure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;

import com.renrono.sms.secure.Bus.Conversations;
import com.renrono.sms.secure.Bus.Conversations_D;
import com.renrono.sms.secure.bubbles.BlueActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Calendar;

/** The home list, its rows' tap, long-press and picture, and the options menu. */
public class HomeTest extends AppTestBase {
	/**
	 * The row test expects this number shown bare in Row_number, while Bob's number shows as
	 * "Bob".
	 */
	static final String CAROL = "5550009";

	/**
	 * The first home is finished and a fresh MainActivity is built after both deliveries, so the
	 * returned static listView belongs to the new screen and holds both conversations.
	 */
	private ListView homeWithTwoConversations() throws Exception {
		installContacts();
		MainActivity home = startApp();
		deliver(BOB, "Hi from Bob");
		deliver(CAROL, "Hello from Carol");
		home.finish();
		Robolectric.buildActivity(MainActivity.class).setup();
		return MainActivity.listView;
	}

	/**
	 * Scans the adapter for a conversation whose Number matches. If none does, it throws an
	 * AssertionError carrying the number, so a missing conversation fails with that number as its
	 * message.
	 */
	private static View rowOf(ListView list, String number) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((Conversations) list.getAdapter().getItem(i)).Number.equals(number))
				return row(list, i);
		throw new AssertionError(number);
	}

	@Test
	public void rowsShowNameOrNumberLastMessageTimeCountAndUnreadMark() throws Exception {
		ListView list = homeWithTwoConversations();
		assertEquals(2, list.getAdapter().getCount());
		View bob = rowOf(list, BOB), carol = rowOf(list, CAROL);
		assertEquals("Bob", text(bob, R.id.Row_number));
		assertEquals(CAROL, text(carol, R.id.Row_number));
		assertEquals("Hello from Carol", text(carol, R.id.Row_cover_message));
		Calendar c = Calendar.getInstance();
		// The expected time is the hour and minute joined with ":" and no zero padding, so 9:05
		// reads "9:5". The check assumes the minute does not change between delivery and this
		// line.
		assertEquals(c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE), text(carol, R.id.Row_date));
		// Carol has one delivered message, so her count reads "(1)".
		assertEquals("(1)", text(carol, R.id.Row_count));
		assertEquals(View.VISIBLE, carol.findViewById(R.id.Row_notify).getVisibility());
	}

	@Test
	public void tapOpensChatAndMarksRead() throws Exception {
		ListView list = homeWithTwoConversations();
		rowOf(list, CAROL).performClick();
		BlueActivity chat = next(BlueActivity.class);
		assertEquals(CAROL, BlueActivity.Current_Number);
		assertEquals(1, BlueActivity.lv.getAdapter().getCount());
		assertEquals("Hello from Carol", text(row(BlueActivity.lv, 0), R.id.comment));
		// Only the tapped conversation turns READ; Bob's stays UNREAD.
		for (Conversations conv : conversations())
			assertEquals(conv.Number.equals(CAROL) ? "READ" : "UNREAD", conv.State);
		chat.onBackPressed();
		next(MainActivity.class);
		// The unread mark is hidden with INVISIBLE, not GONE, on the rebuilt home list.
		assertEquals(View.INVISIBLE, rowOf(MainActivity.listView, CAROL).findViewById(R.id.Row_notify).getVisibility());
	}

	@Test
	public void longPressAndOkDeletesTheConversationAndItsMessages() throws Exception {
		ListView list = homeWithTwoConversations();
		rowOf(list, CAROL).performLongClick();
		// Confirming the dialog removes both the list row and every stored record for Carol.
		clickPositive();
		assertEquals(1, MainActivity.listView.getAdapter().getCount());
		assertEquals(BOB, conversations().get(0).Number);
		assertTrue(Conversations_D.Get_Specific_Record(RuntimeEnvironment.getApplication(), CAROL).isEmpty());
	}

	@Test
	public void pictureOpensContactDialog() throws Exception {
		ListView list = homeWithTwoConversations();
		rowOf(list, BOB).findViewById(R.id.Row_Image).performClick();
		// Bob gets two dialog items. Carol, whose number is shown bare, gets three, and the third
		// opens SHOW_OR_CREATE_CONTACT.
		assertEquals(2, shadowOf(dialog()).getItems().length);

		rowOf(list, CAROL).findViewById(R.id.Row_Image).performClick();
		assertEquals(3, shadowOf(dialog()).getItems().length);
		// Item 0 places a call, item 1 opens the chat and item 2 shows or creates the contact.
		shadowOf(dialog()).clickOnItem(0);
		assertEquals(Intent.ACTION_CALL, startedAction());
		shadowOf(dialog()).clickOnItem(2);
		assertEquals(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, startedAction());

		// Message opens the chat of this conversation, whose messages can then be deleted.
		shadowOf(dialog()).clickOnItem(1);
		BlueActivity chat = next(BlueActivity.class);
		assertEquals(CAROL, BlueActivity.QB_current.Number);
		row(BlueActivity.lv, 0).performLongClick();
		// The bubble dialog's first item deletes the message, so Carol's count drops to 0 while
		// Bob's stays 1.
		shadowOf(dialog()).clickOnItem(0);
		assertEquals(0, BlueActivity.lv.getAdapter().getCount());
		for (Conversations conv : conversations())
			assertEquals(conv.Number.equals(CAROL) ? 0 : 1, conv.Count);
		// A conversation without messages shows its own number and no time.
		chat.onBackPressed();
		next(MainActivity.class);
		View carol = rowOf(MainActivity.listView, CAROL);
		assertEquals(CAROL, text(carol, R.id.Row_number));
		// With no messages left, the date field is empty.
		assertEquals("", text(carol, R.id.Row_date));
	}

	@Test
	public void optionsMenuOpensSettingsAndNetworkKeys() {
		MainActivity home = startApp();
		// The menu is driven by calling onOptionsItemSelected directly with fake items rather than
		// by opening a menu.
		home.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
		assertSame(Settings.class, next(Settings.class).getClass());
		home.onOptionsItemSelected(new RoboMenuItem(R.id.action_notifications));
		next(Notifications_NK.class);
	}
}
