/*
 * An AspectJ around-closure that, when run, invokes
 * CatePrinterManager.printSelfTakeCheckout_aroundBody6 with the manager, an OrderTradeData, an
 * OrderInfoData and the join point stored in its state.
 */
package io.ixdenor.pc.extend.cashdesk.print;

import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeData;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CatePrinterManager$AjcClosure7 extends AroundClosure {
   public CatePrinterManager$AjcClosure7(Object[] os) {
      super(os);
   }

   /**
    * Only this.state supplies the arguments, and the result is always null.
    */
   public Object run(Object[] os) {
      Object[] state = this.state;
      CatePrinterManager.printSelfTakeCheckout_aroundBody6((CatePrinterManager)state[0], (OrderTradeData)state[1], (OrderInfoData)state[2], (JoinPoint)state[3]);
      return null;
   }
}
