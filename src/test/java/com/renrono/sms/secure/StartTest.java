/*
 * Robolectric tests of the start flow. They cover the passcode made on first run, wrong and right
 * passcode entry, EnterNumber saving the phone's own number, and later starts that go home
 * directly or skip the passcode when it is turned off. startAgain repeats the passcode entry on a
 * freshly built ValidateUser and returns the home screen that follows.
 */
package com.renrono.sms.secure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.renrono.sms.secure.Bus.Conversations_D;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The README's start: ValidateUser, the passcode, EnterNumber, then the home screen. */
public class StartTest extends AppTestBase {

	@Test
	public void firstRunLeadsThroughPasscodeAndNumberToHome() {
		ValidateUser start = Robolectric.buildActivity(ValidateUser.class).setup().get();
		// The stored passcode text is 12 letters drawn from "aijklbzoxcv", then "&", then 64 hex
		// characters. Current_Pass is "5555" followed by the 12-letter part.
		assertTrue(SmsReceiver.D_PasscodeText.matches("[aijklbzoxcv]{12}&[0-9a-f]{64}"));
		assertEquals("5555" + SmsReceiver.D_PasscodeText.split("&")[0], SmsReceiver.Current_Pass);

		((TextView) start.findViewById(R.id.text_passcode)).setText("errx");
		start.findViewById(R.id.button_passcode).performClick();
		assertEquals("Wrong Passcode", ShadowToast.getTextOfLatestToast());
		// A wrong passcode shows a toast and starts no activity.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

		((TextView) start.findViewById(R.id.text_passcode)).setText("errr");
		start.findViewById(R.id.button_passcode).performClick();
		System.out.println("Started ValidateUser; passcode accepted");
		// The first home screen finishes at once because no number is saved yet, and EnterNumber
		// follows.
		MainActivity first = next(MainActivity.class);
		assertTrue(first.isFinishing());
		EnterNumber enter = next(EnterNumber.class);
		enter.findViewById(R.id.save_my_number).performClick();
		// An empty number is refused with a toast, and the screen stays open.
		assertEquals("Please enter your number first", ShadowToast.getTextOfLatestToast());
		assertFalse(enter.isFinishing());

		((TextView) enter.findViewById(R.id.text_my_number)).setText(ME);
		enter.findViewById(R.id.save_my_number).performClick();
		MainActivity home = next(MainActivity.class);
		assertFalse(home.isFinishing());
		// Saving the number opens a home screen that stays open and sets Onclick.getSimNumber.
		assertEquals(ME, Onclick.getSimNumber);
		System.out.println("Home screen open for " + Onclick.getSimNumber + ", conversations: "
				+ MainActivity.listView.getAdapter().getCount());

		// The next start remembers the number and goes home after the passcode.
		Onclick.getSimNumber = "";
		Conversations_D.close();
		// With the number cleared from memory and the database closed, the home screen staying
		// open shows the number was read back from storage.
		assertFalse(startAgain().isFinishing());
	}

	@Test
	public void withPasscodeOffStartGoesHomeAtOnce() {
		startApp();
		// Turning the passcode off and saving it makes the next ValidateUser finish at once and
		// open home.
		SmsReceiver.D_Passcode = "false";
		Conversations_D.UpdateSettings(RuntimeEnvironment.getApplication());
		Conversations_D.close();
		ValidateUser start = Robolectric.buildActivity(ValidateUser.class).setup().get();
		assertTrue(start.isFinishing());
		assertFalse(next(MainActivity.class).isFinishing());
	}

	@Test
	public void generateStringDrawsFromTheGivenCharacters() {
		// With a fixed seed, 40 draws from "ab" must use only those letters and include both of
		// them.
		String s = ValidateUser.generateString(new java.util.Random(7), "ab", 40);
		assertTrue(s.matches("[ab]{40}") && s.contains("a") && s.contains("b"));
	}

	private MainActivity startAgain() {
		ValidateUser start = Robolectric.buildActivity(ValidateUser.class).setup().get();
		((TextView) start.findViewById(R.id.text_passcode)).setText("errr");
		start.findViewById(R.id.button_passcode).performClick();
		return next(MainActivity.class);
	}
}
