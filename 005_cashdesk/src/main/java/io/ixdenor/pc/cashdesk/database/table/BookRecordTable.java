/*
 * Queries the book_record table of seat bookings by creation time, booking time, duty period,
 * contact text, table and status, and answers count and conflict checks for a table. The list
 * queries build parallel arrays of conditions and values for findDataListByKeyAndOperator. An
 * unused optional filter is passed as an empty key with an empty value at the same index, so the
 * two arrays stay aligned. Date-only strings are widened to a whole day by appending 00:00:00 and
 * 23:59:59. Two methods read the current work record from CateSerializableManager to limit results
 * to the running duty period. The count and conflict checks bypass the list helper and run
 * count(*) selects directly.
 */
package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.frame.observer.MXDataObservable;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.database.MixunDatabaseManager;
import com.drasatro.javafx.database.MixunTableData;

import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.SocketAction4Internet;
import io.ixdenor.pc.cashdesk.model.table.BookRecordData;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * 餐饮订座记录表
 *
 */
public class BookRecordTable extends CateBaseTable<BookRecordData>
{
    public static final String TABLE_NAME = "book_record";
    
    public BookRecordTable(MixunDatabaseManager databaseHelper)
    {
        super(databaseHelper, TABLE_NAME, BookRecordData.reflection, SocketAction4Internet.ACTION_UPDATE_BOOK_RECORD, -1);
        // Attaches a fresh MXDataObservable to this table once, at construction.
        setTableObservable(new MXDataObservable());
    }
    
    public ArrayList<BookRecordData> getBookRecordByOnduty(int status, int tableId)
    {
        // A status of 0 means no status filter; any other value requires bookStatus to equal it.
        String priceDetailKey = "";
        String priceDetailValue = "";
        if (status != 0)
        {
            priceDetailKey = "bookStatus = ?";
            priceDetailValue = String.valueOf(status);
        }
        
        String tableIdKey = "";
        String tableIdValue = "";
        // tableId works as a three-way mode, not as an id. 0 adds no table filter, 1 keeps rows
        // whose tableId differs from MixunTableData.FALSE, and any other value keeps rows whose
        // tableId equals MixunTableData.FALSE. The bound value is MixunTableData.FALSE in both
        // cases.
        if (tableId != 0)
        {
            tableIdKey = tableId != 1 ? "tableId = ?"
                    : "tableId <> ?";
            tableIdValue = String.valueOf(MixunTableData.FALSE);
        }
        //不存在值班记录时，返回空
        if (CateSerializableManager.getInstance().getWorkRecordData() == null)
        {
            return new ArrayList<BookRecordData>();
        }
        
        // Keeps undeleted bookings created strictly after the duty start. The start is formatted
        // as yyyy-MM-dd HH:mm:ss so it compares with the stored createTime, and the work record is
        // fetched again here after the null check above.
        return findDataListByKeyAndOperator(new String[]
        { "createTime > ?", "isDelete = ?", priceDetailKey,
                tableIdKey }, new String[]
        { MXUtilsDateTime.date2String(
                CateSerializableManager.getInstance().getWorkRecordData().getStartTime().getTime(),
                "yyyy-MM-dd HH:mm:ss"), String.valueOf(MixunTableData.FALSE), priceDetailValue, tableIdValue });
    }
    
    public ArrayList<BookRecordData> getBookRecordByCreateTime(String createTime, int status, int tableId)
    {
        String priceDetailKey = "";
        String priceDetailValue = "";
        if (status != 0)
        {
            priceDetailKey = "bookStatus = ?";
            priceDetailValue = String.valueOf(status);
        }
        
        String tableIdKey = "";
        String tableIdValue = "";
        if (tableId != 0)
        {
            tableIdKey = tableId != 1 ? "tableId = ?"
                    : "tableId <> ?";
            tableIdValue = String.valueOf(MixunTableData.FALSE);
        }
        // createTime is a date-only string. For a day D the bounds become D 00:00:00 and D
        // 23:59:59, both inclusive, so the whole day is covered. The status and table filters
        // follow the same rules as in getBookRecordByOnduty.
        return findDataListByKeyAndOperator(
                new String[]
                { "createTime >= ?", "createTime <= ?",
                        " isDelete=?",
                        priceDetailKey, tableIdKey },
                new String[]
                { String.format("%s 00:00:00", createTime), String.format("%s 23:59:59", createTime),
                        String.valueOf(MixunTableData.FALSE), priceDetailValue, tableIdValue });
    }
    
