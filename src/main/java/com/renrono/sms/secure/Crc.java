package com.renrono.sms.secure;

public class Crc {

	/**
	 * CRC-16/CCITT-FALSE (polynomial 0x1021, start 0xFFFF) of the text's characters, as 4
	 * uppercase hex digits.
	 */
	public static String get_crc(String text) {
		int crc = 0xFFFF;
		for (char ch : text.toCharArray()) {
			crc ^= (ch & 0xFF) << 8;
			for (int i = 0; i < 8; i++)
				crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
		}
		return String.format("%04X", crc & 0xFFFF);
	}
}
