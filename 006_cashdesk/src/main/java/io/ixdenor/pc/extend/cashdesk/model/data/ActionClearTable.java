/*
 * Holds the data for clearing a table: the table record, a nickname, the authorizing person, a
 * reason, a product amount and a message. It has plain fields and accessors with no checks, and is
 * declared Serializable.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

import com.drasatro.frame.utils.MXUtilsBigDecimal;

import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchTableData;

import java.io.Serializable;
import java.math.BigDecimal;

public class ActionClearTable implements Serializable {

    private SubbranchTableData tableData;
    /**
     * The three text fields start as empty strings, so they read "" rather than null until set.
     */
    private String             subNickname = "";
    private String             authorizedPerson = "";
    private String             clearReason = "";
    /**
     * Starts at the zero constant from MXUtilsBigDecimal rather than null, so it can go into
     * BigDecimal arithmetic without a null check. setProductAmount(null) would replace that.
     */
    private BigDecimal         productAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    /**
     * Has no default, so it is null until setMessage runs. Only this setter in the class returns
     * this.
     */
    private String             message;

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
