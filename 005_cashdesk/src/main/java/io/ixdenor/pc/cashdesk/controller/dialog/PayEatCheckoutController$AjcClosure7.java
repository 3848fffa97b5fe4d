/*
 * An AspectJ AroundClosure whose state array holds only the controller and the join point, and
 * which runs onCheckout's around body when advice proceeds.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PayEatCheckoutController$AjcClosure7 extends AroundClosure
{
  public PayEatCheckoutController$AjcClosure7(Object[] paramArrayOfObject)
  {
    super(paramArrayOfObject);
  }

  public Object run(Object[] paramArrayOfObject)
  {
    Object[] arrayOfObject = this.state;
    // Index 0 must be the controller and index 1 the join point; the result is always null.
    PayEatCheckoutController.onCheckout_aroundBody6((PayEatCheckoutController)arrayOfObject[0], (JoinPoint)arrayOfObject[1]);
    return null;
  }
}
