/*
 * Routes methods marked with the drasatro annotations through AspectJ around-advice. Each advice
 * hands the join point and its matched annotation to a static helper in MXThreadAspectj,
 * MXJavafxAspectj or MXTagAspectj, and that helper decides on which thread, on what schedule or
 * under what limit the original body runs. Constructors of any type carrying MXBindTag are passed
 * to MXTagAspectj in the same way. One instance is built in the static initializer; aspectOf
 * returns it or throws if building it failed, and hasAspect reports whether it exists.
 */
package io.ixdenor.pc.extend.cashdesk;

import com.drasatro.aspectj.annotation.MXBindTag;
import com.drasatro.aspectj.annotation.MXRunOnCache;
import com.drasatro.aspectj.annotation.MXRunOnSingle;
import com.drasatro.aspectj.execution.MXTagAspectj;
import com.drasatro.aspectj.execution.MXThreadAspectj;
import com.drasatro.javafx.aspectj.MXJavafxAspectj;
import com.drasatro.javafx.aspectj.MXLimitMethod;
import com.drasatro.javafx.aspectj.MXRunOnFx;
import com.drasatro.javafx.aspectj.MXRunOnFxSchedule;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

@Aspect
public class MXAspectj {
    /**
     * 单路线程
     * @param joinPoint 代理注解实体
     * @param onSingle 单路线程注解
     * @return 执行结果
     */
    @Around("execution(@com.drasatro.aspectj.annotation.MXRunOnSingle * *(..)) && @annotation(onSingle)")
    public Object runOnSingleThread(ProceedingJoinPoint joinPoint, MXRunOnSingle onSingle){
        return MXThreadAspectj.runOnSingleThread(joinPoint, onSingle);
    }
    /**
     * 缓存线程
     * @param joinPoint 代理注解实体
     * @param onCache 缓存线程注解
     * @return 执行结果
     */
    @Around("execution(@com.drasatro.aspectj.annotation.MXRunOnCache * *(..)) && @annotation(onCache)")
    public Object runOnCachedThread(ProceedingJoinPoint joinPoint, MXRunOnCache onCache){
        return MXThreadAspectj.runOnCachedThread(joinPoint, onCache);
    }
    /**
     * JavaFX 线程
     * @param joinPoint 代理注解实体
     * @param onFx JavaFX 线程注解
     */
    @Around("execution(@com.drasatro.javafx.aspectj.MXRunOnFx * *(..)) && @annotation(onFx)")
    public void runOnJavafxThread(ProceedingJoinPoint joinPoint, MXRunOnFx onFx){
        MXJavafxAspectj.runOnJavafxThread(joinPoint, onFx);
    }
    /**
     * 绑定 Tag 的类的构造方法
     * @param joinPoint 代理注解实体
     * @param tag 指定 Tag 注解
     * @return 执行结果
     * @throws Throwable Exception
     */
    @Around("execution(*..new(..)) && @within(tag)")
    public Object runOnTagNew(ProceedingJoinPoint joinPoint, MXBindTag tag) throws Throwable {
        // The tag parameter is bound only so that @within(tag) matches annotated types;
        // MXTagAspectj receives just the join point.
        return MXTagAspectj.runOnTagNew(joinPoint);
    }

    /**
     * JavaFX 线程调度
     * @param joinPoint 代理注解实体
     * @param onFxSchedule 调度注解
     */
    @Around("execution(@com.drasatro.javafx.aspectj.MXRunOnFxSchedule * *(..)) && @annotation(onFxSchedule)")
    public void runOnJavafxThreadSchedule(ProceedingJoinPoint joinPoint, MXRunOnFxSchedule onFxSchedule){
        MXJavafxAspectj.runOnJavafxThreadSchedule(joinPoint, onFxSchedule);
    }

    /**
     * 限制方法
     * @param joinPoint 代理注解实体
     * @param limit 限制方法声明
     * @throws Throwable Throwable
     */
    @Around("execution(@com.drasatro.javafx.aspectj.MXLimitMethod * *(..)) && @annotation(limit)")
    public void limitMethod(ProceedingJoinPoint joinPoint , MXLimitMethod limit) throws Throwable {
        MXJavafxAspectj.limitMethod(joinPoint, limit);
    }


    /**
     * Keeps whatever was thrown while building the singleton, so aspectOf can report it as the
     * cause.
     */
    private static Throwable ajc$initFailureCause;

    public static MXAspectj aspectOf() {
        if (MXAspectj.ajc$perSingletonInstance == null) {
            // A null instance means ajc$postClinit threw during class initialization, so the
            // stored cause is attached to the exception.
            throw new NoAspectBoundException("io.ixdenor.pc.extend.cashdesk.MXAspectj", ajc$initFailureCause);
        }
        return MXAspectj.ajc$perSingletonInstance;
    }


    public static boolean hasAspect() {
        if (MXAspectj.ajc$perSingletonInstance != null) {
            return true;
        } else {
            return false;
        }
    }

    public static MXAspectj ajc$perSingletonInstance;


    static {
        // Catching every Throwable lets class loading finish even if construction fails; the
        // failure only surfaces when aspectOf is later called.
        try {
            ajc$postClinit();
        } catch (Throwable throwable) {
            ajc$initFailureCause = throwable;
        }
    }


    private static void ajc$postClinit() {
        // Runs once, when the class is initialized, and sets the single instance returned by
        // aspectOf.
        ajc$perSingletonInstance = new MXAspectj();
    }
}
