/*
 * Around-advice closure whose run calls CatePrinterManager.memberCardPrintAgain_aroundBody28 with
 * the manager and two strings from its state array.
 */
package io.ixdenor.pc.cashdesk.print;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CatePrinterManager$AjcClosure29 extends AroundClosure {

  public CatePrinterManager$AjcClosure29(Object[] state) {
    super(state);
  }

  public Object run(Object[] _state) {
    // The two strings go in slot order 1 then 2; swapping them changes the call.
    Object[] state = super.state;CatePrinterManager.memberCardPrintAgain_aroundBody28((CatePrinterManager)state[0],(String)state[1],(String)state[2],(JoinPoint)state[3]);
    return null;
  }
}
