/*
 * An AspectJ around-closure that runs CatePrinterManager.printCustomerTotalOrder_aroundBody20 with
 * the manager, an ArrayList and the join point held in its state.
 */
package io.ixdenor.pc.extend.cashdesk.print;

import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CatePrinterManager$AjcClosure21 extends AroundClosure {
   public CatePrinterManager$AjcClosure21(Object[] os) {
      super(os);
   }

   /**
    * The os parameter is unused; state[0] must be the manager instance.
    */
   public Object run(Object[] os) {
      Object[] state = this.state;
      CatePrinterManager.printCustomerTotalOrder_aroundBody20((CatePrinterManager)state[0], (ArrayList)state[1], (JoinPoint)state[2]);
      return null;
   }
}
