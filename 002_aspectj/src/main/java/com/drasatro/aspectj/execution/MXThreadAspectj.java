package com.drasatro.aspectj.execution;

import com.drasatro.aspectj.annotation.MXRunOnCache;
import com.drasatro.aspectj.annotation.MXRunOnFixed;
import com.drasatro.aspectj.annotation.MXRunOnSchedule;
import com.drasatro.aspectj.annotation.MXRunOnSingle;
import com.drasatro.aspectj.core.MXSchedule;
import com.drasatro.frame.excetion.MXExceptionHandler;
import com.drasatro.frame.thread.MXThreadManager;

import java.util.concurrent.ScheduledFuture;

import org.aspectj.lang.ProceedingJoinPoint;

/**
 * 线程池切面定义
 */
public interface MXThreadAspectj {

    /**
     * run on single thread
     */
    String runOnSingleThread = "execution(@com.drasatro.aspectj.annotation.MXRunOnSingle * *(..))"
            + " && @annotation(onSingle)";

    /**
     * run on fixed thread
     */
    String runOnFixedThread = "execution(@com.drasatro.aspectj.annotation.MXRunOnFixed * *(..))"
            + " && @annotation(onFixed)";

    /**
     * run on cached thread
     */
    String runOnCachedThread = "execution(@com.drasatro.aspectj.annotation.MXRunOnCache * *(..))"
            + " && @annotation(onCache)";

    /**
     * run on schedule thread
     */
    String runOnScheduleThread = "execution(@com.drasatro.aspectj.annotation.MXRunOnSchedule * *(..))"
            + " && @annotation(onSchedule)";

    /**
     * Run on single thread object.
     *
     * @param joinPoint the join point
     * @param onSingle  the on single
     * @return the object
     */
    static Object runOnSingleThread(ProceedingJoinPoint joinPoint, MXRunOnSingle onSingle) {
        // The body runs later on the single pool keyed by value(), and the caller does not wait
        // for it.
        MXThreadManager.executeSingle(onSingle.value(),()->{
            try {
                joinPoint.proceed();
            } catch (Throwable throwable) {
                // Errors are printed and sent to the handler, never rethrown, because the caller
                // has already returned.
                throwable.printStackTrace();
                MXExceptionHandler.getInstance().uncaughtException(Thread.currentThread(),throwable);
            }
        });
        // This returns before the body runs, so the annotated method's own result is dropped.
        return null;
    }

    /**
     * Run on cached thread object.
     *
     * @param joinPoint the join point
     * @param onCache   the on cache
     * @return the object
     */
    static Object runOnCachedThread(ProceedingJoinPoint joinPoint, MXRunOnCache onCache) {
        // Same rule as the single pool: the body runs asynchronously and its result is dropped.
        MXThreadManager.executeCached(()->{
            try {
                joinPoint.proceed();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                MXExceptionHandler.getInstance().uncaughtException(Thread.currentThread(),throwable);
            }
        });
        return null;
    }

    /**
     * Run on fixed thread object.
     *
     * @param joinPoint the join point
     * @param onFixed   the on fixed
     * @return the object
     */
    static Object runOnFixedThread(ProceedingJoinPoint joinPoint, MXRunOnFixed onFixed) {
        // Same rule as the single pool: the body runs asynchronously and its result is dropped.
        MXThreadManager.executeFixed(()->{
            try {
                joinPoint.proceed();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                MXExceptionHandler.getInstance().uncaughtException(Thread.currentThread(),throwable);
            }
        });
        return null;
    }

    /**
     * Run on schedule thread.
     *
     * @param joinPoint  the join point
     * @param onSchedule the on schedule
     * @return the scheduled future, or null if the task already exists and is kept
     */
    static ScheduledFuture<?> runOnScheduleThread(ProceedingJoinPoint joinPoint, MXRunOnSchedule onSchedule) {
        long period=onSchedule.period();
        String taskName=onSchedule.value();
        MXSchedule type = onSchedule.type();
        MXSchedule strategy = onSchedule.strategy();
        // Tasks are keyed by value(). Only STRATEGY_CANCEL_CREATE replaces an existing task. The
        // default STRATEGY_CANCEL_OLD keeps the running task and schedules nothing.
        if (MXThreadManager.hasScheduledTask(taskName)){
            if (strategy==MXSchedule.STRATEGY_CANCEL_CREATE){
                MXThreadManager.cancelScheduledTask(taskName);
            }else {
                return null;
            }
        }
        ScheduledFuture<?> scheduledFuture;
        // Only TYPE_AT uses fixed rate. Every other type, including the default TYPE_WITH, uses
        // fixed delay.
        if (type==MXSchedule.TYPE_AT){
            scheduledFuture = MXThreadManager.scheduleAtFixedRate(period, () -> {
                // Catching here stops a throw from leaving the periodic task.
                try {
                    joinPoint.proceed();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    MXExceptionHandler.getInstance().uncaughtException(Thread.currentThread(),throwable);
                }
            }, taskName);
        }else {
            scheduledFuture = MXThreadManager.scheduleWithFixedDelay(period, () -> {
                try {
                    joinPoint.proceed();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    MXExceptionHandler.getInstance().uncaughtException(Thread.currentThread(),throwable);
                }
            }, taskName);
        }
        return scheduledFuture;
    }
}
