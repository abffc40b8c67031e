package com.renrono.sms.secure;

import android.util.Base64;

import com.renrono.sms.secure.Bus.Conversations_D;
import com.renrono.sms.secure.bubbles.BlueActivity;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption of SMS texts with the network key of BlueActivity.Current_Number, and of stored
 * messages with the local key. Texts are AES-GCM under the SHA-256 of the key string, as Base64
 * of the 12-byte IV followed by the cipher text.
 */
public class Tap {

	/** When set, Get_Network_Key makes a sender key for a number that has none. */
	public static boolean flag_valid_user_outgoing = false;

	/**
	 * The SMS text: the CRC of the sender key, then the text encrypted with seed + that key.
	 */
	public static String encrypt(String seed, String text) throws Exception {
		String key = Conversations_D.Get_Network_Key(MainActivity.context, BlueActivity.Current_Number, "sender");
		return Crc.get_crc(key) + encrypt_local_messages(seed + key, text);
	}

	/**
	 * Throws when the CRC in front is not that of the receiver key of the number.
	 */
	public static String decrypt(String seed, String text) throws Exception {
		String key = Conversations_D.Get_Network_Key(MainActivity.context, BlueActivity.Current_Number, "receiver");
		if (!text.startsWith(Crc.get_crc(key)))
			throw new Exception("Network Key Missmatch");
		return decrypt_local_messages(seed + key, text.substring(4));
	}

	public static String encrypt_local_messages(String pass, String text) throws Exception {
		byte[] iv = new byte[12];
		new SecureRandom().nextBytes(iv);
		byte[] enc = cipher(Cipher.ENCRYPT_MODE, pass, iv).doFinal(text.getBytes("UTF-8"));
		byte[] out = Arrays.copyOf(iv, iv.length + enc.length);
		System.arraycopy(enc, 0, out, iv.length, enc.length);
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	public static String decrypt_local_messages(String pass, String text) throws Exception {
		byte[] in = Base64.decode(text, Base64.NO_WRAP);
		Cipher c = cipher(Cipher.DECRYPT_MODE, pass, Arrays.copyOf(in, 12));
		return new String(c.doFinal(in, 12, in.length - 12), "UTF-8");
	}

	private static Cipher cipher(int mode, String pass, byte[] iv) throws Exception {
		byte[] key = MessageDigest.getInstance("SHA-256").digest(pass.getBytes("UTF-8"));
		Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
		c.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
		return c;
	}
}
