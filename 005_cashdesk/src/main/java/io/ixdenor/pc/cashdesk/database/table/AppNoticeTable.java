/*
 * Stores cash-desk notices in app_notice and answers the queries the notice views need: notices by
 * read flag since a time, the count of unread notices, and the notices created since the start of
 * a duty period. The constructor ties the table to an upload action toward the internet side and a
 * sync action toward Android clients, and attaches an observable. Each query uses a start
 * timestamp as its lower bound on createTime.
 */
package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.frame.observer.MXDataObservable;
import com.drasatro.javafx.database.MixunDatabaseManager;
import com.drasatro.javafx.database.MixunTableData;

import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.SocketAction4Android;
import io.ixdenor.pc.cashdesk.model.SocketAction4Internet;
import io.ixdenor.pc.cashdesk.model.table.AppNoticeData;
import io.ixdenor.pc.cashdesk.model.table.WorkDutyTimeData;
import io.ixdenor.pc.cashdesk.model.table.WorkRecordData;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * 收银站消息通知记录表
 *
 */
public class AppNoticeTable extends CateBaseTable<AppNoticeData>
{
    public static final String TABLE_NAME = "app_notice";
    
    public AppNoticeTable(MixunDatabaseManager databaseHelper)
    {
        super(databaseHelper, TABLE_NAME, AppNoticeData.reflection, SocketAction4Internet.ACTION_UPLOAD_APP_NOTICE, SocketAction4Android.ACTION_SYNC_NOTICE_DATA);
        // Gives this table its own MXDataObservable at construction, before any caller can use it.
        setTableObservable(new MXDataObservable());
    }
    
    public ArrayList<AppNoticeData> getDataByReadStatus(int isRead, Timestamp startTime)
    {
        // Each condition is paired with the value at the same index. Unlike findNotReadCOunt, no
        // isDelete condition is added here.
        return findDataListByKeyAndOperator(new String[]
        { "isRead = ?", "createTime >= ?" }, new String[]
        { String.valueOf(isRead), startTime.toString() });
    }
    
    /**
     * 查询未读的消息个数
     * 
     * @param startTime
     * @return
     */
    public int findNotReadCOunt(Timestamp startTime)
    {
        int count = 0;
        // Runs a single count(*) with isRead fixed to "0" and isDelete to MixunTableData.FALSE.
        // The result stays 0 when the select gives null, returns no row or throws SQLException,
        // and the result set is closed after the try in each case.
        ResultSet resultSet = databaseManager.select(TABLE_NAME, "count(*)",
                "isRead = ? and isDelete = ? and createTime >= ?",
                new String[]
                { "0", String.valueOf(MixunTableData.FALSE), startTime.toString() }, null, null, null);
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
     * 获取当前值班时段的消息列表
     * 
     * @param data
     * @return
     */
    public ArrayList<AppNoticeData> getDataListOnduty(WorkRecordData data)
    {
        ArrayList<AppNoticeData> appNoticeDatas = new ArrayList<>();
        // A null work record yields an empty list rather than null, so callers can iterate without
        // checks. Either way the caller gets a new list that it owns.
        if (data != null)
        {
            appNoticeDatas.addAll(findDataListByKeyAndOperator(new String[]
            { "createTime >= ?" }, new String[]
            { data.getStartTime().toString() }));
        }
        return appNoticeDatas;
    }
    
    /**
     * 获取当前值班时段的消息列表
     * 
     * @param workDutyTimeData
     * @return
     */
    public ArrayList<AppNoticeData> getDataListOnduty(WorkDutyTimeData workDutyTimeData)
    {
        ArrayList<AppNoticeData> appNoticeDatas = new ArrayList<>();
        if (workDutyTimeData != null)
        {
            appNoticeDatas.addAll(findDataListByKeyAndOperator(new String[]
            { "createTime >= ?" }, new String[]
            { workDutyTimeData.getStartTime().toString() }));
        }
        return appNoticeDatas;
    }
    
}
