/*
 * Around-advice closure whose run calls CatePrinterManager.printAgainByCondition_aroundBody4 with
 * the manager and three strings from its state array.
 */
package io.ixdenor.pc.cashdesk.print;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CatePrinterManager$AjcClosure5 extends AroundClosure {

  public CatePrinterManager$AjcClosure5(Object[] state) {
    super(state);
  }

  public Object run(Object[] _state) {
    // Strings come from slots 1 to 3 in order; slot 4 is the join point.
    Object[] state = super.state;CatePrinterManager.printAgainByCondition_aroundBody4((CatePrinterManager)state[0],(String)state[1],(String)state[2],(String)state[3],(JoinPoint)state[4]);
    return null;
  }
}
