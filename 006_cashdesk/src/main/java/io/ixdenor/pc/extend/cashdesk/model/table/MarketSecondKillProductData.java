/*
 * Describes one product inside a second-kill activity: its activity and product ids, the origin
 * and kill prices, limit and count fields, a use flag, a sort key, and a start and end time. Both
 * prices start at the shared zero constant, and both times start at the inherited DEFAULT_TIME.
 * Every accessor is a plain get or set with no checks.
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

public class MarketSecondKillProductData extends CateTableData {

	@MXNotReflection
	final public static MXClassReflection reflection = MXClassParser
			.getClassReflection(MarketSecondKillProductData.class);

	private long activityId;
	
	private long productId;
	
	private BigDecimal originPrice = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
	
	private BigDecimal killPrice = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
	
	/**
	 * buyLimit and stock start at 1, while marketStock, getNum and verifiedNum start at 0. No
	 * setter here validates these ints, so negative or inconsistent values are stored as given.
	 */
	private int buyLimit = 1;
	
	private int marketStock = 0;
	
	private int stock = 1;
	
	private int getNum = 0;
	
	private int isUse = 0;
	
	private int sort = 0;
	
	private int verifiedNum = 0;
	
	/**
	 * fastjson writes both times as text in yyyy-MM-dd HH:mm:ss form, which leaves out
	 * milliseconds.
	 */
	@JSONField(format = "yyyy-MM-dd HH:mm:ss") 
	private Timestamp startTime = DEFAULT_TIME;

	@JSONField(format = "yyyy-MM-dd HH:mm:ss") 
	private Timestamp endTime = DEFAULT_TIME;

	public MarketSecondKillProductData() {
		super(reflection);
	}


	public long getActivityId() {
		return activityId;
	}


	public void setActivityId(long activityId) {
		this.activityId = activityId;
	}


	public long getProductId() {
		return productId;
	}


	public void setProductId(long productId) {
		this.productId = productId;
	}


	public BigDecimal getOriginPrice() {
		return originPrice;
	}


	public void setOriginPrice(BigDecimal originPrice) {
		this.originPrice = originPrice;
	}


	public BigDecimal getKillPrice() {
		return killPrice;
	}


	public void setKillPrice(BigDecimal killPrice) {
		this.killPrice = killPrice;
	}


	public int getBuyLimit() {
		return buyLimit;
	}


	public void setBuyLimit(int buyLimit) {
		this.buyLimit = buyLimit;
	}


	public int getMarketStock() {
		return marketStock;
	}


	public void setMarketStock(int marketStock) {
		this.marketStock = marketStock;
	}


	public int getStock() {
		return stock;
	}


	public void setStock(int stock) {
		this.stock = stock;
	}


	public int getGetNum() {
		return getNum;
	}


	public void setGetNum(int getNum) {
		this.getNum = getNum;
	}


	public int getIsUse() {
		return isUse;
	}


	public void setIsUse(int isUse) {
		this.isUse = isUse;
	}


	public int getSort() {
		return sort;
	}


	public void setSort(int sort) {
		this.sort = sort;
	}


	public int getVerifiedNum() {
		return verifiedNum;
	}


	public void setVerifiedNum(int verifiedNum) {
		this.verifiedNum = verifiedNum;
	}


	public Timestamp getStartTime() {
		return startTime;
	}


	public void setStartTime(Timestamp startTime) {
		this.startTime = startTime;
	}


	public Timestamp getEndTime() {
		return endTime;
	}


	public void setEndTime(Timestamp endTime) {
		this.endTime = endTime;
	}



}
