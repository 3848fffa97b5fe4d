/*
 * Reads refund rows from order_refund and saves them, with filters by time window, staff user,
 * work record or trade. Most lookups are single calls to the inherited
 * findDataListByKeyAndOperator, where each condition is paired by position with the value at the
 * same index. Nearly all of them keep only rows with type 1 and isDelete false, and the product
 * variants also drop moduleKey "kill". Saving through updateNotUpload first copies the refund's
 * after-sale status onto its trade row, so the trade table is written before the refund table.
 * getDataOnDutyByWorkRecords builds its own SQL when it must match several work records at once.
 */
package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.javafx.database.MixunDatabaseManager;
import com.drasatro.javafx.database.MixunTableData;

import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.SocketAction4Android;
import io.ixdenor.pc.cashdesk.model.SocketAction4Internet;
import io.ixdenor.pc.cashdesk.model.table.OrderRefundData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.cashdesk.model.table.WorkRecordData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

public class OrderRefundTable extends CateBaseTable<OrderRefundData> {

    /**
     * Set once at construction and set again at the start of updateNotUpload, so that method uses
     * whatever manager CateAppManager returns at call time.
     */
    private CateDatabaseManager cateDB = CateAppManager.getInstance().getCateTableManager();
    public static final String TABLE_NAME = "order_refund";

    public OrderRefundTable(MixunDatabaseManager databaseHelper) {
        super(databaseHelper, TABLE_NAME, OrderRefundData.reflection, SocketAction4Internet.ACTION_UPLOAD_ORDER_REFUND, SocketAction4Android.ACTION_SYNC_ORDER_REFUND);
    }

    /**
     * Before the refund is stored, its afterSaleStatus is copied onto the trade it points to and
     * that trade is updated. When no trade exists for tradeId, nothing is written: neither the
     * trade nor the refund.
     */
    @Override
    public void updateNotUpload(OrderRefundData orderRefundData) {

        cateDB = CateAppManager.getInstance().getCateTableManager();

        OrderTradeData tradeData = cateDB.getOrderTradeTable().findDataById(orderRefundData.getTradeId());
        if (tradeData != null) {

            // A trade whose tradeStatus is 4 is not the one updated. The code loads the row whose
            // id findLastId returns for this tradeId and updates that row instead.
            if (tradeData.getTradeStatus() == 4){
                tradeData= cateDB.getOrderTradeTable().findDataById(cateDB.getOrderTradeTable().findLastId(orderRefundData.getTradeId()));
            }
            tradeData.setAfterSaleStatus(orderRefundData.getAfterSaleStatus());
            cateDB.getOrderTradeTable().update(tradeData);
            // The refund is saved through the base-class updateNotUpload only after the trade
            // update.
            super.updateNotUpload(orderRefundData);
        }
    }

    // 获取时间段包含的退款单
    public ArrayList<OrderRefundData> getMasterRefundDataDuringDuty(Timestamp startTime, Timestamp endTime){
        // Also excludes payType "wx", on top of type 1 and not deleted. Both time bounds are
        // inclusive and are bound as Timestamp.toString() text (yyyy-mm-dd hh:mm:ss.f…), so
        // createTime is compared against that text form.
        ArrayList<OrderRefundData> refundDataArrayList = findDataListByKeyAndOperator(new String[]{"payType <> ? ", "type = ?",
                "isDelete=? ", " createTime >= ? ", " createTime <= ?"}, new String[]{"wx", "1",
                String.valueOf(MixunTableData.FALSE), startTime.toString(), endTime.toString()});

        return refundDataArrayList;
    }


    // 获取时间段包含的退款单
    public ArrayList<OrderRefundData> getClientRefundDataByUserIdDuringDutyByTime(long userId,Timestamp startTime, Timestamp endTime){
        // Same conditions as getMasterRefundDataDuringDuty, plus a userId match.
        ArrayList<OrderRefundData> refundDataArrayList = findDataListByKeyAndOperator(new String[]{"payType <> ? ",
                "type = ?","userId = ?"," isDelete=? "," createTime >= ? "," createTime <= ?"}, new String[]{"wx", "1",
                String.valueOf(userId), String.valueOf(MixunTableData.FALSE), startTime.toString(), endTime.toString()});
        return refundDataArrayList;
    }

