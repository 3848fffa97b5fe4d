/*
 * Around-advice closure whose run calls CatePrinterManager.printV3OffDutyAgain_aroundBody22 with
 * the manager and a long value from its state array.
 */
package io.ixdenor.pc.cashdesk.print;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CatePrinterManager$AjcClosure23 extends AroundClosure {

  public CatePrinterManager$AjcClosure23(Object[] state) {
    super(state);
  }

  public Object run(Object[] _state) {
    // Conversions.longValue converts the boxed slot 1 to a long; run then returns null.
    Object[] state = super.state;CatePrinterManager.printV3OffDutyAgain_aroundBody22((CatePrinterManager)state[0],Conversions.longValue(state[1]),(JoinPoint)state[2]);
    return null;
  }
}
