/*
 * Lets AspectJ around advice run the body of OrderPaneController's cashier: run takes the
 * controller and join point from the closure state and calls cashier_aroundBody8.
 */
package io.ixdenor.pc.cashdesk.controller.order;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// 结账
public class OrderPaneController$AjcClosure9 extends AroundClosure {
	public OrderPaneController$AjcClosure9(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		OrderPaneController.cashier_aroundBody8((OrderPaneController) state[0], (JoinPoint) state[1]);
		return null;
	}
}
