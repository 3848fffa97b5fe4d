/*
 * AspectJ around closure for MainCollectionController.sendCheckout. When the advice proceeds, run
 * reads the stored state and calls the real method body.
 */
package io.ixdenor.pc.extend.cashdesk.controller.main;

import io.ixdenor.pc.extend.cashdesk.model.data.ActionCash;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MainCollectionController$AjcClosure1 extends AroundClosure {
    public MainCollectionController$AjcClosure1(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // The state order is fixed: the controller, then the ActionCash argument, then the join
        // point.
        Object[] state = super.state;
        MainCollectionController.sendCheckout_aroundBody0((MainCollectionController) state[0], (ActionCash) state[1], (JoinPoint) state[2]);
        return null;
    }
}
