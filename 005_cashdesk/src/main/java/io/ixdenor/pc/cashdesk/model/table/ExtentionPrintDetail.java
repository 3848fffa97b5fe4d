/*
 * Describes one receipt entry inside an extension print setting: its names, linked dish list,
 * on/off status, print count and template id. It is a plain bean, not a CateTableData row, and it
 * is the element type of the printSetting list in ExtentionPrintSettingData.
 */
package io.ixdenor.pc.cashdesk.model.table;

public class ExtentionPrintDetail {
    /**
     * No field here has an initializer, so the strings read null and the numbers read 0 until
     * their setters run.
     */
    private String typeName;            //小票名称
    private String typeNameZh;          //小票汉字名称（扣菜单、预打单）
    private String printMakeList;       //小票关联待扣菜名称列表
    private int status;                 //功能状态：0：关闭，1：开启
    private int printTimes;             //打印次数
    private long tempLateId;            //模板id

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
