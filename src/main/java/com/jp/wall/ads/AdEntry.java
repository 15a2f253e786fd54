/*
 * Holds one tracked package name, set once in the constructor and then only read.
 */
package com.jp.wall.ads;

/**
 * 一条被跟踪的广告记录
 */
public class AdEntry {
	private String packageName;

	public AdEntry(String packageName) {
		this.packageName = packageName;
	}

	public String getPackageName() {
		return packageName;
	}
}
