package com.pelrinor.takephoto.permission;

import com.pelrinor.takephoto.model.InvokeParam;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Puts each pick of a TakePhoto through its InvokeListener first: the call goes on only when the
 * listener does not make it wait.
 */
public class TakePhotoInvocationHandler implements InvocationHandler {
	private final InvokeListener listener;
	private Object delegate;

	private TakePhotoInvocationHandler(InvokeListener listener) {
		this.listener = listener;
	}

	public static TakePhotoInvocationHandler of(InvokeListener listener) {
		return new TakePhotoInvocationHandler(listener);
	}

	/** A proxy of delegate's interfaces that asks first. */
	public Object bind(Object delegate) {
		this.delegate = delegate;
		return Proxy.newProxyInstance(delegate.getClass().getClassLoader(), delegate.getClass().getInterfaces(), this);
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		if (method.getName().startsWith("onPick")
				&& PermissionManager.TPermissionType.WAIT.equals(listener.invoke(new InvokeParam(delegate, method, args)))) {
			return null;
		}
		return method.invoke(delegate, args);
	}
}
