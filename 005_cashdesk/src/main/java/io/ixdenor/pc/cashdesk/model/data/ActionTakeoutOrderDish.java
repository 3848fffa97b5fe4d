/*
 * Carries the result of a takeout dish order: an ordered flag and message, an account string, the
 * trade record, the order info record with its detail rows, and two address strings. The order
 * info, account, detail list, message and ordered setters return this so calls can be chained. The
 * trade and address setters return void and have to be called as separate statements.
 */
package io.ixdenor.pc.cashdesk.model.data;

import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;

import java.util.ArrayList;

public class ActionTakeoutOrderDish {
    /**
     * The only boolean here; it stays false until setOrdered is called.
     */
    private boolean ordered;
    private String message;

    private String account;

    private OrderTradeData orderTrade;

    private OrderInfoData orderInfoData;

    /**
     * Stays null until setOrderDetailDataList is called, and the getter returns the stored list
     * itself rather than a copy.
     */
    private ArrayList<OrderDetailData> orderDetailDataList;

    /**
     * Both address strings default to the empty string, so their getters return null only after a
     * setter stores null.
     */
    private String ip = "";

    private String splitIp = "";

    public OrderInfoData getOrderInfoData() {
        return orderInfoData;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getIp() {
        return ip;
    }

    public void setSplitIp(String splitIp) {
        this.splitIp = splitIp;
    }

    public String getSplitIp() {
        return splitIp;
    }

    public void setOrderTrade(OrderTradeData orderTrade) {
        this.orderTrade = orderTrade;
    }

    public OrderTradeData getOrderTrade() {
        return orderTrade;
    }

    public ActionTakeoutOrderDish setOrderInfoData(OrderInfoData orderInfoData) {
        this.orderInfoData = orderInfoData;
        return this;
    }

    public ActionTakeoutOrderDish setAccount(String account) {
        this.account = account;
        return this;
    }

    public String getAccount() {
        return account;
    }

    public ArrayList<OrderDetailData> getOrderDetailDataList() {
        return orderDetailDataList;
    }

    public ActionTakeoutOrderDish setOrderDetailDataList(ArrayList<OrderDetailData> orderDetailDataList) {
        this.orderDetailDataList = orderDetailDataList;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public ActionTakeoutOrderDish setMessage(String message){
        this.message =message;
        return this;
    }

    public boolean isOrdered() {
        return ordered;
    }

    public ActionTakeoutOrderDish setOrdered(boolean ordered) {
        this.ordered = ordered;
        return this;
    }
}
