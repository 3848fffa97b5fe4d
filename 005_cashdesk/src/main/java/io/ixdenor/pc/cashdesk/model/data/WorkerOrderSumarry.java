/*
 * Accumulates one worker's order totals. The order count, returned-order count and order amount
 * grow through the plus methods, while productBack, the name, ids, index, selection flag and both
 * times are set directly. Fastjson formats the two timestamps with the pattern in their
 * annotations, and both default to CateTableData.DEFAULT_TIME until set.
 */
package io.ixdenor.pc.cashdesk.model.data;

import com.alibaba.fastjson.annotation.JSONField;
import com.drasatro.frame.utils.MXUtilsBigDecimal;

import io.ixdenor.pc.cashdesk.model.CateTableData;

import java.math.BigDecimal;
import java.sql.Timestamp;

/**
 * 服务员订单汇总详情
 */
public class WorkerOrderSumarry {
    private String workerName = "";
    private int orderCount = 0;
    private int productBack = 0;
    private int orderBack = 0;
    private BigDecimal orderAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private int index = 0;
    private boolean isSelected = false;
    private long userId;
    private long workRecordId;
    public void setSelected(boolean selected) {
        this.isSelected = selected;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Fastjson writes and parses this field as text in the yyyy-MM-dd HH:mm:ss pattern instead of
     * its default timestamp form; endTime below works the same way.
     */
    @JSONField(
            format = "yyyy-MM-dd HH:mm:ss"
    )
    private Timestamp startTime = CateTableData.DEFAULT_TIME;
    @JSONField(
            format = "yyyy-MM-dd HH:mm:ss"
    )
    private Timestamp endTime = CateTableData.DEFAULT_TIME;
    public void setWorkRecordId(long workRecordId) {
        this.workRecordId = workRecordId;
    }

    public long getWorkRecordId() {
        return workRecordId;
    }

    public Timestamp getStartTime() {
        return startTime;
    }

    public void setStartTime(Timestamp startTime) {
        this.startTime = startTime;
    }

    public Timestamp getEndTime() {
        return endTime;
    }

    public void setEndTime(Timestamp endTime) {
        this.endTime = endTime;
    }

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

    public int getProductBack() {
        return productBack;
    }

    /**
     * productBack has no plus method, so a caller must work out the total and set it here.
     */
    public void setProductBack(int prdoctBack) {
        this.productBack = prdoctBack;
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
     * Adds to the running count; for example, 3 orders plus 2 gives 5, and a negative argument
     * lowers it.
     */
    public void plusOrderCount(int incomeOrderCount) {
        this.orderCount += incomeOrderCount;
    }

    /**
     * BigDecimal is immutable, so the sum is stored back; for example, 12.50 plus 3.00 leaves
     * 15.50. A null argument makes add throw NullPointerException.
     */
    public void plusOrderAmount(BigDecimal incomeAmount) {
        this.orderAmount = this.orderAmount.add(incomeAmount);
    }

    /**
     * Keeps a running total the same way plusOrderCount does, but for returned orders.
     */
    public void plusOrderBackCount(int returnCount) {
        this.orderBack += returnCount;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
