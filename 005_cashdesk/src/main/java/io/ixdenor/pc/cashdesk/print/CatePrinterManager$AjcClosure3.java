/*
 * Around-advice closure whose run calls CatePrinterManager.changeTable_aroundBody2 with the
 * manager, two table records and a string from its state array.
 */
package io.ixdenor.pc.cashdesk.print;

import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CatePrinterManager$AjcClosure3 extends AroundClosure {

  public CatePrinterManager$AjcClosure3(Object[] state) {
    super(state);
  }

  public Object run(Object[] _state) {
    // Both tables share one type, so slot 1 versus slot 2 alone decides which is passed first; a
    // wrong order still casts cleanly.
    Object[] state = super.state;CatePrinterManager.changeTable_aroundBody2((CatePrinterManager)state[0],(SubbranchTableData)state[1],(SubbranchTableData)state[2],(String)state[3],(JoinPoint)state[4]);
    return null;
  }
}
