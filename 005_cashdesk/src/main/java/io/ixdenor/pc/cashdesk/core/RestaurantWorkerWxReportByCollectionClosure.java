/*
 * Wraps a call to RestaurantWorker.wxReportByCollection_aroundBody12 as an AspectJ AroundClosure.
 */
package io.ixdenor.pc.cashdesk.core;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestaurantWorkerWxReportByCollectionClosure extends AroundClosure {
	public RestaurantWorkerWxReportByCollectionClosure(Object[] paramArrayOfObject) {
		super(paramArrayOfObject);
	}

	@Override
	public Object run(Object[] paramArrayOfObject) {
		// The run argument is ignored; the state holds a worker, one String and a JoinPoint, in
		// that order.
		Object[] arrayOfObject = this.state;
		RestaurantWorker.wxReportByCollection_aroundBody12((RestaurantWorker) arrayOfObject[0], (String) arrayOfObject[1],
				(JoinPoint) arrayOfObject[2]);
		return null;
	}
}
