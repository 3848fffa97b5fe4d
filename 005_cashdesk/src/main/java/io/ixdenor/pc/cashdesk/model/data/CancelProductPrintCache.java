/*
 * Holds the data for a product cancellation: the detail rows being cancelled and a map from detail
 * id to the quantity requested for cancellation.
 */
package io.ixdenor.pc.cashdesk.model.data;

import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;

import java.util.HashMap;
import java.util.List;

public class CancelProductPrintCache {

    /**
     * key:detailId  val:applyQuantityCancel
     */
    private HashMap<Long, Integer> applyCancelCountMap;
    /**
     * Like the map above, this list starts null, so both getters return null until their setters
     * run, and callers must check for null first.
     */
    private List<OrderDetailData> cancelDetailDatas;

    public List<OrderDetailData> getCancelDetailDatas() {
        return cancelDetailDatas;
    }

    public void setCancelDetailDatas(List<OrderDetailData> cancelDetailDatas) {
        this.cancelDetailDatas = cancelDetailDatas;
    }

    public HashMap<Long, Integer> getApplyCancelCountMap() {
        return applyCancelCountMap;
    }

    public void setApplyCancelCountMap(HashMap<Long, Integer> applyCancelCountMap) {
        this.applyCancelCountMap = applyCancelCountMap;
    }
}
