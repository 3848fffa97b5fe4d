/*
 * Sends AspectJ around-advice for the thread annotations and for @MXBindTag constructors to the
 * static handlers in MXThreadAspectj and MXTagAspectj. Each thread advice reuses a pointcut string
 * constant from MXThreadAspectj and receives the matched annotation as its second parameter.
 */
package com.drasatro.aspectj;

import com.drasatro.aspectj.annotation.MXBindTag;
import com.drasatro.aspectj.annotation.MXRunOnCache;
import com.drasatro.aspectj.annotation.MXRunOnFixed;
import com.drasatro.aspectj.annotation.MXRunOnSchedule;
import com.drasatro.aspectj.annotation.MXRunOnSingle;
import com.drasatro.aspectj.execution.MXTagAspectj;
import com.drasatro.aspectj.execution.MXThreadAspectj;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

/**
 * Test-only aspect, woven into the test classes: forwards to the library advice the way the
 * program's own aspect does.
 */
@Aspect
public class TestAspectj {
    /**
     * The advice returns whatever runOnSingleThread returns, so the caller of an annotated method
     * sees that value and not the method's own.
     */
    @Around(MXThreadAspectj.runOnSingleThread)
    public Object single(ProceedingJoinPoint joinPoint, MXRunOnSingle onSingle) {
        return MXThreadAspectj.runOnSingleThread(joinPoint, onSingle);
    }

    @Around(MXThreadAspectj.runOnFixedThread)
    public Object fixed(ProceedingJoinPoint joinPoint, MXRunOnFixed onFixed) {
        return MXThreadAspectj.runOnFixedThread(joinPoint, onFixed);
    }

    @Around(MXThreadAspectj.runOnCachedThread)
    public Object cached(ProceedingJoinPoint joinPoint, MXRunOnCache onCache) {
        return MXThreadAspectj.runOnCachedThread(joinPoint, onCache);
    }

    /**
     * The value returned here is what ThreadAspectjTest casts to Future, or null when a task of
     * that name is already kept.
     */
    @Around(MXThreadAspectj.runOnScheduleThread)
    public Object schedule(ProceedingJoinPoint joinPoint, MXRunOnSchedule onSchedule) {
        return MXThreadAspectj.runOnScheduleThread(joinPoint, onSchedule);
    }

    @Around("execution(*..new(..)) && @within(tag)")
    public Object tagNew(ProceedingJoinPoint joinPoint, MXBindTag tag) throws Throwable {
        return MXTagAspectj.runOnTagNew(joinPoint);
    }
}
