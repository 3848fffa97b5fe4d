/*
 * Around-closure whose run calls onCheckout_aroundBody2 with the controller and JoinPoint taken
 * from its state array, and returns null.
 */
package io.ixdenor.pc.extend.cashdesk.controller.checkout;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CheckoutController$AjcClosure3 extends AroundClosure {
  public CheckoutController$AjcClosure3(Object[] state) {
    super(state);
  }
  
  public Object run(Object[] args) {
    Object[] state = super.state;
    CheckoutController.onCheckout_aroundBody2((CheckoutController) state[0], (JoinPoint) state[1]);
    return null;
  }
}
