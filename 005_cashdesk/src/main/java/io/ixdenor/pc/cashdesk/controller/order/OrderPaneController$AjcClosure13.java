/*
 * Lets AspectJ around advice run the body of OrderPaneController's takeOut: run takes the
 * controller and join point from the closure state and calls takeOut_aroundBody12.
 */
package io.ixdenor.pc.cashdesk.controller.order;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// 打包
public class OrderPaneController$AjcClosure13 extends AroundClosure {
	public OrderPaneController$AjcClosure13(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		OrderPaneController.takeOut_aroundBody12((OrderPaneController) state[0], (JoinPoint) state[1]);
		return null;
	}
}
