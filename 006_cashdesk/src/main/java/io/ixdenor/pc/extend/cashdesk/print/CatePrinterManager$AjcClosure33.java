/*
 * An AspectJ around-closure that, when run, invokes CatePrinterManager.startQueue_aroundBody32
 * with the manager, a QueueOrderData, an int and the join point stored in its state.
 */
package io.ixdenor.pc.extend.cashdesk.print;

import io.ixdenor.pc.extend.cashdesk.model.table.QueueOrderData;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CatePrinterManager$AjcClosure33 extends AroundClosure {
   public CatePrinterManager$AjcClosure33(Object[] os) {
      super(os);
   }

   /**
    * Conversions.intValue turns the boxed number at state[2] back into the int parameter.
    */
   public Object run(Object[] os) {
      Object[] state = this.state;
      CatePrinterManager.startQueue_aroundBody32((CatePrinterManager)state[0], (QueueOrderData)state[1], Conversions.intValue(state[2]), (JoinPoint)state[3]);
      return null;
   }
}
