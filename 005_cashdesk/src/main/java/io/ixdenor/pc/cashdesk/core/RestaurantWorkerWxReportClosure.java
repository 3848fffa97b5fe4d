/*
 * Wraps a call to RestaurantWorker.wxReport_aroundBody14 as an AspectJ AroundClosure.
 */
package io.ixdenor.pc.cashdesk.core;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestaurantWorkerWxReportClosure extends AroundClosure {

    public RestaurantWorkerWxReportClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // The run argument is ignored; slot 1 must be a String array, not a single String.
        Object[] state = this.state;
        RestaurantWorker.wxReport_aroundBody14((RestaurantWorker) state[0], (String[]) state[1],
                (JoinPoint) state[2]);
        return null;
    }

}
