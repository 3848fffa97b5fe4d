/*
 * Coupon row describing one issued coupon: its identifiers, display texts, type and module keys,
 * money terms, validity times, usage limits, gift contents and status. It holds data only, through
 * plain getters and setters, and no logic ties fields together. Keeping related fields consistent,
 * such as a text field and its list form or string times and Timestamp times, is the caller's job.
 * The Timestamp fields carry a fastjson JSONField format, so they are written and read as
 * date-and-time text down to the second.
 */
package io.ixdenor.pc.cashdesk.model.table;

import com.alibaba.fastjson.annotation.JSONField;
import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;

import io.ixdenor.pc.cashdesk.model.CateTableData;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * 折扣表
 */
public class CardInfoData extends CateTableData {

	/**
	 * Parsed once when the class loads and passed to the CateTableData constructor by every
	 * instance.
	 */
	@MXNotReflection
	public static final MXClassReflection reflection = MXClassParser.getClassReflection(CardInfoData.class);

	/**
	 * 分店Id
	 */
	private long subbranchId;
	/**
	 * 折扣ID
	 */
	private long couponId;
	/**
	 * 接口折扣ID
	 */
	private long rCouponId;
	/**
	 * 会员Id
	 */
	private long memberId;
	/**
	 * 折扣信息关联ID
	 */
	private long CouponRelationId;
	/**
	 * 微信折扣箱ID
	 */
	private String wxCardId = "";
	/**
	 * 折扣标题
	 */
	private String title = "";
	/**
	 * 模块类型 Module for the coupon
	 */
	private String moduleKey = "";
	/**
	 * 折扣简介
	 */
	private String introduce = "";
	/**
	 * 折扣券类型： 分为代金券 (CASH)团购券 (GROUPON),折扣券(DISCOUNT)，兑换券(GIFT)，优惠券(GENERAL_COUPON)
	 */
	private String cardType = "";

	/**
	 * 限定使用时间 Available time for the coupon. 展示用字段，不包含有效期信息
	 */
	private String limitUseTime = "";
	/**
	 * 领取时间
	 */
	@JSONField(format = "yyyy-MM-dd HH:mm:ss")
	private java.sql.Timestamp getTime;
	/**
	 * 商品限制
	 */
	private String limitProduct = "";
	/**
	 * 开始时间 Start time for the coupon.
	 */
	private String couponStartTime = "";
	/**
	 * 结束时间 Expire time for the coupon.
	 */
	private String couponExpireTime = "";

	/**
	 * 系统类型
	 * <p>
	 * 优先级 ：1 时效优惠券 -- 2 纯金额代金券（无商品限制） -- 3 折扣券 -- 4 菜品代金券
	 * </p>
	 */
	private String systemType = "";
	/**
	 * 代金券类型
	 */
	private String cardTypeText = "";
	/**
	 * 代金券模块
	 * <p>
	 * 收银端:POS_BOOKING_COUPON、POS_PRESERVATION_COUPON、POS_MEMBERS_COUPON
	 * </p>
	 * <p>
	 * 自助点餐:BOOKING_COUPON、ORDERS_COUPON、MEMBER_COUPON
	 * </p>
	 */
	private String moduleKeyText = "";
	/**
	 * Kept apart from the introduce string. Nothing here derives one from the other, so changing
	 * one leaves the other as it was. It starts as null, while the text fields start as empty
	 * strings.
	 */
	private ArrayList<String> introduceText;
	/**
	 * Kept apart from limitUseTime in the same way. The getter hands back this very list, so a
	 * caller that adds to it changes the row.
	 */
	private ArrayList<String> limitUseTimeText;
	/**
	 * Starts as an empty string, like most text fields here, so it reads as "" rather than null
	 * until it is set.
	 */
	private String limitSubbranch = "";
	/**
	 * 满减限制
	 */
	private BigDecimal limitLeastCost;
	/**
	 * 折扣 discount 百分比折扣数字10就是10%  浮点4921=49.21
	 */
	private BigDecimal discount;
	/**
	 * 代金券现金 money
	 */
	private BigDecimal cashAmount;
	/**
	 * 折扣开始时间
	 */
	@JSONField(format = "yyyy-MM-dd HH:mm:ss")
	private java.sql.Timestamp startTime;
	/**
	 * 折扣结束时间
	 */
	@JSONField(format = "yyyy-MM-dd HH:mm:ss")
	private java.sql.Timestamp expireTime;

