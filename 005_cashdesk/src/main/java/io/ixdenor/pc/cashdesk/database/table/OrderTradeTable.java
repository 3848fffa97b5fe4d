/*
 * Runs the cashdesk's queries against the order_trade table, on top of the generic finders
 * inherited from CateBaseTable. Most methods pass an array of SQL conditions and a matching array
 * of string values to findDataListByKeyAndOperator, while counts and totals go through
 * databaseManager.select, read the first result row and then close it. A trade is scoped either by
 * a createTime window or by its workRecordId; the current work record and duty time come from
 * CateSerializableManager. Re-checkouts form a chain through oldTradeId, which several recursive
 * methods walk backward to the first trade or forward to the newest one.
 */
package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.frame.observer.MXDataObservable;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.database.MixunDatabaseManager;
import com.drasatro.javafx.database.MixunTableData;

import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.SocketAction4Android;
import io.ixdenor.pc.cashdesk.model.SocketAction4Internet;
import io.ixdenor.pc.cashdesk.model.data.ActionQueryOrderTrade;
import io.ixdenor.pc.cashdesk.model.data.StatisticalData;
import io.ixdenor.pc.cashdesk.model.data.TradeQueryCondition;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.cashdesk.model.table.WorkRecordData;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Row access for order trades, each mapped to OrderTradeData; the trade status, pay status and
 * delete flag are compared against ApplicationConfig and MixunTableData constants turned into
 * strings.
 */
public class OrderTradeTable extends CateBaseTable<OrderTradeData> {

    /**
     * Used both for the base-class registration and directly as the table argument of the select
     * calls below.
     */
    public static final String TABLE_NAME = "order_trade";

    public OrderTradeTable(MixunDatabaseManager databaseManager) {
        // Hands the base class the table name, the OrderTradeData reflection data and the two
        // action codes for internet upload and Android sync of this table's rows.
        super(databaseManager, TABLE_NAME, OrderTradeData.reflection, SocketAction4Internet.ACTION_UPLOAD_ORDER_TRADE_DATA, SocketAction4Android.ACTION_SYNC_ORDER_TRADE_DATA);
        // Gives this table its own observable instance instead of sharing one with other tables.
        setTableObservable(new MXDataObservable());
    }

    /**
     * Completed, non-deleted trades of one user created at or after creatTime. The timestamp is
     * bound through Timestamp.toString, so the bound carries fractional seconds, for example "...
     * 08:00:00.0".
     */
    public ArrayList<OrderTradeData> getDataByUserIdDuringDuty(long uerId, Timestamp creatTime) {
        // Each "?" takes the next value in order: userId, the delete flag "0", the completed
        // status, then the start time.
        return findDataListByKeyAndOperator(
                new String[]{
                        "userId=?",
                        "isDelete=?",
                        "tradeStatus=?",
                        "createTime >= ?"
                },
                new String[]{String.valueOf(uerId), "0", String.valueOf(ApplicationConfig.TRADE_STATUS_COMPLETE), creatTime.toString()}
        );
    }

    /**
     * Same filter as getDataByUserIdDuringDuty, but the trade must belong to the given work record
     * instead of falling after a start time.
     */
    public ArrayList<OrderTradeData> getDataByUserIdDuringDutyByWorkRecordId(long uerId, String workRecordId) {
        return findDataListByKeyAndOperator(
                new String[]{
                        "userId=?",
                        "isDelete=?",
                        "tradeStatus=?",
                        "workRecordId = ?"
                },
                new String[]{String.valueOf(uerId), "0", String.valueOf(ApplicationConfig.TRADE_STATUS_COMPLETE), workRecordId}
        );
    }

    /**
     * Counts non-deleted rows created strictly after startTime, with no trade-status filter, so
     * cancelled trades are counted too.
     */
    public int getDataCountDuringDuty(String startTime) {
        ResultSet resultSet = databaseManager.select(TABLE_NAME, "count(*)", "isDelete = ? and createTime > ?", new String[]{String.valueOf(MixunTableData.FALSE), startTime}, null, null, null);
        int count = 0;
        try {
            // A null result set or an empty one leaves the count at 0.
            if (resultSet != null && resultSet.next()) {
                count = resultSet.getInt(1);
            }
        } catch (SQLException e) {
            // A read failure is only printed; the method still closes the result set and returns
            // whatever count was read, which is 0 if the failure came before getInt.
            e.printStackTrace();
        }
        databaseManager.closeResult(resultSet);
        return count;
    }

