/*
 * Annotation read by MXJavafxAspectj, which passes period and value to MXThreadManager so the
 * method repeats on the JavaFX thread under that task name.
 */
package com.drasatro.javafx.aspectj;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 方法每隔period毫秒在JavaFX线程里运行一次（第一次立即运行）；
 * value是任务名称，同名任务再次启动时取代原来的
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface MXRunOnFxSchedule {
	String value();

	long period();
}
