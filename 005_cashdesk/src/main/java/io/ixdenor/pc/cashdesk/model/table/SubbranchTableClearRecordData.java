/*
 * Records one table-clearing event: the floor and table, tableName, subNickname, the clear reason
 * and authorizing person, the guest count, the product amount and when the clear happened. It is a
 * plain bean whose fields all start non-null, with clearTime formatted in JSON as a full date and
 * time.
 */
package io.ixdenor.pc.cashdesk.model.table;

import com.alibaba.fastjson.annotation.JSONField;
import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;
import com.drasatro.frame.utils.MXUtilsBigDecimal;

import io.ixdenor.pc.cashdesk.model.CateTableData;

import java.math.BigDecimal;
import java.sql.Timestamp;

public class SubbranchTableClearRecordData extends CateTableData {
    @MXNotReflection
    public final static MXClassReflection reflection = MXClassParser.getClassReflection(SubbranchTableClearRecordData.class);
    public SubbranchTableClearRecordData() {
        super(reflection);
    }
    /**
     * Both ids start at 0 until set, and this class does not link them to table or floor objects.
     */
    private long floorId;
    private long tableId;

    private String  tableName = "";

    private String  subNickname = "";


    private String  clearReason = "";

    private String authorizedPerson = "";

    private int peopleCount = 0;

    /**
     * Starts at the shared zero from MXUtilsBigDecimal rather than null, so summing records needs
     * no null check unless a setter stores null.
     */
    private BigDecimal productAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    /**
     * Holds the inherited DEFAULT_TIME until setClearTime is called.
     */
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    private Timestamp clearTime = DEFAULT_TIME;

    public long getFloorId() {
        return floorId;
    }

    public void setFloorId(long floorId) {
        this.floorId = floorId;
    }

    public long getTableId() {
        return tableId;
    }

    public void setTableId(long tableId) {
        this.tableId = tableId;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getSubNickname() {
        return subNickname;
    }

    public void setSubNickname(String subNickname) {
        this.subNickname = subNickname;
    }

    public String getClearReason() {
        return clearReason;
    }

    public void setClearReason(String clearReason) {
        this.clearReason = clearReason;
    }

    public String getAuthorizedPerson() {
        return authorizedPerson;
    }

    public void setAuthorizedPerson(String authorizedPerson) {
        this.authorizedPerson = authorizedPerson;
    }


    public int getPeopleCount() {
        return peopleCount;
    }

    public void setPeopleCount(int peopleCount) {
        this.peopleCount = peopleCount;
    }


    public BigDecimal getProductAmount() {
        return productAmount;
    }

    public void setProductAmount(BigDecimal productAmount) {
        this.productAmount = productAmount;
    }

    public Timestamp getClearTime() {
        return clearTime;
    }

    public void setClearTime(Timestamp clearTime) {
        this.clearTime = clearTime;
    }
}
