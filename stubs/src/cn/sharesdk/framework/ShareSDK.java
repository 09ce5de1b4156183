package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Mob's ShareSDK sign-in (WeChat, Facebook, Twitter: sign-in services, not served by
 * any registry). A platform answers "not signed in" unless a test's own call has given it an
 * account; then it completes the sign-in with that account.
 */
public class ShareSDK {
	private static final Map<String, Platform> platforms = new HashMap<String, Platform>();

	public static synchronized Platform getPlatform(String name) {
		if (!platforms.containsKey(name)) {
			platforms.put(name, new Platform(name));
		}
		return platforms.get(name);
	}
}
