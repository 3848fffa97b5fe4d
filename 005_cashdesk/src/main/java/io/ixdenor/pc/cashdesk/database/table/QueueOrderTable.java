/*
 * Queries the queue_order table of queued orders, mostly within one calendar day. Each day-bounded
 * query turns a yyyy-MM-dd string D into the inclusive bounds "D 00:00:00" and "D 23:59:59" on
 * createTime. List queries go through the inherited findDataListByKeyAndOperator, which pairs each
 * condition string, in order, with the values array. Count queries call databaseManager.select
 * directly for COUNT(*) and read the first column. On a null result, an empty result or an
 * SQLException, a count stays 0. Most queries skip rows whose isDelete differs from
 * MixunTableData.FALSE. The exceptions are getOrderCountToday, getOrderCountDate and
 * getTakeNoCountToday.
 */
package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.frame.observer.MXDataObservable;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.database.MixunDatabaseManager;
import com.drasatro.javafx.database.MixunTableData;

import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.SocketAction4Android;
import io.ixdenor.pc.cashdesk.model.SocketAction4Internet;
import io.ixdenor.pc.cashdesk.model.table.QueueOrderData;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

public class QueueOrderTable  extends CateBaseTable<QueueOrderData> {

    public static final String TABLE_NAME = "queue_order";

    public QueueOrderTable(MixunDatabaseManager databaseHelper)
    {
        // Registers the table with both an upload action (SocketAction4Internet) and an Android
        // sync action, so rows take part in both channels that the base class handles.
        super(databaseHelper,TABLE_NAME,QueueOrderData.reflection,SocketAction4Internet.ACTION_UPLOAD_QUEUE_ORDER,SocketAction4Android.ACTION_SYNC_QUEUE_ORDER_DATA);
        // Gives the table its own observable, which other code can subscribe to for changes on
        // this table.
        setTableObservable(new MXDataObservable());
    }

    /**
     * Uses the machine's current date, formatted yyyy-MM-dd, for both bounds. The date is read
     * twice, so a call that straddles midnight could pair one day's start with the next day's end.
     */
    public ArrayList<QueueOrderData> findTodayData(){
        return findDataListByKeyAndOperator(new String[]{"isDelete=?","createTime >= ?","createTime <= ?"}
                                            ,new String[]{String.valueOf(MixunTableData.FALSE),String.format("%s 00:00:00",MXUtilsDateTime.getCurrentDate("yyyy-MM-dd")),String.format("%s 23:59:59",MXUtilsDateTime.getCurrentDate("yyyy-MM-dd"))});
    }

    public ArrayList<QueueOrderData> findTodayDataByCodePrefix(String datetime,String CodePrefix, int status){
        // Status is compared as text through CAST(status AS CHAR), so the int parameter is passed
        // as its decimal string, for example 1 becomes "1".
        return findDataListByKeyAndOperator(new String[]{"createTime >= ?","createTime <= ?","codePrefix=?","CAST(status AS CHAR)=?","isDelete = ? "}
                ,new String[]{String.format("%s 00:00:00",datetime),String.format("%s 23:59:59",datetime),CodePrefix,String.valueOf(status),String.valueOf(MixunTableData.FALSE)});
    }

    /**
     * Despite the shared name, this overload applies no codePrefix or status filter: it returns
     * every non-deleted row created on the given day.
     */
    public ArrayList<QueueOrderData> findTodayDataByCodePrefix(String datetime){
        return findDataListByKeyAndOperator(new String[]{"createTime >= ?","createTime <= ?","isDelete = ? "}
                ,new String[]{String.format("%s 00:00:00",datetime),String.format("%s 23:59:59",datetime),String.valueOf(MixunTableData.FALSE)});
    }

    /**
     * Counts non-deleted rows for one day that match both the code prefix and the status. A
     * missing result row yields 0.
     */
    public int findWaitCountByCodePrefix(String currentDate,String CodePrefix ,int status){
        ResultSet rs = databaseManager.select(TABLE_NAME, "COUNT(*)", "createTime >= ? and createTime <= ? and codePrefix=? and CAST(status AS CHAR)=? and isDelete = ? ",
                new String[]{String.format("%s 00:00:00",currentDate),String.format("%s 23:59:59",currentDate),CodePrefix, String.valueOf(status),String.valueOf(MixunTableData.FALSE)}, null, null, null);
        int count=0;
        try {
            if (rs != null && rs.next()) {
                count = rs.getInt(1);
            }
        } catch (SQLException e) {
            databaseManager.closeResult(rs);
            e.printStackTrace();
        }
        databaseManager.closeResult(rs);
        return count;
    }

