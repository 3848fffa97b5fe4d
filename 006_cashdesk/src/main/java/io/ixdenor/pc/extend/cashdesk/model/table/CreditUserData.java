/*
 * Models a credit customer with two running totals, creditPayAmount and creditBackAmount, and
 * treats their difference as the outstanding balance. The plus and minus helpers adjust those
 * totals in place. getDataByAwaitPay filters every user in the CateSerializableManager singleton's
 * map by that balance. compareTo orders users by descending id. The selected flag sits on the
 * object but is kept out of JSON by its annotated accessors.
 */
package io.ixdenor.pc.extend.cashdesk.model.table;

import com.alibaba.fastjson.annotation.JSONField;
import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;
import com.drasatro.frame.utils.MXUtilsBigDecimal;

import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.CateTableData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

public class CreditUserData extends CateTableData implements Comparable<CreditUserData> {
	@MXNotReflection
	final public static MXClassReflection reflection = MXClassParser.getClassReflection(CreditUserData.class);
	private long subbranchId = 0;
	private long memberId = 0;
	private String username = "";
	private String cellphone = ""; 
	private String remark = "";
	/**
	 * Both totals start at the shared zero constant, so the balance arithmetic works before any
	 * setter runs. A null passed to a setter would later make add or subtract throw.
	 */
	private BigDecimal creditPayAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal creditBackAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
	@MXNotReflection
	private boolean selected = false;
	
	@JSONField(serialize=false)
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	@JSONField(serialize=false)
	public boolean isSelected() {
		return selected;
	}
	
	public CreditUserData() {
		super(reflection);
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
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	
	public void setCellphone(String cellphone) {
		this.cellphone = cellphone;
	}
	
	public String getCellphone() {
		return cellphone;
	}
	
	public void setRemark(String remark) {
		this.remark = remark;
	}
	
	public String getRemark() {
		return remark;
	}
	
	public BigDecimal getCreditPayAmount() {
		return creditPayAmount;
	}
	public void setCreditPayAmount(BigDecimal creditPayAmount) {
		this.creditPayAmount = creditPayAmount;
	}
 
	
	public BigDecimal getCreditBackAmount() {
		return creditBackAmount;
	}

	public void setCreditBackAmount(BigDecimal creditBackAmount) {
		this.creditBackAmount = creditBackAmount;
	}
	
	/**
	 * Each helper replaces the field with a new BigDecimal holding the result. Passing null throws
	 * NullPointerException.
	 */
	public void plusCreditPayAmount(BigDecimal amount){
		this.creditPayAmount = this.creditPayAmount.add(amount);
	}
	
	public void plusCreditBackAmount(BigDecimal amount){
		this.creditBackAmount = this.creditBackAmount.add(amount);
	}

	public void minusCreditPayAmount(BigDecimal amount){
		this.creditPayAmount = this.creditPayAmount.subtract(amount);
	}
	
	@JSONField(serialize=false)
	public static ArrayList<CreditUserData> getDataByAwaitPay(int type){
		HashMap<Long,CreditUserData> creditUserDataHashMap = CateSerializableManager.getInstance().getCreditUserDataHashMap();
		ArrayList<CreditUserData> userDatas = new ArrayList<CreditUserData>();
		// type selects the filter: 0 returns every user, 1 those whose pay minus back is above
		// zero, and 2 those at or below zero. Any other value returns an empty list. Example: pay
		// 100 and back 30 give 70, which is above zero, so the user lands in type 1. The list
		// order follows HashMap iteration.
		if(type == 0){//全部
			userDatas.addAll(creditUserDataHashMap.values());
		}else if(type  == 1){//待还
			for(CreditUserData data : creditUserDataHashMap.values()){
				if(data.getCreditPayAmount().subtract(data.getCreditBackAmount()).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO)>0){
					userDatas.add(data);
				}
			}
		}else if(type  == 2){//已还完
			for(CreditUserData data : creditUserDataHashMap.values()){
				if(data.getCreditPayAmount().subtract(data.getCreditBackAmount()).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO)<=0){
					userDatas.add(data);
				}
			}
		}
		return userDatas;
	}

	@Override
	public int compareTo(CreditUserData another) {
		long c;
		if(another == this)
			return 0;
		// The larger id sorts first. Example: this id 5 and another id 9 give c = 4, so the result
		// is 1. Only the same object returns 0; distinct objects with equal ids give 1.
		c = another.getId()-this.getId();
		if(c<0){
			return -1;
		}
		return 1;
	}
}
