/*
 * Groups one table with an order, its trade, and the order's detail, property, method and
 * trade-detail lists as one entry. Each field starts null and changes only through its setter.
 * Getters return the stored object or list itself, so changes through a returned list affect this
 * holder. No method links the lists to the order or checks that they belong together.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailMethodData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailPropertyData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchTableData;

import java.util.ArrayList;

public class ActionDownloadWxOrderSyncData {
    /**
     * Every field is set to null explicitly, the same as the Java default. A caller must treat a
     * missing part as null, not as an empty list.
     */
    private SubbranchTableData table = null;
    private OrderInfoData order = null;
    private OrderTradeData orderTrade = null;
    private ArrayList<OrderDetailData> orderDetail = null;
    private ArrayList<OrderDetailPropertyData> orderDetailProperty = null;
    private ArrayList<OrderDetailMethodData> orderDetailMethod = null;
    /**
     * Holds OrderTradeDetailData items under the name orderCashDetail, which getOrderCashDetail
     * and setOrderCashDetail read and write.
     */
    private ArrayList<OrderTradeDetailData> orderCashDetail = null;

    // ==============================================================================================================

    public OrderInfoData getOrder() {
        return order;
    }

    public void setOrder(OrderInfoData order) {
        this.order = order;
    }

    public ArrayList<OrderDetailData> getOrderDetail() {
        return orderDetail;
    }

    /**
     * Stores the list passed in, not a copy. The same holds for the other list setters below.
     */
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

    /**
     * Returns the stored trade record, or null if setOrderTrade has not run.
     */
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
}
