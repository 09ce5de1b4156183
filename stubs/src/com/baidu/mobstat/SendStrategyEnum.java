package com.baidu.mobstat;

/**
 * Stand-in for Baidu's statistics send strategies (see StatService).
 */
public enum SendStrategyEnum {
	APP_START
}
