/*
 * Holds one extension screen setting row: a status code, the bound device, a name, optional
 * functions, its receipt entries and related ids. The receipt entries are nested
 * ExtentionPrintDetail objects kept in printSetting, and every field moves through plain getters
 * and setters with no checks.
 */
package io.ixdenor.pc.cashdesk.model.table;

import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;

import io.ixdenor.pc.cashdesk.model.CateTableData;

import java.util.List;

public class ExtentionPrintSettingData extends CateTableData {

    /**
     * Parsed once for the class and passed to CateTableData by the constructor.
     */
    @MXNotReflection
    public final static MXClassReflection reflection = MXClassParser.getClassReflection(ExtentionPrintSettingData.class);

    public ExtentionPrintSettingData() {
        super(reflection);
    }

    /**
     * No initializer, so a new setting starts at 0, which the note maps to printer off.
     */
    private int status;                         //功能状态：0：打印机关闭，1，打印机开启，2，二维码开启，3.都开启
    /**
     * The string fields start as empty strings, so their getters return "" until a setter stores
     * another value.
     */
    private String bindDeviceId = "";           //绑定设备ID
    private String extentionName = "";          //扩展屏名称（打印设置、二维码设置）
    private String optionFunction = "";         //可选功能
    /**
     * Both lists are null until set; the getters return the stored list itself, so edits made
     * through them change this object.
     */
    private List<ExtentionPrintDetail> printSetting;    //小票列表(扩展类型和小票列表冲突)
    private List<Long> relevancyTable;      //关联小票相对应的打印机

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

    public void setRelevancyTable(List<Long> relevancyTable) {
        this.relevancyTable = relevancyTable;
    }

    public List<Long> getRelevancyTable() {
        return relevancyTable;
    }

    public List<ExtentionPrintDetail> getPrintSetting() {
        return printSetting;
    }

    public void setPrintSetting(List<ExtentionPrintDetail> printSetting) {
        this.printSetting = printSetting;
    }
}
