/*
 * Holds one cash box record for a branch: device and user ids, cash box name, device IP and real
 * name. The constructor sets the three strings to empty text and leaves both ids at 0. The static
 * reflection is assigned in a static block at the end of the class, which Java runs at class
 * initialization, before any constructor passes it to CateTableData.
 */
package io.ixdenor.pc.cashdesk.model.table;

import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;

import io.ixdenor.pc.cashdesk.model.CateTableData;

public class SubbranchCashboxData extends CateTableData {
   @MXNotReflection
   public static final MXClassReflection reflection;
   private long deviceId;
   private long userId;
   private String cashboxName;
   private String deviceIp;
   private String realName;

   public SubbranchCashboxData() {
      super(reflection);
      this.setCashboxName("");
      this.setDeviceIp("");
      this.setRealName("");
   }

   public long getDeviceId() {
      return this.deviceId;
   }

   public void setDeviceId(long deviceId) {
      this.deviceId = deviceId;
   }

   public long getUserId() {
      return this.userId;
   }

   public void setUserId(long userId) {
      this.userId = userId;
   }

   public String getCashboxName() {
      return this.cashboxName;
   }

   public void setCashboxName(String cashboxName) {
      this.cashboxName = cashboxName;
   }

   public String getDeviceIp() {
      return this.deviceIp;
   }

   public void setDeviceIp(String deviceIp) {
      this.deviceIp = deviceIp;
   }

   public String getRealName() {
      return this.realName;
   }

   public void setRealName(String realName) {
      this.realName = realName;
   }

   static {
      // A second assignment here or a field initializer would not compile, because the field is
      // final.
      reflection = MXClassParser.getClassReflection(SubbranchCashboxData.class);
   }
}
