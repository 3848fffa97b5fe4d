/*
 * AspectJ around-closure that expects state as stage, content, seconds and JoinPoint. Its run
 * casts each entry, unboxes seconds with Conversions.intValue, calls
 * CateDialogHelper.showToastDialogWithStageBody and returns null, ignoring its own arguments.
 */
package io.ixdenor.pc.cashdesk.core;

import javafx.stage.Stage;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ToastDialogWithStageClosure extends AroundClosure {

	public ToastDialogWithStageClosure(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		CateDialogHelper.showToastDialogWithStageBody((Stage) state[0], (String) state[1],
				Conversions.intValue(state[2]), (JoinPoint) state[3]);
		return null;
	}

}
