/*
 * Describes one operation on an order and its result. It holds the order info and trade data, an
 * action code, an account and an amount as text, a refund type, a reason code and text, the work
 * record id, detail lines, IP strings, and display and success flags. It implements Serializable,
 * so the order info, trade data and every detail object it holds must be serializable, or writing
 * it throws. Only setActionCode and setAccount return this for chaining; all other setters are
 * void.
 */
package io.ixdenor.pc.cashdesk.model.data;

import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;

import java.io.Serializable;
import java.util.ArrayList;

public class ActionOrderOperate implements Serializable{
    private OrderInfoData orderInfoData;
    private String message;
    private String account;
    /**
     * The amount is a string, so the caller does any formatting and parsing; it is null when
     * unset.
     */
    private String amount;
    private boolean success;
    /**
     * Plain int with no constants defined here; it defaults to 0, as do refuondType and
     * reasonCode.
     */
    private int actionCode;
    private int refuondType=0;
    private String ip = "";
    private String splitIp = "";
    /**
     * Starts true; a reader sees false only after setShowMessage(false).
     */
    private boolean isShowMessage = true;
    /**
     * Null until set; no list is created for it here.
     */
    private ArrayList<OrderDetailData> orderDetailDatas;
    private OrderTradeData orderTradeData;
    private int reasonCode;
    /**
     * The reason starts as an empty string rather than null, while message and account start null.
     */
    private String reason ="";
    /**
     * Long id that is 0 when no work record has been set.
     */
    private long workRecordId = 0L;

    public OrderInfoData getOrderInfoData() {
        return orderInfoData;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setSplitIp(String splitIp) {
        this.splitIp = splitIp;
    }

    public String getSplitIp() {
        return splitIp;
    }

    public void setOrderInfoData(OrderInfoData orderInfoData) {
        this.orderInfoData = orderInfoData;
    }

    public int getActionCode() {
        return actionCode;
    }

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

    public void setShowMessage(boolean showMessage) {
        isShowMessage = showMessage;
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

    public long getWorkRecordId() {
        return workRecordId;
    }

    public void setWorkRecordId(long workRecordId) {
        this.workRecordId = workRecordId;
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
