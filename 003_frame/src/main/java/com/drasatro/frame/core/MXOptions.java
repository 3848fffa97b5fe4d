/*
 * Static shortcuts that start an if-then-else chain already conditioned on whether the given
 * object is non-null.
 */
package com.drasatro.frame.core;

/**
 * 一些集中操作的工具 简化代码
 */
public class MXOptions {

	/**
	 * 验证对象是否非空 然后决定是否往下继续进行 
	 */
	public static final <T> MXIFOptionT<T> IfNotNullT(T object) {
        return new MXIFOptionT<T>(object).ifNotNull();
    }
	
	/**
	 * 验证对象是否非空 然后决定是否往下继续进行 
	 */
	public static final MXIFOption IfNotNull(Object object) {
        return new MXIFOption().ifNotNull(object);
    }
}
