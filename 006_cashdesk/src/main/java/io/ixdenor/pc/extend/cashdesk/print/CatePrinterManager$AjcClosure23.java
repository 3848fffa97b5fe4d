/*
 * An AspectJ around-closure that, when run, calls
 * CatePrinterManager.printTakeOutOrderDetail_aroundBody22 with the manager, an OrderInfoData, an
 * OrderTradeData and the join point stored in its state.
 */
package io.ixdenor.pc.extend.cashdesk.print;

import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeData;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CatePrinterManager$AjcClosure23 extends AroundClosure {
   public CatePrinterManager$AjcClosure23(Object[] os) {
      super(os);
   }

   /**
    * Entries are cast in order, manager first and join point last, and null is returned.
    */
   public Object run(Object[] os) {
      Object[] state = this.state;
      CatePrinterManager.printTakeOutOrderDetail_aroundBody22((CatePrinterManager)state[0], (OrderInfoData)state[1], (OrderTradeData)state[2], (JoinPoint)state[3]);
      return null;
   }
}
