/*
 * Stores one preset amount for quick input as a BigDecimal, and compareTo places higher ids first.
 */
package io.ixdenor.pc.extend.cashdesk.model.table;

import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;

import io.ixdenor.pc.extend.cashdesk.model.CateTableData;

import java.math.BigDecimal;

/**
 * 设置快捷输入的金额
 */
public class SettingAmountData extends CateTableData implements Comparable<SettingAmountData>{
	
	@MXNotReflection
	public static final MXClassReflection reflection = MXClassParser.getClassReflection(SettingAmountData.class);
	
	private BigDecimal settingAmount;
	
	public SettingAmountData() {
		super(reflection);
	}
	
	public BigDecimal getSettingAmount() {
		return settingAmount;
	}
	
	public void setSettingAmount(BigDecimal settingAmount) {
		this.settingAmount = settingAmount;
	}
	
	
	
	@Override
	public int compareTo(SettingAmountData another) {
		if(another == this) return 0;
		// Descending by id: this id 3 against another id 5 gives a difference of 2, which returns
		// 1, so 5 comes before 3.
		long idDiff = another.getId() - getId();
		if(idDiff > 0){
			return 1 ;
		}else{
			return -1 ; 
		}
	}
}
