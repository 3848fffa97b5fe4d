/*
 * Holds one row of queue statistics: an int code, a time string, counts of numbers taken and of
 * diners, a dining rate string, and counts per channel. The constructor fills all eight fields,
 * and each setter replaces one of them.
 */
package io.ixdenor.pc.cashdesk.model.data;

public class LineupStatistical {

    /**
     * This is an int, unlike the String code used by the payment classes.
     */
    private int code;
    private String time;
    private int takeNoCount;
    private int diningCount;
    /**
     * The rate is stored exactly as given; nothing here computes it from diningCount and
     * takeNoCount, so keeping the rate consistent with the counts is up to the caller.
     */
    private String diningRate;
    private int weachatCount;
    private int pcCount;
    private int phoneCount;

    /**
     * Takes the values in field order, so mixing up two of the int counts compiles without error
     * but stores the wrong figures.
     */
    public LineupStatistical(int code, String time, int takeNoCount, int diningCount, String diningRate, int weachatCount, int pcCount, int phoneCount) {
        this.code = code;
        this.time = time;
        this.takeNoCount = takeNoCount;
        this.diningCount = diningCount;
        this.diningRate = diningRate;
        this.weachatCount = weachatCount;
        this.pcCount = pcCount;
        this.phoneCount = phoneCount;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getTakeNoCount() {
        return takeNoCount;
    }

    public void setTakeNoCount(int takeNoCount) {
        this.takeNoCount = takeNoCount;
    }

    public int getDiningCount() {
        return diningCount;
    }

    public void setDiningCount(int diningCount) {
        this.diningCount = diningCount;
    }

    public String getDiningRate() {
        return diningRate;
    }

    public void setDiningRate(String diningRate) {
        this.diningRate = diningRate;
    }

    public int getWeachatCount() {
        return weachatCount;
    }

    public void setWeachatCount(int weachatCount) {
        this.weachatCount = weachatCount;
    }

    public int getPcCount() {
        return pcCount;
    }

    public void setPcCount(int pcCount) {
        this.pcCount = pcCount;
    }

    public int getPhoneCount() {
        return phoneCount;
    }

    public void setPhoneCount(int phoneCount) {
        this.phoneCount = phoneCount;
    }
}
