/*
 * Query-condition bean whose filters all start as "%", so a request that sets only startTime and
 * endTime asks for every order in that window. Setting any other field narrows the query to that
 * one condition.
 */
package io.ixdenor.pc.cashdesk.model.data;

/**
 * 手机端的订单高级查询条件；除起止时间外，值为 "%" 的条件不参与查询。
 */
public class ActionQueryOrder {

    /**
     * The time bounds have no match-all default like the filters below; whatever string is set is
     * passed through unchanged.
     */
    private String startTime = "";
    private String endTime = "";
    /**
     * Setting one filter leaves the rest at "%": for example, tableName "A1" with every other
     * filter untouched filters by table alone. Passing null to a setter replaces the "%".
     */
    private String userId = "%";
    private String moduleKey = "%";
    private String tableName = "%";
    private String dailySerialNumber = "%";
    private String orderId = "%";
    private String phone = "%";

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

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getModuleKey() {
        return moduleKey;
    }

    public void setModuleKey(String moduleKey) {
        this.moduleKey = moduleKey;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getDailySerialNumber() {
        return dailySerialNumber;
    }

    public void setDailySerialNumber(String dailySerialNumber) {
        this.dailySerialNumber = dailySerialNumber;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
