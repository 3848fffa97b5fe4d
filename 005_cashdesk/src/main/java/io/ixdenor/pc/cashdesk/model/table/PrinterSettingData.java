/*
 * Binds a printer device to a print template by id, with the number of copies, a template type
 * name, a setting name, list strings for linked departments and floors, and a public flag. There
 * is no logic beyond accessors; storage goes through CateTableData using a reflection descriptor
 * built once for the class.
 */
package io.ixdenor.pc.cashdesk.model.table;

import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;

import io.ixdenor.pc.cashdesk.model.CateTableData;

public class PrinterSettingData extends CateTableData {

    @MXNotReflection
    public static final MXClassReflection reflection = MXClassParser.getClassReflection(PrinterSettingData.class);

    /**
     * deviceId and templateId start at 0 until set.
     */
    private long deviceId;
    private long templateId;
    /**
     * printTimes starts at 1, isPublic at 0, and both list strings at "" rather than null, so
     * string operations on them need no null check; typeName and settingName start null.
     */
    private int printTimes = 1; //打印次数
    private String typeName;    //模板类型
    private String settingName;
    private String printMakeList = "";   //关联出品部门Key列表
    private String floorIdList = "";   //关联楼层列表
    private int isPublic = 0;    //是否公共

    public PrinterSettingData() {
        super(reflection);
    }

    public int getIsPublic() {
        return isPublic;
    }

    public void setIsPublic(int isPublic) {
        this.isPublic = isPublic;
    }

    public void setFloorIdList(String floorIdList) {
        this.floorIdList = floorIdList;
    }

    public String getFloorIdList() {
        return floorIdList;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public long getTemplateId() {
        return templateId;
    }

    public void setTemplateId(long templateId) {
        this.templateId = templateId;
    }

    public int getPrintTimes() {
        return printTimes;
    }

    public void setPrintTimes(int printTimes) {
        this.printTimes = printTimes;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getSettingName() {
        return settingName;
    }

    public void setSettingName(String settingName) {
        this.settingName = settingName;
    }

    public String getPrintMakeList() {
        return printMakeList;
    }

    public void setPrintMakeList(String printMakeList) {
        this.printMakeList = printMakeList;
    }
}
