/*
 * An AspectJ around-closure that runs CatePrinterManager.printSelfTakeSplitOrder_aroundBody8 with
 * the manager, an OrderInfoData, an ArrayList and the join point held in its state.
 */
package io.ixdenor.pc.extend.cashdesk.print;

import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;

import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CatePrinterManager$AjcClosure9 extends AroundClosure {
   public CatePrinterManager$AjcClosure9(Object[] os) {
      super(os);
   }

   /**
    * The os parameter is not read; state[0] is the manager instance.
    */
   public Object run(Object[] os) {
      Object[] state = this.state;
      CatePrinterManager.printSelfTakeSplitOrder_aroundBody8((CatePrinterManager)state[0], (OrderInfoData)state[1], (ArrayList)state[2], (JoinPoint)state[3]);
      return null;
   }
}
