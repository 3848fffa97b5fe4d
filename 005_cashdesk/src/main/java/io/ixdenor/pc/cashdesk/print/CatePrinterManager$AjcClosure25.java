/*
 * Around-advice closure whose run calls CatePrinterManager.printOrder_aroundBody24 with the
 * manager, order info, list and two strings held in its state array.
 */
package io.ixdenor.pc.cashdesk.print;

import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;

import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CatePrinterManager$AjcClosure25 extends AroundClosure {

  public CatePrinterManager$AjcClosure25(Object[] state) {
    super(state);
  }

  public Object run(Object[] _state) {
    // Slots are cast positionally, so the array must keep the order manager, order, list, string,
    // string, join point.
    Object[] state = super.state;CatePrinterManager.printOrder_aroundBody24((CatePrinterManager)state[0],(OrderInfoData)state[1],(ArrayList)state[2],(String)state[3],(String)state[4],(JoinPoint)state[5]);
    return null;
  }
}
