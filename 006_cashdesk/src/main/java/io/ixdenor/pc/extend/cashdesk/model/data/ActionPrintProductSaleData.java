/*
 * Serializable holder that pairs a work-record id, kept as a string, with the order-detail rows to
 * print. Both fields start null and are set and read only through the plain accessors shown.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;

import java.io.Serializable;
import java.util.ArrayList;

public class ActionPrintProductSaleData implements Serializable {
    private String workrecordId;
    private ArrayList<OrderDetailData> printDataList;

    public void setWorkrecordId(String workrecordId) {
        this.workrecordId = workrecordId;
    }

    public String getWorkrecordId() {
        return workrecordId;
    }

    public ArrayList<OrderDetailData> getPrintDataList() {
        return printDataList;
    }

    public void setPrintDataList(ArrayList<OrderDetailData> printDataList) {
        this.printDataList = printDataList;
    }
}
