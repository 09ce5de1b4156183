/*
 * Callbacks for a blacklist change: one for success, one for failure.
 */
package com.yd.ydsdk.black;

/**
 * Hears a blacklist change: made, or refused.
 */
public interface BlackListOperationListener {
	void onSuccess();

	void onError();
}
