package com.drasatro.aspectj.execution;

import com.drasatro.frame.tag.MXTagContext;

import org.aspectj.lang.ProceedingJoinPoint;

/**
 * 标签切面定义
 */
public interface MXTagAspectj {

    /**
     * Around a constructor execution of an @MXBindTag class: runs the constructor, then registers
     * the new object with MXTagContext so its @MXTag methods can be called.
     */
    static Object runOnTagNew(ProceedingJoinPoint joinPoint) throws Throwable {
        Object result = joinPoint.proceed();
        MXTagContext.initTarget(joinPoint.getThis());
        return result;
    }
}
