/*
 * Wraps a call to RestaurantWorker.downLoadDualPanePhoto_aroundBody8 as an AspectJ AroundClosure.
 */
package io.ixdenor.pc.cashdesk.core;

import java.util.concurrent.CountDownLatch;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestaurantWorkerDownLoadDualPanePhotoClosure extends AroundClosure {
	public RestaurantWorkerDownLoadDualPanePhotoClosure(Object[] paramArrayOfObject) {
		super(paramArrayOfObject);
	}

	@Override
	public Object run(Object[] paramArrayOfObject) {
		// The run argument is ignored; the state array passed to the constructor must hold a
		// RestaurantWorker, two Strings, a CountDownLatch and a JoinPoint in that order, or the
		// casts throw ClassCastException.
		Object[] arrayOfObject = this.state;
		RestaurantWorker.downLoadDualPanePhoto_aroundBody8((RestaurantWorker) arrayOfObject[0], (String) arrayOfObject[1],
				(String) arrayOfObject[2], (CountDownLatch) arrayOfObject[3], (JoinPoint) arrayOfObject[4]);
		return null;
	}
}