    public ArrayList<BookRecordData> getBookRecordByBookingTime(String bookingTime, int status, int tableId)
    {
        String priceDetailKey = "";
        String priceDetailValue = "";
        if (status != 0)
        {
            priceDetailKey = "bookStatus = ?";
            priceDetailValue = String.valueOf(status);
        }
        
        String tableIdKey = "";
        String tableIdValue = "";
        if (tableId != 0)
        {
            tableIdKey = tableId != 1 ? "tableId = ?"
                    : "tableId <> ?";
            tableIdValue = String.valueOf(MixunTableData.FALSE);
        }
        // Uses the same whole-day range as getBookRecordByCreateTime, but on bookTime, the day the
        // guests are booked for, instead of the day the record was made.
        return findDataListByKeyAndOperator(
                new String[]
                { "bookTime >= ?", "bookTime <= ?",
                        " isDelete=?",
                        priceDetailKey, tableIdKey },
                new String[]
                { String.format("%s 00:00:00", bookingTime), String.format("%s 23:59:59", bookingTime),
                        String.valueOf(MixunTableData.FALSE), priceDetailValue, tableIdValue });
    }
    
    public ArrayList<BookRecordData> getDataByCreateTime(String createTime)
    {
        // Returns every undeleted booking created on the given day, with no status or table
        // filter.
        return findDataListByKeyAndOperator(new String[]
        { "createTime >= ?", "createTime <= ?",
                " isDelete=?" }, new String[]
        { String.format("%s 00:00:00", createTime), String.format("%s 23:59:59", createTime),
                String.valueOf(MixunTableData.FALSE) });
    }
    
    public ArrayList<BookRecordData> getBookRecordDataByBookTimeAndOrderId(String bookTime, boolean isOrder)
    {
        // isOrder true keeps bookings whose OrderId differs from MixunTableData.FALSE, and false
        // keeps those equal to it. The value bound to this condition is MixunTableData.FALSE in
        // both branches.
        String key = isOrder ? "OrderId <> ?" : "OrderId = ?";
        // The literal "%" selects the global branch; any other string is treated as a date for the
        // bookTime day range. bookTime must not be null, because equals is called on it.
        if (bookTime.equals("%"))
        {   //执行全局搜索时，只搜索当前值班时段的数据
            // Requires a current work record, since getWorkRecordData() is dereferenced directly
            // here.
            return findDataListByKeyAndOperator(
                    new String[]
                    { "createTime > ?", key, "isDelete = ?" },
                    new String[]
                    { MXUtilsDateTime.date2String(
                            CateSerializableManager.getInstance().getWorkRecordData().getStartTime().getTime(),
                            "yyyy-MM-dd HH:mm:ss"), String.valueOf(MixunTableData.FALSE),
                            String.valueOf(MixunTableData.FALSE) });
        }
        // The values line up as day start, day end, the OrderId comparison value, then the
        // isDelete flag.
        return findDataListByKeyAndOperator(
                new String[]
                { "bookTime >= ?", "bookTime <= ?", key,
                        " isDelete=?" },
                new String[]
                { String.format("%s 00:00:00", bookTime), String.format("%s 23:59:59", bookTime),
                        String.valueOf(MixunTableData.FALSE), String.valueOf(MixunTableData.FALSE) });
        
        
    }
    
    /**
     * 根据手机号码或者联系人姓名搜索预约单
     * 
     * @param text
     * @param status
     * @param tableId
     * @return
     */
    public ArrayList<BookRecordData> getBookRecordDataByPhoneOrName(String text, int status, int tableId)
    {
        String priceDetailKey = "";
        String priceDetailValue = "";
        if (status != 0)
        {
            priceDetailKey = "bookStatus = ?";
            priceDetailValue = String.valueOf(status);
        }
        
        String tableIdKey = "";
        String tableIdValue = "";
        if (tableId != 0)
        {
            tableIdKey = tableId != 1 ? "tableId = ?"
                    : "tableId <> ?";
            tableIdValue = String.valueOf(MixunTableData.FALSE);
        }
        // One text value is bound twice, once for each LOCATE placeholder, so a booking matches
        // when the text occurs anywhere in either cellphone or contacts. The or-clause sits in
        // parentheses so it stays one unit among the other conditions.
        return findDataListByKeyAndOperator(
                new String[]
                { "(LOCATE(?, cellphone) > 0) or (LOCATE(?, contacts) > 0)",
                        "isDelete = ?",
                        priceDetailKey, tableIdKey },
                new String[]
                { text, text, String.valueOf(MixunTableData.FALSE), priceDetailValue, tableIdValue });
    }
    
