/*
 * Holds the data for a table-clear action: the table, name and reason strings, a product amount
 * and a result message. The class performs no checks or calculations.
 */
package io.ixdenor.pc.cashdesk.model.data;

import com.drasatro.frame.utils.MXUtilsBigDecimal;

import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Implements Serializable with no serialVersionUID, so the default id is computed from the class
 * structure and changes when members change. Default serialization also needs the runtime objects
 * in non-transient fields to be serializable.
 */
public class ActionClearTable implements Serializable {

    private SubbranchTableData tableData;
    /**
     * These three strings start as "" rather than null.
     */
    private String subNickname = "";
    private String authorizedPerson = "";
    private String clearReason = "";
    /**
     * Starts as the shared MXUtilsBigDecimal.BIG_DECIMAL_ZERO constant rather than null, so
     * getProductAmount() is non-null unless a setter passes null.
     */
    private BigDecimal productAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private String message;

    public SubbranchTableData getTableData() {
        return tableData;
    }

    public ActionClearTable setTableData(SubbranchTableData tableData) {
        this.tableData = tableData;
        return this;
    }

    public String getSubNickname() {
        return subNickname;
    }

    public void setSubNickname(String subNickname) {
        this.subNickname = subNickname;
    }

    public String getAuthorizedPerson() {
        return authorizedPerson;
    }

    public void setAuthorizedPerson(String authorizedPerson) {
        this.authorizedPerson = authorizedPerson;
    }

    public String getClearReason() {
        return clearReason;
    }

    public void setClearReason(String clearReason) {
        this.clearReason = clearReason;
    }

    public BigDecimal getProductAmount() {
        return productAmount;
    }

    public void setProductAmount(BigDecimal productAmount) {
        this.productAmount = productAmount;
    }

    public String getMessage() {
        return message;
    }

    public ActionClearTable setMessage(String message) {
        this.message = message;
        return this;
    }
}
