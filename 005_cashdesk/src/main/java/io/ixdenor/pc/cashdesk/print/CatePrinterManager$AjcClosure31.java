/*
 * Around-advice closure whose run calls CatePrinterManager.printCollectionCheckout_aroundBody30
 * with the manager and the eight checkout arguments held in its ten-slot state array.
 */
package io.ixdenor.pc.cashdesk.print;

import io.ixdenor.pc.cashdesk.model.table.CreditUserData;
import io.ixdenor.pc.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CatePrinterManager$AjcClosure31 extends AroundClosure {

  public CatePrinterManager$AjcClosure31(Object[] state) {
    super(state);
  }

  public Object run(Object[] _state) {
    // Slots map positionally: 1 trade, 2 list, 3 amount, 4–5 strings, 6 member, 7 credit user, 8 a
    // boxed number Conversions.intValue makes an int, 9 join point.
    Object[] state = super.state;CatePrinterManager.printCollectionCheckout_aroundBody30((CatePrinterManager)state[0],(OrderTradeData)state[1],(ArrayList)state[2],(BigDecimal)state[3],(String)state[4],(String)state[5],(MemberInfoData)state[6],(CreditUserData)state[7],Conversions.intValue(state[8]),(JoinPoint)state[9]);
    return null;
  }
}
