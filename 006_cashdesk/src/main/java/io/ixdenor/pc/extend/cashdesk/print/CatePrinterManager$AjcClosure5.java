/*
 * An AspectJ around-closure whose run calls CatePrinterManager.printCancelProduct_aroundBody4 with
 * the manager, a List, a HashMap, a string, an OrderInfoData and the join point from its state.
 */
package io.ixdenor.pc.extend.cashdesk.print;

import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;

import java.util.HashMap;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CatePrinterManager$AjcClosure5 extends AroundClosure {
   public CatePrinterManager$AjcClosure5(Object[] os) {
      super(os);
   }

   /**
    * Entries are cast in argument order, with the join point last; os is ignored and null is
    * returned.
    */
   public Object run(Object[] os) {
      Object[] state = this.state;
      CatePrinterManager.printCancelProduct_aroundBody4((CatePrinterManager)state[0], (List)state[1], (HashMap)state[2], (String)state[3], (OrderInfoData)state[4], (JoinPoint)state[5]);
      return null;
   }
}
