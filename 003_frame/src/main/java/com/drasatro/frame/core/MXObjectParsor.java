/*
 * Converts objects to JSON text and parses text back into a given type.
 */
package com.drasatro.frame.core;

import java.lang.reflect.Type;

public interface MXObjectParsor {
	String toJSONString(Object object);
	Object parseObject(String text,Type clazz);
}
