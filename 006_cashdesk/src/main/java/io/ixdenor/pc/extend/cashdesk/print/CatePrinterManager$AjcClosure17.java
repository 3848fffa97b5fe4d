/*
 * An AspectJ around-closure that, when run, calls CatePrinterManager.printCheckout_aroundBody16
 * using the seven values captured in its state.
 */
package io.ixdenor.pc.extend.cashdesk.print;

import io.ixdenor.pc.extend.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeData;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CatePrinterManager$AjcClosure17 extends AroundClosure {
   public CatePrinterManager$AjcClosure17(Object[] os) {
      super(os);
   }

   /**
    * The state order is manager, OrderTradeData, list, BigDecimal, list, MemberInfoData, then join
    * point; each entry is cast, so a mismatched entry throws ClassCastException.
    */
   public Object run(Object[] os) {
      Object[] state = this.state;
      CatePrinterManager.printCheckout_aroundBody16((CatePrinterManager)state[0], (OrderTradeData)state[1], (ArrayList)state[2], (BigDecimal)state[3], (ArrayList)state[4], (MemberInfoData)state[5], (JoinPoint)state[6]);
      return null;
   }
}
