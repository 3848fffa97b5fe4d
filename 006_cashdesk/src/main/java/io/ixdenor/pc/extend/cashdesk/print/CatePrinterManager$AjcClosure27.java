/*
 * An AspectJ around-closure that, when run, calls CatePrinterManager.openCashBox_aroundBody26 with
 * the manager, one string and the join point held in its state.
 */
package io.ixdenor.pc.extend.cashdesk.print;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CatePrinterManager$AjcClosure27 extends AroundClosure {
   public CatePrinterManager$AjcClosure27(Object[] os) {
      super(os);
   }

   /**
    * It ignores os and always returns null.
    */
   public Object run(Object[] os) {
      Object[] state = this.state;
      CatePrinterManager.openCashBox_aroundBody26((CatePrinterManager)state[0], (String)state[1], (JoinPoint)state[2]);
      return null;
   }
}
