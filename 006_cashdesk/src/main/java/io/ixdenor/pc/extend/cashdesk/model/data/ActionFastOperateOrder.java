/*
 * Holds a success flag and message together with one order's header, its detail lines, an ip
 * string and a CancelProductPrintCache. Only setMessage and setSuccess return this, so those two
 * can be chained, as in new ActionFastOperateOrder().setSuccess(false).setMessage(text); the other
 * setters return void.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;

import java.util.ArrayList;

public class ActionFastOperateOrder {
    private boolean isSuccess;
    private String message;
    /**
     * Starts as an empty string rather than null, so getIp returns "" until setIp is called.
     */
    private String ip="";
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
     * Starts as an empty list, so callers can add lines through getOrderDetailDataList without
     * first setting a list. The getter hands back this same list, so changes made through it are
     * seen here.
     */
    private ArrayList<OrderDetailData> orderDetailDataList=new ArrayList<>();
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
