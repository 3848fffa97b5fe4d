/*
 * Pairs an identifier string with a list of order detail rows to print, and is marked Serializable
 * so it can go through Java serialization. Both fields are null until set.
 */
package io.ixdenor.pc.cashdesk.model.data;

import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;

import java.io.Serializable;
import java.util.ArrayList;

public class ActionPrintProductSaleData implements Serializable {

    private String workrecordId;

    public void setWorkrecordId(String workrecordId) {
        this.workrecordId = workrecordId;
    }

    public String getWorkrecordId() {
        return workrecordId;
    }

    private ArrayList<OrderDetailData> printDataList;

    public ArrayList<OrderDetailData> getPrintDataList() {
        return printDataList;
    }

    public void setPrintDataList(ArrayList<OrderDetailData> printDataList) {
        this.printDataList = printDataList;
    }
}
