/*
 * Holds one staff account record: identity and contact fields, login details, a permission list
 * and per-staff limits on discounts, coupons, recharge amounts and gifts. The limit fields start
 * with fixed defaults, discounts at 1 and amounts and the gift count at zero, and a new record
 * keeps them until setters or loaded data replace them. The two on-duty flags are marked
 * MXNotReflection, unlike the stored fields, and toString shows subNickname.
 */
package io.ixdenor.pc.extend.cashdesk.model.table;

import com.alibaba.fastjson.annotation.JSONField;
import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;
import com.drasatro.frame.utils.MXUtilsBigDecimal;

import io.ixdenor.pc.extend.cashdesk.model.CateTableData;

import java.math.BigDecimal;
import java.sql.Timestamp;

/**
 * 用户账号表。
 */
public class StaffAccountData extends CateTableData {

	@MXNotReflection
	public static final MXClassReflection reflection = MXClassParser.getClassReflection(StaffAccountData.class);

	private long departmentId;
	private long postId;
	/**
	 * sex defaults to 1; no other value is interpreted in this class.
	 */
	private int sex = 1;
	/**
	 * Apart from cashBoxPwd, the string fields have no default and stay null until set.
	 */
	private String account;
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

	/**
	 * Starts as an empty string rather than null, unlike the other string fields.
	 */
	private String cashBoxPwd  = "";//钱箱密码 
	
	/**
	 * The product-level and order-level limits come in pairs: a minimum discount built from the
	 * string "1", and a maximum coupon that starts at MXUtilsBigDecimal's zero constant.
	 */
	private BigDecimal productMinDiscount = MXUtilsBigDecimal.getBigDecimal("1");// 下单的时候商品最小折扣限制
	private BigDecimal productMaxCoupon = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;// 下单商品的时候最大优惠金额
	private BigDecimal orderMinDiscount = MXUtilsBigDecimal.getBigDecimal("1");// 整单最小折扣限制。
	private BigDecimal orderMaxCoupon = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;// 整单最大优惠金额。
	

	
	
	/**
	 * The general limits use the same defaults as the product and order pairs, and both recharge
	 * caps and the gift count also start at zero.
	 */
	private BigDecimal minDiscount = MXUtilsBigDecimal.getBigDecimal("1");// 最低折扣限制
	private BigDecimal maxCoupon = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;// 最大优惠金额
	private BigDecimal maxRechargeBase = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;// 最大充值基础金额
	private BigDecimal maxRechargeGift = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;// 最大充值赠送金额
	private int maxGiftCount = 0 ; //  可以赠送商品的最大个数

	
	/**
	 * fastjson writes and reads this with the given date-time pattern; it starts at
	 * CateTableData.DEFAULT_TIME rather than null.
	 */
	@JSONField(format="yyyy-MM-dd HH:mm:ss")
	private Timestamp lastLoginTime = CateTableData.DEFAULT_TIME;
	
	/**
	 * Both duty flags start false, the take-out flag through Java's default for boolean fields,
	 * and change only through setOndutyEatIn and setOndutyTakeOut.
	 */
	@MXNotReflection
	private boolean isOndutyEatIn  = false ; //是否是堂食值班状态
	@MXNotReflection
	private boolean isOndutyTakeOut ; //是否是外卖值班状态
	
	
	public boolean isOndutyEatIn() {
		return isOndutyEatIn;
	}

	public void setOndutyEatIn(boolean isOndutyEatIn) {
		this.isOndutyEatIn = isOndutyEatIn;
	}

	public boolean isOndutyTakeOut() {
		return isOndutyTakeOut;
	}

	public void setOndutyTakeOut(boolean isOndutyTakeOut) {
		this.isOndutyTakeOut = isOndutyTakeOut;
	}


	/**
	 * Hands this class's reflection metadata to CateTableData, as the other table classes do.
	 */
	public StaffAccountData() {
		super(reflection);
	}

