/*
 * Around-advice closure whose run calls CatePrinterManager.printProductExchange_aroundBody8 with
 * the manager, two strings, a list, two more strings and a flag from its state array.
 */
package io.ixdenor.pc.cashdesk.print;

import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CatePrinterManager$AjcClosure9 extends AroundClosure {

  public CatePrinterManager$AjcClosure9(Object[] state) {
    super(state);
  }

  public Object run(Object[] _state) {
    // Slot 6 holds a boxed flag that Conversions.booleanValue turns into the boolean argument;
    // slot 7 is the join point.
    Object[] state = super.state;CatePrinterManager.printProductExchange_aroundBody8((CatePrinterManager)state[0],(String)state[1],(String)state[2],(ArrayList)state[3],(String)state[4],(String)state[5],Conversions.booleanValue(state[6]),(JoinPoint)state[7]);
    return null;
  }
}
