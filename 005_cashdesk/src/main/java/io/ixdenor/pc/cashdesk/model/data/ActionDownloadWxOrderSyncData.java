/*
 * Groups the rows that belong to one order: its table, order, trade and member records, plus lists
 * of order details, detail properties, detail methods and trade details, and an int isQuickPay
 * value. Callers fill and read each part through its own getter and setter. The class checks
 * nothing and does not tie the lists to the order or to each other, so callers must keep them
 * matching themselves.
 */
package io.ixdenor.pc.cashdesk.model.data;

import io.ixdenor.pc.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailMethodData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailPropertyData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeDetailData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;

import java.util.ArrayList;

public class ActionDownloadWxOrderSyncData {
    /**
     * Every object and list field below starts explicitly null, so readers must handle null for
     * any part that was never set.
     */
    private SubbranchTableData table = null;
    private OrderInfoData order = null;
    private OrderTradeData orderTrade = null;
    private MemberInfoData memberData = null;
    private ArrayList<OrderDetailData> orderDetail = null;
    private ArrayList<OrderDetailPropertyData> orderDetailProperty = null;
    private ArrayList<OrderDetailMethodData> orderDetailMethod = null;
    private ArrayList<OrderTradeDetailData> orderCashDetail = null;
    /**
     * A plain int that starts at 0. The class checks no values and gives none a meaning.
     */
    private int isQuickPay = 0;

    public void setMemberData(MemberInfoData memberData) {
        this.memberData = memberData;
    }

    public MemberInfoData getMemberData() {
        return memberData;
    }

    public OrderInfoData getOrder() {
        return order;
    }

    public void setOrder(OrderInfoData order) {
        this.order = order;
    }

    /**
     * Each list getter returns the stored list object itself, so adding to the returned list
     * changes this holder's data.
     */
    public ArrayList<OrderDetailData> getOrderDetail() {
        return orderDetail;
    }

    public void setOrderDetail(ArrayList<OrderDetailData> orderDetail) {
        this.orderDetail = orderDetail;
    }

    public ArrayList<OrderDetailPropertyData> getOrderDetailProperty() {
        return orderDetailProperty;
    }

    public void setOrderDetailProperty(ArrayList<OrderDetailPropertyData> orderDetailProperty) {
        this.orderDetailProperty = orderDetailProperty;
    }

    public ArrayList<OrderDetailMethodData> getOrderDetailMethod() {
        return orderDetailMethod;
    }

    public void setOrderDetailMethod(ArrayList<OrderDetailMethodData> orderDetailMethod) {
        this.orderDetailMethod = orderDetailMethod;
    }

    public ArrayList<OrderTradeDetailData> getOrderCashDetail() {
        return orderCashDetail;
    }

    public void setOrderCashDetail(ArrayList<OrderTradeDetailData> orderCashDetail) {
        this.orderCashDetail = orderCashDetail;
    }

    public OrderTradeData getOrderTrade() {
        return orderTrade;
    }

    public void setOrderTrade(OrderTradeData orderTrade) {
        this.orderTrade = orderTrade;
    }

    public SubbranchTableData getTable() {
        return table;
    }

    public void setTable(SubbranchTableData table) {
        this.table = table;
    }

    /**
     * Returns the raw int as stored, not a boolean, so callers compare its value themselves.
     */
    public int getIsQuickPay() {
        return isQuickPay;
    }

    public void setIsQuickPay(int isQuickPay) {
        this.isQuickPay = isQuickPay;
    }
}
