/*
 * Carries the join point saved by closeTimeoutLoading; run calls closeTimeoutBody, which closes
 * the dialog and wakes a sleeping timeout thread.
 */
package io.ixdenor.pc.extend.cashdesk.resident;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LoadingDialog$AjcClosure5 extends AroundClosure { 
  public LoadingDialog$AjcClosure5(Object[] args) {
    super(args);
  }
  
  public Object run(Object[] args) {
    Object[] state = (Object[])super.state;
    LoadingDialog.closeTimeoutBody((JoinPoint) state[0]);
    return null;
  }
}
