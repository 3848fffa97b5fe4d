/*
 * Links a printer device to a print template by their ids and stores how many times to print, plus
 * a type name, a setting name and a print make list kept as one string. It is a stored row built
 * on CateTableData through the shared reflection object, with no in-memory state or derived
 * values.
 */
package io.ixdenor.pc.extend.cashdesk.model.table;

import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;

import io.ixdenor.pc.extend.cashdesk.model.CateTableData;

public class PrinterSettingData extends CateTableData {

    @MXNotReflection
    public final static MXClassReflection reflection = MXClassParser.getClassReflection(PrinterSettingData.class);

    /**
     * Both ids start at 0 until set.
     */
    private long deviceId;
    private long templateId;
    /**
     * Defaults to printing once.
     */
    private int printTimes = 1;
    private String typeName;
    private String settingName;
    /**
     * Held as a single string, not a list.
     */
    private String printMakeList;

    public PrinterSettingData() {
        super(reflection);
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
