/*
 * Holds the filters and page size for a trade or order history query. The time fields default to
 * empty strings, while the status and table filters default to "%" and the batch size defaults to
 * 15. Every value is plain storage changed through setters, with no checks on format or range.
 */
package io.ixdenor.pc.cashdesk.model.data;

public class TradeQueryCondition {

    private String startTime = "";           //交易开始时间
    private String endTime = "";             //交易结束时间
    /**
     * A separate end bound for the summary totals, so they can cover a different range than the
     * listed rows.
     */
    private String statisticEndTime = "";   //统计结束时间
    /**
     * Defaults to "%" rather than an empty string, unlike the time filters.
     */
    private String delieverStatus = "%";    //交易/订单 状态
    private String workReocrdId = "";      //工作时段ID
    private String tableName = "%";
    /**
     * Number of rows fetched per query, 15 unless setCount changes it; zero or negative values are
     * not rejected.
     */
    private int count = 15; //每次查询的数量

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setStatisticEndTime(String statisticEndTime) {
        this.statisticEndTime = statisticEndTime;
    }

    public String getStatisticEndTime() {
        return statisticEndTime;
    }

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

    public String getDelieverStatus() {
        return delieverStatus;
    }

    public void setDelieverStatus(String delieverStatus) {
        this.delieverStatus = delieverStatus;
    }

    public String getWorkReocrdId() {
        return workReocrdId;
    }

    /**
     * Sets the same field that getWorkReocrdId reads, even though the two method names are spelled
     * differently.
     */
    public void setWorkRecordId(String workReocrdId) {
        this.workReocrdId = workReocrdId;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

}
