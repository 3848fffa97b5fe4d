/*
 * Static front that forwards JSON conversion to one MXObjectParsor stored by initialize.
 * initialize must run first, since each call dereferences the stored instance. The typed overload
 * casts the result unchecked.
 */
package com.drasatro.frame.core;

import java.lang.reflect.Type;

public class MXObjectParsorImpl {
    private static MXObjectParsor instance;

    public static void initialize(MXObjectParsor instance) {
        MXObjectParsorImpl.instance = instance;
    }

    public static String toJSONString(Object o) {
        return instance.toJSONString(o);
    }

    public static Object parseObject(String json,Type clazz) {
        return instance.parseObject(json, clazz);
    }

    @SuppressWarnings("unchecked")
    public static <T> T parseObject(String json,MXTypeReference<T> type) {
        return (T) instance.parseObject(json, type.getType());
    }
}
