/*
 * Collects the input and results for credit-user operations. It holds name, phone and remark
 * fields, a single CreditUserData, a list of query results, a message and separate flags for add
 * and update success.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

import io.ixdenor.pc.extend.cashdesk.model.table.CreditUserData;

import java.util.ArrayList;

public class ActionCreditUser {

    /**
     * These four text fields start as empty strings, so reading them before any setter returns ""
     * rather than null.
     */
    private String            name         = "";
    private String            phone        = "";
    private String            remark       = "";
    private String            message      = "";
    private CreditUserData    creditUser;
    /**
     * Null until setQueryDataList runs, so callers must tell no result list apart from an empty
     * one. The list is kept by reference.
     */
    private ArrayList<CreditUserData> queryDataList;
    /**
     * Has no initializer, but as a boolean field it starts false, like isUpdateSuccess. The two
     * flags are independent, so setting one leaves the other unchanged.
     */
    private boolean           isAddSuccess;
    private boolean isUpdateSuccess = false;

    // ==================================================================================================================

    public boolean isUpdateSuccess() {
        return isUpdateSuccess;
    }

    public void setUpdateSuccess(boolean updateSuccess) {
        isUpdateSuccess = updateSuccess;
    }

    /**
     * The parameter is named isSuccess, but it sets only the add flag.
     */
    public void setAddSuccess(boolean isSuccess) {
        this.isAddSuccess = isSuccess;
    }

    public boolean isAddSuccess() {
        return isAddSuccess;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRemark() {
        return remark;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public CreditUserData getCreditUser() {
        return creditUser;
    }

    public void setCreditUser(CreditUserData creditUser) {
        this.creditUser = creditUser;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public ArrayList<CreditUserData> getQueryDataList() {
        return queryDataList;
    }

    public void setQueryDataList(ArrayList<CreditUserData> queryDataList) {
        this.queryDataList = queryDataList;
    }
}
