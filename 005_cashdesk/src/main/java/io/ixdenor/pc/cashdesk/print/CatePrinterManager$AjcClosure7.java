/*
 * Around-advice closure whose run calls CatePrinterManager.printMemberRecharge_aroundBody6 with
 * the manager and seven recharge arguments held in its state array.
 */
package io.ixdenor.pc.cashdesk.print;

import io.ixdenor.pc.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.cashdesk.model.table.MemberRechargeSettingData;

import java.sql.Timestamp;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CatePrinterManager$AjcClosure7 extends AroundClosure {

  public CatePrinterManager$AjcClosure7(Object[] state) {
    super(state);
  }

  public Object run(Object[] _state) {
    // Slots map positionally: 1 member, 2 timestamp, 3 recharge setting, 4 to 6 strings, 7 a boxed
    // number that Conversions.intValue makes an int, 8 join point; run returns null.
    Object[] state = super.state;CatePrinterManager.printMemberRecharge_aroundBody6((CatePrinterManager)state[0],(MemberInfoData)state[1],(Timestamp)state[2],(MemberRechargeSettingData)state[3],(String)state[4],(String)state[5],(String)state[6],Conversions.intValue(state[7]),(JoinPoint)state[8]);
    return null;
  }
}
