/*
 * Lets AspectJ around advice run the body of OrderPaneController's selfTake: run takes the
 * controller and join point from the closure state and calls selfTake_aroundBody14.
 */
package io.ixdenor.pc.cashdesk.controller.order;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OrderPaneController$AjcClosure15 extends AroundClosure {
	public OrderPaneController$AjcClosure15(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		OrderPaneController.selfTake_aroundBody14((OrderPaneController) state[0], (JoinPoint) state[1]);
		return null;
	}
}
