/*
 * Holds three long values, timeOutTip1 to timeOutTip3, each with a plain getter and setter.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

public class KitchenTimeOutData {

    /**
     * The fields are package-private, so classes in this package can read and write them without
     * the accessors; each defaults to 0.
     */
    long timeOutTip1;

    public long getTimeOutTip1() {
        return timeOutTip1;
    }

    public void setTimeOutTip1(long timeOutTip1) {
        this.timeOutTip1 = timeOutTip1;
    }

    long timeOutTip2;

    public long getTimeOutTip2() {
        return timeOutTip2;
    }

    public void setTimeOutTip2(long timeOutTip2) {
        this.timeOutTip2 = timeOutTip2;
    }

    long timeOutTip3;

    public long getTimeOutTip3() {
        return timeOutTip3;
    }

    public void setTimeOutTip3(long timeOutTip3) {
        this.timeOutTip3 = timeOutTip3;
    }
}
