/*
 * Keeps the detail rows being cancelled together with a map from a Long key to an Integer count,
 * both held as given. Neither is created here, so both getters return null until set.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;

import java.util.HashMap;
import java.util.List;

public class CancelProductPrintCache {

    private List<OrderDetailData> cancelDetailDatas;

    public List<OrderDetailData> getCancelDetailDatas() {
        return cancelDetailDatas;
    }

    public void setCancelDetailDatas(List<OrderDetailData> cancelDetailDatas) {
        this.cancelDetailDatas = cancelDetailDatas;
    }

    private HashMap<Long, Integer> applyCancelCountMap;

    /**
     * Returns the map itself; a key with no entry gives null from get, not 0.
     */
    public HashMap<Long, Integer> getApplyCancelCountMap() {
        return applyCancelCountMap;
    }

    public void setApplyCancelCountMap(HashMap<Long, Integer> applyCancelCountMap) {
        this.applyCancelCountMap = applyCancelCountMap;
    }
}