	/**
	 * 限定每人每天使用最大次数 max time used per customer in a day,0 meover
	 */
	private String limitUseDateCount = "";
	/**
	 * 限定使用时间类型:固定日期，相对日期 limit date type  0 fix date , 1 relative date
	 */
	private int limitUseDateType;
	/**
	 * 限定使用日期：开始 start date
	 */
	@JSONField(format = "yyyy-MM-dd HH:mm:ss")
	private java.sql.Timestamp limitUseDateStart;
	/**
	 * 限定使用日期：结束 end date
	 */
	@JSONField(format = "yyyy-MM-dd HH:mm:ss")
	private java.sql.Timestamp limitUseDateEnd;
	/**
	 * 限定折扣能否叠加使用
	 */
	private int limitSuperposed = 1;

	/**
	 * 当折扣类型是兑吧券是 兑吧券的礼品集合
	 */
	private String giftProductList = "";

	/**
	 * 当折扣类型是兑吧券是 兑吧券的礼品集合
	 */
	private ArrayList<GiftProduct> giftList;

	/**
	 * 折扣券使用状态 0为未使用 1已使用 2已转让
	 * <p />
	 * 0：未领取、分发 1：未使用 2：转让预占 5：转让、赠送(自定义) 101：已使用部分 102：已使用全部
	 */
	private int couponStatus;
	/**
	 * 折扣(0-云折扣码 1-普通代金券)
	 */
	private int couponType=1;

	/**
	 * A new row starts with limitSuperposed 1, couponType 1, couponStatus 0 and numeric ids 0. The
	 * BigDecimal, Timestamp and list fields start as null.
	 */
	public CardInfoData() {
		super(reflection);
	}

	public long getCouponRelationId() {
		return CouponRelationId;
	}

	/**
	 * The field is spelled CouponRelationId with a capital C, so this bare assignment writes the
	 * field and the lowercase parameter does not shadow it.
	 */
	public void setCouponRelationId(long couponRelationId) {
		CouponRelationId = couponRelationId;
	}

	public long getSubbranchId() {
		return subbranchId;
	}

	public void setSubbranchId(long subbranchId) {
		this.subbranchId = subbranchId;
	}

	public long getMemberId() {
		return memberId;
	}

	public void setMemberId(long memberId) {
		this.memberId = memberId;
	}

	/**
	 * Read through java.beans.Introspector, getRCouponId names the property RCouponId, because a
	 * name whose first two letters are capitals keeps its case.
	 */
	public long getRCouponId() {
		return rCouponId;
	}

	public void setRCouponId(long rCouponId) {
		this.rCouponId = rCouponId;
	}

	public long getCouponId() {
		return couponId;
	}

	public void setCouponId(long couponId) {
		this.couponId = couponId;
	}

	public void setWxCardId(String wxCardId) {
		this.wxCardId = wxCardId;
	}

	public String getWxCardId() {
		return wxCardId;
	}

	public int getCouponStatus() {
		return couponStatus;
	}

	/**
	 * Accepts any int and does not check it against the status codes listed on the field.
	 */
	public void setCouponStatus(int couponStatus) {
		this.couponStatus = couponStatus;
	}

	public int getLimitSuperposed() {
		return limitSuperposed;
	}

	/**
	 * Starts at 1. The setter accepts any int.
	 */
	public void setLimitSuperposed(int limitSuperposed) {
		this.limitSuperposed = limitSuperposed;
	}

	public int getLimitUseDateType() {
		return limitUseDateType;
	}

