/*
 * An AspectJ AroundClosure that holds a controller, checkout data, a string and a join point in
 * its state array, and runs pay's around body with them when advice proceeds.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import io.ixdenor.pc.cashdesk.model.data.VoidCheckoutData;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PayEatCheckoutController$AjcClosure3 extends AroundClosure
{
  public PayEatCheckoutController$AjcClosure3(Object[] paramArrayOfObject)
  {
    super(paramArrayOfObject);
  }

  public Object run(Object[] paramArrayOfObject)
  {
    Object[] arrayOfObject = this.state;
    // The casts rely on the state array order: controller, checkout data, string, join point; the
    // method gives no result, so run returns null.
    PayEatCheckoutController.pay_aroundBody2((PayEatCheckoutController)arrayOfObject[0], (VoidCheckoutData)arrayOfObject[1], (String)arrayOfObject[2], (JoinPoint)arrayOfObject[3]);
    return null;
  }
}
