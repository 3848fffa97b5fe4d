/*
 * Lets AspectJ around advice run the body of OrderPaneController's syncOrderInfoData: run takes
 * the controller, the list argument and the join point from the closure state, in that order.
 */
package io.ixdenor.pc.cashdesk.controller.order;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OrderPaneController$AjcClosure3 extends AroundClosure {
	public OrderPaneController$AjcClosure3(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		OrderPaneController.syncOrderInfoData_aroundBody2((OrderPaneController) state[0], (List) state[1], (JoinPoint) state[2]);
		return null;
	}
}
