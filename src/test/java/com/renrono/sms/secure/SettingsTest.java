/*
 * Robolectric tests of the Settings screen and the screens it leads to. openSettings reaches
 * Settings through the home options menu, open taps a settings entry and returns the latest
 * dialog, and type fills one field of that dialog. The tests cover the check boxes and auto-reply
 * text saved on back, the passcode change and re-entry of stored messages, and setting, requesting
 * and broadcasting network keys. They also drive Contacts_Selection and the Notifications_NK list
 * of received keys.
 */
package com.renrono.sms.secure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.renrono.sms.secure.Bus.Conversations;
import com.renrono.sms.secure.Bus.Conversations_D;
import com.renrono.sms.secure.bubbles.BlueActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Settings, its dialogs, Contacts_Selection and the received keys list. */
public class SettingsTest extends AppTestBase {
	final Application app = RuntimeEnvironment.getApplication();

	private Settings openSettings() {
		startApp().onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
		return next(Settings.class);
	}

	private static Dialog open(Settings settings, int item) {
		settings.findViewById(item).performClick();
		return ShadowDialog.getLatestDialog();
	}

	private static void type(Dialog dialog, int field, String text) {
		((TextView) dialog.findViewById(field)).setText(text);
	}

	@Test
	public void checkBoxesAndAutoReplyTextAreSavedOnBack() {
		Settings settings = openSettings();
		// Auto-reply starts checked. This test unchecks it and the mode box, and leaves
		// notifications as they are.
		CheckBox autoReply = (CheckBox) settings.findViewById(R.id.checkBox_autoreply);
		assertTrue(autoReply.isChecked());
		autoReply.setChecked(false);
		((CheckBox) settings.findViewById(R.id.checkBox_mode)).setChecked(false);
		Dialog text = open(settings, R.id.text_AutoReply_tap);
		// The auto-reply dialog starts with the default text, and after saving, reopening it shows
		// "Busy now".
		assertEquals("Please Install This App", ((TextView) text.findViewById(R.id.autotext)).getText().toString());
		type(text, R.id.autotext, "Busy now");
		text.findViewById(R.id.save_autotext).performClick();
		assertEquals("Busy now", ((TextView) open(settings, R.id.text_AutoReply_tap).findViewById(R.id.autotext)).getText().toString());
		// The values are saved when leaving with back, so a freshly built Settings shows them, and
		// SmsReceiver.D_AutoReplyText holds the new text.
		settings.onBackPressed();
		next(MainActivity.class);

		Settings again = Robolectric.buildActivity(Settings.class).setup().get();
		assertFalse(((CheckBox) again.findViewById(R.id.checkBox_autoreply)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.checkBox_notification)).isChecked());
		assertFalse(((CheckBox) again.findViewById(R.id.checkBox_mode)).isChecked());
		assertEquals("Busy now", SmsReceiver.D_AutoReplyText);
	}

	@Test
	public void passcodeChangeChecksOldAndLengthsThenRestartTakesTheNewOne() throws Exception {
		Settings settings = openSettings();
		// Stored rows: a readable one, a raw row that cannot be decrypted, and a second readable
		// one.
		Onclick.Save_Messages("Kept readable", BOB);
		// A stored row that does not decrypt is left as it is, and the ones after it still move.
		Conversations_D.InsertBookMark_Messages(app, new Conversations(1, BOB, "Not decodable", "Inbox", "1/1/2026 9:0"));
		Onclick.Save_Messages("Also kept", BOB);
		// Kept so each failed attempt can be checked to leave the stored passcode unchanged.
		String stored = SmsReceiver.D_PasscodeText;
		Dialog dialog = open(settings, R.id.text_enablePassword_tap);
		// Each attempt lists the old and new passcodes and the field that should shake. "errr",
		// the passcode that StartTest accepts, is the current one. So "err" and "abcd" fail on the
		// old field, while "errr" with "12" fails on the new one for being too short.
		String[][] wrong = { { "err", "1234", "old" }, { "errr", "12", "new" }, { "abcd", "1234", "old" } };
		for (String[] attempt : wrong) {
			// Animations are cleared first, so only the animation started by this attempt is seen.
			dialog.findViewById(R.id.old_pass).clearAnimation();
			dialog.findViewById(R.id.new_pass).clearAnimation();
			type(dialog, R.id.old_pass, attempt[0]);
			type(dialog, R.id.new_pass, attempt[1]);
			dialog.findViewById(R.id.save_passcode).performClick();
			// Only the named field gets an animation; the other stays without one.
			assertNotNull(dialog.findViewById(attempt[2].equals("old") ? R.id.old_pass : R.id.new_pass).getAnimation());
			assertNull(dialog.findViewById(attempt[2].equals("old") ? R.id.new_pass : R.id.old_pass).getAnimation());
			assertEquals(stored, SmsReceiver.D_PasscodeText);
		}
		type(dialog, R.id.old_pass, "errr");
		type(dialog, R.id.new_pass, "1234");
		dialog.findViewById(R.id.save_passcode).performClick();
		// A successful change leads back to the passcode screen, which rejects the old "errr" and
		// accepts "1234".
		ValidateUser start = next(ValidateUser.class);
		((TextView) start.findViewById(R.id.text_passcode)).setText("errr");
		start.findViewById(R.id.button_passcode).performClick();
		assertEquals("Wrong Passcode", ShadowToast.getTextOfLatestToast());
		((TextView) start.findViewById(R.id.text_passcode)).setText("1234");
		start.findViewById(R.id.button_passcode).performClick();
		next(MainActivity.class);
		// The readable rows are still read correctly under the new passcode, and the undecodable
		// row appears unchanged in its place between them.
		assertEquals("Also kept", text(row(MainActivity.listView, 0), R.id.Row_cover_message));
		row(MainActivity.listView, 0).performClick();
		next(BlueActivity.class);
		String[] bubbles = { "Kept readable", "Not decodable", "Also kept" };
		for (int i = 0; i < bubbles.length; i++)
			assertEquals(bubbles[i], text(row(BlueActivity.lv, i), R.id.comment));
	}

	@Test
	public void setNetworkKeyRefusesBadInputAndStoresTheReceiverKey() {
		Settings settings = openSettings();
		// The same number is given two keys in turn.
		for (String key : new String[] { "fedcba9876543210", "0123456789abcdef" }) {
			Dialog dialog = open(settings, R.id.text_setup_NK);
			type(dialog, R.id.text_NK, "short");
			// "short" has five characters, and 16 minus 5 leaves 11.
			assertEquals("11 characters left", ((TextView) dialog.findViewById(R.id.text_left)).getText().toString());
			type(dialog, R.id.text_NK_Number, BOB);
			dialog.findViewById(R.id.save_NK).performClick();
			// A key that is too short is refused with a toast, even though a number is filled in.
			assertEquals("Please Enter Information first", ShadowToast.getTextOfLatestToast());
			type(dialog, R.id.text_NK, key);
			// The CRC field shows Crc.get_crc of the typed key.
			assertEquals(Crc.get_crc(key), ((TextView) dialog.findViewById(R.id.text_crc)).getText().toString());
			// An empty number keeps the dialog open, and only a full key with a number closes it.
			type(dialog, R.id.text_NK_Number, "");
			dialog.findViewById(R.id.save_NK).performClick();
			assertTrue(dialog.isShowing());
			type(dialog, R.id.text_NK_Number, BOB);
			dialog.findViewById(R.id.save_NK).performClick();
			assertFalse(dialog.isShowing());
			// The second key updates the row that the first one made.
			assertEquals(key, Conversations_D.Get_Network_Key(app, BOB, "receiver"));
		}
	}

	@Test
	public void getAndBroadcastNetworkKeysToOneOrChosenNumbers() {
		Settings settings = openSettings();
		Dialog get = open(settings, R.id.text_get_NK);
		get.findViewById(R.id.get_NK).performClick();
		// An empty number is refused. With a number, KEY_REQUEST is sent to it.
		assertEquals("Please Enter Information first", ShadowToast.getTextOfLatestToast());
		type(get, R.id.text_number, BOB);
		get.findViewById(R.id.get_NK).performClick();
		assertEquals(BOB + ":" + KEY_REQUEST, lastSms());

		settings.findViewById(R.id.text_broadcast_NK).performClick();
		// The positive choice opens the one-number dialog, which stays open while its number is
		// empty.
		clickPositive();
		Dialog one = ShadowDialog.getLatestDialog();
		one.findViewById(R.id.broad_send).performClick();
		assertTrue(one.isShowing());
		type(one, R.id.phonenumber, BOB);
		one.findViewById(R.id.broad_send).performClick();
		// The broadcast carries KEY_PREFIX and this phone's sender key for that number.
		assertEquals(BOB + ":" + BroadcastNetwork.KEY_PREFIX + Conversations_D.Get_Network_Key(app, BOB, "sender"), lastSms());

		// Adds a stored key for a second number, after which the selection screen lists two
		// entries.
		Conversations_D.UpdateNetworkKey(app, "0123456789abcdef", "5550009", "receiver");
		settings.findViewById(R.id.text_broadcast_NK).performClick();
		// The negative choice leads to Contacts_Selection. The main looper is idled so the pending
		// start has run before next() looks for it.
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		Contacts_Selection selection = next(Contacts_Selection.class);
		ListView list = selection.getListView();
		assertEquals(2, list.getAdapter().getCount());
		selection.findViewById(R.id.send_selected).performClick();
		// Sending with nothing selected shows a toast and keeps the screen open.
		assertEquals("Please select a contact first", ShadowToast.getTextOfLatestToast());
		assertFalse(selection.isFinishing());
		// Item 1 is the second number. Sending to it sends its key message and finishes the
		// screen.
		shadowOf(list).performItemClick(1);
		selection.findViewById(R.id.send_selected).performClick();
		assertTrue(lastSms().startsWith("5550009:" + BroadcastNetwork.KEY_PREFIX));
		assertTrue(selection.isFinishing());
	}

	@Test
	public void receivedKeysAreAppliedOrDeleted() throws Exception {
		MainActivity home = startApp();
		// Two key messages from different numbers arrive, and both are listed in Notifications_NK.
		deliver(BOB, BroadcastNetwork.KEY_PREFIX + "0123456789abcdef");
		deliver("5550009", BroadcastNetwork.KEY_PREFIX + "fedcba9876543210");
		home.onOptionsItemSelected(new RoboMenuItem(R.id.action_notifications));
		Notifications_NK keys = next(Notifications_NK.class);
		ListView list = keys.getListView();
		assertEquals(2, list.getAdapter().getCount());
		Settings_Notifications first = (Settings_Notifications) list.getAdapter().getItem(0);
		row(list, 0).findViewById(R.id.imageButton_apply).performClick();
		// Applying an entry stores its key as the receiver key for its number.
		clickPositive();
		assertEquals(first.receiver, Conversations_D.Get_Network_Key(app, first.Number, "receiver"));

		row(list, 0).findViewById(R.id.imageButton_remove).performClick();
		// Removing an entry takes it off the list, leaving one.
		clickPositive();
		assertEquals(1, keys.getListView().getAdapter().getCount());
		keys.onBackPressed();
		next(MainActivity.class);
	}
}
