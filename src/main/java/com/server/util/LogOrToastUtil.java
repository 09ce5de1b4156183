/*
 * Gives one shared instance that writes messages to LogcatUtil at info level.
 */
package com.server.util;

import android.content.Context;

import com.yd.config.utils.LogcatUtil;

/**
 * Logs the own-server ads' events.
 */
public class LogOrToastUtil {
	private static final LogOrToastUtil instance = new LogOrToastUtil();

	public static LogOrToastUtil getInstance() {
		return instance;
	}

	public void perform(Context context, String message) {
		// Only logs, whatever context is passed.
		LogcatUtil.getInstance().info(message);
	}
}
