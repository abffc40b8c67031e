/*
 * Checks the building blocks that messages rest on: CRC and hash against standard check values,
 * local encryption that is randomized yet opens only with its key, and an SMS text that starts
 * with the CRC of the sender key and opens under the same receiver key.
 */
package com.renrono.sms.secure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import com.renrono.sms.secure.Bus.Conversations_D;
import com.renrono.sms.secure.bubbles.BlueActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The rules the messages rest on: CRC, hash, local and network encryption. */
public class CryptoTest extends AppTestBase {

	@Test
	public void crcAndHashGiveTheStandardValues() {
		// 29B1 is the standard check value of CRC-16/CCITT-FALSE for "123456789", and the hash is
		// SHA-256 of "abc".
		assertEquals("29B1", Crc.get_crc("123456789"));
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", Hash.testHash("abc"));
	}

	@Test
	public void localTextsOpenOnlyWithTheirKey() throws Exception {
		String stored = Tap.encrypt_local_messages("5555salt", "Hello");
		// Each call draws a new random IV, so the same text under the same key gives a different
		// string.
		assertNotEquals(stored, Tap.encrypt_local_messages("5555salt", "Hello"));
		assertEquals("Hello", Tap.decrypt_local_messages("5555salt", stored));
		try {
			// A wrong key fails the GCM tag check, so decryption throws.
			Tap.decrypt_local_messages("5555other", stored);
			fail();
		} catch (Exception expected) {
		}
	}

	@Test
	public void smsTextCarriesTheKeyCrcAndOpensOnlyWithTheSameKey() throws Exception {
		startApp();
		// The same key is stored as both sender and receiver key, so the phone can open a text it
		// encrypted itself.
		Conversations_D.UpdateNetworkKey(RuntimeEnvironment.getApplication(), "0123456789abcdef", BOB, "sender");
		Conversations_D.UpdateNetworkKey(RuntimeEnvironment.getApplication(), "0123456789abcdef", BOB, "receiver");
		BlueActivity.Current_Number = BOB;
		String sms = Tap.encrypt("see", "Hello");
		assertEquals(Crc.get_crc("0123456789abcdef"), sms.substring(0, 4));
		assertEquals("Hello", Tap.decrypt("see", sms));
		try {
			// Replacing the CRC with "0000" fails the prefix check before any decryption, which
			// yields the mismatch message.
			Tap.decrypt("see", "0000" + sms.substring(4));
			fail();
		} catch (Exception expected) {
			assertEquals("Network Key Missmatch", expected.getMessage());
		}
	}
}