    public ArrayList<BookRecordData> getBookRecordByCreateTime(String startTime, String endTime, int status,
            String phone, String contacts)
    {
        String priceDetailKey = "";
        String priceDetailValue = "";
        // In this overload the no-filter marker for status is -1, not 0 as in the methods above,
        // so status 0 here selects bookStatus 0.
        if (status != -1)
        {
            priceDetailKey = "bookStatus = ?";
            priceDetailValue = String.valueOf(status);
        }
        
        String phoneKey = "";
        String constactsKey = "";
        // phone and contacts must not be null, since isEmpty is called on them. An empty string
        // leaves that condition key empty.
        if (!phone.isEmpty())
        {
            phoneKey = "LOCATE(?, cellphone) > 0";
        }
        if (!contacts.isEmpty())
        {
            constactsKey = "LOCATE(?, contacts) > 0";
        }
        // startTime and endTime are used exactly as passed, with no time of day appended. phone
        // and contacts go into the value array even when empty, so they match their possibly empty
        // keys by position.
        return findDataListByKeyAndOperator(new String[]
        { "createTime >= ?", // 选择的开始时间
                "createTime <= ?", // 选择的结束时间
                " isDelete=?", // 已删除的不显示
                phoneKey, // 电话
                constactsKey, // 联系人
                priceDetailKey }, // 状态
                new String[]
                { startTime, endTime, String.valueOf(MixunTableData.FALSE), phone, contacts, priceDetailValue });
    }
    
    public ArrayList<BookRecordData> getBookRecordByBookTime(String startTime, String endTime, int status,
            String phone, String contacts)
    {
        String priceDetailKey = "";
        String priceDetailValue = "";
        if (status != -1)
        {
            priceDetailKey = "bookStatus = ?";
            priceDetailValue = String.valueOf(status);
        }
        
        String phoneKey = "";
        String constactsKey = "";
        if (!phone.isEmpty())
        {
            phoneKey = "LOCATE(?, cellphone) > 0";
        }
        if (!contacts.isEmpty())
        {
            constactsKey = "LOCATE(?, contacts) > 0";
        }
        // Follows the same filter rules as the createTime range overload above, applied to
        // bookTime.
        return findDataListByKeyAndOperator(new String[]
        { "bookTime >= ?", // 选择的开始时间
                "bookTime <= ?", // 选择的结束时间
                " isDelete=?", // 已删除的不显示
                phoneKey, // 电话
                constactsKey, // 联系人
                priceDetailKey }, // 状态
                new String[]
                { startTime, endTime, String.valueOf(MixunTableData.FALSE), phone, contacts, priceDetailValue });
    }
    
