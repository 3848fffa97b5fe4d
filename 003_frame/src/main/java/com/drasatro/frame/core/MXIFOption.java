/*
 * Holds one boolean condition, set by if_, ifNotNull or ifNull, and runs then_ or else_ callbacks
 * against it, returning itself so calls chain. The flag starts false, so else_ runs if no
 * condition was set, and each condition call replaces the flag. The Consumer overloads always
 * receive true.
 */
package com.drasatro.frame.core;

import java.util.function.Consumer;

/**
 * 条件分支类
 * <p>
 * if-then-else
 */
public class MXIFOption {

	private boolean flag;

	public MXIFOption() {
	}

	/** 主要用于布尔值的判断是否满足条件后续的操作 **/
	public MXIFOption if_(boolean flag) {
		this.flag = flag;
		return this;
	}

	/** 判断对象是否不为空 **/
	public MXIFOption ifNotNull(Object obj) {
		this.flag = obj != null;
		return this;
	}

	/** 判断对象是否为空 **/
	public MXIFOption ifNull(Object obj) {
		this.flag = obj == null;
		return this;
	}

	/** 如果条件满足 执行的操作 无参数型 **/
	public MXIFOption then_(MXFunctionalVoid function) {
		if (flag) function.doVoid();
		return this;
	}

	/** 如果条件满足 执行的操作 consumer形 **/
	public MXIFOption then_(Consumer<Boolean> consumer) {
		if (flag) consumer.accept(true);
		return this;
	}

	/** 如果条件不满足 执行的操作 无参数型 **/
	public MXIFOption else_(MXFunctionalVoid function) {
		if (!flag) function.doVoid();
		return this;
	}

	/** 如果条件不满足 执行的操作 consumer形 **/
	public MXIFOption else_(Consumer<Boolean> consumer) {
		if (!flag) consumer.accept(true);
		return this;
	}
}
