/*
 * Carries the result of a trade query: success flag, message, searched date, trade status, the
 * trade list and a map from a BigInteger key to order lists. Most setters return this for
 * chaining; setTradeOrderListHashMap returns void.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeData;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;

public class ActionGetTrade {
    private boolean isSuccess;
    private  String message;
    private String searchDate;
    /**
     * Starts empty, so a fresh result can be iterated; the map below starts null.
     */
    private ArrayList<OrderTradeData> orderTradeDataArrayList =new ArrayList<>();
    /**
     * Keys are BigInteger, whose equals compares numeric value: BigInteger.valueOf(7) finds an
     * entry stored under new BigInteger("7"), but a Long 7 does not.
     */
    private HashMap<BigInteger,ArrayList<OrderInfoData>> TradeOrderListHashMap;

    private String tradeStatus;

    public String getTradeStatus() {
        return tradeStatus;
    }

    public ActionGetTrade setTradeStatus(String tradeStatus) {
        this.tradeStatus = tradeStatus;
        return this;
    }

    public HashMap<BigInteger, ArrayList<OrderInfoData>> getTradeOrderListHashMap() {
        return TradeOrderListHashMap;
    }

    /**
     * The setter's parameter name differs from the field only in case, so the assignment goes to
     * the field, not back to the parameter.
     */
    public void setTradeOrderListHashMap(HashMap<BigInteger, ArrayList<OrderInfoData>> tradeOrderListHashMap) {
        TradeOrderListHashMap = tradeOrderListHashMap;
    }

    public String getMessage() {
        return message;
    }

    public ActionGetTrade setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public ActionGetTrade setSuccess(boolean success) {
        isSuccess = success;
        return this;
    }


    public ArrayList<OrderTradeData> getOrderTradeDataArrayList() {
        return orderTradeDataArrayList;
    }

    public ActionGetTrade setOrderTradeDataArrayList(ArrayList<OrderTradeData> orderTradeDataArrayList) {
        this.orderTradeDataArrayList = orderTradeDataArrayList;
        return this;
    }

    public String getSearchDate() {
        return searchDate;
    }

    public ActionGetTrade setSearchDate(String searchDate) {
        this.searchDate = searchDate;
        return this;
    }
}
