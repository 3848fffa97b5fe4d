/*
 * Holds one preset amount as a CateTableData row, passing the shared static reflection to the
 * super constructor. The amount stays null until set. Instances sort by descending id.
 */
package io.ixdenor.pc.cashdesk.model.table;

import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;

import io.ixdenor.pc.cashdesk.model.CateTableData;

import java.math.BigDecimal;

public class SettingAmountData extends CateTableData implements Comparable<SettingAmountData> {
   @MXNotReflection
   public static final MXClassReflection reflection = MXClassParser.getClassReflection(SettingAmountData.class);
   /**
    * May be null; getSettingAmount returns null until a value is set.
    */
   private BigDecimal settingAmount;

   public SettingAmountData() {
      super(reflection);
      this.setSettingAmount((BigDecimal)null);
   }

   public BigDecimal getSettingAmount() {
      return this.settingAmount;
   }

   public void setSettingAmount(BigDecimal settingAmount) {
      this.settingAmount = settingAmount;
   }

   // Orders by descending id.
   public int compareTo(SettingAmountData another) {
      if (another == this) {
         return 0;
      } else {
         // Example: ids 3 and 5 put 5 first. Equal ids give 0.
         long index = another.getId() - this.getId();
         return index > 0L ? 1 : (index < 0L ? -1 : 0);
      }
   }
}
