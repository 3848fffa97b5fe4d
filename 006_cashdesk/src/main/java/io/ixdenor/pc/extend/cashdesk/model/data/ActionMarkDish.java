/*
 * Carries the result of marking dishes: success flag, mark action code, message, the affected
 * table, and either one detail row, a list of them, or both. All setters return this, so a result
 * can be built in one chain, e.g. new
 * ActionMarkDish().setSuccess(true).setMarkAction(a).setOrderDetailData(d).
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchTableData;

import java.util.ArrayList;

public class ActionMarkDish {
    //是否成功
    private boolean success;
    /**
     * An int defaulting to 0; any value passed to setMarkAction is stored without a check.
     */
    private int markAction;
    private String message;
    private SubbranchTableData subbranchTableData;
    /**
     * The single row and the list are independent fields, both null until set; nothing here
     * requires either one or keeps them consistent.
     */
    private OrderDetailData orderDetailData;
    private ArrayList<OrderDetailData> orderDetailDatas;

    public ActionMarkDish setSubbranchTableData(SubbranchTableData subbranchTableData) {
        this.subbranchTableData = subbranchTableData;
        return this;
    }

    public SubbranchTableData getSubbranchTableData() {
        return subbranchTableData;
    }

    public String getMessage() {
        return message;
    }

    public ActionMarkDish setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isSuccess() {
        return success;
    }

    public ActionMarkDish setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public int getMarkAction() {
        return markAction;
    }

    public OrderDetailData getOrderDetailData() {
        return orderDetailData;
    }

    public ActionMarkDish setMarkAction(int markAction) {
        this.markAction = markAction;
        return this;
    }

    public ActionMarkDish setOrderDetailData(OrderDetailData orderDetailData) {
        this.orderDetailData = orderDetailData;
        return this;
    }

    public ActionMarkDish setOrderDetailDatas(ArrayList<OrderDetailData> orderDetailDatas) {
        this.orderDetailDatas = orderDetailDatas;
        return this;
    }

    /**
     * Returns the stored list itself, or null if setOrderDetailDatas was never called.
     */
    public ArrayList<OrderDetailData> getOrderDetailDatas() {
        return orderDetailDatas;
    }
}
