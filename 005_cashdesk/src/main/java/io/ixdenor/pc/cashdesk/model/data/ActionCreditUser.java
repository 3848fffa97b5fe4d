/*
 * Carries the name, phone and remark used to add or update a credit user, the CreditUserData
 * involved, a list of query results, and separate add and update success flags with a message. All
 * reads and writes go through plain accessors.
 */
package io.ixdenor.pc.cashdesk.model.data;

import io.ixdenor.pc.cashdesk.model.table.CreditUserData;

import java.util.ArrayList;

public class ActionCreditUser {

    /**
     * These four strings start as "" rather than null.
     */
    private String name = "";
    private String phone = "";
    private String remark = "";
    private String message = "";

    private CreditUserData creditUser;


    private ArrayList<CreditUserData> queryDataList;

    /**
     * isAddSuccess has no initializer but, as a primitive boolean, still starts false, the same as
     * the explicitly initialised isUpdateSuccess.
     */
    private boolean isAddSuccess;
    private boolean isUpdateSuccess = false;

    public boolean isUpdateSuccess() {
        return isUpdateSuccess;
    }

    public void setUpdateSuccess(boolean updateSuccess) {
        isUpdateSuccess = updateSuccess;
    }

    public void setAddSuccess(boolean addSuccess) {
        isAddSuccess = addSuccess;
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

    /**
     * Null until setQueryDataList runs; the getter returns the stored list object.
     */
    public ArrayList<CreditUserData> getQueryDataList() {
        return queryDataList;
    }

    public void setQueryDataList(ArrayList<CreditUserData> queryDataList) {
        this.queryDataList = queryDataList;
    }
}
