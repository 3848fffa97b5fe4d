/*
 * Lets AspectJ around advice run the body of OrderPaneController's init: run takes the controller
 * and join point from the closure state and calls init$_aroundBody0.
 */
package io.ixdenor.pc.cashdesk.controller.order;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OrderPaneController$AjcClosure1 extends AroundClosure {
	public OrderPaneController$AjcClosure1(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		OrderPaneController.init$_aroundBody0((OrderPaneController) state[0], (JoinPoint) state[1]);
		return null;
	}
}
