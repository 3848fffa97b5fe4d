/*
 * Holds one staff account: identity and contact strings, account and pwd, department and post
 * links, a permission list string, discount, coupon, recharge and gift limit fields, device
 * addresses, and a table id. It extends CateTableData and hands the static reflection to the super
 * constructor. Most strings default to empty, but address, bindKey and steamerIp are set to null
 * explicitly. pwd, staffNum, lastLoginIp, email, openId, postName and postNum are never set, so
 * they stay null. The three min-discount fields and minCreditBackDiscount default to 1, while the
 * coupon and recharge fields default to zero. toString returns subNickname.
 */
package io.ixdenor.pc.cashdesk.model.table;

import com.alibaba.fastjson.annotation.JSONField;
import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.database.MixunTableData;

import io.ixdenor.pc.cashdesk.model.CateTableData;

import java.math.BigDecimal;
import java.sql.Timestamp;

public class StaffAccountData extends CateTableData {
   @MXNotReflection
   public static final MXClassReflection reflection = MXClassParser.getClassReflection(StaffAccountData.class);
   private long departmentId;
   private long postId;
   private int sex;
   private String account;
   /**
    * The constructor leaves this null, so getPwd returns null until a value is set.
    */
   private String pwd;
   private String staffNum;
   private String subNickname;
   private String staffNickname;
   private String realName;
   private String card;
   private String bindKey;
   private String lastLoginIp;
   private String phone;
   private String address;
   private String email;
   private String openId;
   private String postName;
   private String postNum;
   private String permissionList;
   private BigDecimal minDiscount;
   private BigDecimal maxCoupon;
   private BigDecimal maxRechargeBase;
   private BigDecimal maxRechargeGift;
   /**
    * fastjson writes and parses lastLoginTime as text in this 24-hour pattern with seconds, so any
    * milliseconds in the Timestamp are dropped when it is written.
    */
   @JSONField(
      format = "yyyy-MM-dd HH:mm:ss"
   )
   private Timestamp lastLoginTime;
   private BigDecimal productMinDiscount;
   private BigDecimal productMaxCoupon;
   private BigDecimal orderMinDiscount;
   private BigDecimal orderMaxCoupon;
   private long tableId;
   private int isSlotCard;
   private String steamerIp;
   private String tvIp;
   private String steamerBluetooth;
   private String cashBoxPwd;
   private BigDecimal minCreditBackDiscount;

   public void setMaxGiftCount(int maxGiftCount) {
      this.maxGiftCount = maxGiftCount;
   }

   public int getMaxGiftCount() {
      return this.maxGiftCount;
   }

   /**
    * Declared after its accessors, which does not matter: it has no initializer, and the
    * constructor sets it to 0.
    */
   private int maxGiftCount;

   public StaffAccountData() {
      super(reflection);
      // sex defaults to 1, not the int default 0.
      this.sex = 1;
      // Uses the MixunTableData.FALSE constant, so the default follows whatever that constant
      // holds.
      this.setIsSlotCard(MixunTableData.FALSE);
      this.setAccount("");
      this.setStaffNickname("");
      this.setSubNickname("");
      this.setRealName("");
      this.setCard("");
      // These three fields get null while their sibling strings get empty text, so callers of
      // getAddress, getBindKey and getSteamerIp must handle null on a new instance.
      this.setAddress(null);
      this.setPhone("");
      this.setPermissionList("");
      this.setBindKey(null);
      this.setSteamerIp(null);
      this.setTvIp("");
      this.setSteamerBluetooth("");
      this.setCashBoxPwd("");
      // Chained assignment gives all three fields the same BigDecimal reference with value 1.
      // BigDecimal is immutable, so sharing it cannot change one field through another.
      this.orderMinDiscount = this.productMinDiscount = this.minDiscount = MXUtilsBigDecimal.getBigDecimal("1");
      // All three coupon fields share the zero constant.
      this.orderMaxCoupon = this.productMaxCoupon = this.maxCoupon = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
      // Both recharge fields start at zero.
      this.maxRechargeGift = this.maxRechargeBase = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
      // Gets its own value of 1 from a separate call, not the reference shared by the three
      // discount fields.
      this.minCreditBackDiscount = MXUtilsBigDecimal.getBigDecimal("1");
      this.maxGiftCount = 0;
      // Starts at CateTableData.DEFAULT_TIME rather than null, so getLastLoginTime is non-null
      // until a caller sets null.
      this.lastLoginTime = CateTableData.DEFAULT_TIME;
   }

   public long getDepartmentId() {
      return this.departmentId;
   }

   public void setDepartmentId(long departmentId) {
      this.departmentId = departmentId;
   }

   public long getPostId() {
      return this.postId;
   }

   public void setPostId(long postId) {
      this.postId = postId;
   }

   public int getSex() {
      return this.sex;
   }

   public void setSex(int sex) {
      this.sex = sex;
   }

   public String getAccount() {
      return this.account;
   }

   public void setAccount(String account) {
      this.account = account;
   }

   public String getPwd() {
      return this.pwd;
   }

   public void setPwd(String pwd) {
      this.pwd = pwd;
   }

   public String getStaffNum() {
      return this.staffNum;
   }

   public void setStaffNum(String staffNum) {
      this.staffNum = staffNum;
   }

