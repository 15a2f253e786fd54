/*
 * Encrypts and decrypts strings with DES in ECB mode with PKCS5 padding, using the UTF-8 bytes of
 * a text as the key. getCipher builds a fresh Cipher on each call, so the two public methods share
 * no state, and failures reach the caller as exceptions.
 */
package com.jp.wall.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求与应答的加密：DES/ECB/PKCS5Padding，密钥为 8 字节的 UTF-8 文本，密文为不换行的 Base64
 */
public class DesCipher {
	private static Cipher getCipher(int mode, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), "DES"));
		return cipher;
	}

	public static String encryptDesBase64(String text, String key)
			throws Exception {
		byte[] data = getCipher(Cipher.ENCRYPT_MODE, key).doFinal(
				text.getBytes("UTF-8"));
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static String decrypt(String text, String key) throws Exception {
		byte[] data = getCipher(Cipher.DECRYPT_MODE, key).doFinal(
				Base64.decode(text, Base64.DEFAULT));
		return new String(data, "UTF-8");
	}
}
