/*
 * Around closure that lets AspectJ around advice proceed into OrderPaneController's init body: run
 * ignores its argument array, takes the controller from state slot 0 and the JoinPoint from slot
 * 1, and returns null.
 */
package io.ixdenor.pc.extend.cashdesk.controller.order;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OrderPaneController$AjcClosure1 extends AroundClosure {
    public OrderPaneController$AjcClosure1(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        OrderPaneController.init$_aroundBody0((OrderPaneController) state[0], (JoinPoint) state[1]);
        return null;
    }
}
