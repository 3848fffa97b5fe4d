/*
 * Holds a success flag and message, a map from Long keys to OrderInfoData, and a two-level map
 * from a Long key to an inner map of Long to OrderDetailData. Both maps start empty, one in the
 * constructor and one at its field, and every setter returns this.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;

import java.util.HashMap;

public class ActionGetKitchenOrder {
    private boolean isSuccess;
    private String message;
    private HashMap<Long,OrderInfoData> orderInfoDataHashMap;
    /**
     * Looking up a key that is absent returns null. For example, getOrderDetailHashMap().get(5L)
     * is null until an inner map is put under 5L, so callers must create the inner map before
     * adding detail lines to it.
     */
    private HashMap<Long,HashMap<Long,OrderDetailData>> orderDetailHashMap=new HashMap<>();


    /**
     * Creates the info map here, so getOrderInfoDataHashMap is non-null on a new instance.
     */
    public ActionGetKitchenOrder () {
        orderInfoDataHashMap=new HashMap<>();
    }

    public ActionGetKitchenOrder setOrderDetailHashMap(HashMap<Long, HashMap<Long, OrderDetailData>> orderDetailHashMap) {
        this.orderDetailHashMap = orderDetailHashMap;
        return this;
    }

    public ActionGetKitchenOrder setOrderInfoDataHashMap(HashMap<Long, OrderInfoData> orderInfoDataHashMap) {
        this.orderInfoDataHashMap = orderInfoDataHashMap;
        return this;
    }

    public HashMap<Long, OrderInfoData> getOrderInfoDataHashMap() {
        return orderInfoDataHashMap;
    }

    public HashMap<Long, HashMap<Long, OrderDetailData>> getOrderDetailHashMap() {
        return orderDetailHashMap;
    }

    public String getMessage() {
        return message;
    }

    public ActionGetKitchenOrder setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public ActionGetKitchenOrder setSuccess(boolean success) {
        isSuccess = success;
        return this;
    }
}
