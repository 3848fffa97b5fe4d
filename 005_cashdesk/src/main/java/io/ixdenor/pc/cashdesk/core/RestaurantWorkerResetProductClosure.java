/*
 * Wraps a call to RestaurantWorker.resetProduct_aroundBody0 as an AspectJ AroundClosure.
 */
package io.ixdenor.pc.cashdesk.core;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestaurantWorkerResetProductClosure extends AroundClosure {
	public RestaurantWorkerResetProductClosure(Object[] paramArrayOfObject) {
		super(paramArrayOfObject);
	}

	@Override
	public Object run(Object[] paramArrayOfObject) {
		// Only two state slots are used, the worker and the JoinPoint; the run argument is
		// ignored.
		Object[] arrayOfObject = this.state;
		RestaurantWorker.resetProduct_aroundBody0((RestaurantWorker) arrayOfObject[0], (JoinPoint) arrayOfObject[1]);
		return null;
	}
}
