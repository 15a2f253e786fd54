/*
 * Stand-in for ShareSDK's ShareSDK (share SDK, not served as a usable jar): gives the platforms
 * the app shares to, WeChat friends and WeChat moments, by name; any other name has none (null).
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {
	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(String name) {
		return Wechat.NAME.equals(name) || WechatMoments.NAME.equals(name) ? new Platform(name) : null;
	}

	public static Platform getPlatform(Context context, String name) {
		return getPlatform(name);
	}
}
