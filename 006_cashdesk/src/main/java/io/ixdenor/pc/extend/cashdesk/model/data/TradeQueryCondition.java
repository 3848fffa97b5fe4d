/*
 * Collects the filters for a trade query. startTime, endTime and workReocrdId start as empty
 * strings, while delieverStatus and tableName start as "%"; the getters return these values
 * unchanged.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

public class TradeQueryCondition {
    private String startTime = "";
    private String endTime = "";
    /**
     * Starts as "%" unlike the time fields, so a caller that never sets it gets "%" back.
     */
    private String delieverStatus = "%";
    private String workReocrdId = "";

    private String tableName = "%";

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
     * This setter writes the field that getWorkReocrdId reads, so use that pair together.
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
