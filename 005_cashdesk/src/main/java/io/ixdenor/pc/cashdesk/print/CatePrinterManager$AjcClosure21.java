/*
 * Around-advice closure whose run calls CatePrinterManager.printMSClientOffDutyAgain_aroundBody20
 * with the manager and a long value from its state array.
 */
package io.ixdenor.pc.cashdesk.print;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CatePrinterManager$AjcClosure21 extends AroundClosure {

  public CatePrinterManager$AjcClosure21(Object[] state) {
    super(state);
  }

  public Object run(Object[] _state) {
    // Slot 1 holds a boxed number that Conversions.longValue turns into the long argument.
    Object[] state = super.state;CatePrinterManager.printMSClientOffDutyAgain_aroundBody20((CatePrinterManager)state[0],Conversions.longValue(state[1]),(JoinPoint)state[2]);
    return null;
  }
}
