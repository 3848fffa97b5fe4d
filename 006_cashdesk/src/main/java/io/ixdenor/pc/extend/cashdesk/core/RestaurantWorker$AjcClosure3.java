/*
 * Runs as an AspectJ around closure: run reads the RestaurantWorker, an ArrayList, a
 * CountDownLatch and the JoinPoint from the state array in that order, calls
 * downProductLogo_aroundBody2 with them, ignores args and returns null.
 */
package io.ixdenor.pc.extend.cashdesk.core;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestaurantWorker$AjcClosure3 extends AroundClosure {

	public RestaurantWorker$AjcClosure3(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		RestaurantWorker.downProductLogo_aroundBody2((RestaurantWorker) state[0], (ArrayList) state[1],
				(CountDownLatch) state[2], (JoinPoint) state[3]);
		return null;
	}
}
