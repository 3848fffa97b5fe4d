package com.drasatro.aspectj.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 后台single线程池方法注解
 * 修饰方法
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface MXRunOnSingle {
    /**
     * 指定一个全局唯一key
     * 默认是default线程池
     *
     * @return the string
     */
    String value() default "default";
}
