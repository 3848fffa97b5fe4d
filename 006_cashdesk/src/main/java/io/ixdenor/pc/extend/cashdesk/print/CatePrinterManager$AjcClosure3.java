/*
 * An AspectJ around-closure that, when run, calls CatePrinterManager.printOrderDetail_aroundBody2
 * with the manager, a List, an OrderInfoData, a flag and the join point from its state.
 */
package io.ixdenor.pc.extend.cashdesk.print;

import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CatePrinterManager$AjcClosure3 extends AroundClosure {
   public CatePrinterManager$AjcClosure3(Object[] os) {
      super(os);
   }

   /**
    * Conversions.booleanValue unboxes the Boolean kept at state[3] into the primitive parameter,
    * because the array can only hold objects.
    */
   public Object run(Object[] os) {
      Object[] state = this.state;
      CatePrinterManager.printOrderDetail_aroundBody2((CatePrinterManager)state[0], (List)state[1], (OrderInfoData)state[2], Conversions.booleanValue(state[3]), (JoinPoint)state[4]);
      return null;
   }
}
