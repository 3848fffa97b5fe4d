/*
 * Describes one print entry inside an ExtentionPrintSettingData: a type name and its typeNameZh
 * form, a printMakeList string, a status, a print count and a template id. It is a plain bean with
 * no base class, so unlike the table models it has no reflection descriptor. Its strings start
 * null and its numbers start at zero.
 */
package io.ixdenor.pc.extend.cashdesk.model.table;

public class ExtentionPrintDetail {
	private String typeName; 			//类型名称
	private String typeNameZh;			
	private String printMakeList;
	private int status;					
	private int printTimes;
	private long tempLateId;			//模版ID
	
	public void setTypeNameZh(String typeNameZh) {
		this.typeNameZh = typeNameZh;
	}
	public String getTypeNameZh() {
		return typeNameZh;
	}
	public void setPrintMakeList(String printMakeList) {
		this.printMakeList = printMakeList;
	}
	public String getPrintMakeList() {
		return printMakeList;
	}
	public String getTypeName() {
		return typeName;
	}
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
	public void setTempLateId(long tempLateId) {
		this.tempLateId = tempLateId;
	}
	public long getTempLateId() {
		return tempLateId;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getPrintTimes() {
		return printTimes;
	}
	public void setPrintTimes(int printTimes) {
		this.printTimes = printTimes;
	}
}
