/*
 * Accumulates one worker's order figures: a count of orders, a count of order backs, a product
 * back count and an amount. The plus methods add to the running values, while the setters
 * overwrite them.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

import com.drasatro.frame.utils.MXUtilsBigDecimal;

import java.math.BigDecimal;

public class WorkerOrderSumarry {
    /*  员工表ID   */
    private long userId;
    private String workerName = "";
    private int orderCount = 0;
    /**
     * Has no plus method, so it changes only through setPrdoctBack.
     */
    private int prdoctBack = 0;
    private int orderBack = 0;

    /* 实收  --不是实际收钱数*/
    private BigDecimal orderAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    public String getWorkerName() {
        return workerName;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setWorkerName(String workerName) {
        this.workerName = workerName;
    }

    public int getOrderCount() {
        return orderCount;
    }

    public void setOrderCount(int orderCount) {
        this.orderCount = orderCount;
    }

    public int getPrdoctBack() {
        return prdoctBack;
    }

    public void setPrdoctBack(int prdoctBack) {
        this.prdoctBack = prdoctBack;
    }

    public int getOrderBack() {
        return orderBack;
    }

    public void setOrderBack(int orderBack) {
        this.orderBack = orderBack;
    }

    public BigDecimal getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(BigDecimal orderAmount) {
        this.orderAmount = orderAmount;
    }

    /**
     * Adds to the int count, which wraps on overflow.
     */
    public void plusOrderCount(int count) {
        orderCount += count;
    }

    /**
     * BigDecimal.add returns a new object, so the shared starting constant is never altered; a
     * null argument, or an amount set to null, throws NullPointerException.
     */
    public void plusOrderAmount(BigDecimal incomeAmount) {
        orderAmount = orderAmount.add(incomeAmount);
    }

    /**
     * Adds to orderBack, which wraps on overflow like orderCount.
     */
    public void plusOrderBackCount(int count) {
        orderBack += count;
    }
}
