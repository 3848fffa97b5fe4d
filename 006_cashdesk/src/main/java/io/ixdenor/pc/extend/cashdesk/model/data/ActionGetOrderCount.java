/*
 * Holds a string key and two int counters. They start as an empty string and 0, so a new instance
 * reports zero counts.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

public class ActionGetOrderCount {
    private String moduleKey = "";
    private int todayCount = 0;
    /**
     * Values are stored as given; nothing here rejects negative counts.
     */
    private int unDealWithCount = 0;

    public String getModuleKey() {
        return moduleKey;
    }

    public void setModuleKey(String moduleKey) {
        this.moduleKey = moduleKey;
    }

    public int getTodayCount() {
        return todayCount;
    }

    public void setTodayCount(int todayCount) {
        this.todayCount = todayCount;
    }

    public int getUnDealWithCount() {
        return unDealWithCount;
    }

    public void setUnDealWithCount(int unDealWithCount) {
        this.unDealWithCount = unDealWithCount;
    }
}
