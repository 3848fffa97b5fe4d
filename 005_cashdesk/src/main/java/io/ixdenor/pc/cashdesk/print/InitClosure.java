/*
 * An AspectJ around-closure whose run passes its stored worker and join point to
 * CatePrintWorker.initAroundBody0, then returns null.
 */
package io.ixdenor.pc.cashdesk.print;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class InitClosure extends AroundClosure{
	public InitClosure(Object[] args) {
		super(args);
	}
	public Object run(Object[] args) {
		Object[]state = super.state;
		CatePrintWorker.initAroundBody0((CatePrintWorker)state[0], (JoinPoint) state[1]);
		return null;
	}
}
