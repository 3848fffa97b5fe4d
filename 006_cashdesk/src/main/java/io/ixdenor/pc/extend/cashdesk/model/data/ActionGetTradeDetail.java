/*
 * Carries the result of loading one trade's details: success flag, message, trade id, the trade's
 * orders and a list of detail-row lists. Both lists start empty; the class does not tie their
 * sizes or order to each other, so callers pairing them by index must keep them aligned
 * themselves.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;

import java.util.ArrayList;

public class ActionGetTradeDetail {
    private boolean isSuccess;
    private  String message;
    private long tradeId;
    private ArrayList<OrderInfoData> orderInfoDataArrayList =new ArrayList<>();
    /**
     * Has no access modifier, so any class in this package can read or replace it directly,
     * bypassing the setter.
     */
    ArrayList<ArrayList<OrderDetailData>> orderDetailListOfOrder = new ArrayList<>();

    public ArrayList<ArrayList<OrderDetailData>> getOrderDetailListOfOrder() {
        return orderDetailListOfOrder;
    }

    public void setOrderDetailListOfOrder(ArrayList<ArrayList<OrderDetailData>> orderDetailListOfOrder) {
        this.orderDetailListOfOrder = orderDetailListOfOrder;
    }

    public String getMessage() {
        return message;
    }

    public ActionGetTradeDetail setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public ActionGetTradeDetail setSuccess(boolean success) {
        isSuccess = success;
        return this;
    }



    public ArrayList<OrderInfoData> getOrderInfoDataArrayList() {
        return orderInfoDataArrayList;
    }

    public ActionGetTradeDetail setOrderInfoDataArrayList(ArrayList<OrderInfoData> orderInfoDataArrayList) {
        this.orderInfoDataArrayList = orderInfoDataArrayList;
        return this;
    }

    public long getTradeId() {
        return tradeId;
    }

    /**
     * Returns void, unlike the chaining message and success setters.
     */
    public void setTradeId(long tradeId) {
        this.tradeId = tradeId;
    }
}
