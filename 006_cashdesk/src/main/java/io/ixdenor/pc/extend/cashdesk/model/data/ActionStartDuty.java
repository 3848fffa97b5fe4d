/*
 * Holds the result of starting a duty: the cashbox record, the work record, a success flag, a
 * message, and two amounts kept as strings. setSubbranchCashboxData, setSuccess and setMessage
 * return this for chaining; the other setters return void.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchCashboxData;
import io.ixdenor.pc.extend.cashdesk.model.table.WorkRecordData;

public class ActionStartDuty {

    private SubbranchCashboxData subbranchCashboxData;
    private WorkRecordData workRecordData;
    private boolean success;
    private String message;
    /**
     * Both amounts are strings with no default, so they read null rather than a zero amount until
     * set. Nothing here parses or checks their format. success starts false.
     */
    private String backAmount;//返回的总金额
    private String account;//返回的余额

    public SubbranchCashboxData getSubbranchCashboxData() {
        return subbranchCashboxData;
    }

    public ActionStartDuty setSubbranchCashboxData(SubbranchCashboxData subbranchCashboxData) {
        this.subbranchCashboxData = subbranchCashboxData;
        return this;
    }

    public WorkRecordData getWorkRecordData() {
        return workRecordData;
    }

    public void setWorkRecordData(WorkRecordData workRecordData) {
        this.workRecordData = workRecordData;
    }

    public String getBackAmount() {
        return backAmount;
    }

    public void setBackAmount(String backAmount) {
        this.backAmount = backAmount;
    }

    public boolean isSuccess() {
        return success;
    }

    public ActionStartDuty setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public ActionStartDuty setMessage(String message) {
        this.message = message;
        return this;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
