/*
 * Singleton holding one single-thread scheduler, so every task given to it runs one at a time on
 * the same background thread.
 */
package com.yd.config.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * The SDK's background worker, for the reports.
 */
public class ScheduledExecutorUtil {
	private static final ScheduledExecutorUtil instance = new ScheduledExecutorUtil();
	private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

	public static ScheduledExecutorUtil getInstance() {
		return instance;
	}

	public ScheduledExecutorService getScheduler() {
		return scheduler;
	}
}
