package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.RequestMethod;

import org.json.JSONObject;

/**
 * A request of the NoHttp replacement (see com.yanzhenjie.nohttp.NoHttp): its URL, method, JSON
 * body, and how its answer's bytes are read.
 */
public abstract class Request<T> {
	private final String url;
	private final RequestMethod method;
	private String body;
	private Object tag;

	protected Request(String url, RequestMethod method) {
		this.url = url;
		this.method = method;
	}

	public String url() {
		return url;
	}

	public RequestMethod getRequestMethod() {
		return method;
	}

	/**
	 * The mode is ignored here, while NoHttp keeps it and may answer from its cache.
	 */
	public void setCacheMode(CacheMode mode) {
	}

	/** Sends the object as the JSON body. */
	public void setDefineRequestBodyForJson(JSONObject json) {
		body = json.toString();
	}

	public String getBody() {
		return body;
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	/** The answer read from its bytes. */
	public abstract T parseResponse(byte[] bytes);
}
