/*
 * Runs as an AspectJ around closure: run reads the RestaurantWorker, a String array and the
 * JoinPoint from the state array, calls wxReport_aroundBody6 with them and returns null.
 */
package io.ixdenor.pc.extend.cashdesk.core;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestaurantWorker$AjcClosure7 extends AroundClosure {

	public RestaurantWorker$AjcClosure7(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		RestaurantWorker.wxReport_aroundBody6((RestaurantWorker) state[0], (String[]) state[1], (JoinPoint) state[2]);
		return null;
	}
}