    /**
     * Counts undeleted bookings for one table on one booking day. The method is synchronized on
     * this table instance, so two calls to it on the same instance do not overlap.
     */
    public synchronized int getBookRecordCountByTableIdAndBookTime(String bookTime, long tableId)
    {
        ResultSet resultSet = databaseManager.select(BookRecordTable.TABLE_NAME, "count(*)",
                "bookTime >= ? and bookTime <= ? and isDelete=? and tableId = ?",
                new String[]
                { String.format("%s 00:00:00", bookTime), String.format("%s 23:59:59", bookTime),
                        String.valueOf(MixunTableData.FALSE), String.valueOf(tableId) },
                null, null, null);
        // Stays 0 when the select returns null, no row is read or SQLException is thrown. The
        // result set is closed after the try in each of these cases.
        int count = 0;
        try
        {
            if (resultSet != null && resultSet.next())
            {
                count = resultSet.getInt(1);
            }
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        databaseManager.closeResult(resultSet);
        return count;
        
    }
    
    /**
     * 获取指定时间段内的桌位占用信息(时间格式：yyyy-MM-dd HH:mm:ss)
     * 根据开始预约时间和结束预约时间即可
     * 
     * @param bookTime
     * @param startTime
     * @param endTime
     * @param tableId
     * @return
     */
    public ArrayList<BookRecordData> getDataByTableIdAndBookTime(String bookTime, String startTime, String endTime,
            long tableId)
    {
        // bookTime supplies the date, and startTime and endTime supply times of day, joined with
        // one space. For day D with 11:00:00 and 13:00:00 the range is D 11:00:00 to D 13:00:00,
        // inclusive.
        return findDataListByKeyAndOperator(new String[]
        {
                "bookTime >= ?", // 选择的日期
                "bookTime <= ?", // 选择的日期
                "tableId = ?", // 指定的桌位
                "isDelete = ?" // 已删除的不显示
        }, new String[]
        { String.format("%s %s", bookTime, startTime), String.format("%s %s", bookTime, endTime),
                String.valueOf(tableId), String.valueOf(MixunTableData.FALSE) });
    }
    
    public boolean isExistConflictBookTime(Timestamp bookTime, int periodTime, long tableId)
    {
        boolean isExist = false;
        // The window runs from periodTime minutes before bookTime to periodTime minutes after it.
        // With periodTime 90, 90 * 60 * 1000 = 5,400,000 ms, so a 12:00:00 booking checks 10:30:00
        // through 13:30:00 inclusive.
        String startBookTime = MXUtilsDateTime.date2String(bookTime.getTime() - periodTime * 60 * 1000,
                "yyyy-MM-dd HH:mm:ss");
        String endBookTime = MXUtilsDateTime.date2String(bookTime.getTime() + periodTime * 60 * 1000,
                "yyyy-MM-dd HH:mm:ss");
        // Any undeleted booking of the same table inside the window counts, including a stored
        // copy of the booking being checked if its time falls in the window.
        ResultSet resultSet = databaseManager.select(BookRecordTable.TABLE_NAME, "count(*)",
                "bookTime >= ? and bookTime <= ? and isDelete=? and tableId = ?",
                new String[]
                { startBookTime, endBookTime, String.valueOf(MixunTableData.FALSE), String.valueOf(tableId) }, null,
                null, null);
        int count = 0;
        try
        {
            if (resultSet != null && resultSet.next())
            {
                count = resultSet.getInt(1);
            }
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        databaseManager.closeResult(resultSet);
        
        // One matching row is enough; the method reports only presence, not how many rows match.
        if (count > 0)
        {
            isExist = true;
        }
        
        return isExist;
    }
    
    /**
     * 关联查询获取符合条件的数据
     * 
     * 
     * @param tableId
     *            所选桌台
     * @param createTime
     *            创建日期
     * @param bookingTime
     *            预约单中预约的就餐日期
     * @param startTime
     *            就餐时段，开始时间
     * @param endTime
     *            就餐时段，结束时间
     * @param contacts
     *            联系人
     * @param cellphone
     *            手机号
     * @return
     */
    public ArrayList<BookRecordData> getDataByAdvancedQuery(long tableId, String createTime, String bookingTime,
            String startTime, String endTime,
            String contacts, String cellphone)
    {
        // tableId 0 means any table, and an empty contacts or cellphone drops that substring
        // match. Both strings must be non-null.
        boolean hasTable = tableId != 0L;
        boolean hasContacts = !contacts.isEmpty();
        boolean hasCellPhone = !cellphone.isEmpty();
        
        // Each optional condition and its value are chosen by the same flag, so key and value stay
        // at equal indexes. bookTime is bounded by bookingTime joined with startTime and endTime,
        // and createTime by the whole createTime day.
        return findDataListByKeyAndOperator(
                new String[]
                { "bookTime >= ?",
                        "bookTime <= ?",
                        "createTime >= ?",
                        "createTime <= ?",
                        hasTable ? "tableId = ?" : "",
                        hasContacts ? "LOCATE(?, contacts) > 0" : "",
                        hasCellPhone ? "LOCATE(?, cellphone) > 0" : "",
                        "isDelete = ?" },
                new String[]
                { String.format("%s %s", bookingTime, startTime), String.format("%s %s", bookingTime, endTime),
                        String.format("%s 00:00:00", createTime), String.format("%s 23:59:59", createTime),
                        hasTable ? String.valueOf(tableId) : "",
                        hasContacts ? contacts : "",
                        hasCellPhone ? cellphone : "",
                        String.valueOf(MixunTableData.FALSE) });
    }
}
