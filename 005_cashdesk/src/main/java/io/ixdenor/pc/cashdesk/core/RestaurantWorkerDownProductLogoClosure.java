/*
 * Wraps a call to RestaurantWorker.downProductLogo_aroundBody2 for a single ProductData as an
 * AspectJ AroundClosure.
 */
package io.ixdenor.pc.cashdesk.core;

import io.ixdenor.pc.cashdesk.model.table.ProductData;

import java.util.concurrent.CountDownLatch;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestaurantWorkerDownProductLogoClosure extends AroundClosure {
	public RestaurantWorkerDownProductLogoClosure(Object[] paramArrayOfObject) {
		super(paramArrayOfObject);
	}

	@Override
	public Object run(Object[] paramArrayOfObject) {
		// The run argument is ignored; the state must hold a worker, a ProductData, a
		// CountDownLatch and a JoinPoint, in that order; run always returns null.
		Object[] arrayOfObject = this.state;
		RestaurantWorker.downProductLogo_aroundBody2((RestaurantWorker) arrayOfObject[0], (ProductData) arrayOfObject[1],
				(CountDownLatch) arrayOfObject[2], (JoinPoint) arrayOfObject[3]);
		return null;
	}
}
