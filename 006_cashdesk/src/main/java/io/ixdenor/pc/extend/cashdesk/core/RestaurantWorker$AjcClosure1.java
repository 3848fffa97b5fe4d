/*
 * Runs as an AspectJ around closure: run reads the target RestaurantWorker, a ProductData, a
 * CountDownLatch and the JoinPoint from the state array in that order, calls
 * downProductLogo_aroundBody0 with them, ignores args and returns null.
 */
package io.ixdenor.pc.extend.cashdesk.core;

import io.ixdenor.pc.extend.cashdesk.model.table.ProductData;

import java.util.concurrent.CountDownLatch;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestaurantWorker$AjcClosure1 extends AroundClosure {

	public RestaurantWorker$AjcClosure1(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		RestaurantWorker.downProductLogo_aroundBody0((RestaurantWorker) state[0], (ProductData) state[1],
				(CountDownLatch) state[2], (JoinPoint) state[3]);
		return null;
	}
}
