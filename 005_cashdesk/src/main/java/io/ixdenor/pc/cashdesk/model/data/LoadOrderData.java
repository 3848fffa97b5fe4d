/*
 * Returns one batch of a paged order load: a list of orders and a map from a Long key to lists of
 * detail rows, plus isMore, isFistData and lastId paging state. Every method is a plain getter or
 * setter.
 */
package io.ixdenor.pc.cashdesk.model.data;

import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;

import java.util.ArrayList;
import java.util.HashMap;

public class LoadOrderData {



    /**
     * The paging fields start at false, false and 0, while orderlist and detailMapList start null.
     */
    private boolean isMore = false;
    private boolean isFistData = false;
    private long lastId = 0l;

    public boolean isMore() {
        return isMore;
    }

    public void setMore(boolean more) {
        isMore = more;
    }

    public boolean isFistData() {
        return isFistData;
    }

    public void setFistData(boolean fistData) {
        isFistData = fistData;
    }

    public long getLastId() {
        return lastId;
    }

    public void setLastId(long lastId) {
        this.lastId = lastId;
    }

    /**
     * This field and the map below have package access and no initializer, so both getters return
     * null until the setters run.
     */
    ArrayList<OrderInfoData> orderlist;
    /**
     * Each key maps to its own list of detail rows; looking up a key that was never put in returns
     * null.
     */
    HashMap<Long, ArrayList<OrderDetailData>> detailMapList;

    public ArrayList<OrderInfoData> getOrderlist() {
        return orderlist;
    }

    public void setOrderlist(ArrayList<OrderInfoData> orderlist) {
        this.orderlist = orderlist;
    }

    public HashMap<Long, ArrayList<OrderDetailData>> getDetailMapList() {
        return detailMapList;
    }

    public void setDetailMapList(HashMap<Long, ArrayList<OrderDetailData>> detailMapList) {
        this.detailMapList = detailMapList;
    }
}
