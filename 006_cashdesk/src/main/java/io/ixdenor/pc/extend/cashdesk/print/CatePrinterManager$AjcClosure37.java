/*
 * An AspectJ around-closure whose run calls CatePrinterManager.printPreCheckout_aroundBody36 with
 * the thirteen values held in its state.
 */
package io.ixdenor.pc.extend.cashdesk.print;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CatePrinterManager$AjcClosure37 extends AroundClosure {
   public CatePrinterManager$AjcClosure37(Object[] os) {
      super(os);
   }

   /**
    * The state order is manager, ArrayList, five BigDecimals, two strings, two BigDecimals, a
    * string, then join point; the casts follow this order exactly.
    */
   public Object run(Object[] os) {
      Object[] state = this.state;
      CatePrinterManager.printPreCheckout_aroundBody36((CatePrinterManager)state[0], (ArrayList)state[1], (BigDecimal)state[2], (BigDecimal)state[3], (BigDecimal)state[4], (BigDecimal)state[5], (BigDecimal)state[6], (String)state[7], (String)state[8], (BigDecimal)state[9], (BigDecimal)state[10], (String)state[11], (JoinPoint)state[12]);
      return null;
   }
}
