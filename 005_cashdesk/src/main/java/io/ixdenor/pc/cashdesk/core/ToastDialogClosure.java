/*
 * AspectJ around-closure that expects state as content, seconds and JoinPoint. Its run ignores its
 * own arguments, unboxes seconds with Conversions.intValue, calls
 * CateDialogHelper.showToastDialogBody and returns null.
 */
package io.ixdenor.pc.cashdesk.core;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ToastDialogClosure extends AroundClosure {

	public ToastDialogClosure(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		CateDialogHelper.showToastDialogBody((String) state[0], Conversions.intValue(state[1]), (JoinPoint) state[2]);
		return null;
	}

}
