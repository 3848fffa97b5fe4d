/*
 * An AspectJ around-closure that, when run, calls
 * CatePrinterManager.printMSClientOffDuty_aroundBody38 with the manager, a WorkRecordData and the
 * join point held in its state.
 */
package io.ixdenor.pc.extend.cashdesk.print;

import io.ixdenor.pc.extend.cashdesk.model.table.WorkRecordData;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CatePrinterManager$AjcClosure39 extends AroundClosure {
   public CatePrinterManager$AjcClosure39(Object[] os) {
      super(os);
   }

   /**
    * The os argument is unused, and null is always returned after the call.
    */
   public Object run(Object[] os) {
      Object[] state = this.state;
      CatePrinterManager.printMSClientOffDuty_aroundBody38((CatePrinterManager)state[0], (WorkRecordData)state[1], (JoinPoint)state[2]);
      return null;
   }
}
