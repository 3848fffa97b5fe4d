/*
 * Holds the join point saved by CheckoutProgressDialog.close; when the aspect proceeds, run passes
 * it to closeBody, which hides the dialog only if it was ever loaded.
 */
package io.ixdenor.pc.extend.cashdesk.resident;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CheckoutProgressDialog$AjcClosure3 extends AroundClosure { 
  public CheckoutProgressDialog$AjcClosure3(Object[] args) {
    super(args);
  }
  
  public Object run(Object[] args) {
    Object[] state = (Object[])super.state;
    CheckoutProgressDialog.closeBody((JoinPoint) state[0]);
    return null;
  }
}
