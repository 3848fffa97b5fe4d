/*
 * An AspectJ around-closure whose run calls
 * CatePrinterManager.printTotalOrderWithoutCache_aroundBody18 with the manager, an ArrayList and
 * the join point from its state.
 */
package io.ixdenor.pc.extend.cashdesk.print;

import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CatePrinterManager$AjcClosure19 extends AroundClosure {
   public CatePrinterManager$AjcClosure19(Object[] os) {
      super(os);
   }

   /**
    * Reads only this.state, ignoring os, and always returns null after the call.
    */
   public Object run(Object[] os) {
      Object[] state = this.state;
      CatePrinterManager.printTotalOrderWithoutCache_aroundBody18((CatePrinterManager)state[0], (ArrayList)state[1], (JoinPoint)state[2]);
      return null;
   }
}
