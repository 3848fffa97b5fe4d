/*
 * Carries the data and result of adding a credit record: the CreditRecordData, an ActionWxPay or
 * ActionMemberPay payment object, a pay-type string, a success flag and a VoidCheckoutData.
 * Callers read and write each field only through its plain getter and setter, and nothing here
 * checks values or derives one field from another.
 */
package io.ixdenor.pc.cashdesk.model.data;

import io.ixdenor.pc.cashdesk.model.data.server.ActionMemberPay;
import io.ixdenor.pc.cashdesk.model.table.CreditRecordData;

public class ActionAddCreditRecord {
    private CreditRecordData creditRecordData;
    private ActionWxPay actionWxPay;
    private ActionMemberPay actionMemberPay;
    /**
     * payType starts as the empty string and isSuccess as false, so a fresh instance reads as not
     * succeeded with no pay type. The object fields stay null until their setters run.
     */
    private String payType = "";
    private boolean isSuccess = false;
    private VoidCheckoutData checkoutData;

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

    public void setSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public VoidCheckoutData getCheckoutData() {
        return checkoutData;
    }

    public void setCheckoutData(VoidCheckoutData checkoutData) {
        this.checkoutData = checkoutData;
    }
}
