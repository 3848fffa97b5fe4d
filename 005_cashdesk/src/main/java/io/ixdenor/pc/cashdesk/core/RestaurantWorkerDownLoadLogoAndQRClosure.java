/*
 * Wraps a call to RestaurantWorker.downLoadLogoAndQR_aroundBody6 as an AspectJ AroundClosure.
 */
package io.ixdenor.pc.cashdesk.core;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class RestaurantWorkerDownLoadLogoAndQRClosure extends AroundClosure {
	public RestaurantWorkerDownLoadLogoAndQRClosure(Object[] paramArrayOfObject) {
		super(paramArrayOfObject);
	}

	@Override
	public Object run(Object[] paramArrayOfObject) {
		// The run argument is ignored; the state holds a worker, two Strings, a boxed boolean
		// unboxed by Conversions.booleanValue, and a JoinPoint, in that order.
		Object[] arrayOfObject = this.state;
		RestaurantWorker.downLoadLogoAndQR_aroundBody6((RestaurantWorker) arrayOfObject[0], (String) arrayOfObject[1],
				(String) arrayOfObject[2], Conversions.booleanValue(arrayOfObject[3]), (JoinPoint) arrayOfObject[4]);
		return null;
	}
}
