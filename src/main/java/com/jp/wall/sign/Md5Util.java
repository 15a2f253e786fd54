/*
 * Computes the MD5 digest of a string's UTF-8 bytes and renders it as 32 lowercase hex characters,
 * using a lookup table filled once at class load.
 */
package com.jp.wall.sign;

import java.security.MessageDigest;

public class Md5Util {
	public static String md5(String str) {
		synchronized (Md5Util.class) {
			String out = null;

			try {
				MessageDigest md = MessageDigest.getInstance("MD5");
				md.reset();
				byte[] input = str.getBytes("utf-8");

				byte[] digest = md.digest(input);
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < digest.length; i++) {
					// Bytes are sign-extended when shifted, so the mask keeps only the high
					// nibble. For example, byte 0xAB (-85) becomes 0xFFFFFFAB, shifts to
					// 0x0FFFFFFA and masks to 10, which appends 'a'. The low nibble 11 then
					// appends 'b'.
					sb.append(hexDigits[(digest[i] >>> 4) & 0x0f]);
					sb.append(hexDigits[digest[i] & 0x0f]);
				}
				out = sb.toString();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return out;
		}
	}

	private static char[] hexDigits;

	static {
		hexDigits = new char[16];

		hexDigits[0] = '0';
		hexDigits[1] = '1';
		hexDigits[2] = '2';
		hexDigits[3] = '3';
		hexDigits[4] = '4';
		hexDigits[5] = '5';
		hexDigits[6] = '6';
		hexDigits[7] = '7';
		hexDigits[8] = '8';
		hexDigits[9] = '9';
		hexDigits[10] = 'a';
		hexDigits[11] = 'b';
		hexDigits[12] = 'c';
		hexDigits[13] = 'd';
		hexDigits[14] = 'e';
		hexDigits[15] = 'f';
	}
}
