/*
 * Holds a state array of the controller, the order list and the join point, and run hands them to
 * MainPayEatController.syncOrderInfoData_aroundBody0.
 */
package io.ixdenor.pc.cashdesk.controller.main;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MainPayEatController$AjcClosure1 extends AroundClosure {

    public MainPayEatController$AjcClosure1(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object state[] = super.state;
        MainPayEatController.syncOrderInfoData_aroundBody0(
                (MainPayEatController)state[0], (List)state[1], 
                (JoinPoint)state[2]);
        // The target's result is not passed back; run always returns null.
        return null;
    }
}
