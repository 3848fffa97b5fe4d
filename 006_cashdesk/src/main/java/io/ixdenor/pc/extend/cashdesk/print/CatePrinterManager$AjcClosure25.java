/*
 * An AspectJ around-closure whose run invokes CatePrinterManager.printTakeOutOrder_aroundBody24
 * with the manager, an OrderInfoData, an OrderTradeData and the join point from its state.
 */
package io.ixdenor.pc.extend.cashdesk.print;

import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeData;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CatePrinterManager$AjcClosure25 extends AroundClosure {
   public CatePrinterManager$AjcClosure25(Object[] os) {
      super(os);
   }

   /**
    * Only this.state is read, and the os argument has no effect on the call.
    */
   public Object run(Object[] os) {
      Object[] state = this.state;
      CatePrinterManager.printTakeOutOrder_aroundBody24((CatePrinterManager)state[0], (OrderInfoData)state[1], (OrderTradeData)state[2], (JoinPoint)state[3]);
      return null;
   }
}
