/*
 * Holds a member's recharge summary as three preformatted text totals (remaining, base and gift)
 * plus a list of RechargeDetial entries. The totals start as empty strings rather than null.
 * rechargeDetialList stays null until setRechargeDetialList is called, so readers of the list must
 * check for null.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

import java.util.ArrayList;

/**
 * @function:会员充值数据
 * @package:io.ixdenor.pc.extend.cashdesk.model.data
 */
public class MemberRechargeData {
	private String remainTotal="";
	private String baseTotal="";
	private String giftTotal="";
	private ArrayList<RechargeDetial> rechargeDetialList;
	
	public MemberRechargeData() {
		 
	}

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
