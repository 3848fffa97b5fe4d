/*
 * AspectJ around closure whose run calls MainCollectionController.onCheckout_aroundBody0 with the
 * controller and join point held in state[0] and state[1], returning null.
 */
package io.ixdenor.pc.cashdesk.controller.main;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MainCollectionController$AjcClosure1 extends AroundClosure {
	public MainCollectionController$AjcClosure1(Object[] obj) {
		super(obj);
	}

	@Override
	public Object run(Object[] args) {
		MainCollectionController.onCheckout_aroundBody0((MainCollectionController) this.state[0], (JoinPoint) this.state[1]);
		return null;
	}
}
