/*
 * Tests whether a string is null or holds only whitespace characters.
 */
package com.example.jpushdemo;

public class ExampleUtil {
	// null 或只有空白时为空
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
