/*
 * Holds a trade lookup: success flag, message, search date, trade status text, a list of trade
 * records and a map from BigInteger keys to lists of order headers. The constructor creates only
 * the trade list; the map stays null until setTradeOrderListHashMap runs. Most setters return this
 * for chaining, but setTradeOrderListHashMap returns void.
 */
package io.ixdenor.pc.cashdesk.model.data;

import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;

public class ActionGetTrade {

    private boolean isSuccess;

    private String message;

    private ArrayList<OrderTradeData> orderTradeDataArrayList;

    /**
     * Keyed by BigInteger rather than the Long keys used by the other maps in this package, so a
     * lookup must pass a BigInteger. A Long holding the same number would not match, because
     * equals is false across the two types.
     */
    private HashMap<BigInteger,ArrayList<OrderInfoData>> TradeOrderListHashMap;

    private String searchDate;

    private String tradeStatus;

    public ActionGetTrade(){

        orderTradeDataArrayList = new ArrayList<>();
    }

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
