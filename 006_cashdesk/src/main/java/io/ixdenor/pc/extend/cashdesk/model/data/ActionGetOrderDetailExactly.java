/*
 * Holds one order header, its detail lines, a trade record, a succeed flag and a paneName string.
 * Every setter returns void.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeData;

import java.util.ArrayList;

public class ActionGetOrderDetailExactly {
    private OrderInfoData orderInfoData;
    private ArrayList<OrderDetailData> orderDetailDatas;
    private OrderTradeData orderTradeData;
    /**
     * succeed starts false and paneName starts as an empty string, so a new instance reads as not
     * succeeded.
     */
    private boolean succeed = false;
    private String paneName = "";

    /**
     * Creates the detail list here, so getOrderDetailDatas is non-null until setOrderDetailDatas
     * passes null. orderInfoData and orderTradeData stay null until set.
     */
    public ActionGetOrderDetailExactly() {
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
