/*
 * Runs as an AspectJ around closure: run reads the RestaurantWorker, a boxed number that
 * Conversions.intValue turns into an int, a String and the JoinPoint from the state array, calls
 * writeCustomerDisplay_aroundBody8 with them and returns null.
 */
package io.ixdenor.pc.extend.cashdesk.core;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class RestaurantWorker$AjcClosure9 extends AroundClosure{

	public RestaurantWorker$AjcClosure9(Object[] args) {
		super(args);
	}
	
	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		RestaurantWorker.writeCustomerDisplay_aroundBody8((RestaurantWorker) state[0], Conversions.intValue(state[1]), (String) state[2], (JoinPoint)state[3]);
		return null;
	}

}
