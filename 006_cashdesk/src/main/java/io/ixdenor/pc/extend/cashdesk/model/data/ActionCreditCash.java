/*
 * Bundles a credit user, a trade with its detail lines, a credit record and the outcome of one
 * credit-cash action. Its getters and setters neither check nor derive values, and no field
 * depends on another.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

import io.ixdenor.pc.extend.cashdesk.model.table.CreditRecordData;
import io.ixdenor.pc.extend.cashdesk.model.table.CreditUserData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeDetailData;

import java.util.ArrayList;

public class ActionCreditCash {

    /**
     * The three record fields have no default and read null until their setters run.
     */
    private CreditUserData creditUserData;
    private OrderTradeData orderTradeData;
    private CreditRecordData creditRecordData;
    /**
     * Null until set. It is stored and returned by reference, so edits through the getter's result
     * change the list held here.
     */
    private ArrayList<OrderTradeDetailData> orderTradeDetailDatas;
    /**
     * success starts false and message starts as an empty string. A reader that gets the object
     * before any setter runs sees false and "" rather than null.
     */
    private boolean success = false;
    private String message = "";

    // ===============================================================================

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