    /**
     * Refunds of one work record with type 1, not deleted and moduleKey other than "kill". There
     * is no time bound.
     */
    public ArrayList<OrderRefundData> getDataByWorkrecordId(long workrecordId){
        ArrayList<OrderRefundData> refundDataArrayList = findDataListByKeyAndOperator(new String[]{"workRecordId = ? ",
                " isDelete=? "," moduleKey <> ? ","type = ?"}, new String[]{String.valueOf(workrecordId),
                String.valueOf(MixunTableData.FALSE), "kill", "1"});
        return refundDataArrayList;
    }

    /**
     * Inclusive createTime window with the product filters: moduleKey not "kill", type 1, not
     * deleted. The overloads further down differ only by an added userId or workRecordId match, or
     * by dropping the upper bound.
     */
    public ArrayList<OrderRefundData> getAllRefundDataDuringDutyByTime(Timestamp startTime, Timestamp endTime){
        ArrayList<OrderRefundData> refundDataArrayList = findDataListByKeyAndOperator(new String[]{" isDelete=? ",
                " moduleKey <> ? ","type = ?", " createTime >= ? ", " createTime <= ?"}, new String[]{String.valueOf(MixunTableData.FALSE),
                "kill", "1",startTime.toString(), endTime.toString()});
        return refundDataArrayList;
    }

    /**
     * The string bounds are bound unchanged, so the caller picks their format, while the Timestamp
     * overloads always use Timestamp.toString().
     */
    public ArrayList<OrderRefundData> getAllRefundDataPeriod(String startTime, String endTime){
        ArrayList<OrderRefundData> refundDataArrayList = findDataListByKeyAndOperator(new String[]{" isDelete=? ",
                " moduleKey <> ? ","type = ?", " createTime >= ? ", " createTime <= ?"}, new String[]{String.valueOf(MixunTableData.FALSE),
                "kill", "1",startTime, endTime});
        return refundDataArrayList;
    }

