package com.yanzhenjie.nohttp.rest;

/**
 * How a request may use a cache; this replacement has none, so every request goes to the network.
 */
public enum CacheMode {
	ONLY_REQUEST_NETWORK
}
