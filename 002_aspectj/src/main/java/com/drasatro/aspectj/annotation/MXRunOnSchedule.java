package com.drasatro.aspectj.annotation;

import com.drasatro.aspectj.core.MXSchedule;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 后台schedule线程方法注解
 * 修饰方法
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface MXRunOnSchedule {
    /**
     * 延时时间
     * scheduleWithFixedDelay:上一次任务结束到下一次任务执行的间隔
     * scheduleAtFixedRate:上一次任务开始到下一次任务执行的间隔
     *
     * @return the long
     */
    long period();

    /**
     * 周期性任务表示
     * 相同的表示为同一个任务，但是使用策略不同结果不同
     *
     * @return the string
     */
    String value();

    /**
     * 周期时间获取方式
     * scheduleWithFixedDelay:默认
     * scheduleAtFixedRate
     *
     * @return the schedule type
     */
    MXSchedule type() default MXSchedule.TYPE_WITH;

    /**
     * 任务已经存在时的处理策略
     * STRATEGY_CANCEL_OLD:默认
     * STRATEGY_CANCEL_CREATE
     *
     * @return the schedule strategy
     */
    MXSchedule strategy() default MXSchedule.STRATEGY_CANCEL_OLD;
}
