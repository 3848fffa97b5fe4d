/*
 * Around closure that lets AspectJ around advice proceed into OrderPaneController's takeOut body:
 * run ignores its argument array, takes the controller from state slot 0 and the JoinPoint from
 * slot 1, and returns null.
 */
package io.ixdenor.pc.extend.cashdesk.controller.order;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OrderPaneController$AjcClosure11 extends AroundClosure {
    public OrderPaneController$AjcClosure11(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        OrderPaneController.takeOut_aroundBody10((OrderPaneController) state[0], (JoinPoint) state[1]);
        return null;
    }
}
