/*
 * Receiver of a CallRequest's outcome; what is the number the caller passed to add.
 */
package com.yd.config.net;

import com.yanzhenjie.nohttp.rest.Response;

/**
 * Hears a request of CallRequest on the main thread.
 */
public interface HttpListener<T> {
	void onSucceed(int what, Response<T> response);

	void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis);
}
