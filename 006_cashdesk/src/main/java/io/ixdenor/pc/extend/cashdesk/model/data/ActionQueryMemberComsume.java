/*
 * Holds a member consumption lookup in two parts: the local order with its detail rows, and the
 * trade record with its cash detail rows, together with the trade id and a user name. All members
 * are plain accessors. The class does not check that tradeId agrees with tradeData, so keeping
 * them consistent is left to the code that fills it.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeDetailData;

import java.util.ArrayList;

public class ActionQueryMemberComsume {
    /**
     * tradeId is a primitive long, so it reads 0 until it is set, never null.
     */
    private long tradeId;
    //用户名
    private String username = "";
    //1.本地订单
    private OrderInfoData orderData;
    /**
     * orderDetailList and cashDetailList have no initializer and stay null until set. username
     * starts as an empty string.
     */
    private ArrayList<OrderDetailData> orderDetailList;
    //2.交易详情
    private OrderTradeData tradeData;
    private ArrayList<OrderTradeDetailData> cashDetailList;

    public long getTradeId() {
        return tradeId;
    }

    public void setTradeId(long tradeId) {
        this.tradeId = tradeId;
    }

    public void setUsername(String userName) {
        this.username = userName;
    }

    public String getUsername() {
        return username;
    }

    public OrderInfoData getOrderData() {
        return orderData;
    }

    public void setOrderData(OrderInfoData orderData) {
        this.orderData = orderData;
    }

    public ArrayList<OrderDetailData> getOrderDetailList() {
        return orderDetailList;
    }

    public void setOrderDetailList(ArrayList<OrderDetailData> orderDetailList) {
        this.orderDetailList = orderDetailList;
    }

    public OrderTradeData getTradeData() {
        return tradeData;
    }

    public void setTradeData(OrderTradeData tradeData) {
        this.tradeData = tradeData;
    }

    public ArrayList<OrderTradeDetailData> getCashDetailList() {
        return cashDetailList;
    }

    public void setCashDetailList(ArrayList<OrderTradeDetailData> cashDetailList) {
        this.cashDetailList = cashDetailList;
    }
}
