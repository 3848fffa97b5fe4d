/*
 * Declares an annotation-style AspectJ aspect whose around advices intercept methods marked with
 * the thread, JavaFX-scheduling and limiting annotations, as well as constructors of tagged
 * classes. Each advice hands its join point, and for methods the bound annotation, to a static
 * helper that decides where and whether the code runs. A single instance is created eagerly in the
 * static initializer. aspectOf and hasAspect expose that instance in the form woven call sites
 * look up, so a failed creation only surfaces when aspectOf is first called.
 */
package io.ixdenor.pc.cashdesk;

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
     * Holds whatever creating the instance threw during class initialization, so aspectOf can
     * attach it as the cause instead of losing it; it stays null after a successful start.
     */
    private static Throwable initFailureCause;
    /**
     * Assigned once in the static block; it stays null only when that creation failed.
     */
    public static MXAspectj perSingletonInstance;

    static {
        // Catching every Throwable keeps a failed construction from becoming an initializer error
        // for the whole class, and defers the failure to aspectOf.
        try {
            createSingletonInstance();
        } catch (Throwable e) {
            initFailureCause = e;
        }
    }

    /**
     * 用于创建一个在单线程里运行的切面
     *
     * @param onSingle 注解本身
     * @return 代理过程返回值
     */
    @Around(value = "execution(@com.drasatro.aspectj.annotation.MXRunOnSingle * *(..)) && @annotation(onSingle)")
    public Object runOnSingleThread(ProceedingJoinPoint joinPoint, MXRunOnSingle onSingle) {
        return MXThreadAspectj.runOnSingleThread(joinPoint, onSingle);
    }

    /**
     * 用于创建一个在缓存线程里运行的切面
     *
     * @param onCache 注解本身
     * @return 代理过程返回值
     */
    @Around(value = "execution(@com.drasatro.aspectj.annotation.MXRunOnCache * *(..)) && @annotation(onCache)")
    public Object runOnCachedThread(ProceedingJoinPoint joinPoint, MXRunOnCache onCache) {
        return MXThreadAspectj.runOnCachedThread(joinPoint, onCache);
    }

    /**
     * 用于创建一个在JavaFx的GUI线程里运行的切面
     *
     * @param onFx 注解本身
     */
    @Around(value = "execution(@com.drasatro.javafx.aspectj.MXRunOnFx * *(..)) && @annotation(onFx)")
    public void runOnJavafxThread(ProceedingJoinPoint joinPoint, MXRunOnFx onFx) {
        MXJavafxAspectj.runOnJavafxThread(joinPoint, onFx);
    }

    /**
     * 用于在带有{@link MXBindTag}注解的类构造时执行的切面
     *
     * @return 代理过程返回值
     */
    @Around(value = "execution(*..new(..)) && @within(tag)")
    public Object runOnTagNew(ProceedingJoinPoint joinPoint, MXBindTag tag) throws Throwable {
        // The pointcut matches any constructor executed within a type carrying MXBindTag; the
        // bound tag only serves matching and is not passed on to the helper.
        return MXTagAspectj.runOnTagNew(joinPoint);
    }

    /**
     * 用于创建一个在FX线程里定时执行的切面，注解{@link MXRunOnFxSchedule}
     */
    @Around(value = "execution(@com.drasatro.javafx.aspectj.MXRunOnFxSchedule * *(..)) && @annotation(onFxSchedule)")
    public void runOnJavafxThreadSchedule(ProceedingJoinPoint joinPoint, MXRunOnFxSchedule onFxSchedule) {
        MXJavafxAspectj.runOnJavafxThreadSchedule(joinPoint, onFxSchedule);
    }

    /**
     * 用于限制方法执行的切面，注解{@link MXLimitMethod}
     */
    @Around(value = "execution(@com.drasatro.javafx.aspectj.MXLimitMethod * *(..)) && @annotation(limit)")
    public void limitMethod(ProceedingJoinPoint joinPoint, MXLimitMethod limit) throws Throwable {
        MXJavafxAspectj.limitMethod(joinPoint, limit);
    }

    public static MXAspectj aspectOf() {
        // Without an instance there is nothing to bind the advice to, so callers get
        // NoAspectBoundException carrying the recorded initialization failure as its cause.
        if (perSingletonInstance == null) {
            throw new NoAspectBoundException("io.ixdenor.pc.cashdesk.MXAspectj", initFailureCause);
        }
        return perSingletonInstance;
    }

    public static boolean hasAspect() {
        if (perSingletonInstance != null) {
            return true;
        }
        return false;
    }

    private static void createSingletonInstance() {
        perSingletonInstance = new MXAspectj();
    }
}
