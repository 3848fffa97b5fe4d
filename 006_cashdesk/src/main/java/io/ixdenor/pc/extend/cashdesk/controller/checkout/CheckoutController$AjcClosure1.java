/*
 * Around-closure whose run calls sendCheckout_aroundBody0 with the controller, ActionCash and
 * JoinPoint held in its state array, in that order, and returns null.
 */
package io.ixdenor.pc.extend.cashdesk.controller.checkout;

import io.ixdenor.pc.extend.cashdesk.model.data.ActionCash;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CheckoutController$AjcClosure1 extends AroundClosure {
  public CheckoutController$AjcClosure1(Object[] state) {
    super(state);
  }
  
  public Object run(Object[] args) {
    Object[] state = super.state;
    CheckoutController.sendCheckout_aroundBody0((CheckoutController) state[0], (ActionCash) state[1], (JoinPoint) state[2]);
    return null;
  }
}
