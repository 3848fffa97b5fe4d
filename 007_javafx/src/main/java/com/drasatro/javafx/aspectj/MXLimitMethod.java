package com.drasatro.javafx.aspectj;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 限制方法的调用：上一次调用还在运行，或开始后不到interval毫秒时，不运行而提示value
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface MXLimitMethod {
	/**
	 * 提示文字
	 */
	String value();

	/**
	 * 两次调用的最短间隔（毫秒）
	 */
	long interval();

	/**
	 * 提示显示的秒数
	 */
	int toast();

	/**
	 * 显示提示的对话框（fxml名称），为空时在主窗口显示
	 */
	String name() default "";
}
