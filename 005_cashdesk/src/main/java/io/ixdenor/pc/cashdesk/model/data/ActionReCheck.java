/*
 * Carries the result of a re-check action: two flags, a trade id, an int action code, a trade
 * record and its detail rows. Every setter only stores its argument and none returns this. All
 * object fields start null, and tradeId and action start at 0.
 */
package io.ixdenor.pc.cashdesk.model.data;

import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeDetailData;

import java.util.ArrayList;

public class ActionReCheck {
    private boolean isSuccess;
    /**
     * Is independent of isSuccess; both default to false and each is set only through its own
     * setter.
     */
    private boolean isReCheck;

    private OrderTradeData orderTradeData;

    public OrderTradeData getOrderTradeData() {
        return orderTradeData;
    }

    public void setOrderTradeData(OrderTradeData orderTradeData) {
        this.orderTradeData = orderTradeData;
    }

    public ArrayList<OrderTradeDetailData> getOrderTradeDetailDataArrayList() {
        return orderTradeDetailDataArrayList;
    }

    public void setOrderTradeDetailDataArrayList(ArrayList<OrderTradeDetailData> orderTradeDetailDataArrayList) {
        this.orderTradeDetailDataArrayList = orderTradeDetailDataArrayList;
    }

    /**
     * Is declared after its accessors. The list stays null until setOrderTradeDetailDataArrayList
     * is called, so readers need to check for null before iterating it.
     */
    private ArrayList<OrderTradeDetailData> orderTradeDetailDataArrayList;
    private long tradeId;

    public long getTradeId() {
        return tradeId;
    }

    public void setTradeId(long tradeId) {
        this.tradeId = tradeId;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public boolean isReCheck() {
        return isReCheck;
    }

    public void setReCheck(boolean reCheck) {
        isReCheck = reCheck;
    }

    /**
     * Defaults to 0, unlike the -1 default of the action field in ActionQueue.
     */
    private int action;

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }
}
