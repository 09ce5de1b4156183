package cn.sharesdk.wechat.friends;

/**
 * The Wechat platform's name in the ShareSDK stand-in (see cn.sharesdk.framework.ShareSDK).
 */
public class Wechat {
	public static final String NAME = "Wechat";
}
