/*
 * An AspectJ around-closure that, when run, calls CatePrinterManager.openTable_aroundBody10 with
 * the manager, a SubbranchTableData and the join point stored in its state array.
 */
package io.ixdenor.pc.extend.cashdesk.print;

import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchTableData;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CatePrinterManager$AjcClosure11 extends AroundClosure {
   public CatePrinterManager$AjcClosure11(Object[] os) {
      super(os);
   }

   /**
    * The state order is fixed: the instance comes first, then the arguments, then the join point
    * last.
    */
   public Object run(Object[] os) {
      Object[] state = this.state;
      CatePrinterManager.openTable_aroundBody10((CatePrinterManager)state[0], (SubbranchTableData)state[1], (JoinPoint)state[2]);
      return null;
   }
}