	public long getDepartmentId() {
		return departmentId;
	}

	public void setDepartmentId(long departmentId) {
		this.departmentId = departmentId;
	}

	public long getPostId() {
		return postId;
	}

	public void setPostId(long postId) {
		this.postId = postId;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getStaffNum() {
		return staffNum;
	}

	public void setStaffNum(String staffNum) {
		this.staffNum = staffNum;
	}

	public String getSubNickname() {
		return subNickname;
	}

	public void setSubNickname(String subNickname) {
		this.subNickname = subNickname;
	}

	public String getStaffNickname() {
		return staffNickname;
	}

	public void setStaffNickname(String staffNickname) {
		this.staffNickname = staffNickname;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getCard() {
		return card;
	}

	public void setCard(String card) {
		this.card = card;
	}

	public String getBindKey() {
		return bindKey;
	}

	public void setBindKey(String bindKey) {
		this.bindKey = bindKey;
	}

	public String getLastLoginIp() {
		return lastLoginIp;
	}

	public void setLastLoginIp(String lastLoginIp) {
		this.lastLoginIp = lastLoginIp;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getPostName() {
		return postName;
	}

	public void setPostName(String postName) {
		this.postName = postName;
	}

	public String getPostNum() {
		return postNum;
	}

	public void setPostNum(String postNum) {
		this.postNum = postNum;
	}

	public String getPermissionList() {
		return permissionList;
	}

	public void setPermissionList(String permissionList) {
		this.permissionList = permissionList;
	}

	public BigDecimal getMinDiscount() {
		return minDiscount;
	}

	public void setMinDiscount(BigDecimal minDiscount) {
		this.minDiscount = minDiscount;
	}

	public BigDecimal getMaxCoupon() {
		return maxCoupon;
	}

	public void setMaxCoupon(BigDecimal maxCoupon) {
		this.maxCoupon = maxCoupon;
	}

	public BigDecimal getMaxRechargeBase() {
		return maxRechargeBase;
	}

	public void setMaxRechargeBase(BigDecimal maxRechargeBase) {
		this.maxRechargeBase = maxRechargeBase;
	}

	public BigDecimal getMaxRechargeGift() {
		return maxRechargeGift;
	}

	public void setMaxRechargeGift(BigDecimal maxRechargeGift) {
		this.maxRechargeGift = maxRechargeGift;
	}

	public Timestamp getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(Timestamp lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public BigDecimal getProductMinDiscount() {
		return productMinDiscount;
	}

	public void setProductMinDiscount(BigDecimal productMinDiscount) {
		this.productMinDiscount = productMinDiscount;
	}

	public BigDecimal getProductMaxCoupon() {
		return productMaxCoupon;
	}

	public void setProductMaxCoupon(BigDecimal productMaxCoupon) {
		this.productMaxCoupon = productMaxCoupon;
	}

	public BigDecimal getOrderMinDiscount() {
		return orderMinDiscount;
	}

	public void setOrderMinDiscount(BigDecimal orderMinDiscount) {
		this.orderMinDiscount = orderMinDiscount;
	}

	public BigDecimal getOrderMaxCoupon() {
		return orderMaxCoupon;
	}

	public void setOrderMaxCoupon(BigDecimal orderMaxCoupon) {
		this.orderMaxCoupon = orderMaxCoupon;
	}

	public int getMaxGiftCount() {
		return maxGiftCount;
	}

	public void setMaxGiftCount(int maxGiftCount) {
		this.maxGiftCount = maxGiftCount;
	}
	
	public String getCashBoxPwd() {
		return cashBoxPwd;
	}
	
	public void setCashBoxPwd(String cashBoxPwd) {
		this.cashBoxPwd = cashBoxPwd;
	}

	@Override
	public String toString() {
			
		// Shows the sub-nickname, which is null until set, so a record without one shows as null
		// text.
		return subNickname;
	}
	
}
