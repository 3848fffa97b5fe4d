/*
 * Describes one configured printer as a stored row: name, ip, position, label configuration and
 * several int options for cut, print, page and connection type. Runtime values are kept beside it
 * and marked @MXNotReflection: a status code, printed and printing ints, and selected and local
 * flags. Most of their accessors carry serialize=false for fastjson. The class constants give the
 * status codes and the connection type codes.
 */
package io.ixdenor.pc.extend.cashdesk.model.table;

import com.alibaba.fastjson.annotation.JSONField;
import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;

import io.ixdenor.pc.extend.cashdesk.model.CateTableData;

public class PrinterDeviceData extends CateTableData {

    /**
     * Codes 0, 1 and 2 for the status field.
     */
    @MXNotReflection
    public static final int PRINTER_STATUS_NORMAL = 0;

    @MXNotReflection
    public static final int PRINTER_STATUS_OFF_LINE = 1;

    @MXNotReflection
    public static final int PRINTER_STATUS_EMPTY_PAPER = 2;

    /**
     * These connection codes match the two values the inType comment names, 1 and 2.
     */
    @MXNotReflection
    public static final int PRINTER_ITYPE_IP = 1;

    @MXNotReflection
    public static final int PRINTER_ITYPE_USB = 2;

    @MXNotReflection
    public final static MXClassReflection reflection = MXClassParser.getClassReflection(PrinterDeviceData.class);

    /**
     * Each of these options starts at 1 on a new device.
     */
    private int cutType = 1;
    private int printType = 1;
    private int pageType = 1;
    private int inType = 1;   //接入方式 1网口 2USB口
    private String name;
    private String ip;
    private String position;
    /**
     * Starts as an empty string rather than null.
     */
    private String labelConfig = "";

    @MXNotReflection
    @JSONField(serialize = false,deserialize = false)
    private int status = 1;

    @MXNotReflection
    private int printed;

    @MXNotReflection
    private int printing;

    @MXNotReflection
    private boolean selected;

    @MXNotReflection
    private boolean isLocalPrinter = false;

    @JSONField(serialize = false)
    public boolean isSelected() {
        return selected;
    }

    @JSONField(serialize = false)
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public PrinterDeviceData() {
        super(reflection);
    }

    public int getCutType() {
        return cutType;
    }

    public void setCutType(int cutType) {
        this.cutType = cutType;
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
    public boolean isLocalPrinter() {
        return isLocalPrinter;
    }

    @JSONField(serialize = false)
    public void setLocalPrinter(boolean localPrinter) {
        isLocalPrinter = localPrinter;
    }
}
