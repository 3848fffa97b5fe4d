/*
 * Pairs order search criteria and a page descriptor with the orders they return. The constructor
 * gives every object field a fresh empty instance, so a new object can be read or filled without
 * null checks. Order headers go in a list, while line records are grouped in a map keyed by a
 * Long; nothing here ties those keys to entries in the header list.
 */
package io.ixdenor.pc.cashdesk.model.data;

import io.ixdenor.pc.cashdesk.model.data.server.ActionPage;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;

import java.util.ArrayList;
import java.util.HashMap;

public class ActionGetOrderExactly {

    private ActionGetOrderSearch actionGetOrderSearch;

    private ActionPage page;

    private ArrayList<OrderInfoData> orderInfoList;

    /**
     * Each value is a list of line records. A key with no entry makes HashMap.get return null, not
     * an empty list.
     */
    private HashMap<Long,ArrayList<OrderDetailData>> orderDetailHashMap;

    /**
     * Defaults to true until setGetDetail(false) is called.
     */
    private boolean isGetDetail = true;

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
