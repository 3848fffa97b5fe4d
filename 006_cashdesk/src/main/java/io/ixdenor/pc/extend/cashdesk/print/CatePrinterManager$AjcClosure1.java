/*
 * An AspectJ around-closure whose run calls CatePrinterManager.printAgainByCondition_aroundBody0,
 * passing the manager, three strings and the join point held in its state.
 */
package io.ixdenor.pc.extend.cashdesk.print;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CatePrinterManager$AjcClosure1 extends AroundClosure {
   public CatePrinterManager$AjcClosure1(Object[] os) {
      super(os);
   }

   /**
    * The os argument is ignored and only this.state is read, and run always returns null.
    */
   public Object run(Object[] os) {
      Object[] state = this.state;
      CatePrinterManager.printAgainByCondition_aroundBody0((CatePrinterManager)state[0], (String)state[1], (String)state[2], (String)state[3], (JoinPoint)state[4]);
      return null;
   }
}