   public String getSubNickname() {
      return this.subNickname;
   }

   public void setSubNickname(String subNickname) {
      this.subNickname = subNickname;
   }

   public String getStaffNickname() {
      return this.staffNickname;
   }

   public void setStaffNickname(String staffNickname) {
      this.staffNickname = staffNickname;
   }

   public String getRealName() {
      return this.realName;
   }

   public void setRealName(String realName) {
      this.realName = realName;
   }

   public String getCard() {
      return this.card;
   }

   public void setCard(String card) {
      this.card = card;
   }

   public String getBindKey() {
      return this.bindKey;
   }

   public void setBindKey(String bindKey) {
      this.bindKey = bindKey;
   }

   public String getLastLoginIp() {
      return this.lastLoginIp;
   }

   public void setLastLoginIp(String lastLoginIp) {
      this.lastLoginIp = lastLoginIp;
   }

   public String getPhone() {
      return this.phone;
   }

   public void setPhone(String phone) {
      this.phone = phone;
   }

   public String getAddress() {
      return this.address;
   }

   public void setAddress(String address) {
      this.address = address;
   }

   public String getEmail() {
      return this.email;
   }

   public void setEmail(String email) {
      this.email = email;
   }

   public String getOpenId() {
      return this.openId;
   }

   public void setOpenId(String openId) {
      this.openId = openId;
   }

   public String getPostName() {
      return this.postName;
   }

   public void setPostName(String postName) {
      this.postName = postName;
   }

   public String getPostNum() {
      return this.postNum;
   }

   public void setPostNum(String postNum) {
      this.postNum = postNum;
   }

   public String getPermissionList() {
      return this.permissionList;
   }

   public void setPermissionList(String permissionList) {
      this.permissionList = permissionList;
   }

   public BigDecimal getMinDiscount() {
      return this.minDiscount;
   }

   public void setMinDiscount(BigDecimal minDiscount) {
      this.minDiscount = minDiscount;
   }

   public BigDecimal getMaxCoupon() {
      return this.maxCoupon;
   }

   public void setMaxCoupon(BigDecimal maxCoupon) {
      this.maxCoupon = maxCoupon;
   }

   public BigDecimal getMaxRechargeBase() {
      return this.maxRechargeBase;
   }

   public void setMaxRechargeBase(BigDecimal maxRechargeBase) {
      this.maxRechargeBase = maxRechargeBase;
   }

   public BigDecimal getMaxRechargeGift() {
      return this.maxRechargeGift;
   }

   public void setMaxRechargeGift(BigDecimal maxRechargeGift) {
      this.maxRechargeGift = maxRechargeGift;
   }

   public Timestamp getLastLoginTime() {
      return this.lastLoginTime;
   }

   public void setLastLoginTime(Timestamp lastLoginTime) {
      this.lastLoginTime = lastLoginTime;
   }

   public BigDecimal getProductMinDiscount() {
      return this.productMinDiscount;
   }

   public void setProductMinDiscount(BigDecimal productMinDiscount) {
      this.productMinDiscount = productMinDiscount;
   }

   public BigDecimal getProductMaxCoupon() {
      return this.productMaxCoupon;
   }

   public void setProductMaxCoupon(BigDecimal productMaxCoupon) {
      this.productMaxCoupon = productMaxCoupon;
   }

   public BigDecimal getOrderMinDiscount() {
      return this.orderMinDiscount;
   }

   public void setOrderMinDiscount(BigDecimal orderMinDiscount) {
      this.orderMinDiscount = orderMinDiscount;
   }

   public BigDecimal getOrderMaxCoupon() {
      return this.orderMaxCoupon;
   }

   public void setOrderMaxCoupon(BigDecimal orderMaxCoupon) {
      this.orderMaxCoupon = orderMaxCoupon;
   }

   public long getTableId() {
      return this.tableId;
   }

   public void setTableId(long tableId) {
      this.tableId = tableId;
   }

   public int getIsSlotCard() {
      return this.isSlotCard;
   }

   public void setIsSlotCard(int isSlotCard) {
      this.isSlotCard = isSlotCard;
   }

   public String getSteamerIp() {
      return this.steamerIp;
   }

   public void setSteamerIp(String steamerIp) {
      this.steamerIp = steamerIp;
   }

   public String getTvIp() {
      return this.tvIp;
   }

   public void setTvIp(String tvIp) {
      this.tvIp = tvIp;
   }

   public String getSteamerBluetooth() {
      return this.steamerBluetooth;
   }

   public void setSteamerBluetooth(String steamerBluetooth) {
      this.steamerBluetooth = steamerBluetooth;
   }

   public String getCashBoxPwd() {
      return this.cashBoxPwd;
   }

   public void setCashBoxPwd(String cashBoxPwd) {
      this.cashBoxPwd = cashBoxPwd;
   }

   public BigDecimal getMinCreditBackDiscount() {
      return this.minCreditBackDiscount;
   }

   public void setMinCreditBackDiscount(BigDecimal minCreditBackDiscount) {
      this.minCreditBackDiscount = minCreditBackDiscount;
   }

   public String toString() {
      // Returns an empty string by default, and null if setSubNickname was given null.
      return this.subNickname;
   }
}
