/*
 * Marks methods for calling by tag; when value is empty the key becomes intValue as a string, so a
 * bare @MXTag is keyed "-1".
 */
package com.drasatro.frame.tag;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 控制标签，依托于{@link MXTagMethods MXTagMethods}
 */
@Target(value = { ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER })
@Retention(value = RetentionPolicy.RUNTIME)
public @interface MXTag
{
	String value() default "";
	
	int intValue() default -1;
}
