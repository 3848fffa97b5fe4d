/*
 * Carries the input and outcome of one dish-marking action: a table, a single order detail or a
 * list of them, an int mark action, and a success flag with a message. Every setter returns this,
 * so a caller can build and fill the result in one chained expression, such as new
 * ActionMarkDish().setSuccess(false).setMessage(text).
 */
package io.ixdenor.pc.cashdesk.model.data;

import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;

import java.util.ArrayList;

/**
 * 打样菜
 */
public class ActionMarkDish {
    private SubbranchTableData subbranchTableData;
    /**
     * Holds one detail and a list of details side by side. Nothing here ties them together, so a
     * reader must check whichever one the producer filled, and either may be null.
     */
    private OrderDetailData orderDetailData;
    private ArrayList<OrderDetailData> orderDetailDatas;
    /**
     * Starts false until setSuccess is called, so a result that is never filled in reads as
     * failed.
     */
    private boolean success;
    private String message;
    /**
     * Plain int with no constants defined here; it is 0 when never set.
     */
    private int markAction;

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

    public ArrayList<OrderDetailData> getOrderDetailDatas() {
        return orderDetailDatas;
    }
}
