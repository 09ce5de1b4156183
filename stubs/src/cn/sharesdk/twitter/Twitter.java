package cn.sharesdk.twitter;

/**
 * The Twitter platform's name in the ShareSDK stand-in (see cn.sharesdk.framework.ShareSDK).
 */
public class Twitter {
	public static final String NAME = "Twitter";
}
