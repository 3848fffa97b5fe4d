/*
 * Holds a module key with todayCount and unDealWithCount, starting as an empty string and zeros.
 */
package io.ixdenor.pc.cashdesk.model.data;

public class ActionGetOrderCount {
    private String moduleKey = "";
    /**
     * The counts are set with no check, so a negative value passed in is stored and returned
     * unchanged.
     */
    private int todayCount = 0;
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
