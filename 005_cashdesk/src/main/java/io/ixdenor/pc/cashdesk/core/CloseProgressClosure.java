/*
 * AspectJ around-closure whose run ignores its arguments, passes the JoinPoint held in state[0] to
 * CateDialogHelper.closeProgressBody, and returns null.
 */
package io.ixdenor.pc.cashdesk.core;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CloseProgressClosure extends AroundClosure {

	public CloseProgressClosure(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		CateDialogHelper.closeProgressBody((JoinPoint) state[0]);
		return null;
	}

}
