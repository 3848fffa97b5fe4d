/*
 * Holds one takeout order request and its result: the order entity, the trade order, an account
 * string, the detail rows to print for added items, a message and an ordered flag, plus the ip and
 * splitIp strings. Several setters return this for chaining, but setOrderTrade, setIp and
 * setSplitIp return void, so a chain must end before any of those is called.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeData;

import java.util.ArrayList;

public class ActionTakeoutOrderDish {

    //订单实体
    private OrderInfoData orderInfoData;

    //交易订单
    private OrderTradeData orderTrade;

    public OrderInfoData getOrderInfoData() {
        return orderInfoData;
    }

    private String ip = "";
    public void setIp(String ip) { this.ip = ip; }
    public String getIp() { return ip; }

    private String splitIp = "";
    public void setSplitIp(String splitIp) { this.splitIp = splitIp; }
    public String getSplitIp() { return splitIp; }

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

    /**
     * account has no default and is null until setAccount is called.
     */
    private String account;

    public ActionTakeoutOrderDish setAccount(String account) {
        this.account = account;
        return this;
    }

    public String getAccount() {
        return account;
    }

    //保存 新订单内需要打印的 商品列表 加菜用
    private ArrayList<OrderDetailData> orderDetailDataList;

    /**
     * Returns the stored list itself, not a copy; it is null until set.
     */
    public ArrayList<OrderDetailData> getOrderDetailDataList() {
        return orderDetailDataList;
    }

    public ActionTakeoutOrderDish setOrderDetailDataList(ArrayList<OrderDetailData> orderDetailDataList) {
        this.orderDetailDataList = orderDetailDataList;
        return this;
    }

    private String message;

    public String getMessage() {
        return message;
    }

    public ActionTakeoutOrderDish setMessage(String message) {
        this.message = message;
        return this;
    }

    /**
     * Defaults to false, so a result that never calls setOrdered reads as not ordered.
     */
    private boolean ordered;

    public boolean isOrdered() {
        return ordered;
    }

    public ActionTakeoutOrderDish setOrdered(boolean ordered) {
        this.ordered = ordered;
        return this;
    }

}
