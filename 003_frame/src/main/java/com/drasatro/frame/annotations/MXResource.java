package com.drasatro.frame.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于类成员变量的注入 必须标注在 方法 或者 属性前
 */
@Target({ ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER })
@Retention(RetentionPolicy.RUNTIME)
public @interface MXResource {
	/**
	 * 注入的 实体的类型 使用String作为键
	 */
	String value() default "";

	/**
	 * 注入的 类型 如果注入的 实体的类型 和定义的类型不一致的需要进行强转
	 */
	Class<?> type() default Object.class;
}
