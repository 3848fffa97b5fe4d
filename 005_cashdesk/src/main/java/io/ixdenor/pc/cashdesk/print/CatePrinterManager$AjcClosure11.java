/*
 * Around-advice closure whose run calls CatePrinterManager.printProductLabel_aroundBody10 with the
 * manager, list, two strings and count taken from its state array.
 */
package io.ixdenor.pc.cashdesk.print;

import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CatePrinterManager$AjcClosure11 extends AroundClosure {

  public CatePrinterManager$AjcClosure11(Object[] state) {
    super(state);
  }

  public Object run(Object[] _state) {
    // Slot 4 holds a boxed number that Conversions.intValue turns into the int argument; slot 5 is
    // the join point.
    Object[] state = super.state;CatePrinterManager.printProductLabel_aroundBody10((CatePrinterManager)state[0],(ArrayList)state[1],(String)state[2],(String)state[3],Conversions.intValue(state[4]),(JoinPoint)state[5]);
    return null;
  }
}
