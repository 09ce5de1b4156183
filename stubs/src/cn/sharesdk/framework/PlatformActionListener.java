package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * The ShareSDK stand-in's sign-in callback (see ShareSDK).
 */
public interface PlatformActionListener {
	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable throwable);

	void onCancel(Platform platform, int action);
}
