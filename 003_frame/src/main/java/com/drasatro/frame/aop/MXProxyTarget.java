package com.drasatro.frame.aop;

import java.lang.reflect.Method;

/**
 * A proxied target that handles calls itself instead of being called by reflection.
 */
public interface MXProxyTarget {
	Object invoke(Object proxy, Method method, Object[] args) throws Throwable;
}
