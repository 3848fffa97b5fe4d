/*
 * AspectJ around closure for MainCollectionController.onCheckout. When the advice proceeds, run
 * calls the real method body.
 */
package io.ixdenor.pc.extend.cashdesk.controller.main;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MainCollectionController$AjcClosure3 extends AroundClosure {
    public MainCollectionController$AjcClosure3(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // The state holds the controller first, then the join point.
        Object[] state = super.state;
        MainCollectionController.onCheckout_aroundBody2((MainCollectionController) state[0], (JoinPoint) state[1]);
        return null;
    }
}
