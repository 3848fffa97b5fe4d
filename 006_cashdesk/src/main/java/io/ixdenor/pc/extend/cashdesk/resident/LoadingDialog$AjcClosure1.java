/*
 * Carries the message and join point saved by LoadingDialog.show; run unpacks them in that order
 * and calls showBody.
 */
package io.ixdenor.pc.extend.cashdesk.resident;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LoadingDialog$AjcClosure1 extends AroundClosure { 
  public LoadingDialog$AjcClosure1(Object[] args) {
    super(args);
  }
  
  public Object run(Object[] args) {
    Object[] state = (Object[])super.state;
    LoadingDialog.showBody((String) state[0], (JoinPoint) state[1]);
    return null;
  }
}
