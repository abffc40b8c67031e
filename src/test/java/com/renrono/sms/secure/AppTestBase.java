/*
 * Shared Robolectric base for the app's tests. Before each test it closes and deletes the
 * database, clears the static fields the app keeps between screens, installs a stub SMS service so
 * SmsManager calls succeed, and registers the send sound. Helpers then drive the app as a user
 * would: startApp walks the first-run screens, deliver builds a raw SMS and broadcasts it, lastSms
 * reads what the app sent, and FakeContacts answers contact queries.
 */
package com.renrono.sms.secure;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.telephony.GsmAlphabet;
import com.android.internal.telephony.ISms;
import com.renrono.sms.secure.Bus.Conversations;
import com.renrono.sms.secure.Bus.Conversations_D;
import com.renrono.sms.secure.bubbles.BlueActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.List;

/** Resets the app's static state and database, and plays the host (SMS service, contacts). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * ME serves as the own number and BOB as the known contact; KEY_REQUEST is the receiver's
	 * request text.
	 */
	static final String ME = "5550001", BOB = "5550002", KEY_REQUEST = SmsReceiver.KEY_REQUEST;

	@Before
	public void resetApp() {
		// Closing first means the deleted file is not still held by the previous test's static
		// handle.
		Conversations_D.close();
		// Deleting this package's SMS_APP.db makes each test start as a first run.
		new File("/data/data/com.renrono.sms.secure/databases/SMS_APP.db").delete();
		// Static fields survive between tests in one JVM, so each one the app reads is reset here.
		MainActivity.context = null;
		MainActivity.myobj = null;
		MainActivity.listView = null;
		HomeScreenadbt.context = null;
		BlueActivity.context = null;
		BlueActivity.lv = null;
		BlueActivity.Current_Number = "";
		BlueActivity.QB_current = null;
		Onclick.getSimNumber = "";
		SmsReceiver.Current_Pass = "";
		SmsReceiver.Unread_count = "0";
		Tap.flag_valid_user_outgoing = false;
		SmsReceiver.flag_valid_user_incoming = false;
		// Answers each ISms call through a proxy: the preferred subscription is 1, asBinder is a
		// new Binder, boolean methods give false, other primitive methods give 0, and all else
		// gives null, which lets SmsManager send without a real service.
		ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(
				ISms.class.getClassLoader(), new Class<?>[] { ISms.class }, (proxy, method, args) ->
						method.getName().equals("getPreferredSmsSubscription") ? (Object) 1
								: method.getName().equals("asBinder") ? new android.os.Binder()
								: method.getReturnType() == boolean.class ? (Object) false
								: method.getReturnType().isPrimitive() && method.getReturnType() != void.class ? 0 : null));
		// Clears the sent-message record so lastSms sees only messages sent in this test.
		shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
		// Registers the raw send sound with a duration of 50 ms and no preparation delay, so
		// MediaPlayer can play it under Robolectric.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.renrono.sms.secure/"
				+ R.raw.send), new ShadowMediaPlayer.MediaInfo(50, 0));
	}

	/** Starts at the launcher, gives the first run's passcode and own number: the home screen. */
	MainActivity startApp() {
		// Types the passcode that the first-run settings accept; the test then expects
		// MainActivity to start.
		ValidateUser start = Robolectric.buildActivity(ValidateUser.class).setup().get();
		((TextView) start.findViewById(R.id.text_passcode)).setText("errr");
		start.findViewById(R.id.button_passcode).performClick();
		// The built MainActivity is expected to start EnterNumber, since no own number is stored
		// yet.
		next(MainActivity.class);
		EnterNumber enter = next(EnterNumber.class);
		((TextView) enter.findViewById(R.id.text_my_number)).setText(ME);
		enter.findViewById(R.id.save_my_number).performClick();
		// Saving the number starts MainActivity again, this time with an own number stored.
		return next(MainActivity.class);
	}

	/** Builds the activity that the app started last, checking its class. */
	static <T extends Activity> T next(Class<T> expected) {
		// Each call takes one intent off the application's queue of started activities, so calls
		// must come in the order the starts happened.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		// The started intent is handed to the built activity, so it sees the same extras and
		// action.
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/**
	 * Takes the next started intent as next does, but returns only its action.
	 */
	static String startedAction() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction();
	}

	/** Delivers an SMS-DELIVER PDU from the number to the app's receiver. */
	static void deliver(String from, String body) throws Exception {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		// SMSC length 0, first octet 4 (SMS-DELIVER), the address digit count, and address type
		// 0x81.
		pdu.write(new byte[] { 0, 4, (byte) from.length(), (byte) 0x81 });
		// Semi-octets need an even count, so an odd number is padded with F: "5550001" becomes
		// "5550001F".
		String digits = from.length() % 2 == 1 ? from + "F" : from;
		for (int i = 0; i < digits.length(); i += 2)
			pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		// Protocol id 0 and coding scheme 0 (GSM 7-bit), then a seven-byte timestamp.
		pdu.write(new byte[] { 0, 0, 0x62, 0x21, 0x71, 0x41, 0, 0, 0 });
		// The packed result begins with the septet count, which is the user-data length the PDU
		// needs.
		pdu.write(GsmAlphabet.stringToGsm7BitPacked(body));
		Intent intent = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
		intent.putExtra("pdus", new Object[] { pdu.toByteArray() });
		intent.putExtra("format", "3gpp");
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		// Idling the main looper runs the receiver before deliver returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of the last SMS sent, with the number it went to. */
	static String lastSms() {
		org.robolectric.shadows.ShadowSmsManager.TextMultipartParams p =
				shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		// Gives the destination and the joined parts, for example "5550002:Hello".
		return p.getDestinationAddress() + ":" + String.join("", p.getParts());
	}

	static List<Conversations> conversations() {
		// Closes right away so that the test leaves no shared handle open.
		List<Conversations> list = Conversations_D.LoadBookMarks(RuntimeEnvironment.getApplication());
		Conversations_D.close();
		return list;
	}

	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static AlertDialog dialog() {
		// The latest dialog shown in any activity.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void clickPositive() {
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work the click posted before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The phone's contacts: Bob is known, every other number is not. */
	public static class FakeContacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(projection);
			if (uri.getPath().startsWith("/phone_lookup/" + BOB))
				c.addRow(new Object[] { "Bob", 1 });
			if (uri.getPath().equals("/data/phones")) {
				c.addRow(new Object[] { "Alice", "5550003" });
				c.addRow(new Object[] { "Bob", BOB });
			}
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String s, String[] a) {
			return 0;
		}
	}

	static void installContacts() {
		// Registers FakeContacts under the contacts authority, so ContactsContract queries in the
		// test reach it.
		Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
	}
}
