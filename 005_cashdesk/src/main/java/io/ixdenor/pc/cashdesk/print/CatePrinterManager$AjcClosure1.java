/*
 * Around-advice closure: run calls CatePrinterManager.startQueue_aroundBody0 with the manager,
 * queue order and string held in its state array.
 */
package io.ixdenor.pc.cashdesk.print;

import io.ixdenor.pc.cashdesk.model.table.QueueOrderData;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CatePrinterManager$AjcClosure1 extends AroundClosure {

  public CatePrinterManager$AjcClosure1(Object[] state) {
    super(state);
  }

  public Object run(Object[] _state) {
    // Reads super.state, the array passed to the constructor, and ignores _state; slot 3 is the
    // join point.
    Object[] state = super.state;CatePrinterManager.startQueue_aroundBody0((CatePrinterManager)state[0],(QueueOrderData)state[1],(String)state[2],(JoinPoint)state[3]);
    return null;
  }
}
