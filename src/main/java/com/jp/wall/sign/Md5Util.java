package com.jp.wall.sign;

import java.security.MessageDigest;

public class Md5Util {
	public static String md5(String str) {
		synchronized (Md5Util.class) {
			String out = null;

			try {
				MessageDigest md = MessageDigest.getInstance("MD5");
				md.reset();
				byte[] bt = str.getBytes("utf-8");

				byte[] md5bt = md.digest(bt);
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < md5bt.length; i++) {
					sb.append(arr[(md5bt[i] >>> 4) & 0x0f]);
					sb.append(arr[md5bt[i] & 0x0f]);
				}
				out = sb.toString();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return out;
		}
	}

	private static char[] arr;

	static {
		arr = new char[16];

		arr[0] = '0';
		arr[1] = '1';
		arr[2] = '2';
		arr[3] = '3';
		arr[4] = '4';
		arr[5] = '5';
		arr[6] = '6';
		arr[7] = '7';
		arr[8] = '8';
		arr[9] = '9';
		arr[10] = 'a';
		arr[11] = 'b';
		arr[12] = 'c';
		arr[13] = 'd';
		arr[14] = 'e';
		arr[15] = 'f';
	}
}
