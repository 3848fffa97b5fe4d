/*
 * Holds one availability window as a plain bean: a list of weekdays and two integer times, with no
 * checks here on ranges or order.
 */
package io.ixdenor.pc.cashdesk.model.table;

import java.util.List;

/**
 * 一段可用时间：date 是星期几（0–6，0 为星期日），startTime/endTime 是 HHmm 形式的整数，如 930 为 09:30。
 */
public class UseTimeData {

    /**
     * Null until set; no list is created here.
     */
    private List<Integer> date;
    private int startTime;
    private int endTime;

    public List<Integer> getDate() {
        return date;
    }

    public void setDate(List<Integer> date) {
        this.date = date;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }
}
