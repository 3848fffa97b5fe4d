/*
 * Holds the arguments saved by CheckoutProgressDialog.show, so the aspect can run the dialog body
 * later; run unpacks the state array in the order show filled it and calls showBody.
 */
package io.ixdenor.pc.extend.cashdesk.resident;

import io.ixdenor.pc.extend.cashdesk.controller.dialog.CheckoutProgressDialogController;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CheckoutProgressDialog$AjcClosure1 extends AroundClosure { 
  public CheckoutProgressDialog$AjcClosure1(Object[] args) {
    super(args);
  }
  
  public Object run(Object[] args) {
    Object[] state = (Object[])super.state;
    CheckoutProgressDialog.showBody((String) state[0], (CheckoutProgressDialogController.CancelListenner) state[1], (JoinPoint) state[2]);
    return null;
  }
}
