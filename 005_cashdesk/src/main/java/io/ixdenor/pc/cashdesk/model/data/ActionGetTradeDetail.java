/*
 * Holds the result of loading one trade: a success flag, message, trade id, the orders in it and a
 * list of line lists. The constructor creates both lists empty. setMessage, setSuccess and
 * setOrderInfoDataArrayList return this for chaining.
 */
package io.ixdenor.pc.cashdesk.model.data;

import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;

import java.util.ArrayList;

public class ActionGetTradeDetail {

    private boolean isSuccess;

    private String message;

    private ArrayList<OrderInfoData> orderInfoDataArrayList;

    /**
     * Zero until setTradeId runs.
     */
    private long tradeId;

    /**
     * Package-private, unlike the other fields, so code in the same package can reach it without
     * the getter. The outer list holds inner lists of line records; nothing here ties its
     * positions to those of orderInfoDataArrayList.
     */
    ArrayList<ArrayList<OrderDetailData>> orderDetailListOfOrder;

    public ActionGetTradeDetail() {

        orderInfoDataArrayList = new ArrayList<>();

        orderDetailListOfOrder = new ArrayList<>();
    }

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

    public void setTradeId(long tradeId) {

        this.tradeId = tradeId;
    }
}
