package com.drasatro.frame.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/*
* * 忽略名称 
* 在类转json字符串的时候 如果要忽略成员某的某个成员 则加上此注解 否则名称与加上注解的成员名称一致的会被忽略
*/
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface MXIgnoreName {
}
