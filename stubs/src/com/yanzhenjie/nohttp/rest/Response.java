/*
 * Carries a request's outcome; success depends only on whether an exception is held, not on the
 * response code.
 */
package com.yanzhenjie.nohttp.rest;

/**
 * The answer to a request of the NoHttp replacement: its result, or the exception that failed it.
 */
public class Response<T> {
	private final Request<T> request;
	private final int responseCode;
	private final T result;
	private final Exception exception;
	private final long networkMillis;

	public Response(Request<T> request, int responseCode, T result, Exception exception, long networkMillis) {
		this.request = request;
		this.responseCode = responseCode;
		this.result = result;
		this.exception = exception;
		this.networkMillis = networkMillis;
	}

	public Request<T> request() {
		return request;
	}

	public int responseCode() {
		return responseCode;
	}

	public boolean isSucceed() {
		return exception == null;
	}

	public T get() {
		return result;
	}

	public Exception getException() {
		return exception;
	}

	public long getNetworkMillis() {
		return networkMillis;
	}

	public Object getTag() {
		return request.getTag();
	}
}
