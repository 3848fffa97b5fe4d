/*
 * Maps one booking row: the contact and phone, party size, booking time, status, source and the
 * linked order. Bookings sort by booking time and then by id through compareTo, which gives a
 * stable order even when several share a time. The table name and table type name are kept as text
 * alongside tableId, so a list can show them without a lookup. Numeric ids start at 0 and text
 * starts empty.
 */
package io.ixdenor.pc.cashdesk.model.table;

import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;

import io.ixdenor.pc.cashdesk.model.CateTableData;

import java.sql.Timestamp;

/**
 * 预约记录（book_record）。bookStatus 是 ApplicationConfig.BOOK_STATUS 的下标，tableId 为 0 表示尚未分配餐台。
 */
public class BookRecordData extends CateTableData implements Comparable<BookRecordData> {

    @MXNotReflection
    public static final MXClassReflection reflection = MXClassParser.getClassReflection(BookRecordData.class);

    /**
     * Stays 0 while no table is assigned; tableName and tableTypeName describe the same table once
     * one is set.
     */
    private long tableId;
    private String tableName = "";
    private String tableTypeName = "";
    private String contacts = "";
    private String cellphone = "";
    /**
     * Party size; 0 until set.
     */
    private int peopleNum;
    /**
     * Starts at the base type's DEFAULT_TIME rather than null, so compareTo can read it safely
     * until a setter is given null.
     */
    private Timestamp bookTime = DEFAULT_TIME;
    /**
     * Index into the status list named in the class comment, so reordering that list changes what
     * every stored value means.
     */
    private int bookStatus;
    private int bookType;    // 1、2 为预约的来源方式
    /**
     * Linked order; 0 until the booking is tied to one.
     */
    private long orderId;
    private String remark = "";

    public BookRecordData() {
        super(reflection);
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

    public String getTableTypeName() {
        return tableTypeName;
    }

    public void setTableTypeName(String tableTypeName) {
        this.tableTypeName = tableTypeName;
    }

    public String getContacts() {
        return contacts;
    }

    public void setContacts(String contacts) {
        this.contacts = contacts;
    }

    public String getCellphone() {
        return cellphone;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    public int getPeopleNum() {
        return peopleNum;
    }

    public void setPeopleNum(int peopleNum) {
        this.peopleNum = peopleNum;
    }

    public Timestamp getBookTime() {
        return bookTime;
    }

    public void setBookTime(Timestamp bookTime) {
        this.bookTime = bookTime;
    }

    public int getBookStatus() {
        return bookStatus;
    }

    public void setBookStatus(int bookStatus) {
        this.bookStatus = bookStatus;
    }

    public int getBookType() {
        return bookType;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Earlier booking time first; equal times keep the smaller id first.
     */
    @Override
    public int compareTo(BookRecordData another) {
        if (another == this) {
            return 0;
        }
        // Timestamp.compareTo orders by time including nanoseconds; a null bookTime on either side
        // throws NullPointerException here.
        int time = bookTime.compareTo(another.getBookTime());
        if (time != 0) {
            return time;
        }
        // Tie-breaker by id. For example, two bookings with the same bookTime and ids 7 and 4
        // return a positive value for 7 against 4, so id 4 sorts first. Long.compare avoids
        // overflow from subtraction.
        return Long.compare(getId(), another.getId());
    }
}
