/*
 * An AspectJ around-closure that, when run, invokes
 * CatePrinterManager.devicePrintTest_aroundBody14 with the manager, a PrinterDeviceData and the
 * join point stored in its state.
 */
package io.ixdenor.pc.extend.cashdesk.print;

import io.ixdenor.pc.extend.cashdesk.model.table.PrinterDeviceData;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CatePrinterManager$AjcClosure15 extends AroundClosure {
   public CatePrinterManager$AjcClosure15(Object[] os) {
      super(os);
   }

   /**
    * Any result is discarded and null is always returned, whatever the os argument holds.
    */
   public Object run(Object[] os) {
      Object[] state = this.state;
      CatePrinterManager.devicePrintTest_aroundBody14((CatePrinterManager)state[0], (PrinterDeviceData)state[1], (JoinPoint)state[2]);
      return null;
   }
}
