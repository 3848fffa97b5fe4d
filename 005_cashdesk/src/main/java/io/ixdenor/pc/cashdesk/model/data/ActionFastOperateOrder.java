/*
 * Carries the outcome of one order operation: a success flag and message, the order header, its
 * detail lines, an ip string and a CancelProductPrintCache. The success and message setters return
 * the instance, so a result can be built and returned in one chained expression; the other setters
 * return void.
 */
package io.ixdenor.pc.cashdesk.model.data;

import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;

import java.util.ArrayList;

public class ActionFastOperateOrder {
    private boolean isSuccess;
    private String message;
    /**
     * Starts as an empty string rather than null, so getIp can be read without a null check unless
     * setIp is given null.
     */
    private String ip = "";
    private OrderInfoData orderInfoData;

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getIp() {
        return ip;
    }

    public void setCancelProductPrintCache(CancelProductPrintCache cancelProductPrintCache) {
        this.cancelProductPrintCache = cancelProductPrintCache;
    }

    public CancelProductPrintCache getCancelProductPrintCache() {
        return cancelProductPrintCache;
    }

    /**
     * Starts as an empty list that getOrderDetailDataList hands out as is, so adding to the
     * returned list changes this object; the setter stores the passed reference, which may be
     * null.
     */
    private ArrayList<OrderDetailData> orderDetailDataList = new ArrayList<OrderDetailData>();
    private CancelProductPrintCache cancelProductPrintCache;

    public OrderInfoData getOrderInfoData() {
        return orderInfoData;
    }

    public void setOrderInfoData(OrderInfoData orderInfoData) {
        this.orderInfoData = orderInfoData;
    }

    public String getMessage() {
        return message;
    }

    public ActionFastOperateOrder setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public ActionFastOperateOrder setSuccess(boolean success) {
        isSuccess = success;
        return this;
    }

    public ArrayList<OrderDetailData> getOrderDetailDataList() {
        return orderDetailDataList;
    }

    public void setOrderDetailDataList(ArrayList<OrderDetailData> orderDetailDataList) {
        this.orderDetailDataList = orderDetailDataList;
    }
}
