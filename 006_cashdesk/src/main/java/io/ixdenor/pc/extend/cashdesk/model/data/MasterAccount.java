/*
 * Accumulates cash-desk summary figures: counts of orders, coupons, cash cancellations and free
 * orders, a set of BigDecimal amounts, and the trade and refund records behind them. Amounts start
 * at MXUtilsBigDecimal.BIG_DECIMAL_ZERO and grow through the plus methods. Each plus method
 * replaces the field with a new sum because BigDecimal is immutable, while the setters overwrite
 * the field outright. Only plusCashAmount and plusUnionAmount are synchronized; the other plus
 * methods take no lock.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

import com.alibaba.fastjson.annotation.JSONField;
import com.drasatro.frame.utils.MXUtilsBigDecimal;

import io.ixdenor.pc.extend.cashdesk.model.table.OrderRefundData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeData;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;

public class MasterAccount {
	private ArrayList<OrderTradeData> orderTradeDataArrayList;
	private ArrayList<OrderRefundData> orderRefundDataArrayList;
	/**
	 * All counters start at 0. Only couponCount and freeOrderCount have increment methods;
	 * orderCount and cashCancelCount change only through their setters.
	 */
	private int orderCount=0;
 
	private int couponCount=0;
	private int cashCancelCount=0;
	private int freeOrderCount=0;
	
	
	private String waiterName="";
	
	
	
	/**
	 * fastjson writes this field in the given pattern. The default assigned below stays in place
	 * until setStartTime is called.
	 */
	@JSONField(format = "yyyy-MM-dd HH:mm:ss")
	private Timestamp startTime=Timestamp.valueOf("2010-01-01 08:00:00");
	private BigDecimal orderAmount=MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal receiveAmount=MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
	/**
	 * backupAmount and handIndAmount have no plus method, so they stay at zero unless set
	 * directly.
	 */
	private BigDecimal backupAmount=MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal couponAmount=MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal cancelAmount=MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal selfCancelAmount=MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal payableAmount=MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal incomeAmount=MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal cashAmount=MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal unionAmount=MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal handIndAmount=MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

	
	/**
	 * Only the two record lists are created here; the counters and amounts already get values from
	 * their field initialisers.
	 */
	public MasterAccount() {
		this.orderTradeDataArrayList = new ArrayList<OrderTradeData>();
		this.orderRefundDataArrayList = new ArrayList<OrderRefundData>();
	}
	public ArrayList<OrderTradeData> getOrderTradeDataArrayList() {
		return orderTradeDataArrayList;
	}
	public void setOrderTradeDataArrayList(ArrayList<OrderTradeData> orderTradeDataArrayList) {
		this.orderTradeDataArrayList = orderTradeDataArrayList;
	}
	public ArrayList<OrderRefundData> getOrderRefundDataArrayList() {
		return orderRefundDataArrayList;
	}
	public void setOrderRefundDataArrayList(ArrayList<OrderRefundData> orderRefundDataArrayList) {
		this.orderRefundDataArrayList = orderRefundDataArrayList;
	}
	 
	
	
	
	public int getOrderCount() {
		return orderCount;
	}
	public void setOrderCount(int orderCount) {
		this.orderCount = orderCount;
	}
	public int getCouponCount() {
		return couponCount;
	}
	public void setCouponCount(int couponCount) {
		this.couponCount = couponCount;
	}
	public int getCashCancelCount() {
		return cashCancelCount;
	}
	public void setCashCancelCount(int cashCancelCount) {
		this.cashCancelCount = cashCancelCount;
	}
	public int getFreeOrderCount() {
		return freeOrderCount;
	}
	public void setFreeOrderCount(int freeOrderCount) {
		this.freeOrderCount = freeOrderCount;
	}
	/**
	 * Adds to the running total by reassigning the field: starting at zero, adding 12.50 and then
	 * 7.50 leaves 20. Passing null makes BigDecimal.add throw a NullPointerException.
	 */
	public void plusOrderAmount(BigDecimal orderAmount) {
		this.orderAmount = this.orderAmount.add(orderAmount);
		
		
	}
	public String getWaiterName() {
		return waiterName;
	}
	

	public void plusCouponAmount(BigDecimal couponAmount) {
		this.couponAmount = this.couponAmount.add(couponAmount);
	}
	/**
	 * Synchronized on this object, so two threads adding cash at once cannot lose an update. The
	 * lock only guards other synchronized calls; setCashAmount does not take it.
	 */
	public synchronized void plusCashAmount(BigDecimal cashAmount) {
		this.cashAmount = this.cashAmount.add(cashAmount);
	}
	public void setWaiterName(String waiterName) {
		this.waiterName = waiterName;
	}
	
	
	public synchronized void plusUnionAmount(BigDecimal unionAmount) {
		this.unionAmount = this.unionAmount.add(unionAmount);
	}
	
	
	
	
	
	
	/**
	 * Adds one per call. The matching money total is kept separately and must be added through
	 * plusCouponAmount.
	 */
	public void plusCouponCount() {
		this.couponCount+=1;
	}
	public void plusFreeCount() {
		this.freeOrderCount+=1;
	}
	
	
	
	
	
	
	
	/**
	 * Follows the same add-and-reassign pattern as plusOrderAmount. The payable, receive, cancel,
	 * self-cancel and income totals are each kept apart, and nothing here checks that they agree
	 * with one another.
	 */
	public void plusPayableAmount(BigDecimal payableAmount) {
		this.payableAmount = this.payableAmount.add(payableAmount);
	}
	public void plusReceiveAmount(BigDecimal receiveAmount) {
		this.receiveAmount = this.receiveAmount.add(receiveAmount);
	}
	public void plusCancelAmount(BigDecimal cancelAmount) {
		this.cancelAmount = this.cancelAmount.add(cancelAmount);
	}
	public void plusSelfCancelAmount(BigDecimal selfCancelAmount) {
		this.selfCancelAmount = this.selfCancelAmount.add(selfCancelAmount);
	}
	public void plusIncomeAmount(BigDecimal incomeAmount) {
		this.incomeAmount = this.incomeAmount.add(incomeAmount);
	}
	
	
	
	
	
	
	public Timestamp getStartTime() {
		return startTime;
	}
	/**
	 * Replaces the default start time; a null passed here is stored as is.
	 */
	public void setStartTime(Timestamp starttime) {
		this.startTime = starttime;
	}
	public BigDecimal getOrderAmount() {
		return orderAmount;
	}
	public void setOrderAmount(BigDecimal orderAmount) {
		this.orderAmount = orderAmount;
	}
	public BigDecimal getReceiveAmount() {
		return receiveAmount;
	}
	public void setReceiveAmount(BigDecimal receiveAmount) {
		this.receiveAmount = receiveAmount;
	}
	public BigDecimal getBackupAmount() {
		return backupAmount;
	}
	public void setBackupAmount(BigDecimal backupAmount) {
		this.backupAmount = backupAmount;
	}
	public BigDecimal getCouponAmount() {
		return couponAmount;
	}
	public void setCouponAmount(BigDecimal couponAmount) {
		this.couponAmount = couponAmount;
	}
	public BigDecimal getCancelAmount() {
		return cancelAmount;
	}
	public void setCancelAmount(BigDecimal cancelAmount) {
		this.cancelAmount = cancelAmount;
	}
	public BigDecimal getSelfCancelAmount() {
		return selfCancelAmount;
	}
	public void setSelfCancelAmount(BigDecimal selfCancelAmount) {
		this.selfCancelAmount = selfCancelAmount;
	}
	public BigDecimal getPayableAmount() {
		return payableAmount;
	}
	public void setPayableAmount(BigDecimal payableAmount) {
		this.payableAmount = payableAmount;
	}
	public BigDecimal getIncomeAmount() {
		return incomeAmount;
	}
	public void setIncomeAmount(BigDecimal incomeAmount) {
		this.incomeAmount = incomeAmount;
	}
	public BigDecimal getCashAmount() {
		return cashAmount;
	}
	public void setCashAmount(BigDecimal cashAmount) {
		this.cashAmount = cashAmount;
	}
	public BigDecimal getUnionAmount() {
		return unionAmount;
	}
	public void setUnionAmount(BigDecimal unionAmount) {
		this.unionAmount = unionAmount;
	}
	public BigDecimal getHandIndAmount() {
		return handIndAmount;
	}
	public void setHandIndAmount(BigDecimal handIndAmount) {
		this.handIndAmount = handIndAmount;
	}
}
