/*
 * Wraps a call to RestaurantWorker.writeCustomerDisplay_aroundBody10 as an AspectJ AroundClosure.
 */
package io.ixdenor.pc.cashdesk.core;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class RestaurantWorkerWriteCustomerDisplayClosure extends AroundClosure {
	public RestaurantWorkerWriteCustomerDisplayClosure(Object[] paramArrayOfObject) {
		super(paramArrayOfObject);
	}

	@Override
	public Object run(Object[] paramArrayOfObject) {
		// The run argument is ignored; state slot 1 is a boxed int unboxed by
		// Conversions.intValue, followed by a String and a JoinPoint.
		Object[] arrayOfObject = this.state;
		RestaurantWorker.writeCustomerDisplay_aroundBody10((RestaurantWorker) arrayOfObject[0],
				Conversions.intValue(arrayOfObject[1]), (String) arrayOfObject[2], (JoinPoint) arrayOfObject[3]);
		return null;
	}
}
