/*
 * Wraps a call to ScanCodeMemberPayController.scanBody as an AspectJ around closure; run passes
 * the controller and join point held in the state array.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ScanCodeMemberPayController$AjcClosure1 extends AroundClosure {
	public ScanCodeMemberPayController$AjcClosure1(
			Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		ScanCodeMemberPayController.scanBody((ScanCodeMemberPayController) state[0], (JoinPoint) state[1]);
		return null;
	}
}
