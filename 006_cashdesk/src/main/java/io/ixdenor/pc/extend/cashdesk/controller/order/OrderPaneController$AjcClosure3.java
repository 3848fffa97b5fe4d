/*
 * Around closure that lets AspectJ around advice proceed into OrderPaneController's submit body:
 * run ignores its argument array, takes the controller from state slot 0 and the JoinPoint from
 * slot 1, and returns null.
 */
package io.ixdenor.pc.extend.cashdesk.controller.order;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OrderPaneController$AjcClosure3 extends AroundClosure {
    public OrderPaneController$AjcClosure3(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        OrderPaneController.submit_aroundBody2((OrderPaneController) state[0], (JoinPoint) state[1]);
        return null;
    }
}
