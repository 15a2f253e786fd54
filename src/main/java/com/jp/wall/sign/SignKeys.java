/*
 * Supplies one fixed prefix string per signature kind. Each SignUtil method starts its hashed
 * input with a different one of these, so digests over the same fields differ by kind.
 */
package com.jp.wall.sign;

// 签名密钥
public class SignKeys {
	public static String versionKey() {
		return "VERSION_SIGN_KEY_PLACEHOLDER";
	}

	public static String dateRangeKey() {
		return "DATE_RANGE_SIGN_KEY_PLACEHOLDER";
	}

	public static String dateRangeAltKey() {
		return "DATE_RANGE_ALT_SIGN_KEY_PLACEHOLDER";
	}

	public static String baseKey() {
		return "BASE_SIGN_KEY_PLACEHOLDER";
	}

	public static String codeKey() {
		return "CODE_SIGN_KEY_PLACEHOLDER";
	}

	public static String sessionKey() {
		return "SESSION_SIGN_KEY_PLACEHOLDER";
	}

	public static String payloadKey() {
		return "PAYLOAD_SIGN_KEY_PLACEHOLDER";
	}
}
