package com.yanzhenjie.nohttp.rest;

/**
 * Hears a request of the NoHttp replacement on the main thread.
 */
public interface OnResponseListener<T> {
	void onStart(int what);

	void onSucceed(int what, Response<T> response);

	void onFailed(int what, Response<T> response);

	void onFinish(int what);
}
