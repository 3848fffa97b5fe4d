/*
 * Holds three lists for coupon handling: discount values, coupon values and gift ids. Each list
 * starts empty, and each setter stores the caller's list object itself, so later changes made
 * through either reference show up in both places.
 */
package io.ixdenor.pc.extend.cashdesk.model.table;

import java.math.BigDecimal;
import java.util.ArrayList;

public class CouponsData {
	private ArrayList<BigDecimal> discountList = new ArrayList<BigDecimal>();
	private ArrayList<BigDecimal> couponList = new ArrayList<BigDecimal>();
	private ArrayList<Long> giftIdList = new ArrayList<Long>();  
	
	public void setGiftIdList(ArrayList<Long> giftIdList) {
		this.giftIdList = giftIdList;
	}
	public ArrayList<Long> getGiftIdList() {
		return giftIdList;
	}
	public ArrayList<BigDecimal> getDiscountList() {
		return discountList;
	}
	public void setDiscountList(ArrayList<BigDecimal> discountList) {
		this.discountList = discountList;
	}
	public ArrayList<BigDecimal> getCouponList() {
		return couponList;
	}
	public void setCouponList(ArrayList<BigDecimal> couponList) {
		this.couponList = couponList;
	}
}
