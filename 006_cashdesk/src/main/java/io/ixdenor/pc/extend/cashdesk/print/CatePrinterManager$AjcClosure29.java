/*
 * An AspectJ around-closure that runs CatePrinterManager.printCheckoutAgain_aroundBody28 with the
 * manager, two strings and the join point stored in its state array.
 */
package io.ixdenor.pc.extend.cashdesk.print;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CatePrinterManager$AjcClosure29 extends AroundClosure {
   public CatePrinterManager$AjcClosure29(Object[] os) {
      super(os);
   }

   /**
    * state[1] and state[2] are the two string arguments, in call order; the result is null.
    */
   public Object run(Object[] os) {
      Object[] state = this.state;
      CatePrinterManager.printCheckoutAgain_aroundBody28((CatePrinterManager)state[0], (String)state[1], (String)state[2], (JoinPoint)state[3]);
      return null;
   }
}
