/*
 * Matches executions of methods annotated MXRunOnFx or MXLimitMethod, binds the annotation
 * instance through @annotation, and hands both to the static methods of MXJavafxAspectj. Woven
 * into the test classes, it gives them the same behaviour as the program's aspect with no logic of
 * its own.
 */
package com.drasatro.javafx.aspectj;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

/**
 * Test-only aspect, woven into the test classes: forwards like the program's own aspect does.
 */
@Aspect
public class TestAspectj {

	@Around(value = "execution(@com.drasatro.javafx.aspectj.MXRunOnFx * *(..)) && @annotation(onFx)")
	public void runOnJavafxThread(ProceedingJoinPoint joinPoint, MXRunOnFx onFx) {
		MXJavafxAspectj.runOnJavafxThread(joinPoint, onFx);
	}

	/**
	 * Declares Throwable so that whatever the limited method throws passes through to the caller.
	 */
	@Around(value = "execution(@com.drasatro.javafx.aspectj.MXLimitMethod * *(..)) && @annotation(limit)")
	public void limitMethod(ProceedingJoinPoint joinPoint, MXLimitMethod limit) throws Throwable {
		MXJavafxAspectj.limitMethod(joinPoint, limit);
	}
}
