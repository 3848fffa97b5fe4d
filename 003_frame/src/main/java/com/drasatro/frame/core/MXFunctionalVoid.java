/*
 * Lambda target for an action that takes nothing and returns nothing.
 */
package com.drasatro.frame.core;

/**
 * 无参数无返回值的操作
 */
@FunctionalInterface
public interface MXFunctionalVoid {
	void doVoid();
}
