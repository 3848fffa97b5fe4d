/*
 * Holds a member's recharge summary as three text totals plus a list of per-recharge details. The
 * totals start as empty strings, while the list stays null until it is set.
 */
package io.ixdenor.pc.cashdesk.model.data;

import java.util.ArrayList;

public class MemberRechargeData {
	/**
	 * The totals are strings, not numbers, so callers parse them before doing any arithmetic.
	 */
	private String remainTotal = "";
	private String baseTotal = "";
	private String giftTotal = "";
	/**
	 * Null until setRechargeDetialList is called. Callers check for null before iterating it.
	 */
	private ArrayList<RechargeDetial> rechargeDetialList;

	public String getRemainTotal() {
		return remainTotal;
	}

	public void setRemainTotal(String remainTotal) {
		this.remainTotal = remainTotal;
	}

	public String getBaseTotal() {
		return baseTotal;
	}

	public void setBaseTotal(String baseTotal) {
		this.baseTotal = baseTotal;
	}

	public String getGiftTotal() {
		return giftTotal;
	}

	public void setGiftTotal(String giftTotal) {
		this.giftTotal = giftTotal;
	}

	public ArrayList<RechargeDetial> getRechargeDetialList() {
		return rechargeDetialList;
	}

	public void setRechargeDetialList(ArrayList<RechargeDetial> rechargeDetialList) {
		this.rechargeDetialList = rechargeDetialList;
	}

}
