/*
 * Stand-in for ShareSDK's WeChat moments platform (share SDK, not served as a usable jar): its name.
 */
package cn.sharesdk.wechat.moments;

public class WechatMoments {
	public static final String NAME = "WechatMoments";
}
