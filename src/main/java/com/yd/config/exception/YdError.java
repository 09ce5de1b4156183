/*
 * Immutable failure value handed to every listener's onAdFailed; toString of new YdError("x")
 * reads YdError{code=0, msg=x}.
 */
package com.yd.config.exception;

/**
 * An ad request's failure: its code (0 for none given) and message.
 */
public class YdError {
	private final int code;
	private final String msg;

	public YdError(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	public YdError(String msg) {
		this(0, msg);
	}

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	@Override
	public String toString() {
		return "YdError{code=" + code + ", msg=" + msg + "}";
	}
}
