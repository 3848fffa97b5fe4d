/*
 * Pairs a floor id with a map from Long keys to Integer status values. The map starts null, and
 * the getter returns the stored reference, not a copy.
 */
package io.ixdenor.pc.cashdesk.model.data;

import java.util.HashMap;

public class ActionQueryTableStatus {
    private long floorId;
    private HashMap<Long,Integer> tableStatus;

    public long getFloorId() {
        return floorId;
    }

    public void setFloorId(long floorId) {
        this.floorId = floorId;
    }

    public HashMap<Long, Integer> getTableStatus() {
        return tableStatus;
    }

    public void setTableStatus(HashMap<Long, Integer> tableStatus) {
        this.tableStatus = tableStatus;
    }
}
