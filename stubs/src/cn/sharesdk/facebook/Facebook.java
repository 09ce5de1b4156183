package cn.sharesdk.facebook;

/**
 * The Facebook platform's name in the ShareSDK stand-in (see cn.sharesdk.framework.ShareSDK).
 */
public class Facebook {
	public static final String NAME = "Facebook";
}
