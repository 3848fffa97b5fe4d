/*
 * Holds an ActionGetOrderSearch, an ActionPage, a list of OrderInfoData, a map from Long keys to
 * lists of OrderDetailData, and an isGetDetail flag. The constructor gives each of the four
 * reference fields a fresh empty instance, so all their getters return non-null on a new object
 * until a setter replaces one.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;

import java.util.ArrayList;
import java.util.HashMap;

public class ActionGetOrderExactly {
    private ActionGetOrderSearch actionGetOrderSearch;
    private ActionPage page;
    private ArrayList<OrderInfoData> orderInfoList;
    /**
     * Looking up a key with no entry returns null rather than an empty list, so callers must check
     * before adding to a key's list.
     */
    private HashMap<Long, ArrayList<OrderDetailData>>  orderDetailHashMap;
    /**
     * Defaults to true, so the flag stays on unless setGetDetail(false) is called.
     */
    private boolean isGetDetail = true;
    /**
     * Builds the search and page objects with their no-argument constructors, so they start in
     * whatever state those constructors give.
     */
    public ActionGetOrderExactly() {
        actionGetOrderSearch = new ActionGetOrderSearch();
        page = new ActionPage();
        orderInfoList = new ArrayList<>();
        orderDetailHashMap = new HashMap<>();
    }

    public ActionGetOrderSearch getActionGetOrderSearch() {
        return actionGetOrderSearch;
    }

    public void setActionGetOrderSearch(ActionGetOrderSearch actionGetOrderSearch) {
        this.actionGetOrderSearch = actionGetOrderSearch;
    }

    public ActionPage getPage() {
        return page;
    }

    public void setPage(ActionPage page) {
        this.page = page;
    }

    public ArrayList<OrderInfoData> getOrderInfoList() {
        return orderInfoList;
    }

    public void setOrderInfoList(ArrayList<OrderInfoData> orderInfoList) {
        this.orderInfoList = orderInfoList;
    }

    public HashMap<Long, ArrayList<OrderDetailData>> getOrderDetailHashMap() {
        return orderDetailHashMap;
    }

    public void setOrderDetailHashMap(HashMap<Long, ArrayList<OrderDetailData>> orderDetailHashMap) {
        this.orderDetailHashMap = orderDetailHashMap;
    }

    public boolean isGetDetail() {
        return isGetDetail;
    }

    public void setGetDetail(boolean getDetail) {
        isGetDetail = getDetail;
    }
}
