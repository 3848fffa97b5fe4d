/*
 * An AspectJ around-closure that, when run, calls
 * CatePrinterManager.printMemberRecharge_aroundBody34 with eight captured state values.
 */
package io.ixdenor.pc.extend.cashdesk.print;

import io.ixdenor.pc.extend.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.MemberRechargeSettingData;

import java.sql.Timestamp;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CatePrinterManager$AjcClosure35 extends AroundClosure {
   public CatePrinterManager$AjcClosure35(Object[] os) {
      super(os);
   }

   /**
    * The state order is manager, MemberInfoData, Timestamp, MemberRechargeSettingData, three
    * strings, then join point; each entry is cast to its type, and null is returned.
    */
   public Object run(Object[] os) {
      Object[] state = this.state;
      CatePrinterManager.printMemberRecharge_aroundBody34((CatePrinterManager)state[0], (MemberInfoData)state[1], (Timestamp)state[2], (MemberRechargeSettingData)state[3], (String)state[4], (String)state[5], (String)state[6], (JoinPoint)state[7]);
      return null;
   }
}
