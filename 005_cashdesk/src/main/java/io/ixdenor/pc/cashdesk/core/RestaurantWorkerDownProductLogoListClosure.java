/*
 * Wraps RestaurantWorker.downProductLogo_aroundBody4, the list variant that takes a raw ArrayList,
 * as an AspectJ AroundClosure.
 */
package io.ixdenor.pc.cashdesk.core;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestaurantWorkerDownProductLogoListClosure extends AroundClosure {
	public RestaurantWorkerDownProductLogoListClosure(Object[] paramArrayOfObject) {
		super(paramArrayOfObject);
	}

	@Override
	public Object run(Object[] paramArrayOfObject) {
		// The run argument is ignored; the state holds a worker, an ArrayList, a CountDownLatch
		// and a JoinPoint, in that order.
		Object[] arrayOfObject = this.state;
		RestaurantWorker.downProductLogo_aroundBody4((RestaurantWorker) arrayOfObject[0], (ArrayList) arrayOfObject[1],
				(CountDownLatch) arrayOfObject[2], (JoinPoint) arrayOfObject[3]);
		return null;
	}
}
