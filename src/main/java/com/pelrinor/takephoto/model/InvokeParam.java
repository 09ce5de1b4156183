package com.pelrinor.takephoto.model;

import java.lang.reflect.Method;

/**
 * A TakePhoto call held back until its permissions are granted.
 */
public class InvokeParam {
	private final Object target;
	private final Method method;
	private final Object[] args;

	public InvokeParam(Object target, Method method, Object[] args) {
		this.target = target;
		this.method = method;
		this.args = args;
	}

	public Method getMethod() {
		return method;
	}

	/** Makes the call. */
	public void invoke() throws Exception {
		method.invoke(target, args);
	}
}
