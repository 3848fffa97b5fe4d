/*
 * Carries a success flag, a message, a map from Long keys to OrderInfoData and a two-level map
 * whose values are maps from Long keys to OrderDetailData. Every setter returns this, so a result
 * can be built in one chain.
 */
package io.ixdenor.pc.cashdesk.model.data;

import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;

import java.util.HashMap;

public class ActionGetKitchenOrder {
    private boolean isSuccess;
    private String message;
    /**
     * Created empty in the constructor rather than at its declaration, with the same effect as the
     * detail map built at declaration: both getters return empty maps on a new instance.
     */
    private HashMap<Long, OrderInfoData> orderInfoDataHashMap;
    /**
     * A lookup takes the outer key first, then the inner key; an outer key with no entry gives
     * null from get, so check it before the second lookup.
     */
    private HashMap<Long,HashMap<Long, OrderDetailData>> orderDetailHashMap = new HashMap<>();


    public ActionGetKitchenOrder() {
        orderInfoDataHashMap = new HashMap<>();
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

    public HashMap<Long,HashMap<Long, OrderDetailData>> getOrderDetailHashMap() {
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
