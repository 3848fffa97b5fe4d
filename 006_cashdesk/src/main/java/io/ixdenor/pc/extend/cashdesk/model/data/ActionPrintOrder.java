/*
 * Holds the outcome of a print-order request. It carries a success flag and message, the printer
 * address, the table and orders concerned, and print-cache data as both an XML string and an
 * object. The setters for table, message and success return this, so they can be chained, as in
 * new ActionPrintOrder().setSuccess(true).setMessage(text). The other setters return void and
 * cannot appear in such a chain.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.PrinterCacheData;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchTableData;

import java.util.ArrayList;

public class ActionPrintOrder {
    private boolean isSuccess;//是否成功
    private boolean needPritCache;
    /**
     * message and ip default to empty strings, so their getters return "" rather than null before
     * they are set. printCacheXML, printerCacheData and tableData stay null.
     */
    private String message = "";//返回的信息
    private String ip = "";//打印机ip
    private String printCacheXML;
    private SubbranchTableData tableData;
    /**
     * Starts as an empty list, so the getter does not return null unless null is set.
     */
    private ArrayList<OrderInfoData> orderInfoDataList = new ArrayList<>();
    private PrinterCacheData printerCacheData;

    public SubbranchTableData getTableData() {
        return tableData;
    }

    public void setPrintCacheXML(String printCacheXML) {
        this.printCacheXML = printCacheXML;
    }

    public String getPrintCacheXML() {
        return printCacheXML;
    }

    public void setPrinterCacheData(PrinterCacheData printerCacheData) {
        this.printerCacheData = printerCacheData;
    }

    public PrinterCacheData getPrinterCacheData() {
        return printerCacheData;
    }

    public boolean isNeedPritCache() {
        return needPritCache;
    }

    public void setNeedPritCache(boolean needPritCache) {
        this.needPritCache = needPritCache;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getIp() {
        return ip;
    }

    public ActionPrintOrder setTableData(SubbranchTableData tableData) {
        this.tableData = tableData;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public ActionPrintOrder setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public ActionPrintOrder setSuccess(boolean success) {
        isSuccess = success;
        return this;
    }

    public ArrayList<OrderInfoData> getOrderInfoDataList() {
        return orderInfoDataList;
    }

    public void setOrderInfoDataList(ArrayList<OrderInfoData> orderInfoDataList) {
        this.orderInfoDataList = orderInfoDataList;
    }
}