    public int findTodayCount(String currentDate){
        ResultSet rs = databaseManager.select(TABLE_NAME, "COUNT(*)", "createTime >= ? and createTime <= ? and isDelete = ? ",
                new String[]{String.format("%s 00:00:00",currentDate),String.format("%s 23:59:59",currentDate),String.valueOf(MixunTableData.FALSE)}, null, null, null);
        int count=0;
        try {
            if (rs != null && rs.next()) {
                count = rs.getInt(1);
            }
        } catch (SQLException e) {
            databaseManager.closeResult(rs);
            e.printStackTrace();
        }
        databaseManager.closeResult(rs);
        return count;
    }

    /**
     * Fixes the status to "1" rather than taking it as a parameter. Otherwise it filters the same
     * way as the three-argument overload.
     */
    public ArrayList<QueueOrderData> findTodayDataByCodePrefix(String datetime , String CodePrefix){
        return findDataListByKeyAndOperator(new String[]{"createTime>=?","createTime<=?","codePrefix=?","CAST(status AS CHAR)=?","isDelete = ? "}
            ,new String[]{String.format("%s 00:00:00",datetime),String.format("%s 23:59:59",datetime),CodePrefix,"1",String.valueOf(MixunTableData.FALSE)});
    }

    /**
     * Unlike findOrderCountToday, it has no isDelete condition, so soft-deleted rows are counted
     * too.
     */
    public int getOrderCountToday(String date,String codePrefix) {
        ResultSet rs = databaseManager.select(TABLE_NAME, "count(*)",
                "createTime>=? and createTime<=? and codePrefix=?",
                new String[]{String.format("%s 00:00:00", date),
                        String.format("%s 23:59:59", date),codePrefix}, null, null, null);
        int num = 0;
        try {
            if (rs != null && rs.next()) {
                num = rs.getInt(1);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        databaseManager.closeResult(rs);
        return num;
    }

    /**
     * A status of 1 adds a status="1" filter. Any other value, such as 0 or 2, returns all
     * non-deleted rows of the day regardless of status.
     */
    public ArrayList<QueueOrderData> queryTodayAllData(String date , int status){
        if(status==1){
            return findDataListByKeyAndOperator(new String[]{"createTime>=?","createTime<=?","CAST(status AS CHAR)=?","isDelete = ? "}
                    ,new String[]{String.format("%s 00:00:00",date),String.format("%s 23:59:59",date),"1",String.valueOf(MixunTableData.FALSE)});
        }else{
            return findDataListByKeyAndOperator(new String[]{"createTime>=?","createTime<=?","isDelete = ? "}
                    ,new String[]{String.format("%s 00:00:00",date),String.format("%s 23:59:59",date),String.valueOf(MixunTableData.FALSE)});
        }
    }

    public ArrayList<QueueOrderData> queryTodayDataByPhoneOrNo(String date,String callNumOrNum){
        // The LOCATE clause holds two placeholders, so the values array has six entries against
        // five conditions. The search term appears twice, for callNumber and for phone, before
        // FALSE and "1". LOCATE(?, col) > 0 makes this a substring match: a term of 23 matches
        // call number 123 or any phone containing 23.
        return findDataListByKeyAndOperator(new String[]{"createTime>=?","createTime<=?","(LOCATE(?,callNumber) > 0 or LOCATE(?, phone) > 0)","isDelete = ? ","status = ?"}
                ,new String[]{String.format("%s 00:00:00",date),String.format("%s 23:59:59",date),callNumOrNum,callNumOrNum,String.valueOf(MixunTableData.FALSE),"1"});
    }

    /**
     * The queue number is matched as a substring of the code cast to text. Searching 5 therefore
     * also returns codes 15 or 50. With status 1 the results are limited to status "1"; any other
     * value adds no status filter.
     */
    public ArrayList<QueueOrderData> queryTodayDataByCode(String date,long queueNumber,int status){
        if(status==1) {
            return findDataListByKeyAndOperator(new String[]{"createTime>=?", "createTime<=?", "LOCATE(?, CAST(code AS CHAR(11))) > 0", "CAST(status AS CHAR)=?", "isDelete = ? "}
                    , new String[]{String.format("%s 00:00:00",date), String.format("%s 23:59:59",date), String.valueOf(queueNumber), "1", String.valueOf(MixunTableData.FALSE)});
        }else{
            return findDataListByKeyAndOperator(new String[]{"createTime>=?","createTime<=?","LOCATE(?, CAST(code AS CHAR(11))) > 0","isDelete = ? "}
                    ,new String[]{String.format("%s 00:00:00",date),String.format("%s 23:59:59",date),String.valueOf(queueNumber),String.valueOf(MixunTableData.FALSE)});
        }
    }

    public ArrayList<QueueOrderData> queryTodayDataByPhone(String date,String phone,int status){
        if(status==1) {
            // Also a substring match, on phone. As in queryTodayDataByCode, only status 1 narrows
            // the status.
            return findDataListByKeyAndOperator(new String[]{"createTime>=?", "createTime<=?", "LOCATE(?, phone) > 0", "CAST(status AS CHAR)=?", "isDelete = ? "}
                    , new String[]{String.format("%s 00:00:00",date), String.format("%s 23:59:59",date), phone, "1", String.valueOf(MixunTableData.FALSE)});
        }else{
            return findDataListByKeyAndOperator(new String[]{"createTime>=?","createTime<=?","LOCATE(?, phone) > 0","isDelete = ? "}
                    ,new String[]{String.format("%s 00:00:00",date),String.format("%s 23:59:59",date),phone,String.valueOf(MixunTableData.FALSE)});
        }
    }

    /**
     * Neither branch filters isDelete. A whichWait of 2 restricts the count to status "2"; any
     * other value counts every row of the day.
     */
    public int getOrderCountDate(String date,int whichWait) {
        ResultSet rs = null;
        if(whichWait!=2) {
            rs = databaseManager.select(TABLE_NAME, "count(*)",
                    "createTime>=? and createTime<=?",
                    new String[]{String.format("%s 00:00:00", date), String.format("%s 23:59:59", date)}, null, null, null);
        }else{
            rs = databaseManager.select(TABLE_NAME, "count(*)",
                    "createTime>=? and createTime<=? and CAST(status AS CHAR)=?",
                    new String[]{String.format("%s 00:00:00", date), String.format("%s 23:59:59", date), String.valueOf(whichWait)}, null, null, null);
        }
        int num = 0;
        try {
            if (rs != null && rs.next()) {
                num = rs.getInt(1);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        databaseManager.closeResult(rs);
        return num;
    }

    /**
     * Counts the day's rows whose fromType equals the given value, including soft-deleted ones.
     */
    public int getTakeNoCountToday(String date,int fromType) {
        ResultSet rs = databaseManager.select(TABLE_NAME, "count(*)",
                "createTime>=? and createTime<=? and fromType=?",
                new String[]{String.format("%s 00:00:00", date),
                        String.format("%s 23:59:59", date),String.valueOf(fromType)}, null, null, null);
        int num = 0;
        try {
            if (rs != null && rs.next()) {
                num = rs.getInt(1);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        databaseManager.closeResult(rs);
        return num;
    }

    /**
     * Same as getOrderCountToday, but excludes soft-deleted rows.
     */
    public int findOrderCountToday(String date,String codePrefix) {
        ResultSet rs = databaseManager.select(TABLE_NAME, "count(*)",
                "createTime>=? and createTime<=? and isDelete= ? and codePrefix = ?",
                new String[]{String.format("%s 00:00:00", date),
                        String.format("%s 23:59:59", date), String.valueOf(MixunTableData.FALSE),codePrefix}, null, null, null);
        int num = 0;
        try {
            if (rs != null && rs.next()) {
                num = rs.getInt(1);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        databaseManager.closeResult(rs);
        return num;
    }

    /**
     * Counts the non-deleted rows with the given prefix and the queuing status from
     * ApplicationConfig that were created after today's midnight and strictly before createTime.
     * In other words, the queuing orders ahead of one created at that moment.
     */
    public int findWaitCount(Timestamp createTime,String codePrefix) {
        // The lower bound always comes from today's date, not from the date of createTime. For a
        // createTime on an earlier day the upper bound falls before the lower one, and the count
        // is 0.
        String minCreatetime = MXUtilsDateTime.getCurrentDate("yyyy-MM-dd");
        // Timestamp.toString gives the "yyyy-mm-dd hh:mm:ss.fffffffff" form, which is compared
        // against createTime. Both bounds are strict, so a row at exactly midnight or at exactly
        // createTime is not counted.
        ResultSet rs = databaseManager.select(TABLE_NAME, "count(*)",
                 "createTime < ? and createTime > ? and isDelete = ? and CAST(status AS CHAR)=? and codePrefix = ?",
                 new String[] {createTime.toString(),String.format("%s 00:00:00", minCreatetime), String.valueOf(MixunTableData.FALSE), String.valueOf(ApplicationConfig.QUEUE_STATUS_QUEUING),codePrefix}, null, null, null);
        int num = 0;
        try {
            if (rs != null && rs.next()) {
                num = rs.getInt(1);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        databaseManager.closeResult(rs);
        return num;
    }

}
