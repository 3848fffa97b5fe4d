/*
 * Serializable holder for an operation on one order. It keeps the OrderInfoData with its detail
 * list and OrderTradeData, an integer action code, an account string, an amount kept as text, a
 * refund type, a reason code and text, and a work record id. It also holds two address strings and
 * a result flag, message and display flag. Nothing here interprets the codes or the amount, and
 * callers set and read them directly.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeData;

import java.io.Serializable;
import java.util.ArrayList;

public class ActionOrderOperate implements Serializable {
    private OrderInfoData orderInfoData;
    private String message;
    private String account;
    private boolean success;
    /**
     * actionCode and reasonCode are plain ints with no constants or checks in this class, so an
     * unset code reads as 0, the same value refuondType gets by explicit default.
     */
    private int actionCode;
    private int refuondType=0;
    /**
     * Defaults to true, so isShowMessage returns true unless setShowMessage(false) is called.
     */
    private boolean isShowMessage=true;
    private String ip="";
    private String splitIp="";
    /**
     * Kept as the string given and null until set, with no parsing or validation here.
     */
    private String amount;
    private long workRecordId=0;
    private int reasonCode;
    private String reason;
    /**
     * Null until set; the setter keeps the caller's list instance rather than a copy.
     */
    private ArrayList<OrderDetailData> orderDetailDatas;
    private OrderTradeData orderTradeData;

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getIp() {
        return ip;
    }

    public void setSplitIp(String splitIp) {
        this.splitIp = splitIp;
    }

    public String getSplitIp() {
        return splitIp;
    }

    public OrderInfoData getOrderInfoData() {
        return orderInfoData;
    }

    public void setOrderInfoData(OrderInfoData orderInfoData) {
        this.orderInfoData = orderInfoData;
    }

    public int getActionCode() {
        return actionCode;
    }

    /**
     * Only setActionCode and setAccount return this for chaining; every other setter returns void,
     * so a chained expression can end with one of them but cannot continue past it.
     */
    public ActionOrderOperate setActionCode(int actionCode) {
        this.actionCode = actionCode;
        return this;
    }

    public ActionOrderOperate setAccount(String account) {
        this.account = account;
        return this;
    }

    public String getAccount() {
        return account;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isShowMessage() {
        return isShowMessage;
    }

    public void setShowMessage(boolean isShowMessage) {
        this.isShowMessage = isShowMessage;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public int getRefuondType() {
        return refuondType;
    }

    public void setRefuondType(int refuondType) {
        this.refuondType = refuondType;
    }

    public void setWorkRecordId(long workRecordId) {
        this.workRecordId = workRecordId;
    }

    public long getWorkRecordId() {
        return workRecordId;
    }

    public int getReasonCode() {
        return reasonCode;
    }

    public void setReasonCode(int reasonCode) {
        this.reasonCode = reasonCode;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public ArrayList<OrderDetailData> getOrderDetailDatas() {
        return orderDetailDatas;
    }

    public void setOrderDetailDatas(ArrayList<OrderDetailData> orderDetailDatas) {
        this.orderDetailDatas = orderDetailDatas;
    }

    public OrderTradeData getOrderTradeData() {
        return orderTradeData;
    }

    public void setOrderTradeData(OrderTradeData orderTradeData) {
        this.orderTradeData = orderTradeData;
    }
}
