/*
 * Carries the arguments of LoadingDialog.showTimeout; run unboxes the stored Integer milliseconds
 * with Conversions.intValue and passes them, with the join point, to showTimeoutBody.
 */
package io.ixdenor.pc.extend.cashdesk.resident;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class LoadingDialog$AjcClosure7 extends AroundClosure { 
  public LoadingDialog$AjcClosure7(Object[] args) {
    super(args);
  }
  
  public Object run(Object[] args) {
    Object[] state = (Object[])super.state;
    LoadingDialog.showTimeoutBody((String) state[0], (TimeoutListenner) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
    return null;
  }
}