    /**
     * Counts non-deleted rows of one work record, of any trade status, using the same
     * read-and-close steps as getDataCountDuringDuty.
     */
    public int getDataCountDuringDutyByWorkRecordId(String workRecordId) {
        ResultSet resultSet = databaseManager.select(TABLE_NAME, "count(*)", "isDelete = ? and workRecordId = ?", new String[]{String.valueOf(MixunTableData.FALSE), workRecordId}, null, null, null);
        int count = 0;
        try {
            if (resultSet != null && resultSet.next()) {
                count = resultSet.getInt(1);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        databaseManager.closeResult(resultSet);
        return count;
    }


    /**
     * Completed, non-deleted trades whose createTime lies inside the inclusive range [startTime,
     * endTime], both given as strings.
     */
    public ArrayList<OrderTradeData> getDataOnDuty(String startTime, String endTime) {
        return findDataListByKeyAndOperator(
                new String[]{
                        "isDelete=?",
                        "tradeStatus=?",
                        "createTime >= ?",
                        "createTime <= ?"
                },
                new String[]{String.valueOf(MixunTableData.FALSE), String.valueOf(ApplicationConfig.TRADE_STATUS_COMPLETE), startTime, endTime}
        );
    }


    /**
     * Counts today's completed, non-deleted trades of one module. The lower bound is today's date
     * formatted "yyyy-MM-dd" plus " 00:00:00", compared with a strict ">", so a trade stamped
     * exactly at midnight is not counted.
     */
    public int getDataCountTodayByModule(String moduleKey) {
        // The fourth value is built from the current timestamp each call, so the count follows the
        // clock rather than any duty start.
        ResultSet resultSet = databaseManager.select(TABLE_NAME,
                "count(*)",
                "moduleKey = ? and tradeStatus = ? and isDelete = ? and createTime > ?",
                new String[]{moduleKey, String.valueOf(ApplicationConfig.TRADE_STATUS_COMPLETE), String.valueOf(MixunTableData.FALSE), String.format("%s 00:00:00", MXUtilsDateTime.date2String(MXUtilsDateTime.getCurrentTimestamp().getTime(), "yyyy-MM-dd"))},
                null, null, null);
        int count = 0;
        try {
            if (resultSet != null && resultSet.next()) {
                count = resultSet.getInt(1);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        databaseManager.closeResult(resultSet);
        return count;
    }

    // Follows the re-checkout chain forward to the newest trade id
    public long findLastId(long tradeId) {
        // Example: trade 5 re-checked out as 8 (oldTradeId 5), and 8 re-checked out as 12
        // (oldTradeId 8). findLastId(5) finds 8, then 12, then nothing points at 12, so it returns
        // 12.
        long lastId = tradeId;
        OrderTradeData data = findOrderTradeDataByOldId(lastId);
        if (data != null) {
            // Recursion depth equals the number of re-checkouts after tradeId.
            return findLastId(data.getId());
        } else {
            return lastId;
        }
    }

    /**
     * Looks up the trade whose oldTradeId equals the given id, that is, the trade that replaced
     * it.
     */
    private OrderTradeData findOrderTradeDataByOldId(long lastId) {
        return findDataByKey("oldTradeId", String.valueOf(lastId));
    }

    /**
     * Completed, non-deleted trades of one calendar day whose moduleKey is not "takeOut". For
     * searchDate D the range is "D 00:00:00" to "D 23:59:59", both inclusive.
     */
    public ArrayList<OrderTradeData> getDataButTakeoutDuringDate(String searchDate) {
        // Five conditions but four values: "isDelete = 0" is written literally and takes no
        // placeholder.
        return findDataListByKeyAndOperator(
                new String[]{
                        "moduleKey <> ?",
                        " createTime >=  ?",
                        " createTime <= ? ",
                        " tradeStatus = ?",
                        "isDelete = 0"
                },
                new String[]{
                        "takeOut",
                        String.format("%s 00:00:00", searchDate),
                        String.format("%s 23:59:59", searchDate),
                        String.valueOf(ApplicationConfig.TRADE_STATUS_COMPLETE)
                }
        );
    }

    /**
     * Maps trade id to trade for one user's non-deleted trades in the time range whose status is 1
     * or 3 and whose permissionList does not contain "wx" (LOCATE returns 0 when the substring is
     * absent).
     */
    public HashMap<Long, OrderTradeData> getMasterPayMapDataByUserIdDuringDuty(BigInteger userId, Timestamp startTime, Timestamp endTime) {
        ArrayList<OrderTradeData> dataList = findDataListByKeyAndOperator(
                new String[]{"LOCATE(?, permissionList) = 0",
                        "userId=? ",
                        " isDelete=? and (tradeStatus = 1 or tradeStatus = 3 ) ",
                        " createTime >= ? ",
                        " createTime <= ?"},
                new String[]{"wx", String.valueOf(userId), String.valueOf(MixunTableData.FALSE), startTime.toString(), endTime.toString()}
        );
        // Returns null, not an empty map, when the finder gives back null; callers have to handle
        // both.
        if (dataList != null) {
            HashMap<Long, OrderTradeData> dataMap = new HashMap<>();
            for (OrderTradeData data : dataList
            ) {
                // Ids are keys, so a repeated id keeps only the last row read.
                dataMap.put(data.getId(), data);
            }
            return dataMap;
        }
        return null;
    }

    /**
     * Same map as getMasterPayMapDataByUserIdDuringDuty, scoped by workRecordId instead of a
     * createTime range.
     */
    public HashMap<Long, OrderTradeData> getMasterPayMapDataByUserIdDuringDutyByWorkId(long userId, String workRecordId) {
        ArrayList<OrderTradeData> dataList = findDataListByKeyAndOperator(
                new String[]{"LOCATE(?, permissionList) = 0",
                        "userId=? ",
                        " isDelete=? and (tradeStatus = 1 or tradeStatus = 3 ) ",
                        " workRecordId = ? "},
                new String[]{"wx", String.valueOf(userId), String.valueOf(MixunTableData.FALSE), workRecordId}
        );
        if (dataList != null) {
            HashMap<Long, OrderTradeData> dataMap = new HashMap<>();
            for (OrderTradeData data : dataList
            ) {
                dataMap.put(data.getId(), data);
            }
            return dataMap;
        }
        return null;
    }

    /**
     * Gathers, for one user's matching trades in the time range that are re-checkouts (oldTradeId
     * not 0), every earlier trade id in their chains.
     */
    public ArrayList<Long> findOldTradeIdList(long userId, Timestamp startTime, Timestamp endTime) {
        ArrayList<Long> oldTradeIdList = new ArrayList<>();
        ArrayList<OrderTradeData> dataList = findDataListByKeyAndOperator(
                new String[]{"LOCATE(?, permissionList) = 0",
                        " oldTradeId <> 0 and userId=? ",
                        "isDelete=? and (tradeStatus = 1 or tradeStatus = 3 )",
                        " createTime >= ? ",
                        " createTime <= ?"},
                new String[]{"wx", String.valueOf(userId), String.valueOf(MixunTableData.FALSE), startTime.toString(), endTime.toString()}
        );
        // Each row adds its whole chain, so shared ancestors repeat. With 5 → 8 → 12, rows 8 and
        // 12 both match, giving [5, 8, 5].
        for (OrderTradeData data : dataList
        ) {
            addOldTradeId(data, oldTradeIdList);
        }
        return oldTradeIdList;
    }

    /**
     * Same collection as findOldTradeIdList, but the matching trades are picked by workRecordId
     * instead of by createTime.
     */
    public ArrayList<Long> findOldTradeIdListByWorkRecordId(long userId, String workRecordId) {
        ArrayList<Long> oldTradeIdList = new ArrayList<>();
        ArrayList<OrderTradeData> dataList = findDataListByKeyAndOperator(
                new String[]{"LOCATE(?, permissionList) = 0",
                        " oldTradeId <> 0 and userId=? ",
                        "isDelete=? and (tradeStatus = 1 or tradeStatus = 3 )",
                        " workRecordId = ? "},
                new String[]{"wx", String.valueOf(userId), String.valueOf(MixunTableData.FALSE), workRecordId}
        );
        for (OrderTradeData data : dataList
        ) {
            addOldTradeId(data, oldTradeIdList);
        }
        return oldTradeIdList;
    }

    /**
     * Appends data's oldTradeId, then recurses into that older trade, stopping at a trade with
     * oldTradeId 0. For trade 12 in the chain 5 → 8 → 12 it adds 8 then 5.
     */
    private void addOldTradeId(OrderTradeData data, ArrayList<Long> oldTradeIdList) {
        long oldId = data.getOldTradeId();
        if (oldId != 0) {
            oldTradeIdList.add(oldId);
            OrderTradeData orderTradeData = findDataById(oldId);
            addOldTradeId(orderTradeData, oldTradeIdList);
        }
    }

    /**
     * Walks backward through oldTradeId to the first trade of a re-checkout chain. For 12 in 5 → 8
     * → 12 it returns 5.
     */
    public Long findOriginalId(long oldTradeId) {
        OrderTradeData data = findDataById(oldTradeId);
        if (data == null) {
            // When the id has no row, the id itself is returned, so a dangling link ends the walk
            // at the missing id.
            return oldTradeId;
        } else {
            if (data.getOldTradeId() == 0) {
                return data.getId();
            } else {
                return findOriginalId(data.getOldTradeId());
            }
        }
    }

    /**
     * Counts the backward steps from oldTradeId to the first trade, adding one per link to the
     * starting count. Starting at 12 with count 0 in 5 → 8 → 12: 12 links to 8 (1), 8 links to 5
     * (2), 5 has oldTradeId 0, so the result is 2.
     */
    public int getRecheckoutTimece(long oldTradeId, int count) {
        OrderTradeData data = findDataById(oldTradeId);
        if (data.getOldTradeId() == 0) {
            return count;
        } else {
            return getRecheckoutTimece(data.getOldTradeId(), count + 1);
        }
    }

    /**
     * Completed or cancelled, non-deleted trades in the inclusive createTime range; the overload
     * below drops the upper bound.
     */
    public ArrayList<OrderTradeData> getAllDetailDataOnDuty(Timestamp startTime, Timestamp endTime) {
        return findDataListByKeyAndOperator(
                new String[]{
                        "(tradeStatus = ? or tradeStatus = ? )",
                        " isDelete=? ",
                        " createTime >= ? ",
                        " createTime <= ?"
                },
                new String[]{String.valueOf(ApplicationConfig.TRADE_STATUS_COMPLETE), String.valueOf(ApplicationConfig.TRADE_STATUS_CANCEL), String.valueOf(MixunTableData.FALSE), startTime.toString(), endTime.toString()}
        );
    }

    /**
     * Open-ended version: everything completed or cancelled from startTime onward.
     */
    public ArrayList<OrderTradeData> getAllDetailDataOnDuty(Timestamp startTime) {
        return findDataListByKeyAndOperator(
                new String[]{
                        "(tradeStatus = ? or tradeStatus = ? )",
                        " isDelete=? ",
                        " createTime >= ? "
                },
                new String[]{String.valueOf(ApplicationConfig.TRADE_STATUS_COMPLETE), String.valueOf(ApplicationConfig.TRADE_STATUS_CANCEL), String.valueOf(MixunTableData.FALSE), startTime.toString()}
        );
    }

    /**
     * Completed, non-deleted trades in the inclusive range, with Timestamp bounds instead of the
     * string bounds of the other getDataOnDuty.
     */
    public ArrayList<OrderTradeData> getDataOnDuty(Timestamp startTime, Timestamp endTime) {
        return findDataListByKeyAndOperator(
                new String[]{
                        "tradeStatus = ? ",
                        " isDelete=? ",
                        " createTime >= ? ",
                        " createTime <= ?"
                },
                new String[]{String.valueOf(ApplicationConfig.TRADE_STATUS_COMPLETE), String.valueOf(MixunTableData.FALSE), startTime.toString(), endTime.toString()}
        );
    }

    /**
     * Open-ended version of the Timestamp range query above.
     */
    public ArrayList<OrderTradeData> getDataOnDuty(Timestamp startTime) {
        return findDataListByKeyAndOperator(
                new String[]{
                        "tradeStatus = ? ",
                        " isDelete=? ",
                        " createTime >= ? "
                },
                new String[]{String.valueOf(ApplicationConfig.TRADE_STATUS_COMPLETE), String.valueOf(MixunTableData.FALSE), startTime.toString()}
        );
    }

    /**
     * Completed and fully paid, non-deleted trades of one work record, leaving out moduleKey
     * "kill".
     */
    public ArrayList<OrderTradeData> getDataOnDutyByWorkRecordId(String workRecordId) {
        return findDataListByKeyAndOperator(
                new String[]{
                        "(tradeStatus = ?) ",
                        "moduleKey <> ? ",
                        "payStatus = ? ",
                        " isDelete=? ",
                        " workRecordId = ? "
                },
                new String[]{
                        String.valueOf(ApplicationConfig.TRADE_STATUS_COMPLETE),
                        "kill",
                        String.valueOf(ApplicationConfig.PAY_STATUS_COMPLETE_PAY),
                        String.valueOf(MixunTableData.FALSE), workRecordId}
        );
    }

    /**
     * Same filter as getDataOnDutyByWorkRecordId, over an inclusive createTime range given as
     * strings.
     */
    public ArrayList<OrderTradeData> getDataOnDutyByPeriod(String startTime, String endTime) {
        return findDataListByKeyAndOperator(
                new String[]{
                        "(tradeStatus = ?) ",
                        "moduleKey <> ? ",
                        "payStatus = ? ",
                        " isDelete=? ",
                        " createTime >= ? ",
                        " createTime <= ?"
                },
                new String[]{
                        String.valueOf(ApplicationConfig.TRADE_STATUS_COMPLETE),
                        "kill",
                        String.valueOf(ApplicationConfig.PAY_STATUS_COMPLETE_PAY),
                        String.valueOf(MixunTableData.FALSE), startTime, endTime
                }
        );
    }

    /**
     * Completed, fully paid, non-deleted trades outside moduleKey "kill" belonging to any of the
     * given work records. A null or empty list returns an empty list without querying.
     */
    public ArrayList<OrderTradeData> getDataOnDutyByWorkRecords(ArrayList<WorkRecordData> workRecordDatas) {
        if (workRecordDatas != null && workRecordDatas.size() > 0) {
            ArrayList<OrderTradeData> orderTradeDatas = new ArrayList<>();
            // One non-null record takes the ordinary finder path; a single null record falls
            // through to the hand-built query.
            if (workRecordDatas.size() == 1 && workRecordDatas.get(0) != null) {
                orderTradeDatas.addAll(findDataListByKeyAndOperator(
                        new String[]{
                                "tradeStatus = ? ",
                                "moduleKey <> ? ",
                                "payStatus = ? ",
                                " isDelete=? ",
                                "workRecordId = ?"
                        },
                        new String[]{
                                String.valueOf(ApplicationConfig.TRADE_STATUS_COMPLETE),
                                "kill",
                                String.valueOf(ApplicationConfig.PAY_STATUS_COMPLETE_PAY),
                                String.valueOf(MixunTableData.FALSE),
                                String.valueOf(workRecordDatas.get(0).getId())
                        }
                ));
            } else {
                // Several work records: match any of their ids with an OR group
                StringBuilder sb = new StringBuilder();
                // Holds the values in the same order as the "?" marks appended to sb, since they
                // are bound by position below.
                ArrayList<String> objects = new ArrayList<>();
                sb.append(" tradeStatus = ? and");
                objects.add(String.valueOf(ApplicationConfig.TRADE_STATUS_COMPLETE));
                sb.append(" moduleKey <> ? and");
                objects.add("kill");
                sb.append(" payStatus = ? and");
                objects.add(String.valueOf(ApplicationConfig.PAY_STATUS_COMPLETE_PAY));
                sb.append(" isDelete=? and");
                objects.add(String.valueOf(MixunTableData.FALSE));
                sb.append(" (");
                for (WorkRecordData workRecordData :
                        workRecordDatas) {
                    // Null records add neither a condition nor a value, so sb and objects stay in
                    // step.
                    if (workRecordData != null) {
                        sb.append(" workRecordId = ? or");
                        objects.add(String.valueOf(workRecordData.getId()));
                    }
                }
                // Cuts off the trailing "or". With records 7 and 9 the text ends "( workRecordId =
                // ? or workRecordId = ? or", and after the cut and the closing ")" it ends "(
                // workRecordId = ? or workRecordId = ? )".
                sb.delete(sb.lastIndexOf("or"), sb.length());
                sb.append(")");
                try {
                    // Uses the inherited tableName field and the connection from databaseManager,
                    // not the select helper used elsewhere.
                    PreparedStatement preparedStatement = databaseManager.getConnection().prepareStatement(String.format("select * from %s where %s", tableName, sb.toString()));
                    // JDBC parameter indexes start at 1.
                    int i = 1;
                    for (Object object :
                            objects) {
                        preparedStatement.setObject(i, object);
                        i++;
                    }
                    ResultSet resultSet = preparedStatement.executeQuery();
                    // Replaces the empty list created above; if any step throws, that empty list
                    // is what gets returned.
                    orderTradeDatas = getDataListFromResultSet(resultSet);
                    // Closes the result set and statement only on the success path.
                    resultSet.close();
                    preparedStatement.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            return orderTradeDatas;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Completed, non-deleted trades in the range that have a non-zero userId and a moduleKey other
     * than "member".
     */
    public ArrayList<OrderTradeData> getOrderTradeDataOnDuty(Timestamp startTime, Timestamp endTime) {
        return findDataListByKeyAndOperator(
                new String[]{
                        "userId <> ? ",
                        "moduleKey <> ? ",
                        "tradeStatus = ? ",
                        " isDelete=? ",
                        " createTime >= ? ",
                        " createTime <= ?"
                },
                new String[]{"0", "member", String.valueOf(ApplicationConfig.TRADE_STATUS_COMPLETE), String.valueOf(MixunTableData.FALSE), startTime.toString(), endTime.toString()}
        );
    }

    /**
     * Open-ended version of getOrderTradeDataOnDuty with only the start bound.
     */
    public ArrayList<OrderTradeData> getOrderTradeDataOnDuty(Timestamp startTime) {
        return findDataListByKeyAndOperator(
                new String[]{
                        "userId <> ? ",
                        "moduleKey <> ?",
                        "tradeStatus = ? ",
                        " isDelete=? ",
                        " createTime >= ? "
                },
                new String[]{"0", "member", String.valueOf(ApplicationConfig.TRADE_STATUS_COMPLETE), String.valueOf(MixunTableData.FALSE), startTime.toString()}
        );
    }

    /**
     * Same as the time-based getOrderTradeDataOnDuty but scoped by work record, and it leaves out
     * moduleKey "kill" instead of "member".
     */
    public ArrayList<OrderTradeData> getOrderTradeDataOnDutyByWorkRecordId(String workRecordId) {
        return findDataListByKeyAndOperator(
                new String[]{
                        "userId <> ? ",
                        "moduleKey <> ?",
                        "tradeStatus = ? ",
                        " isDelete=? ",
                        " workRecordId = ? "
                },
                new String[]{"0", "kill", String.valueOf(ApplicationConfig.TRADE_STATUS_COMPLETE), String.valueOf(MixunTableData.FALSE), workRecordId}
        );
    }

    /**
     * Completed, non-deleted trades of one work record with a non-zero userId, leaving out the
     * three module keys "kill", "member" and "credit".
     */
    public ArrayList<OrderTradeData> getRealOrderTradeByWRI(String workRecordId) {
        // "moduleKey <> ?" appears three times, each taking one of the three excluded keys in
        // order.
        return findDataListByKeyAndOperator(
                new String[]{
                        "userId <> ? ",
                        "moduleKey <> ?",
                        "moduleKey <> ?",
                        "moduleKey <> ?",
                        "tradeStatus = ? ",
                        " isDelete=? ",
                        " workRecordId = ? "
                },
                new String[]{"0", "kill", "member", "credit", String.valueOf(ApplicationConfig.TRADE_STATUS_COMPLETE), String.valueOf(MixunTableData.FALSE), workRecordId}
        );
    }

    /**
     * Same exclusions as the String overload, but for one given userId rather than any non-zero
     * one; both Long arguments go through String.valueOf.
     */
    public ArrayList<OrderTradeData> getRealOrderTradeByWRI(Long userId, Long workRecordId) {
        return findDataListByKeyAndOperator(
                new String[]{
                        "userId = ? ",
                        "moduleKey <> ?",
                        "moduleKey <> ?",
                        "moduleKey <> ?",
                        "tradeStatus = ? ",
                        " isDelete=? ",
                        " workRecordId = ? "
                },
                new String[]{String.valueOf(userId), "kill", "member", "credit", String.valueOf(ApplicationConfig.TRADE_STATUS_COMPLETE), String.valueOf(MixunTableData.FALSE), String.valueOf(workRecordId)}
        );
    }

    /**
     * One user's completed or cancelled, non-deleted trades in the inclusive range, leaving out
     * moduleKey "member".
     */
    public ArrayList<OrderTradeData> findDutyDataByUserId(long userId, Timestamp startTime, Timestamp endTime) {
        return findDataListByKeyAndOperator(
                new String[]{
                        "moduleKey <> ? ",
                        "userId = ? ",
                        "(tradeStatus = ? or tradeStatus = ? )",
                        "isDelete=?  ",
                        " createTime >= ? ",
                        " createTime <= ?"
                },
                new String[]{"member", String.valueOf(userId), String.valueOf(ApplicationConfig.TRADE_STATUS_COMPLETE), String.valueOf(ApplicationConfig.TRADE_STATUS_CANCEL), String.valueOf(MixunTableData.FALSE), startTime.toString(), endTime.toString()}
        );
    }

    /**
     * Open-ended version of findDutyDataByUserId with only the start bound.
     */
    public ArrayList<OrderTradeData> findDutyDataByUserId(long userId, Timestamp startTime) {
        return findDataListByKeyAndOperator(
                new String[]{
                        "moduleKey <> ? ",
                        "userId = ? ",
                        "(tradeStatus = ? or tradeStatus = ? )",
                        " isDelete=? ",
                        " createTime >= ? "
                },
                new String[]{"member", String.valueOf(userId), String.valueOf(ApplicationConfig.TRADE_STATUS_COMPLETE), String.valueOf(ApplicationConfig.TRADE_STATUS_CANCEL), String.valueOf(MixunTableData.FALSE), startTime.toString()}
        );
    }

    /**
     * Completed or cancelled, non-deleted trades of one work record, leaving out moduleKey "kill".
     */
    public ArrayList<OrderTradeData> findDutyDataByWorkRecordId(long workRecordId) {
        return findDataListByKeyAndOperator(
                new String[]{
                        "moduleKey <> ? ",
                        "(tradeStatus = ? or tradeStatus = ? )",
                        " isDelete=? ",
                        " workRecordId = ? "
                },
                new String[]{"kill", String.valueOf(ApplicationConfig.TRADE_STATUS_COMPLETE), String.valueOf(ApplicationConfig.TRADE_STATUS_CANCEL), String.valueOf(MixunTableData.FALSE), String.valueOf(workRecordId)}
        );
    }

    /**
     * Same as findDutyDataByWorkRecordId but only completed trades, so cancelled ones drop out.
     */
    public ArrayList<OrderTradeData> findDutyDataByWorkRecordIdButCancel(long workRecordId) {
        return findDataListByKeyAndOperator(
                new String[]{
                        "moduleKey <> ? ",
                        "tradeStatus = ? ",
                        " isDelete=? ",
                        " workRecordId = ? "
                },
                new String[]{"kill", String.valueOf(ApplicationConfig.TRADE_STATUS_COMPLETE), String.valueOf(MixunTableData.FALSE), String.valueOf(workRecordId)}
        );
    }

    /**
     * One user's completed or cancelled, non-deleted trades in one work record, leaving out both
     * "member" and "kill".
     */
    public ArrayList<OrderTradeData> findDutyDataByUserIdByWorkRecordId(long userId, long workRecordId) {
        return findDataListByKeyAndOperator(
                new String[]{
                        "moduleKey <> ? ",
                        "moduleKey <> ? ",
                        "userId = ? ",
                        "(tradeStatus = ? or tradeStatus = ? )",
                        " isDelete=? ",
                        " workRecordId = ? "
                },
                new String[]{
                        "member",
                        "kill",
                        String.valueOf(userId), String.valueOf(ApplicationConfig.TRADE_STATUS_COMPLETE), String.valueOf(ApplicationConfig.TRADE_STATUS_CANCEL), String.valueOf(MixunTableData.FALSE),
                        String.valueOf(workRecordId)
                }
        );
    }

    /**
     * Completed, non-deleted trades outside moduleKey "credit", chosen by work record when one is
     * set and otherwise by the half-open range [startTime, endTime). The select is asked to order
     * on createTime and is passed queryCD.getCount() in its last argument.
     */
    public ArrayList<OrderTradeData> findBusinessOrderTradeDatas(TradeQueryCondition queryCD) {
        if (queryCD.getWorkReocrdId().isEmpty()) {
            // With no work record, the end bound is strict, so a trade stamped exactly at endTime
            // is left for the next range.
            return getDataListFromResultSet(databaseManager.select(
                    TABLE_NAME, null, "moduleKey <> ? and tradeStatus = ? and createTime >= ? and createTime < ? and isDelete = ?", new String[]{
                            "credit", String.valueOf(ApplicationConfig.TRADE_STATUS_COMPLETE), queryCD.getStartTime(), queryCD.getEndTime(), String.valueOf(MixunTableData.FALSE)
                    }, null, null, "createTime", true, queryCD.getCount()));
        } else {
            // With a work record, only the end bound applies; the start time is ignored.
            return getDataListFromResultSet(databaseManager.select(
                    TABLE_NAME, null, "moduleKey <> ? and tradeStatus = ? and workRecordId= ? and createTime < ? and isDelete = ?", new String[]{
                            "credit", String.valueOf(ApplicationConfig.TRADE_STATUS_COMPLETE), queryCD.getWorkReocrdId(), queryCD.getEndTime(), String.valueOf(MixunTableData.FALSE)
                    }, null, null, "createTime", true, queryCD.getCount()));
        }
    }

    /**
     * Counts the same trades as findBusinessOrderTradeDatas and sums their payableAmount and
     * incomeAmount, returning them in a StatisticalData.
     */
    public StatisticalData statisticBusinessTradeTotal(TradeQueryCondition queryCD) {
        StatisticalData statisticalData = new StatisticalData();
        ResultSet resultSet;
        if (queryCD.getWorkReocrdId().isEmpty()) {
            // The range ends at getStatisticEndTime, not getEndTime as in the list query.
            resultSet = databaseManager.select(TABLE_NAME, "COUNT(*),SUM(payableAmount),SUM(incomeAmount)", "moduleKey <> ? and tradeStatus = ? and createTime >= ? and createTime < ? and isDelete = ?", new String[]{
                            "credit", String.valueOf(ApplicationConfig.TRADE_STATUS_COMPLETE), queryCD.getStartTime(), queryCD.getStatisticEndTime(), String.valueOf(MixunTableData.FALSE)
                    },
                    null, null, null);
        } else {
            // The work-record branch has no time bound at all.
            resultSet = databaseManager.select(TABLE_NAME, "COUNT(*),SUM(payableAmount),SUM(incomeAmount)", "moduleKey <> ? and tradeStatus = ? and workRecordId= ? and isDelete = ?", new String[]{
                            "credit", String.valueOf(ApplicationConfig.TRADE_STATUS_COMPLETE), queryCD.getWorkReocrdId(), String.valueOf(MixunTableData.FALSE)
                    },
                    null, null, null);
        }
        try {
            if (resultSet != null && resultSet.next()) {
                statisticalData.setCount(resultSet.getInt(1));
                // SUM gives SQL NULL when no row matches, which is turned into "0.00"; for an
                // empty shift the result is count 0 with both totals "0.00".
                statisticalData.setOrderTotal(resultSet.getString(2) == null ? "0.00" : resultSet.getString(2));
                statisticalData.setTradeTotal(resultSet.getString(3) == null ? "0.00" : resultSet.getString(3));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Runs after the try, so the result set is closed even when reading fails.
        databaseManager.closeResult(resultSet);
        return statisticalData;
    }

    /**
     * Completed, non-deleted trades whose id, cast to text, contains the given digits. "12"
     * matches ids 12, 112 and 1203. The select gets createTime, true and 15 in the same places
     * where findBusinessOrderTradeDatas passes its count.
     */
    public ArrayList<OrderTradeData> findDataListLikeId(String id) {
        return getDataListFromResultSet(databaseManager.select(
                TABLE_NAME, null, "tradeStatus = ? and LOCATE(?, CAST(id AS CHAR(20))) > 0 and isDelete = ?", new String[]{
                        String.valueOf(ApplicationConfig.TRADE_STATUS_COMPLETE), id, String.valueOf(MixunTableData.FALSE)
                }, null, null, "createTime", true, 15));
    }

    /**
     * Non-deleted trades of any status except cancelled, created strictly after startTime.
     */
    public ArrayList<OrderTradeData> findDatasByTime(Timestamp startTime) {
        return findDataListByKeyAndOperator(
                new String[]{
                        " tradeStatus <> ? ",
                        " isDelete=? ",
                        " createTime > ? "
                },
                new String[]{String.valueOf(ApplicationConfig.TRADE_STATUS_CANCEL), String.valueOf(MixunTableData.FALSE), startTime.toString()}
        );
    }

    /**
     * 高级筛选
     */
    public ArrayList<OrderTradeData> advancedQueryOrderList(ActionQueryOrderTrade actionQueryOrderTrade) {
        // Filters by module, inclusive time range and substring matches on userId and trade id,
        // each cast to text, with no trade-status filter. The first condition is literal, so the
        // five values start at the userId match.
        return findDataListByKeyAndOperator(
                new String[]{
                        "isDelete = 0",
                        "LOCATE(?, CAST(userId AS CHAR(20))) > 0 ",
                        " moduleKey = ? ",
                        " createTime >= ? ",
                        " createTime <= ? ",
                        " LOCATE(?, CAST(id AS CHAR(20))) > 0"
                },
                new String[]{
                        actionQueryOrderTrade.getUserId(),
                        actionQueryOrderTrade.getModuleKey(),
                        actionQueryOrderTrade.getStartTime(),
                        actionQueryOrderTrade.getEndTime(),
                        actionQueryOrderTrade.getTradeId()
                }
        );
    }

    /**
     * All rows of the current work record held by CateSerializableManager, with no status or
     * delete filter.
     */
    public ArrayList<OrderTradeData> findDataOnduty() {
        return findDataListByKey(
                "workRecordId",
                String.valueOf(CateSerializableManager.getInstance().getWorkRecordDataId())
        );
    }

    /**
     * Rows of every work record under the current duty time, with no status or delete filter. A
     * duty time id of 0 returns an empty list without querying.
     */
    public ArrayList<OrderTradeData> findDataOnMultiShifduty() {
        WorkRecordTable workRecordTable = CateAppManager.getInstance().getCateTableManager().getWorkRecordTable();
        StringBuilder sql = new StringBuilder();
        long workDutyTimeId = CateSerializableManager.getInstance().getWorkDutyTimeId();
        if (workDutyTimeId == 0) {
            return new ArrayList<>();
        } else {
            ArrayList<WorkRecordData> workRecordDatas = workRecordTable.findDataListbyWorkDutyTimeId(workDutyTimeId);
            if (workRecordDatas.size() > 0) {
                for (WorkRecordData data :
                        workRecordDatas) {
                    if (data != null && data.getId() != 0) {
                        // Ids are formatted straight into the condition; records that are null or
                        // have id 0 are skipped. For ids 7 and 9 the text becomes "workRecordId =
                        // 7 or workRecordId = 9 or ".
                        sql
                                .append(String.format("workRecordId = %s or ", data.getId()));
                    }
                }
                // Removes the trailing "or " so the condition ends after the last id.
                sql.delete(sql.lastIndexOf("or"), sql.length());
            }
        }
        // No placeholder values are passed, because the condition text already holds the ids.
        return getDataListFromResultSet(databaseManager.select(TABLE_NAME, null,
                sql.toString(), null, null, null, null));
    }

    /**
     * Returns the trade with the given id followed by each older trade in its re-checkout chain,
     * newest first: for 12 in 5 → 8 → 12 it gives [12, 8, 5]. An unknown id gives an empty list.
     */
    public ArrayList<OrderTradeData> findDataByRecheckout(long id) {
        ArrayList<OrderTradeData> tradeDatas = new ArrayList<>();
        OrderTradeData data = findDataById(id);
        if (data != null) {
            tradeDatas.add(data);
            boolean isRecheckout = true;
            // Loops instead of recursing; it stops at oldTradeId 0 or at a link whose row is
            // missing, keeping what was collected so far.
            while (isRecheckout) {
                if (data.getOldTradeId() == 0) {
                    isRecheckout = false;
                } else {
                    OrderTradeData oldTradeData = findDataById(data.getOldTradeId());
                    if (oldTradeData != null) {
                        tradeDatas.add(oldTradeData);
                        data = oldTradeData;
                    } else {
                        isRecheckout = false;
                    }
                }
            }
            return tradeDatas;
        } else {
            return tradeDatas;
        }
    }

    /**
     * Income of one trade, or the shared zero constant when no row has the id.
     */
    public BigDecimal getIncomeAmountById(long id) {
        OrderTradeData data = findDataById(id);
        if (data == null) {
            return MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        } else {
            return data.getIncomeAmount();
        }
    }

    /**
     * Coupon amount of one trade, falling back to zero in the same way as getIncomeAmountById.
     */
    public BigDecimal getCouponAmountById(long id) {
        OrderTradeData data = findDataById(id);
        if (data == null) {
            return MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        } else {
            return data.getOrderCouponAmount();
        }
    }

    /**
     * Non-deleted trades whose tableName column equals the argument; the parameter hides the
     * inherited tableName field inside this method.
     */
    public ArrayList<OrderTradeData> findDatasByTableName(String tableName) {
        return findDataListByKeyAndOperator(
                new String[]{
                        " isDelete=? ",
                        " tableName = ? "
                },
                new String[]{String.valueOf(MixunTableData.FALSE), tableName}
        );
    }

    /**
     * Completed, non-deleted trades of one calendar day of any module, using the same "D 00:00:00"
     * to "D 23:59:59" bounds as getDataButTakeoutDuringDate.
     */
    public ArrayList<OrderTradeData> getDataDuringDate(String searchDate) {
        return findDataListByKeyAndOperator(
                new String[]{
                        " createTime >=  ?",
                        " createTime <= ? ",
                        " tradeStatus = ?",
                        "isDelete = 0"
                },
                new String[]{
                        String.format("%s 00:00:00", searchDate),
                        String.format("%s 23:59:59", searchDate),
                        String.valueOf(ApplicationConfig.TRADE_STATUS_COMPLETE)
                }
        );
    }

    /**
     * Like findLastId but returns the newest trade's row. For 5 in 5 → 8 → 12 it ends by reloading
     * 12; if nothing replaced tradeId, the row for tradeId itself is returned, which is null when
     * it does not exist.
     */
    public OrderTradeData findlastDataById(long tradeId) {
        OrderTradeData data = findDataByKey("oldTradeId", String.valueOf(tradeId));
        if (data == null) {
            return findDataById(tradeId);
        } else {
            return findlastDataById(data.getId());
        }
    }

    /**
     * Walks backward through oldTradeId and returns the first trade's row; for 12 in 5 → 8 → 12 it
     * returns row 5.
     */
    public OrderTradeData findfarthestDataById(long oldTradeId) {
        OrderTradeData data = findDataById(oldTradeId);
        if (data.getOldTradeId() == 0) {
            return data;
        } else {
            return findfarthestDataById(data.getOldTradeId());
        }
    }

    /**
     * Completed, fully paid, non-deleted "eatIn" trades of the current work record from
     * CateSerializableManager, read again on each call.
     */
    public ArrayList<OrderTradeData> getEatinDataOnDuty() {
        return findDataListByKeyAndOperator(
                new String[]{
                        " tradeStatus = ? ",
                        " moduleKey = ? ",
                        " payStatus = ? ",
                        " isDelete=? ",
                        " workRecordId = ? "
                },
                new String[]{
                        String.valueOf(ApplicationConfig.TRADE_STATUS_COMPLETE), "eatIn", String.valueOf(ApplicationConfig.PAY_STATUS_COMPLETE_PAY), String.valueOf(MixunTableData.FALSE), String.valueOf(CateSerializableManager.getInstance().getWorkRecordDataId())
                }
        );
    }
}
