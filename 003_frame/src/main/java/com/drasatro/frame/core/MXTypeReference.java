package com.drasatro.frame.core;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Carries a generic type: subclass it anonymously, e.g. new MXTypeReference&lt;List&lt;String&gt;&gt;() {}.
 */
public abstract class MXTypeReference<T> {
	private final Type type;

	protected MXTypeReference() {
		type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
	}

	public Type getType() {
		return type;
	}
}
