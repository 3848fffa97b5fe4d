/*
 * Around-advice closure whose run calls CatePrinterManager.printSettlement_aroundBody26 with the
 * manager, member calculation and a string taken from its state array.
 */
package io.ixdenor.pc.cashdesk.print;

import io.ixdenor.pc.cashdesk.model.data.ActionMemberCalculate;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CatePrinterManager$AjcClosure27 extends AroundClosure {

  public CatePrinterManager$AjcClosure27(Object[] state) {
    super(state);
  }

  public Object run(Object[] _state) {
    // Reads super.state rather than _state; slot 3 supplies the join point.
    Object[] state = super.state;CatePrinterManager.printSettlement_aroundBody26((CatePrinterManager)state[0],(ActionMemberCalculate)state[1],(String)state[2],(JoinPoint)state[3]);
    return null;
  }
}
