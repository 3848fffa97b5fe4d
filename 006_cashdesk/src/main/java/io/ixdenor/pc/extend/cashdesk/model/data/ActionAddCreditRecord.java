/*
 * Mutable holder for adding one credit record. It carries the record, a checkout to void, the two
 * payment-action holders, the chosen pay type and a success flag. All are read and written through
 * plain getters and setters that neither check values nor link one field to another.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

import io.ixdenor.pc.extend.cashdesk.model.table.CreditRecordData;

public class ActionAddCreditRecord {

    private CreditRecordData creditRecordData;
    private VoidCheckoutData  checkoutData;
    private ActionWxPay       actionWxPay;
    private ActionMemberPay   actionMemberPay;
    /**
     * Starts as an empty string, not null, so callers can compare or print it before any setter
     * runs. setPayType(null) stores null unchanged.
     */
    private String            payType   = "";
    /**
     * False until setSuccess(true) is called. No method in the class changes it on its own.
     */
    private boolean           isSuccess = false;

    // ==================================================================================================================

    public CreditRecordData getCreditRecordData() {
        return creditRecordData;
    }

    public void setCreditRecordData(CreditRecordData creditRecordData) {
        this.creditRecordData = creditRecordData;
    }

    public ActionWxPay getActionWxPay() {
        return actionWxPay;
    }

    public void setActionWxPay(ActionWxPay actionWxPay) {
        this.actionWxPay = actionWxPay;
    }

    public ActionMemberPay getActionMemberPay() {
        return actionMemberPay;
    }

    public void setActionMemberPay(ActionMemberPay actionMemberPay) {
        this.actionMemberPay = actionMemberPay;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public VoidCheckoutData getCheckoutData() {
        return checkoutData;
    }

    public void setCheckoutData(VoidCheckoutData checkoutData) {
        this.checkoutData = checkoutData;
    }
}