    /**
     * Returns refunds belonging to any of the given work records, using the same product filters
     * as getDataByWorkrecordId. A null or empty list gives a new empty list. A list holding one
     * non-null record goes through the usual helper.
     */
    public ArrayList<OrderRefundData> getDataOnDutyByWorkRecords(ArrayList<WorkRecordData> workRecordDatas) {
        if (workRecordDatas != null && workRecordDatas.size() > 0) {
            ArrayList<OrderRefundData> orderRefundDatas = new ArrayList<>();
            if (workRecordDatas.size() == 1 && workRecordDatas.get(0) != null) {
                orderRefundDatas.addAll(findDataListByKeyAndOperator(new String[]{" isDelete=? ", " moduleKey <> ? ", "type = ?",
                        "workRecordId = ?"}, new String[]{String.valueOf(MixunTableData.FALSE), "kill", "1", String.valueOf(workRecordDatas.get(0).getId())}));
            } else {

                // For several records the WHERE clause is built by hand because it needs an OR
                // group. objects collects the bind values in the same order as the ? marks.
                StringBuilder sb = new StringBuilder();
                ArrayList<Object> objects = new ArrayList<>();

                sb.append(" isDelete=?").append(" and");
                objects.add(String.valueOf(MixunTableData.FALSE));

                sb.append(" moduleKey <> ?").append(" and");
                objects.add("kill");

                sb.append(" type = ?").append(" and");
                objects.add("1");

                // For record ids 7 and 9 the loop produces " isDelete=? and moduleKey <> ? and
                // type = ? and ( workRecordId = ? or workRecordId = ? or", with objects ending in
                // "7", "9". Null entries add no term.
                sb.append(" (");
                for (WorkRecordData workRecordData : workRecordDatas) {
                    if (workRecordData != null) {
                        sb.append(" workRecordId = ?").append(" or");
                        objects.add(String.valueOf(workRecordData.getId()));
                    }
                }
                // Deletes from the last "or" to the end, which drops the trailing " or" before the
                // bracket closes. "workRecordId" also contains "or", but the trailing one comes
                // after it.
                sb.delete(sb.lastIndexOf("or"), sb.length());
                sb.append(")");

                Connection connection;
                PreparedStatement preparedStatement;
                ResultSet resultSet;
                try {
                    connection = databaseManager.getConnection();
                    // Only the table name is formatted into the SQL text; every value goes through
                    // a ? placeholder.
                    preparedStatement = connection.prepareStatement(String.format("select * from %s where %s", tableName, sb.toString()));
                    // JDBC parameter indices start at 1, so i walks objects in order from 1.
                    int i = 1;
                    for (Object object : objects) {
                        preparedStatement.setObject(i, object);
                        i++;
                    }

                    resultSet = preparedStatement.executeQuery();
                    // Replaces the empty list created above with the rows read from the result
                    // set.
                    orderRefundDatas = getDataListFromResultSet(resultSet);
                    resultSet.close();
                    preparedStatement.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            return orderRefundDatas;
        }
        return new ArrayList<>();
    }

    /**
     * Adds a userId match to the inclusive-window product query.
     */
    public ArrayList<OrderRefundData> getAllRefundDataDuringDutyByTime(Timestamp startTime, Timestamp endTime,long userId){
        ArrayList<OrderRefundData> refundDataArrayList = findDataListByKeyAndOperator(new String[]{"userId = ?", " isDelete=? ",
                " moduleKey <> ? ","type = ?", " createTime >= ? ", " createTime <= ?"}, new String[]{String.valueOf(userId), String.valueOf(MixunTableData.FALSE),
                "kill", "1", startTime.toString(), endTime.toString()});
        return refundDataArrayList;
    }

    /**
     * Open-ended: createTime from startTime onward, with no upper bound.
     */
    public ArrayList<OrderRefundData> getAllRefundDataDuringDutyByTime(Timestamp startTime){
        ArrayList<OrderRefundData> refundDataArrayList = findDataListByKeyAndOperator(new String[]{" isDelete=? ",
                " moduleKey <> ? ","type = ?", " createTime >= ? "}, new String[]{String.valueOf(MixunTableData.FALSE),
                "kill", "1", startTime.toString()});
        return refundDataArrayList;
    }

    /**
     * Open-ended window restricted to one work record.
     */
    public ArrayList<OrderRefundData> getAllRefundDataDuringDutyByTime(Timestamp startTime,long workRecordId){
        ArrayList<OrderRefundData> refundDataArrayList = findDataListByKeyAndOperator(new String[]{"workRecordId = ? ",
                " isDelete=? ", " moduleKey <> ? ","type = ?", " createTime >= ? "}, new String[]{String.valueOf(workRecordId), String.valueOf(MixunTableData.FALSE),
                "kill", "1", startTime.toString()});
        return refundDataArrayList;
    }

    /**
     * Unlike the product queries, every moduleKey is kept, "kill" included. Only type 1, not
     * deleted and the inclusive window apply.
     */
    public ArrayList<OrderRefundData> getDataOnDuty(Timestamp startTime, Timestamp endTime) {
        return findDataListByKeyAndOperator(new String[]{" isDelete=? ", "type = ?", " createTime >= ? ", " createTime <= ?"},
                new String[]{String.valueOf(MixunTableData.FALSE), "1", startTime.toString(), endTime.toString()});
    }

    public ArrayList<OrderRefundData> getDataOnDuty(Timestamp startTime) {
        return findDataListByKeyAndOperator(new String[]{" isDelete=? ", "type = ?", " createTime >= ? "},
                new String[]{String.valueOf(MixunTableData.FALSE), "1", startTime.toString()});
    }

    //当班内的商品退款数据
    public ArrayList<OrderRefundData> getProductRefundDataOnDuty(Timestamp startTime,Timestamp endTime){
        // Same conditions as getAllRefundDataDuringDutyByTime(startTime, endTime), listed in a
        // different order.
        return  findDataListByKeyAndOperator(new String[]{" moduleKey <> ? ", "type = ?", " isDelete=? ", " createTime >= ? ",
                " createTime <= ?"}, new String[]{ "kill", "1",String.valueOf(MixunTableData.FALSE), startTime.toString(),
                endTime.toString()});
    }

    //当班内指定员工的商品退款数据
    public ArrayList<OrderRefundData> getProductRefundDataOnDuty(long userId,Timestamp startTime, Timestamp endTime){
        // Product filters and inclusive window, limited to one userId.
        return  findDataListByKeyAndOperator(new String[]{"userId = ?"," moduleKey <> ? ", "type = ?", " isDelete=? ", " createTime >= ? ",
                " createTime <= ?"}, new String[]{ String.valueOf(userId),"kill", "1",String.valueOf(MixunTableData.FALSE), startTime.toString(),
                endTime.toString()});
    }

    //当班内的商品退款数据
    public ArrayList<OrderRefundData> getProductRefundDataOnDuty(Timestamp startTime){
        return  findDataListByKeyAndOperator(new String[]{" moduleKey <> ? ", "type = ?", " isDelete=? ", " createTime >= ? "},
                new String[]{"kill", "1", String.valueOf(MixunTableData.FALSE), startTime.toString()});
    }


    //当班内指定员工的商品退款数据
    public ArrayList<OrderRefundData> getProductRefundDataOnDuty(long userId,Timestamp startTime){
        return  findDataListByKeyAndOperator(new String[]{"userId = ?"," moduleKey <> ? ", "type = ?", " isDelete=? ", " createTime >= ? "},
                new String[]{String.valueOf(userId),"kill", "1", String.valueOf(MixunTableData.FALSE), startTime.toString()});
    }

    //查询员工在规定时间内的退款单
    public ArrayList<OrderRefundData> findDutyDataByUserId(long userId, Timestamp startTime, Timestamp endTime) {
        // One user's refunds in the inclusive window. There is no moduleKey filter, so "kill" rows
        // are included.
        return findDataListByKeyAndOperator(new String[]{"userId = ?", " isDelete=? ","type = ?", " createTime >= ? ", " createTime <= ?"},
                new String[]{String.valueOf(userId),String.valueOf(MixunTableData.FALSE), "1", startTime.toString(), endTime.toString()});
    }

    //查询员工在规定时间内的退款单
    public ArrayList<OrderRefundData> findDutyDataByUserId(long userId,Timestamp startTime) {
        // Open-ended form of findDutyDataByUserId: no upper time bound.
        return findDataListByKeyAndOperator(new String[]{"userId = ?", " isDelete=? ","type = ?", " createTime >= ? "},
                new String[]{String.valueOf(userId),String.valueOf(MixunTableData.FALSE), "1", startTime.toString()});
    }

    //查询下单员工在规定时间内的商品退单数据
    public ArrayList<OrderRefundData> findProductRefundDataByUserId(long userId,Timestamp startTime, Timestamp endTime){
        // Same conditions as getProductRefundDataOnDuty(userId, startTime, endTime).
        return findDataListByKeyAndOperator(new String[]{" moduleKey <> ? ", "type = ?","userId = ?", " isDelete=? ", " createTime >= ? ",
                        " createTime <= ?"}, new String[]{"kill", "1",String.valueOf(userId),String.valueOf(MixunTableData.FALSE), startTime.toString(), endTime.toString()});
    }

    //查询规定时间内下单员工的商品退单数据
    public ArrayList<OrderRefundData> findProductRefundDataByUserId(long userId,Timestamp startTime){
        return findDataListByKeyAndOperator(new String[]{" moduleKey <> ? ", "type = ?","userId = ?", " isDelete= ?" , " createTime >= ? "},
                new String[]{"kill", "1", String.valueOf(userId),String.valueOf(MixunTableData.FALSE), startTime.toString()});
    }

    //在停班时间段内所有的商品退款
    public ArrayList<OrderRefundData> findProductRefundDataByPeriod(Timestamp startTime, Timestamp endTime,long workRecordId){
        // Requires both the inclusive window and a workRecordId match, together with the product
        // filters.
        return findDataListByKeyAndOperator(new String[]{" moduleKey <> ? ", "type = ?"," isDelete=?", " createTime >= ? ",
                " createTime <= ?","workRecordId = ? "}, new String[]{"kill", "1", String.valueOf(MixunTableData.FALSE),
                startTime.toString(), endTime.toString(), String.valueOf(workRecordId)});
    }

    public ArrayList<OrderRefundData> findDataByTradeId(long tradeId) {
        // Uses the exact-match helper: plain column names without operators, each one equal to its
        // value. No type filter is applied.
        return findDataListByKey(new String[]{"tradeId", "isDelete"}, new String[]{String.valueOf(tradeId),String.valueOf(MixunTableData.FALSE)});
    }

    public ArrayList<OrderRefundData> findDataByCreateTime(String createTime) {
        // Only not deleted and createTime from the given string onward. There is no type or
        // moduleKey filter, and the string is compared exactly as passed.
        return findDataListByKeyAndOperator(new String[]{" isDelete=? ", " createTime >= ? "}, new String[]{String.valueOf(MixunTableData.FALSE), createTime});
    }


}
