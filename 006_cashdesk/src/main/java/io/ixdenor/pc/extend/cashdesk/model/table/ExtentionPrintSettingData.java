/*
 * Stores one print extension setting: a status, the bound device id, a name, an option-function
 * string, the list of ExtentionPrintDetail entries to print and the related table ids. It is a
 * CateTableData model built with this class's reflection descriptor, and every accessor is a plain
 * get or set.
 */
package io.ixdenor.pc.extend.cashdesk.model.table;

import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;

import io.ixdenor.pc.extend.cashdesk.model.CateTableData;

import java.util.List;

public class ExtentionPrintSettingData extends CateTableData {
	@MXNotReflection
	final public static MXClassReflection reflection = MXClassParser.getClassReflection(ExtentionPrintSettingData.class);
	private int status;
	public ExtentionPrintSettingData() {
		super(reflection);
	} 
	private String bindDeviceId = "";		//绑定设备ID
	
	private String extentionName = "";		//拓展名称
	private String optionFunction = "";		//小票选项功能
	/**
	 * The two lists have no initializer, so their getters return null until a setter runs, while
	 * the string fields default to empty. Each list setter keeps the caller's list object rather
	 * than a copy.
	 */
	private List<ExtentionPrintDetail> printSetting;		//打印小票内容
	private List<Long> relevancyTable;		//关联餐台
	public int getStatus() {
		return status;
	}
	public void setBindDeviceId(String bindDeviceId) {
		this.bindDeviceId = bindDeviceId;
	}
	public String getBindDeviceId() {
		return bindDeviceId;
	}
	public void setOptionFunction(String optionFunction) {
		this.optionFunction = optionFunction;
	}
	public String getOptionFunction() {
		return optionFunction;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getExtentionName() {
		return extentionName;
	}
	public void setExtentionName(String extentionName) {
		this.extentionName = extentionName;
	}
	public List<Long> getRelevancyTable() {
		return relevancyTable;
	}
	public void setRelevancyTable(List<Long> relevancyTable) {
		this.relevancyTable = relevancyTable;
	}
	public List<ExtentionPrintDetail> getPrintSetting() {
		return printSetting;
	}
	public void setPrintSetting(List<ExtentionPrintDetail> printSetting) {
		this.printSetting = printSetting;
	}
}
