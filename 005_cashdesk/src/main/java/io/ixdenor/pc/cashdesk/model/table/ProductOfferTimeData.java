/*
 * Holds one supply window as two text times; both default to empty strings, and nothing here
 * checks their format or that start precedes end.
 */
package io.ixdenor.pc.cashdesk.model.table;

/**
 * 一个供应时段，时间为 "HH:mm" 文本，如 "08:00"-"23:00"。
 */
public class ProductOfferTimeData {

    private String startTime = "";
    private String endTime = "";

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
