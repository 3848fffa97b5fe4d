/*
 * Carries one order's header, its line records and its trade record, together with a success flag
 * and a pane name. All fields are filled through plain setters, with no fetching or checking here.
 * Only the line list is created up front, so the header and trade fields stay null until they are
 * set.
 */
package io.ixdenor.pc.cashdesk.model.data;

import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;

import java.util.ArrayList;

public class ActionGetOrderDetailExactly {

    private OrderInfoData orderInfoData;

    private ArrayList<OrderDetailData> orderDetailDatas;

    private OrderTradeData orderTradeData;

    /**
     * Starts false, so a result that is never marked stays a failure.
     */
    private boolean succeed = false;

    /**
     * Empty string rather than null until setPaneName runs.
     */
    private String paneName = "";

    public ActionGetOrderDetailExactly(){

        orderDetailDatas = new ArrayList<>();
    }

    public OrderInfoData getOrderInfoData() {

        return orderInfoData;
    }

    public void setOrderInfoData(OrderInfoData orderInfoData) {

        this.orderInfoData = orderInfoData;
    }

    public ArrayList<OrderDetailData> getOrderDetailDatas() {

        return orderDetailDatas;
    }

    public void setOrderDetailDatas(ArrayList<OrderDetailData> orderDetailDatas) {

        this.orderDetailDatas = orderDetailDatas;
    }

    public OrderTradeData getOrderTradeData() {

        return orderTradeData;
    }

    public void setOrderTradeData(OrderTradeData orderTradeData) {

        this.orderTradeData = orderTradeData;
    }

    public boolean isSucceed() {

        return succeed;
    }

    public void setSucceed(boolean succeed) {

        this.succeed = succeed;
    }

    public String getPaneName() {

        return paneName;
    }

    public void setPaneName(String paneName) {

        this.paneName = paneName;
    }
}
