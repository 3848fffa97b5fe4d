/*
 * Bundles a credit user, a trade, its trade-detail rows and a credit record for a credit-payment
 * action, together with a success flag and message for the result. Callers set and read each field
 * through plain accessors, and nothing here links or validates them.
 */
package io.ixdenor.pc.cashdesk.model.data;

import io.ixdenor.pc.cashdesk.model.table.CreditRecordData;
import io.ixdenor.pc.cashdesk.model.table.CreditUserData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeDetailData;

import java.util.ArrayList;

public class ActionCreditCash {

    private CreditUserData creditUserData;
    private OrderTradeData orderTradeData;
    private CreditRecordData creditRecordData;
    private ArrayList<OrderTradeDetailData> orderTradeDetailDatas;

    /**
     * A new instance reads as not succeeded with an empty, non-null message, so callers can show
     * getMessage() without a null check.
     */
    private boolean success = false;
    private String message = "";

    public CreditUserData getCreditUserData() {
        return creditUserData;
    }

    public void setCreditUserData(CreditUserData creditUserData) {
        this.creditUserData = creditUserData;
    }

    public OrderTradeData getOrderTradeData() {
        return orderTradeData;
    }

    public void setOrderTradeData(OrderTradeData orderTradeData) {
        this.orderTradeData = orderTradeData;
    }

    public CreditRecordData getCreditRecordData() {
        return creditRecordData;
    }

    public void setCreditRecordData(CreditRecordData creditRecordData) {
        this.creditRecordData = creditRecordData;
    }

    /**
     * Returns the stored list object itself, not a copy, and returns null when the setter was
     * never called.
     */
    public ArrayList<OrderTradeDetailData> getOrderTradeDetailDatas() {
        return orderTradeDetailDatas;
    }

    public void setOrderTradeDetailDatas(ArrayList<OrderTradeDetailData> orderTradeDetailDatas) {
        this.orderTradeDetailDatas = orderTradeDetailDatas;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
