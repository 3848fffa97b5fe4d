/*
 * Records one authorization event: the module and permission keys, the operating user id, the
 * authorizing user id, and the order and trade ids. Every field has an inline default of empty
 * text or 0, so the constructor only passes the static reflection to CateTableData.
 * productDiscountType and its two type constants are marked MXNotReflection.
 */
package io.ixdenor.pc.cashdesk.model.table;

import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;

import io.ixdenor.pc.cashdesk.model.CateTableData;

public class StaffAuthorizationRecordsData extends CateTableData {
   @MXNotReflection
   public static final int AUTHORIZATION_PRODUCT_DISCOUNT_TYPE_DISCOUNT = 0;
   @MXNotReflection
   public static final int AUTHORIZATION_PRODUCT_DISCOUNT_TYPE_COUPON = 1;
   @MXNotReflection
   public static final MXClassReflection reflection = MXClassParser.getClassReflection(StaffAuthorizationRecordsData.class);
   private String moduleKey = "";
   private String permissionKey = "";
   private long operationUserId = 0L;
   private long authorizationUserId = 0L;
   /**
    * The ids stay 0 until set.
    */
   private long orderId = 0L;
   private long tradeId = 0L;
   @MXNotReflection
   private int productDiscountType = 0;

   public StaffAuthorizationRecordsData() {
      super(reflection);
   }

   public String getModuleKey() {
      return this.moduleKey;
   }

   public void setModuleKey(String moduleKey) {
      this.moduleKey = moduleKey;
   }

   public String getPermissionKey() {
      return this.permissionKey;
   }

   public void setPermissionKey(String permissionKey) {
      this.permissionKey = permissionKey;
   }

   public long getOperationUserId() {
      return this.operationUserId;
   }

   public void setOperationUserId(long operationUserId) {
      this.operationUserId = operationUserId;
   }

   public long getAuthorizationUserId() {
      return this.authorizationUserId;
   }

   public void setAuthorizationUserId(long authorizationUserId) {
      this.authorizationUserId = authorizationUserId;
   }

   public long getOrderId() {
      return this.orderId;
   }

   public void setOrderId(long orderId) {
      this.orderId = orderId;
   }

   public long getTradeId() {
      return this.tradeId;
   }

   public void setTradeId(long tradeId) {
      this.tradeId = tradeId;
   }

   public int getProductDiscountType() {
      return this.productDiscountType;
   }

   public void setProductDiscountType(int productDiscountType) {
      this.productDiscountType = productDiscountType;
   }
}
