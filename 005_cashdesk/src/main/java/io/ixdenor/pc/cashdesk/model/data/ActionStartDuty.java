/*
 * Carries the result of starting a duty: the cashbox record and work record involved, a success
 * flag and message, an amount held as a string, and an account string. The cashbox, success and
 * message setters return this for chaining; the rest return void.
 */
package io.ixdenor.pc.cashdesk.model.data;

import io.ixdenor.pc.cashdesk.model.table.SubbranchCashboxData;
import io.ixdenor.pc.cashdesk.model.table.WorkRecordData;

public class ActionStartDuty {
    private SubbranchCashboxData subbranchCashboxData;
    private WorkRecordData workRecordData;
    private boolean success;
    private String message;

    /**
     * Is a string like the amounts in ActionPreCheckout, so callers parse it themselves. It is
     * null until set.
     */
    private String backAmount;

    private String account;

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
