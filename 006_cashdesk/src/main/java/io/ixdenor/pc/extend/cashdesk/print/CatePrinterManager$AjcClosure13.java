/*
 * An AspectJ around-closure that runs CatePrinterManager.changeProductTotal_aroundBody12 with the
 * manager, two strings, an ArrayList and the join point taken from its state.
 */
package io.ixdenor.pc.extend.cashdesk.print;

import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CatePrinterManager$AjcClosure13 extends AroundClosure {
   public CatePrinterManager$AjcClosure13(Object[] os) {
      super(os);
   }

   /**
    * Each state entry is cast to its parameter type, and the os argument passed in is not used.
    */
   public Object run(Object[] os) {
      Object[] state = this.state;
      CatePrinterManager.changeProductTotal_aroundBody12((CatePrinterManager)state[0], (String)state[1], (String)state[2], (ArrayList)state[3], (JoinPoint)state[4]);
      return null;
   }
}
