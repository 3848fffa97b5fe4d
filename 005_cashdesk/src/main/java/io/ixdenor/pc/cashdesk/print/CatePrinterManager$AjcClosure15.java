/*
 * Around-advice closure whose run calls CatePrinterManager.normalDirectionLabel_aroundBody14 with
 * the manager and printer device stored in its state array.
 */
package io.ixdenor.pc.cashdesk.print;

import io.ixdenor.pc.cashdesk.model.table.PrinterDeviceData;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CatePrinterManager$AjcClosure15 extends AroundClosure {

  public CatePrinterManager$AjcClosure15(Object[] state) {
    super(state);
  }

  public Object run(Object[] _state) {
    // Nothing is passed back from the call; run returns null to the advice every time.
    Object[] state = super.state;CatePrinterManager.normalDirectionLabel_aroundBody14((CatePrinterManager)state[0],(PrinterDeviceData)state[1],(JoinPoint)state[2]);
    return null;
  }
}
