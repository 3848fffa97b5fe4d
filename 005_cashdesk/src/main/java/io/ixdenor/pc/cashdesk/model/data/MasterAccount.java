/*
 * Collects a cashier's shift totals: lists of trade and refund records, several counters and a set
 * of BigDecimal sums. Every sum starts at zero, and callers build the sums up with repeated plus
 * calls and read them back through getters. fastjson serialises the start time using the pattern
 * given on its annotation. Only plusCashAmount and plusUnionAmount are synchronized. The other
 * plus methods and all the setters take no lock when several threads share one instance.
 */
package io.ixdenor.pc.cashdesk.model.data;

import com.alibaba.fastjson.annotation.JSONField;
import com.drasatro.frame.utils.MXUtilsBigDecimal;

import io.ixdenor.pc.cashdesk.model.table.OrderRefundData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;

public class MasterAccount {
	/**
	 * This list is created empty in the constructor. It is not null unless a setter replaces it
	 * with null.
	 */
	private ArrayList<OrderTradeData> orderTradeDataArrayList;

	private ArrayList<OrderRefundData> orderRefundDataArrayList;

	/**
	 * These counters start at 0. Only couponCount and freeOrderCount have increment methods;
	 * orderCount and cashCancelCount change only through their setters.
	 */
	private int orderCount = 0;

	private int couponCount = 0;

	private int cashCancelCount = 0;

	private int freeOrderCount = 0;

	// 收银员的名字
	private String waiterName = "";

	/**
	 * fastjson writes and reads this field with the pattern yyyy-MM-dd HH:mm:ss. The field starts
	 * at a fixed value until setStartTime replaces it.
	 */
	@JSONField(format = "yyyy-MM-dd HH:mm:ss")
	private Timestamp startTime = Timestamp.valueOf("2010-01-01 08:00:00");

	// 总订单金额
	private BigDecimal orderAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

	// 实收金额
	private BigDecimal receiveAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

	// 备用金
	private BigDecimal backupAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

	// 团购卷 金额
	private BigDecimal couponAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

	// 取消金额
	private BigDecimal cancelAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

	// 自助取消订单金额
	private BigDecimal selfCancelAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

	/**
	 * Like the amounts above, these four start at zero. Payable, income, cash and union each have
	 * a plus method. handIndAmount, like backupAmount, changes only through its setter.
	 */
	private BigDecimal payableAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

	private BigDecimal incomeAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

	private BigDecimal cashAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

	private BigDecimal unionAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

	private BigDecimal handIndAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

	/**
	 * Only the two lists are built here. Every other field takes its initializer value.
	 */
	public MasterAccount() {
		orderTradeDataArrayList = new ArrayList<>();
		orderRefundDataArrayList = new ArrayList<>();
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
	 * Adds to orderAmount by replacing it with a new BigDecimal. For example, 10.00 plus 2.50
	 * gives 12.50. A null argument throws NullPointerException.
	 */
	public void plusOrderAmount(BigDecimal amount) {
		orderAmount = orderAmount.add(amount);
	}

	public String getWaiterName() {
		return waiterName;
	}

	/**
	 * Despite its parameter name, this method adds the argument to couponAmount, not to
	 * receiveAmount. It does not touch couponCount, so callers call plusCouponCount separately.
	 */
	public void plusCouponAmount(BigDecimal receiveAmount) {
		this.couponAmount = couponAmount.add(receiveAmount);
	}

	/**
	 * Synchronized on this instance, so two threads calling it at the same time both get their
	 * amount added. setCashAmount and getCashAmount take no lock.
	 */
	public synchronized void plusCashAmount(BigDecimal cashAmount) {
		this.cashAmount = this.cashAmount.add(cashAmount);
	}

	public void setWaiterName(String waiterName) {
		this.waiterName = waiterName;
	}

	/**
	 * Uses the same instance lock as plusCashAmount, so the two methods never run at once on one
	 * object, even though they update different fields.
	 */
	public synchronized void plusUnionAmount(BigDecimal unionAmount) {
		this.unionAmount = this.unionAmount.add(unionAmount);
	}

	/**
	 * Increments couponCount by one without a lock.
	 */
	public void plusCouponCount() {
		couponCount++;
	}

	/**
	 * Increments freeOrderCount by one without a lock. It is the only way besides
	 * setFreeOrderCount to change that counter.
	 */
	public void plusFreeCount() {
		freeOrderCount++;
	}

	/**
	 * The parameter shadows the field of the same name, which is why both sides use the this
	 * qualifier. Without it, the parameter would be assigned to itself and the total would never
	 * change.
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

	/**
	 * Adds to selfCancelAmount, which is kept separate from cancelAmount. A call here never
	 * changes cancelAmount.
	 */
	public void plusSelfCancelAmount(BigDecimal selfCancelAmount) {
		this.selfCancelAmount = this.selfCancelAmount.add(selfCancelAmount);
	}

	public void plusIncomeAmount(BigDecimal incomeAmount) {
		this.incomeAmount = this.incomeAmount.add(incomeAmount);
	}

	public Timestamp getStartTime() {
		return startTime;
	}

	public void setStartTime(Timestamp startTime) {
		this.startTime = startTime;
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
