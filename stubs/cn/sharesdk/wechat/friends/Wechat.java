/*
 * Stand-in for ShareSDK's WeChat friends platform (share SDK, not served as a usable jar): its name.
 */
package cn.sharesdk.wechat.friends;

public class Wechat {
	public static final String NAME = "Wechat";
}
