/*
 * An AspectJ around-closure whose run calls CatePrinterManager.changeTable_aroundBody30 with the
 * manager, two SubbranchTableData values, an ArrayList and the join point from its state.
 */
package io.ixdenor.pc.extend.cashdesk.print;

import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchTableData;

import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CatePrinterManager$AjcClosure31 extends AroundClosure {
   public CatePrinterManager$AjcClosure31(Object[] os) {
      super(os);
   }

   /**
    * The two table arguments keep their call order at state[1] and state[2], and the os argument
    * is ignored.
    */
   public Object run(Object[] os) {
      Object[] state = this.state;
      CatePrinterManager.changeTable_aroundBody30((CatePrinterManager)state[0], (SubbranchTableData)state[1], (SubbranchTableData)state[2], (ArrayList)state[3], (JoinPoint)state[4]);
      return null;
   }
}
