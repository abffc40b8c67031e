package com.renrono.sms.secure;

import java.security.MessageDigest;

public class Hash {

	/**
	 * SHA-256 of the UTF-8 text as 64 lowercase hex digits.
	 */
	public static String testHash(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8")))
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
