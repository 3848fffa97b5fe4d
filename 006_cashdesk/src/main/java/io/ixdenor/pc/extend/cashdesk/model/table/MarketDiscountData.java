/*
 * Holds a discount rule tied to a branch and a member level. Its fields are a discount value, the
 * amounts mostExchangeAmount and limitLeastCost, a holiday flag, a pay-method string, product and
 * category lists, and a list of UseTimeData time windows. realDiscountAmount is also stored on the
 * object, but fastjson skips it through its annotated accessors. The other fields have plain
 * unchecked getters and setters.
 */
package io.ixdenor.pc.extend.cashdesk.model.table;

import com.alibaba.fastjson.annotation.JSONField;
import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;

import io.ixdenor.pc.extend.cashdesk.model.CateTableData;

import java.math.BigDecimal;
import java.util.List;

public class MarketDiscountData extends CateTableData {

	@MXNotReflection
	final public static MXClassReflection reflection = MXClassParser.getClassReflection(MarketDiscountData.class);
	
	private long subbranchId;
	
	private long memberLevelId;
	
	private int isHolidayUse;
	
	private String moduleKey;
	
	/**
	 * limitPayList is a single String, while the product and category limits are Lists of String,
	 * so the pay methods arrive as one value.
	 */
	private String limitPayList;
	
	private List<String> limitProduct;
	
	private List<String> limitCategory;
	
	/**
	 * Every BigDecimal and List field here starts null, unlike the zero defaults in
	 * CreditUserData. Callers must set or check these fields before doing arithmetic or iterating.
	 */
	private BigDecimal discount;
	
	private BigDecimal mostExchangeAmount;
	
	private BigDecimal limitLeastCost;
	
	private List<UseTimeData> limitUseTime;

	/**
	 * serialize=false on both accessors keeps realDiscountAmount out of fastjson output. Like the
	 * other amounts, it starts null.
	 */
	@MXNotReflection
	private BigDecimal realDiscountAmount;
	
	@JSONField(serialize=false)
	public void setRealDiscountAmount(BigDecimal realDiscountAmount) {
		this.realDiscountAmount = realDiscountAmount;
	}
	@JSONField(serialize=false)
	public BigDecimal getRealDiscountAmount() {
		return realDiscountAmount;
	}
	

	public MarketDiscountData() {
		super(reflection);
	}

	public long getSubbranchId() {
		return subbranchId;
	}

	public void setSubbranchId(long subbranchId) {
		this.subbranchId = subbranchId;
	}

	public long getMemberLevelId() {
		return memberLevelId;
	}

	public void setMemberLevelId(long memberLevelId) {
		this.memberLevelId = memberLevelId;
	}

	public int getIsHolidayUse() {
		return isHolidayUse;
	}

	public void setIsHolidayUse(int isHolidayUse) {
		this.isHolidayUse = isHolidayUse;
	}

	public String getModuleKey() {
		return moduleKey;
	}

	public void setModuleKey(String moduleKey) {
		this.moduleKey = moduleKey;
	}

	public String getLimitPayList() {
		return limitPayList;
	}

	public void setLimitPayList(String limitPayList) {
		this.limitPayList = limitPayList;
	}

	public BigDecimal getDiscount() {
		return discount;
	}

	public void setDiscount(BigDecimal discount) {
		this.discount = discount;
	}

	public BigDecimal getMostExchangeAmount() {
		return mostExchangeAmount;
	}

	public void setMostExchangeAmount(BigDecimal mostExchangeAmount) {
		this.mostExchangeAmount = mostExchangeAmount;
	}

	public BigDecimal getLimitLeastCost() {
		return limitLeastCost;
	}

	public void setLimitLeastCost(BigDecimal limitLeastCost) {
		this.limitLeastCost = limitLeastCost;
	}

	public List<String> getLimitProduct() {
		return limitProduct;
	}

	public void setLimitProduct(List<String> limitProduct) {
		this.limitProduct = limitProduct;
	}

	public List<String> getLimitCategory() {
		return limitCategory;
	}

	public void setLimitCategory(List<String> limitCategory) {
		this.limitCategory = limitCategory;
	}

	public void setLimitUseTime(List<UseTimeData> limitUseTime) {
		this.limitUseTime = limitUseTime;
	}

	public List<UseTimeData> getLimitUseTime() {
		return limitUseTime;
	}

	
}
