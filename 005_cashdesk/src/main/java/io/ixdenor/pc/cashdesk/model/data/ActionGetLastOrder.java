/*
 * Extends SocketDetailData with one record from each order table: the order header, a detail
 * method record, a detail property record, an address, a detail line, a trade and a cash detail
 * line. Each is a single object rather than a list, and each sits behind a plain getter and a void
 * setter.
 */
package io.ixdenor.pc.cashdesk.model.data;

import io.ixdenor.pc.cashdesk.model.table.OrderAddressData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailMethodData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailPropertyData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeDetailData;

public class ActionGetLastOrder extends SocketDetailData {
    //最近的订单
    private OrderInfoData order;
    /**
     * All seven fields start null, so any part left unfilled comes back null from its getter, and
     * callers must check each one on its own.
     */
    private OrderDetailMethodData orderDetailMethod;
    private OrderDetailPropertyData orderDetailProperty;
    private OrderAddressData orderAddress;
    private OrderDetailData orderDetail;
    private OrderTradeData orderTrade;
    /**
     * Typed as OrderTradeDetailData but named orderCashDetail, and its accessors
     * getOrderCashDetail and setOrderCashDetail follow the field name, not the type name.
     */
    private OrderTradeDetailData orderCashDetail;

    public OrderInfoData getOrder() {
        return order;
    }

    public void setOrder(OrderInfoData order) {
        this.order = order;
    }

    public OrderDetailMethodData getOrderDetailMethod() {
        return orderDetailMethod;
    }

    public void setOrderDetailMethod(OrderDetailMethodData orderDetailMethod) {
        this.orderDetailMethod = orderDetailMethod;
    }

    public OrderDetailPropertyData getOrderDetailProperty() {
        return orderDetailProperty;
    }

    public void setOrderDetailProperty(OrderDetailPropertyData orderDetailProperty) {
        this.orderDetailProperty = orderDetailProperty;
    }

    public OrderAddressData getOrderAddress() {
        return orderAddress;
    }

    public void setOrderAddress(OrderAddressData orderAddress) {
        this.orderAddress = orderAddress;
    }

    public OrderDetailData getOrderDetail() {
        return orderDetail;
    }

    public void setOrderDetail(OrderDetailData orderDetail) {
        this.orderDetail = orderDetail;
    }

    public OrderTradeData getOrderTrade() {
        return orderTrade;
    }

    public void setOrderTrade(OrderTradeData orderTrade) {
        this.orderTrade = orderTrade;
    }

    public OrderTradeDetailData getOrderCashDetail() {
        return orderCashDetail;
    }

    public void setOrderCashDetail(OrderTradeDetailData orderCashDetail) {
        this.orderCashDetail = orderCashDetail;
    }
}
