/*
 * Describes a configured printer: mode codes for cutting, printer type, paper and interface, a
 * name, ip and position, a label setting and a backup id. Stored fields go through CateTableData's
 * reflection descriptor, while status, printed, printing and isSelect are runtime-only. getIp_
 * derives a key string from the ip.
 */
package io.ixdenor.pc.cashdesk.model.table;

import com.alibaba.fastjson.annotation.JSONField;
import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;

import io.ixdenor.pc.cashdesk.model.CateTableData;

public class PrinterDeviceData extends CateTableData {

    @MXNotReflection
    public static final MXClassReflection reflection = MXClassParser.getClassReflection(PrinterDeviceData.class);

    /**
     * The four mode codes each start at 1 on a new device.
     */
    private int cutType = 1;    //撕纸模式
    private int printType = 1;    //打印机类型
    private int pageType = 1;    //纸张类型
    private int inType = 1;    //接口方式
    private String name;
    private String ip;
    private String position;
    /**
     * labelConfig starts empty while name, ip and position start null; getIp_ needs ip to be set.
     */
    private String labelConfig = "";    //该标签打印机厂商
    private long backId;    //备份id

    /* 运行期间数据 设置false*/
    @JSONField(serialize = false, deserialize = false)
    @MXNotReflection
    private int status = 1;
    /**
     * printed and printing start at 0 and, like isSelect, are runtime values hidden from fastjson
     * through their accessors.
     */
    @MXNotReflection
    private int printed;
    @MXNotReflection
    private int printing;
    @MXNotReflection
    private boolean isSelect = false;

    public PrinterDeviceData() {
        super(reflection);
    }

    public int getCutType() {
        return cutType;
    }

    public void setCutType(int cutType) {
        this.cutType = cutType;
    }

    public void setBackId(long backId) {
        this.backId = backId;
    }

    public long getBackId() {
        return backId;
    }

    public int getPrintType() {
        return printType;
    }

    public void setPrintType(int printType) {
        this.printType = printType;
    }

    public int getPageType() {
        return pageType;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    public int getInType() {
        return inType;
    }

    public void setInType(int inType) {
        this.inType = inType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getLabelConfig() {
        return labelConfig;
    }

    public void setLabelConfig(String labelConfig) {
        this.labelConfig = labelConfig;
    }

    /**
     * status starts at 1; its fastjson settings sit on the field rather than on these accessors.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @JSONField(serialize = false)
    public int getPrinted() {
        return printed;
    }

    @JSONField(serialize = false)
    public void setPrinted(int printed) {
        this.printed = printed;
    }

    @JSONField(serialize = false)
    public int getPrinting() {
        return printing;
    }

    @JSONField(serialize = false)
    public void setPrinting(int printing) {
        this.printing = printing;
    }

    @JSONField(serialize = false)
    public boolean isSelect() {
        return isSelect;
    }

    @JSONField(serialize = false)
    public void setSelect(boolean select) {
        isSelect = select;
    }

    @JSONField(serialize = false)
    public String getIp_() {
        // Removes every space first, so " 1. 2" becomes "1.2"; a null ip throws
        // NullPointerException here.
        String ip_ = this.ip.replaceAll(" ","");
        // The dot is escaped because replaceAll takes a regex in which a bare dot matches any
        // character; "1.2" yields "avoid_lost_doc_1_2".
        return String.format("avoid_lost_doc_%s", ip_.replaceAll("\\.","_"));
    }
}
