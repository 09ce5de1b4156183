/*
 * Lazily built singleton around one NoHttp queue. The first add initializes NoHttp with the
 * application context and creates the queue, and every later add reuses it. Each answer is
 * unpacked and forwarded to the request's HttpListener, with the caller's what passed through
 * unchanged.
 */
package com.yd.config.net;

import android.content.Context;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;

/**
 * The SDK's one request queue: each request's answer reaches its HttpListener (which may be null).
 */
public class CallRequest {
	private static CallRequest instance;
	private RequestQueue queue;

	/**
	 * synchronized, so two threads cannot build two instances.
	 */
	public static synchronized CallRequest getInstance() {
		if (instance == null) {
			instance = new CallRequest();
		}
		return instance;
	}

	public synchronized <T> void add(Context context, int what, Request<T> request, final HttpListener<T> listener) {
		if (queue == null) {
			// The application context keeps the queue from being tied to the caller's activity.
			NoHttp.initialize(context.getApplicationContext());
			queue = NoHttp.newRequestQueue();
		}
		queue.add(what, request, new OnResponseListener<T>() {
			// Start and finish are ignored; only success and failure reach the listener, and a
			// null listener drops both.
			public void onStart(int what) {
			}

			public void onSucceed(int what, Response<T> response) {
				if (listener != null) {
					listener.onSucceed(what, response);
				}
			}

			public void onFailed(int what, Response<T> response) {
				if (listener != null) {
					// The failed response is broken into its URL, tag, exception, HTTP code and
					// network time.
					listener.onFailed(what, response.request().url(), response.getTag(), response.getException(),
							response.responseCode(), response.getNetworkMillis());
				}
			}

			public void onFinish(int what) {
			}
		});
	}
}