	/**
	 * Nothing here checks that limitUseDateStart and limitUseDateEnd are filled for the chosen
	 * type.
	 */
	public void setLimitUseDateType(int limitUseDateType) {
		this.limitUseDateType = limitUseDateType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getModuleKey() {
		return moduleKey;
	}

	public void setModuleKey(String moduleKey) {
		this.moduleKey = moduleKey;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	/**
	 * Stored as a String, not a number, so callers must parse it themselves and handle the empty
	 * default.
	 */
	public String getLimitUseDateCount() {
		return limitUseDateCount;
	}

	public void setLimitUseDateCount(String limitUseDateCount) {
		this.limitUseDateCount = limitUseDateCount;
	}

	public String getSystemType() {
		return systemType;
	}

	public void setSystemType(String systemType) {
		this.systemType = systemType;
	}

	public String getCardTypeText() {
		return cardTypeText;
	}

	public void setCardTypeText(String cardTypeText) {
		this.cardTypeText = cardTypeText;
	}

	public String getModuleKeyText() {
		return moduleKeyText;
	}

	public void setModuleKeyText(String moduleKeyText) {
		this.moduleKeyText = moduleKeyText;
	}

	public String getLimitProduct() {
		return limitProduct;
	}

	public void setLimitProduct(String limitProduct) {
		this.limitProduct = limitProduct;
	}

	public void setCouponStartTime(String couponStartTime) {
		this.couponStartTime = couponStartTime;
	}

	public String getCouponStartTime() {
		return couponStartTime;
	}

	public void setCouponExpireTime(String couponExpireTime) {
		this.couponExpireTime = couponExpireTime;
	}

	public String getCouponExpireTime() {
		return couponExpireTime;
	}

	public void setLimitUseTime(String limitUseTime) {
		this.limitUseTime = limitUseTime;
	}

	public String getLimitUseTime() {
		return limitUseTime;
	}

	/**
	 * Named setGetTime because the field itself is called getTime, which is also why the getter
	 * below reads getGetTime.
	 */
	public void setGetTime(java.sql.Timestamp getTime) {
		this.getTime = getTime;
	}

	/**
	 * Returns the stored object itself. java.sql.Timestamp is mutable, so calling setTime on the
	 * result changes this row.
	 */
	public java.sql.Timestamp getGetTime() {
		return getTime;
	}

	public ArrayList<String> getIntroduceText() {
		return introduceText;
	}

	public void setIntroduceText(ArrayList<String> introduceText) {
		this.introduceText = introduceText;
	}

	public ArrayList<String> getLimitUseTimeText() {
		return limitUseTimeText;
	}

	public void setLimitUseTimeText(ArrayList<String> limitUseTimeText) {
		this.limitUseTimeText = limitUseTimeText;
	}

	/**
	 * This string and giftList both describe gifts, but each setter touches only its own field and
	 * neither fills the other.
	 */
	public String getGiftProductList() {
		return giftProductList;
	}

	public void setGiftProductList(String giftProductList) {
		this.giftProductList = giftProductList;
	}

	/**
	 * limitLeastCost, discount and cashAmount have no initializer, so they are null until set and
	 * callers must check before doing arithmetic.
	 */
	public BigDecimal getLimitLeastCost() {
		return limitLeastCost;
	}

	public void setLimitLeastCost(BigDecimal limitLeastCost) {
		this.limitLeastCost = limitLeastCost;
	}

	public BigDecimal getDiscount() {
		return discount;
	}

	/**
	 * Stores the figure exactly as given. No percent scaling happens here.
	 */
	public void setDiscount(BigDecimal discount) {
		this.discount = discount;
	}


	public BigDecimal getCashAmount() {
		return cashAmount;
	}

	public void setCashAmount(BigDecimal cashAmount) {
		this.cashAmount = cashAmount;
	}

	/**
	 * startTime and expireTime are Timestamps held apart from the string fields couponStartTime
	 * and couponExpireTime. Setting one pair does not update the other.
	 */
	public java.sql.Timestamp getStartTime() {
		return startTime;
	}

	public void setStartTime(java.sql.Timestamp startTime) {
		this.startTime = startTime;
	}

	public java.sql.Timestamp getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(java.sql.Timestamp expireTime) {
		this.expireTime = expireTime;
	}

	/**
	 * Both limit dates are null until set, whatever limitUseDateType says.
	 */
	public java.sql.Timestamp getLimitUseDateStart() {
		return limitUseDateStart;
	}

	public void setLimitUseDateStart(java.sql.Timestamp limitUseDateStart) {
		this.limitUseDateStart = limitUseDateStart;
	}

	public java.sql.Timestamp getLimitUseDateEnd() {
		return limitUseDateEnd;
	}

	public void setLimitUseDateEnd(java.sql.Timestamp limitUseDateEnd) {
		this.limitUseDateEnd = limitUseDateEnd;
	}

	/**
	 * Stores the caller's list reference, so later changes the caller makes to that list show up
	 * here.
	 */
	public void setGiftList(ArrayList<GiftProduct> giftList) {
		this.giftList = giftList;
	}

	public ArrayList<GiftProduct> getGiftList() {
		return giftList;
	}

	/**
	 * Starts at 1, not the int default of 0.
	 */
	public int getCouponType() {
		return couponType;
	}

	public void setCouponType(int couponType) {
		this.couponType = couponType;
	}

	public String getLimitSubbranch() {
		return limitSubbranch;
	}

	public void setLimitSubbranch(String limitSubbranch) {
		this.limitSubbranch = limitSubbranch;
	}

}
