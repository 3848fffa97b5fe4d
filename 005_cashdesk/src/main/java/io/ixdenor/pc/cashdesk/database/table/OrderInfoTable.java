/*
 * Reads and counts order rows in the order_info table for the cash desk. Most methods build a
 * parameterised WHERE clause from a module key ("eatIn", "takeOut" or "selfTake"), a shift
 * (workRecordId) or time window, the soft-delete flag and delivery, trade or payment state. They
 * then map the rows to OrderInfoData through the CateBaseTable helpers, or read a single count or
 * sum. The statistics methods add an aggregate over unpaid orders to per-trade income loaded from
 * OrderTradeTable, and many filters read the current shift from CateSerializableManager.
 * syncData2Client pushes changed orders, with their detail lists and trade income, to connected
 * socket clients on a background thread.
 */
package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.frame.observer.MXDataObservable;
import com.drasatro.frame.thread.MXThreadManager;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.database.MixunDatabaseManager;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;
import com.drasatro.socket.server.MixunServerWorker;

import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.SocketAction4Android;
import io.ixdenor.pc.cashdesk.model.SocketAction4Internet;
import io.ixdenor.pc.cashdesk.model.data.ActionGetOrderSearch;
import io.ixdenor.pc.cashdesk.model.data.ActionQueryOrder;
import io.ixdenor.pc.cashdesk.model.data.OrderQueryCondition;
import io.ixdenor.pc.cashdesk.model.data.StatisticalData;
import io.ixdenor.pc.cashdesk.model.data.SyncOrderInfoData;
import io.ixdenor.pc.cashdesk.model.data.server.ActionPage;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;
import io.ixdenor.pc.cashdesk.model.table.WorkRecordData;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 订单数据表操作工具
 */
public class OrderInfoTable extends CateBaseTable<OrderInfoData> {

    /**
     * Passed to the base class and used as the table in every direct databaseManager.select here.
     * The join SQL in getOrderExactly and findDatasBySearch spells "order_info" and "order_trade"
     * out literally, so renaming the table means changing those strings as well.
     */
    public static final String TABLE_NAME = "order_info";

    public OrderInfoTable(MixunDatabaseManager databaseManager) {
        // Hands the base class the reflection metadata for OrderInfoData and two socket action
        // names: the upload action for the internet side and the Android sync action that
        // syncData2Client also uses for its outgoing message.
        super(databaseManager, TABLE_NAME, OrderInfoData.reflection, SocketAction4Internet.ACTION_UPLOAD_ORDER_INFO_DATA, SocketAction4Android.ACTION_SYNC_ORDER_INFO_DATA);

        // Gives this table its own observable instance rather than sharing one with other tables.
        setTableObservable(new MXDataObservable());
    }

    @Override
    public void syncData2Client(final ArrayList<OrderInfoData> syncDataList) {
        // Runs on the cached thread pool because each order may trigger a trade lookup and the
        // loop below writes to every client socket. The caller returns at once and gets no result
        // or error back. The OrderInfoData objects passed in are modified on that worker thread.
        MXThreadManager.executeCached(new Runnable() {
            @Override
            public void run() {
                ArrayList<ArrayList<OrderDetailData>> orderDetailDataListList = new ArrayList<>();
                for (OrderInfoData orderInfoData : syncDataList) {
                    // Orders with tradeId 0 keep whatever realGet they already carry. Paid orders
                    // get realGet overwritten with the income amount that OrderTradeTable stores
                    // for their trade, so clients see the amount actually taken rather than a
                    // value computed on the order.
                    if (orderInfoData.getTradeId() != 0){
                        orderInfoData.setRealGet(CateAppManager.getInstance().getCateTableManager().getOrderTradeTable()
                                .getIncomeAmountById(orderInfoData.getTradeId()));
                    }
                    // Only non-null detail lists are collected. An order without details adds
                    // nothing to orderDetailDataListList.
                    if (orderInfoData.getOrderDetailDatas() != null) {
                        orderDetailDataListList.add(orderInfoData.getOrderDetailDatas());
                    }
                }
                // One message carries the whole batch: the order list and the collected detail
                // lists go together under ACTION_SYNC_ORDER_INFO_DATA.
                MixunSocketData socketData = new MixunSocketData()
                        .setAction(SocketAction4Android.ACTION_SYNC_ORDER_INFO_DATA)
                        .setData(new SyncOrderInfoData()
                                .setDataArrayList(syncDataList)
                                .setOrderDetailDataListList(orderDetailDataListList));
                // Takes the clients of the socket server registered under the name "server". The
                // same socketData object is written to each qualifying client.
                for (MixunServerWorker socketWorker : MixunSocketMain.getInstance().getServer("server").getAllClients()) {
                    if (socketWorker != null) {
                        // A client receives the message only when its level is above 0 and its
                        // unique key differs from its base key. Null entries in the client list
                        // are skipped.
                        if (socketWorker.getLevel() > 0 && !socketWorker.getUniqueKey().equals(socketWorker.getBaseKey())) {
                           socketWorker.writeJsonData(socketData);
                        }
                    }
                }
            }
        });
    }

    /**
     * 根据交易编号
     * 查询对应订单
     */
    public ArrayList<OrderInfoData> findDataListByTradeId(long tradeId) {
        // The numeric trade id is turned into text for the generic key lookup. Several orders can
        // point at one trade, so the result is a list.
        return findDataListByKey("tradeId", String.valueOf(tradeId));
    }

    /**
     * 获取今日堂食订单数量
     *
     * @return
     */
    public synchronized int getDataEatinCountToday() {
        // CAST(CURRENT_DATE AS TIMESTAMP) is today's midnight and the comparison is strict, so an order stamped exactly
        // 00:00:00 today is not counted.
        ResultSet resultSet = databaseManager.select(TABLE_NAME, "count(*)", "moduleKey = ? and createTime > CAST(CURRENT_DATE AS TIMESTAMP)", new String[]{"eatIn"}, null, null, "id");
        // The count stays 0 when select returns null, when no row comes back, or when reading
        // throws SQLException. The exception is only printed, so callers cannot tell a failure
        // from an empty result.
        int count = 0;
        try {
            if (resultSet != null && resultSet.next()) {
                count = resultSet.getInt(1);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Reached on every path because the SQLException is caught above, so the result set is
        // always handed back to the manager.
        databaseManager.closeResult(resultSet);
        return count;
    }

    /**
     * 获取当前值班订单数量
     * @return
     */
    public synchronized int getOrderInfoCountOndutyByWorkRecordId(String workRecordId) {
        // Counts every row of the shift, whatever its module key and including soft-deleted rows,
        // since there is no isDelete condition. Being synchronized, it cannot run at the same time
        // as the other synchronized methods on this table instance.
        ResultSet resultSet = databaseManager.select(TABLE_NAME, "count(*)", "workRecordId = ?", new String[]{workRecordId}, null, null, null);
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
     * 获取当前值班堂食订单数量
     *
     * @return
     */
    public synchronized int getDataEatinCountOndutyByWorkRecordId(String workRecordId) {
        // Same as getOrderInfoCountOndutyByWorkRecordId, narrowed to moduleKey "eatIn". Deleted
        // rows are still counted.
        ResultSet resultSet = databaseManager.select(TABLE_NAME, "count(*)", "moduleKey = ? and workRecordId = ?", new String[]{"eatIn", workRecordId}, null, null, null);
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
     * 根据搜索条件进行查询
     * 查询条件依次是: 人员、支付状态、开始时间、结束时间、数量
     *
     * @param queryCD
     * @return
     */
    public ArrayList<OrderInfoData> findDataListOnDutyByCondition(OrderQueryCondition queryCD) {


        // Builds an optional staff filter as a raw SQL fragment that is appended after the last
        // placeholder. A null staff account or "all_staff_account" adds nothing,
        // "pc_staff_account" restricts to orderFrom 2, and "phone_and_extention_staff_accont"
        // (spelled as in the code) restricts to orderFrom 3.
        String query = "";
        if (queryCD.getStaffAccountData() == null || queryCD.getStaffAccountData().getAccount().equals("all_staff_account")) {
            query = "";
        } else {
            if (queryCD.getStaffAccountData().getAccount().equals("pc_staff_account")) {
                query = " and orderFrom = 2";
            } else if (queryCD.getStaffAccountData().getAccount().equals("phone_and_extention_staff_accont")) {
                query = " and orderFrom = 3";
            } else {
                // Any other account filters on its numeric id, which is written straight into the
                // text instead of being bound. For example, id 17 gives " and userId = 17". The
                // fragment is the last %s in each WHERE below, so the bound values need no extra
                // entry.
                query = String.format(" and userId = %s", String.valueOf(queryCD.getStaffAccountData().getId()));
            }
        }
        // Paid branch: eat-in orders with a nonzero trade that have not been reopened
        // (isRecheckout 0). Status 3 and 5 are excluded, and createTime must fall in the half-open
        // range [startTime, endTime). Rows are ordered on createTime with the flag true and
        // limited to queryCD.getCount() rows.
        if (queryCD.getDelieverStatus().equals(String.valueOf(ApplicationConfig.DELIVER_STATUS_HAS_CASHED))) {
            return getDataListFromResultSet(databaseManager.select(TABLE_NAME, null,
                    String.format("moduleKey = ? and tradeId <> ? and isRecheckout = ? and createTime >= ? and " +
                            "createTime < ? and deliverStatus <> ? and deliverStatus <> ? and isDelete = ?%s", query),
                    new String[]{"eatIn", "0", "0", queryCD.getStartTime(), queryCD.getEndTime(), "3", "5",
                            String.valueOf(MixunTableData.FALSE)}, null, null, "createTime", true, queryCD.getCount()));
        } else if (queryCD.getDelieverStatus().equals(String.valueOf(ApplicationConfig.DELIVER_STATUS_WAIT_CASHED))) {
            // Unpaid branch: orders with no trade yet (tradeId 0) or reopened ones (isRecheckout
            // 1) count as waiting. It uses the same time window and the same exclusion of statuses
            // 3 and 5 as the paid branch.
            return getDataListFromResultSet(databaseManager.select(TABLE_NAME, null,
                    String.format("moduleKey = ? and (tradeId = ? or isRecheckout = ?) and createTime >= ? and " +
                            "createTime < ? and deliverStatus <> ? and deliverStatus <> ? and isDelete = ?%s", query),
                    new String[]{"eatIn", "0", "1", queryCD.getStartTime(), queryCD.getEndTime(), "3", "5",
                            String.valueOf(MixunTableData.FALSE)}, null, null, "createTime", true, queryCD.getCount()));
        } else {
            // Any other status string is matched with LIKE against deliverStatus cast to text. "%"
            // matches every status and a plain digit such as "2" matches that status only. This
            // branch has no trade, reopen or 3/5 conditions.
            return getDataListFromResultSet(databaseManager.select(TABLE_NAME, null,
                    String.format("moduleKey = ? and CAST(deliverStatus AS CHAR) like ? and createTime >= ? and " +
                            "createTime < ? and isDelete = ?%s", query),
                    new String[]{"eatIn", queryCD.getDelieverStatus(), queryCD.getStartTime(), queryCD.getEndTime(),
                            String.valueOf(MixunTableData.FALSE)}, null, null, "createTime", true, queryCD.getCount()));
        }
    }

    /**
     * 根据搜索条件统计订单
     *
     * @param queryCD
     * @return
     */
    public StatisticalData statisticAllOrderByDuration(OrderQueryCondition queryCD) {
        // Returns a count plus three totals. The count is the number of unpaid orders, plus one
        // for each paid order whose trade is found. tradeTotal and couponTotal sum the income and
        // privilege of non-cancelled trades. orderTotal is tradeTotal plus the net amount of the
        // unpaid orders.
        StatisticalData returnData = new StatisticalData();
        ResultSet orderRS = null;
        ResultSet tradeRS = null;

        OrderTradeTable tradeTable = CateAppManager.getInstance().getCateTableManager().getOrderTradeTable();

        String query = "";
        if (queryCD.getStaffAccountData() == null || queryCD.getStaffAccountData().getAccount().equals("all_staff_account")) {
            query = "";
        } else {
            if (queryCD.getStaffAccountData().getAccount().equals("pc_staff_account")) {
                query = " and orderFrom = 2";
            } else if (queryCD.getStaffAccountData().getAccount().equals("phone_and_extention_staff_accont")) {
                query = " and orderFrom = 3";
            } else {
                query = String.format(" and userId = %s", String.valueOf(queryCD.getStaffAccountData().getId()));
            }
        }
        // Paid filter: only the tradeId of each matching order is fetched and orderRS stays null.
        // Count and totals then come entirely from the trade loop below. This window ends at
        // getStatisticEndTime rather than getEndTime.
        if (queryCD.getDelieverStatus().equals(String.valueOf(ApplicationConfig.DELIVER_STATUS_HAS_CASHED))) {
            tradeRS = databaseManager.select(TABLE_NAME, "tradeId",
                    String.format("moduleKey = ? and tradeId <> ? and isRecheckout = ? and createTime >= ?  and " +
                            "createTime < ? and deliverStatus <> ? and deliverStatus <> ?  and isDelete = ?%s", query),
                    new String[]{"eatIn", "0", "0", queryCD.getStartTime(), queryCD.getStatisticEndTime(), "3", "5",
                            String.valueOf(MixunTableData.FALSE)}, null, null, null);
        } else if (queryCD.getDelieverStatus().equals(String.valueOf(ApplicationConfig.DELIVER_STATUS_WAIT_CASHED))) {
            // Unpaid filter: one aggregate row gives the count and the sum of productAmount minus
            // productCouponAmount minus productDiscountAmount. tradeRS stays null, so tradeTotal
            // and couponTotal end at zero.
            orderRS = databaseManager.select(TABLE_NAME, "COUNT(*),SUM(productAmount-productCouponAmount-productDiscountAmount)",
                    String.format("moduleKey = ? and (tradeId = ? or isRecheckout = ?) and createTime >= ?  and " +
                            "createTime < ? and deliverStatus <> ? and deliverStatus <> ?  and isDelete = ?%s", query),
                    new String[]{"eatIn", "0", "1", queryCD.getStartTime(), queryCD.getStatisticEndTime(), "3", "5",
                            String.valueOf(MixunTableData.FALSE)}, null, null, null);
        } else {
            // For any other status both queries run with the same LIKE match on deliverStatus. The
            // first gives the aggregate over unpaid or reopened orders.
            orderRS = databaseManager.select(TABLE_NAME, "COUNT(*),SUM(productAmount-productCouponAmount-productDiscountAmount)",
                    String.format("moduleKey = ? and (tradeId = ? or isRecheckout = ?) and CAST(deliverStatus AS CHAR) like ?" +
                            " and createTime >= ?  and createTime < ? and isDelete = ?%s", query),
                    new String[]{"eatIn", "0", "1", queryCD.getDelieverStatus(), queryCD.getStartTime(), queryCD.getStatisticEndTime(),
                            String.valueOf(MixunTableData.FALSE)}, null, null, null);
            // The second lists the trades of paid, not reopened orders, so each order falls into
            // exactly one of the two halves.
            tradeRS = databaseManager.select(TABLE_NAME, "tradeId",
                    String.format("moduleKey = ? and tradeId <> ? and isRecheckout = ? and CAST(deliverStatus AS CHAR) like ?" +
                            " and createTime >= ?  and createTime < ? and isDelete = ?%s", query),
                    new String[]{"eatIn", "0", "0", queryCD.getDelieverStatus(), queryCD.getStartTime(), queryCD.getStatisticEndTime(),
                            String.valueOf(MixunTableData.FALSE)}, null, null, null);
        }
        try {
            // An aggregate query always returns one row. SUM yields SQL NULL when no order
            // matched, which is why "0" is substituted before parsing.
            if (orderRS != null && orderRS.next()) {
                returnData.setCount(orderRS.getInt(1));

                // The net amount is parsed into a BigDecimal and formatted by bigDecimal2String_2,
                // so orderTotal is held as a string from here on.
                String orderTotal = MXUtilsBigDecimal.bigDecimal2String_2(MXUtilsBigDecimal.getBigDecimal(orderRS.getString(2) == null ? "0" : orderRS.getString(2)));

                returnData.setOrderTotal(orderTotal);
            }
            BigDecimal tradeTotal = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
            BigDecimal couponTotal = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
            if (tradeRS != null) {
                // Each fetched tradeId is looked up one at a time in OrderTradeTable, one query
                // per row. A tradeId with no trade record is skipped entirely and changes neither
                // count nor totals.
                while (tradeRS.next()) {
                    OrderTradeData trade = tradeTable.findDataById(tradeRS.getLong(1));
                    if (trade != null) {
                        // A cancelled trade still adds one to the count through plusCount below,
                        // but neither its income nor its privilege reaches the totals.
                        if (trade.getTradeStatus() != ApplicationConfig.TRADE_STATUS_CANCEL) {
                            tradeTotal = tradeTotal.add(trade.getIncomeAmount());
                            couponTotal = couponTotal.add(trade.getPrivilege());
                        }
                        returnData.plusCount();
                    }
                }
            }

            // Worked example: two unpaid orders summing 30.00 and two paid orders, whose trades
            // have income 50.00 and 20.00 with the second cancelled. Count = 2 + 2 = 4, tradeTotal
            // = 50.00 and orderTotal = 50.00 + 30.00 = 80.00. couponTotal is the privilege of the
            // first trade alone.
            returnData.setOrderTotal(MXUtilsBigDecimal.bigDecimal2String_2(tradeTotal.add(MXUtilsBigDecimal.getBigDecimal(returnData.getOrderTotal()))));
            returnData.setTradeTotal(MXUtilsBigDecimal.bigDecimal2String_2(tradeTotal));
            returnData.setCouponTotal(MXUtilsBigDecimal.bigDecimal2String_2(couponTotal));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Both result sets are released even when one stayed null or reading failed part-way. If
        // an exception interrupts the loop, the count may already have been incremented while the
        // totals were never set.
        databaseManager.closeResult(orderRS);
        databaseManager.closeResult(tradeRS);
        return returnData;
    }

    /**
     * 根据搜索条件及值班记录进行查询
     *
     * @param queryCD
     * @return
     */
    public ArrayList<OrderInfoData> findDataListOnDutyByWorkRecordId(OrderQueryCondition queryCD) {
        // Shift-based version of findDataListOnDutyByCondition. The same staff fragment is built
        // and appended at the end of each WHERE below.
        String query = "";
        if (queryCD.getStaffAccountData() == null || queryCD.getStaffAccountData().getAccount().equals("all_staff_account")) {
            query = "";
        } else {
            if (queryCD.getStaffAccountData().getAccount().equals("pc_staff_account")) {
                query = " and orderFrom = 2";
            } else if (queryCD.getStaffAccountData().getAccount().equals("phone_and_extention_staff_accont")) {
                query = " and orderFrom = 3";
            } else {
                query = String.format(" and userId = %s", String.valueOf(queryCD.getStaffAccountData().getId()));
            }
        }
        if (queryCD.getDelieverStatus().equals(String.valueOf(ApplicationConfig.DELIVER_STATUS_HAS_CASHED))) {
            // Paid orders of the given shift. There is no lower time bound here; only createTime <
            // endTime limits the rows, on top of workRecordId.
            return getDataListFromResultSet(databaseManager.select(TABLE_NAME, null,
                    String.format("moduleKey = ? and tradeId <> ? and isRecheckout = ? and workRecordId = ?" +
                            " and deliverStatus <> ? and deliverStatus <> ? and createTime < ? and isDelete = ?%s", query),
                    new String[]{"eatIn", "0", "0", queryCD.getWorkReocrdId(), "3", "5",
                            queryCD.getEndTime(), String.valueOf(MixunTableData.FALSE)}, null, null, "createTime", true, queryCD.getCount()));
        } else if (queryCD.getDelieverStatus().equals(String.valueOf(ApplicationConfig.DELIVER_STATUS_WAIT_CASHED))) {
            // Unpaid or reopened orders of the shift, excluding statuses 3 and 5, created before
            // endTime.
            return getDataListFromResultSet(databaseManager.select(TABLE_NAME, null,
                    String.format("moduleKey = ? and (tradeId = ? or isRecheckout = ?)and workRecordId =  ? " +
                            "and deliverStatus <> ? and deliverStatus <> ?  and createTime < ? and isDelete = ?%s", query),
                    new String[]{"eatIn", "0", "1", queryCD.getWorkReocrdId(), "3", "5",
                            queryCD.getEndTime(), String.valueOf(MixunTableData.FALSE)}, null, null, "createTime", true, queryCD.getCount()));
        } else {
            // "%" drops the delivery condition entirely, so this branch also returns statuses 3
            // and 5. Any other value is compared with = rather than LIKE, so it must be one exact
            // status.
            if (queryCD.getDelieverStatus().equals("%")) {
                return getDataListFromResultSet(databaseManager.select(TABLE_NAME, null,
                        String.format("moduleKey = ? and workRecordId =  ? and createTime < ? and isDelete = ?%s", query),
                        new String[]{"eatIn", queryCD.getWorkReocrdId(), queryCD.getEndTime(), String.valueOf(MixunTableData.FALSE)}, null, null, "createTime", true, queryCD.getCount()));
            } else {
                return getDataListFromResultSet(databaseManager.select(TABLE_NAME, null,
                        String.format("moduleKey = ? and deliverStatus = ? and workRecordId =  ? and createTime < " +
                                "? and isDelete = ?%s", query),
                        new String[]{"eatIn", queryCD.getDelieverStatus(), queryCD.getWorkReocrdId(),
                                queryCD.getEndTime(), String.valueOf(MixunTableData.FALSE)}, null, null, "createTime", true, queryCD.getCount()));
            }
        }
    }

    /**
     * 根据值班记录统计订单
     *
     * @param queryCD
     * @return
     */
    public StatisticalData statisticAllOrderByWorkRecordId(OrderQueryCondition queryCD) {
        // Same result shape and total rules as statisticAllOrderByDuration, but selected by shift
        // and with no time window. The staff fragment below is appended to every query.
        StatisticalData returnData = new StatisticalData();
        ResultSet orderRS = null;
        ResultSet tradeRS = null;

        OrderTradeTable tradeTable = CateAppManager.getInstance().getCateTableManager().getOrderTradeTable();

        String query = "";
        if (queryCD.getStaffAccountData() == null || queryCD.getStaffAccountData().getAccount().equals("all_staff_account")) {
            query = "";
        } else {
            if (queryCD.getStaffAccountData().getAccount().equals("pc_staff_account")) {
                query = " and orderFrom = 2";
            } else if (queryCD.getStaffAccountData().getAccount().equals("phone_and_extention_staff_accont")) {
                query = " and orderFrom = 3";
            } else {
                query = String.format(" and userId = %s", String.valueOf(queryCD.getStaffAccountData().getId()));
            }
        }
        // Paid branch: only the trade loop contributes, so the count reflects found trades.
        if (queryCD.getDelieverStatus().equals(String.valueOf(ApplicationConfig.DELIVER_STATUS_HAS_CASHED))) {
            tradeRS = databaseManager.select(TABLE_NAME, "tradeId",
                    String.format("moduleKey = ? and tradeId <> ? and isRecheckout = ? and workRecordId = ? and " +
                            "deliverStatus <> ? and deliverStatus <> ? and isDelete = ?%s", query),
                    new String[]{"eatIn", "0", "0", queryCD.getWorkReocrdId(), "3", "5", String.valueOf(MixunTableData.FALSE)}, null, null, null);
        } else if (queryCD.getDelieverStatus().equals(String.valueOf(ApplicationConfig.DELIVER_STATUS_WAIT_CASHED))) {
            // Unpaid branch: the aggregate alone, with the trade totals left at zero.
            orderRS = databaseManager.select(TABLE_NAME, "COUNT(*),SUM(productAmount-productCouponAmount-productDiscountAmount)",
                    String.format("moduleKey = ? and (tradeId = ? or isRecheckout = ?) and workRecordId = ? " +
                            "and deliverStatus <> ? and deliverStatus <> ? and isDelete = ?%s", query),
                    new String[]{"eatIn", "0", "1", queryCD.getWorkReocrdId(), "3", "5", String.valueOf(MixunTableData.FALSE)}, null, null, null);
        } else {
            // "%" runs both halves without any delivery filter, so orders with status 3 or 5 are
            // included here, unlike in the two branches above.
            if (queryCD.getDelieverStatus().equals("%")) {
                orderRS = databaseManager.select(TABLE_NAME, "COUNT(*),SUM(productAmount-productCouponAmount-productDiscountAmount)",
                        String.format("moduleKey = ? and workRecordId = ? and (tradeId = ? or isRecheckout = ?) and isDelete = ?%s", query),
                        new String[]{"eatIn", queryCD.getWorkReocrdId(), "0", "1", String.valueOf(MixunTableData.FALSE)},
                        null, null, null);
                tradeRS = databaseManager.select(TABLE_NAME, "tradeId",
                        String.format("moduleKey = ? and tradeId <> ? and isRecheckout = ? and workRecordId = ? and isDelete = ?%s", query),
                        new String[]{"eatIn", "0", "0", queryCD.getWorkReocrdId(), String.valueOf(MixunTableData.FALSE)}, null, null, null);
            } else {
                // An exact status filters both halves with deliverStatus = the given value.
                orderRS = databaseManager.select(TABLE_NAME, "COUNT(*),SUM(productAmount-productCouponAmount-productDiscountAmount)",
                        String.format("moduleKey = ? and deliverStatus=?  and workRecordId = ? and (tradeId = ? or isRecheckout = ?)" +
                                " and isDelete = ?%s", query),
                        new String[]{"eatIn", queryCD.getDelieverStatus(), queryCD.getWorkReocrdId(), "0", "1", String.valueOf(MixunTableData.FALSE)},
                        null, null, null);
                tradeRS = databaseManager.select(TABLE_NAME, "tradeId",
                        String.format("moduleKey = ? and deliverStatus=? and tradeId <> ? and isRecheckout = ?" +
                                " and workRecordId = ? and isDelete = ?%s", query),
                        new String[]{"eatIn", queryCD.getDelieverStatus(), "0", "0", queryCD.getWorkReocrdId(), String.valueOf(MixunTableData.FALSE)},
                        null, null, null);
            }
        }
        try {
            // Reading the results is identical to statisticAllOrderByDuration: "0" stands in for a
            // null SUM, cancelled trades are counted but not summed, and unknown trade ids are
            // skipped.
            if (orderRS != null && orderRS.next()) {
                returnData.setCount(orderRS.getInt(1));

                String orderTotal = MXUtilsBigDecimal.bigDecimal2String_2(MXUtilsBigDecimal.getBigDecimal(orderRS.getString(2) == null ? "0" : orderRS.getString(2)));

                returnData.setOrderTotal(orderTotal);
            }
            BigDecimal tradeTotal = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
            BigDecimal couponTotal = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
            if (tradeRS != null) {
                while (tradeRS.next()) {
                    OrderTradeData trade = tradeTable.findDataById(tradeRS.getLong(1));
                    if (trade != null) {
                        if (trade.getTradeStatus() != ApplicationConfig.TRADE_STATUS_CANCEL) {
                            tradeTotal = tradeTotal.add(trade.getIncomeAmount());
                            couponTotal = couponTotal.add(trade.getPrivilege());
                        }
                        returnData.plusCount();
                    }
                }
            }

            // orderTotal is trade income plus the unpaid net amount. tradeTotal and couponTotal
            // are formatted to two decimals in the same way.
            returnData.setOrderTotal(MXUtilsBigDecimal.bigDecimal2String_2(tradeTotal.add(MXUtilsBigDecimal.getBigDecimal(returnData.getOrderTotal()))));
            returnData.setTradeTotal(MXUtilsBigDecimal.bigDecimal2String_2(tradeTotal));
            returnData.setCouponTotal(MXUtilsBigDecimal.bigDecimal2String_2(couponTotal));
        } catch (SQLException e) {
            e.printStackTrace();
        }

        databaseManager.closeResult(orderRS);
        databaseManager.closeResult(tradeRS);
        return returnData;
    }

    /**
     * 从全部单号中查询
     *
     * @return
     */
    public ArrayList<OrderInfoData> findDataListLikeOrderId(String moduleKey, String orderId) {
        // LOCATE does a substring search on the id rendered as text. For example, "123" matches an
        // id of 9012345 as well as one ending in 123. At most 15 rows come back, ordered on
        // createTime with the flag true.
        return getDataListFromResultSet(databaseManager.select(TABLE_NAME, null,
                "moduleKey = ? and LOCATE(?, CAST(id AS CHAR(20))) > 0 and isDelete = ?",
                new String[]{moduleKey, orderId, String.valueOf(MixunTableData.FALSE)}, null, null, "createTime", true, 15));
    }

    /**
     * 获取数据库当前值班信息
     */
    public ArrayList<OrderInfoData> findCurWorkDutyOrderInfo(Timestamp startTime) {
        // Covers every module, but only rows created strictly after startTime. Timestamp.toString
        // yields the "yyyy-mm-dd hh:mm:ss.f" form, which is bound as the comparison value.
        return findDataListByKeyAndOperator(
                new String[]{"isDelete = ? ", "createTime > ?"},
                new String[]{String.valueOf(MixunTableData.FALSE), startTime.toString()});
    }

    /**
     * 查询小屏幕 ---非值班情况
     */
    public ArrayList<OrderInfoData> findWxDataByCondition(Timestamp startTime, String orderStatus) {
        // The orderStatus string selects which filter is used. Every branch keeps ORDER_FROM_WX
        // orders (except "%", which uses literal numbers), eat-in only, not deleted, created after
        // startTime. Each condition string lines up with the value at the same position.
        switch (orderStatus) {
            case "6":
                // "6" means orders from ORDER_FROM_WX that have no trade yet.
                return findDataListByKeyAndOperator(
                        new String[]{"orderFrom = ? ", " tradeId = ? ", "moduleKey = ? ", " createTime > ? ", "isDelete=? "},
                        new String[]{String.valueOf(ApplicationConfig.ORDER_FROM_WX), "0", "eatIn", startTime.toString(), String.valueOf(MixunTableData.FALSE)});
            case "1":
                // "1" is written as a single condition string with six placeholders followed by
                // six values. It keeps paid WX orders whose deliverStatus text matches "1".
                return findDataListByKeyAndOperator(
                        new String[]{"orderFrom = ? and tradeId <> ? and moduleKey = ? and CAST(deliverStatus AS CHAR) like ? and createTime > ? and isDelete=? "},
                        new String[]{String.valueOf(ApplicationConfig.ORDER_FROM_WX), "0", "eatIn", orderStatus, startTime.toString(), String.valueOf(MixunTableData.FALSE)});
            // "%" matches orders with orderFrom 1 or deliverStatus 1, using literal numbers
            // instead of the ApplicationConfig constant. The parentheses keep that OR from
            // absorbing the moduleKey test that follows it.
            case "%":
                return findDataListByKeyAndOperator(
                        new String[]{"(orderFrom = 1 or deliverStatus = 1) and moduleKey = ?", " createTime > ? ", " isDelete=? "},
                        new String[]{"eatIn", startTime.toString(), String.valueOf(MixunTableData.FALSE)});
            // Any other value is matched with LIKE against deliverStatus for paid WX orders. A
            // value such as "2" therefore selects exactly that status.
            default:
                return findDataListByKeyAndOperator(
                        new String[]{"orderFrom = ? ", " tradeId <> ? ", " moduleKey = ? ", " CAST(deliverStatus AS CHAR) like ? ", " createTime > ? ", " isDelete=?"},
                        new String[]{String.valueOf(ApplicationConfig.ORDER_FROM_WX), "0", "eatIn", orderStatus, startTime.toString(), String.valueOf(MixunTableData.FALSE)});
        }
    }

    /**
     * 查询小屏幕 ---值班查询
     */
    public ArrayList<OrderInfoData> findWxDataByConditionByWorkRecordId(String workRecordId, String orderStatus) {
        // Shift-based counterpart of findWxDataByCondition. It replaces the createTime window with
        // workRecordId and, in "1" and default, compares deliverStatus with = instead of LIKE.
        switch (orderStatus) {
            case "6":
                return findDataListByKeyAndOperator(
                        new String[]{"orderFrom = ? ", " tradeId = ? ", "moduleKey = ? ", " workRecordId = ? ", "isDelete=? "},
                        new String[]{String.valueOf(ApplicationConfig.ORDER_FROM_WX), "0", "eatIn", workRecordId, String.valueOf(MixunTableData.FALSE)});
            case "1":
                return findDataListByKeyAndOperator(
                        new String[]{"orderFrom = ? and tradeId <> ? and moduleKey = ? and deliverStatus=? and workRecordId = ? and isDelete=? "},
                        new String[]{String.valueOf(ApplicationConfig.ORDER_FROM_WX), "0", "eatIn", orderStatus, workRecordId, String.valueOf(MixunTableData.FALSE)});
            // "%" again uses literal 1 for both orderFrom and deliverStatus, grouped in one
            // parenthesised condition.
            case "%":
                return findDataListByKeyAndOperator(
                        new String[]{"(orderFrom = 1 or deliverStatus=1) and moduleKey = ?", " workRecordId = ? ", " isDelete=? "},
                        new String[]{"eatIn", workRecordId, String.valueOf(MixunTableData.FALSE)});
            default:
                return findDataListByKeyAndOperator(
                        new String[]{"orderFrom = ? ", " tradeId <> ? ", " moduleKey = ? ", " deliverStatus=? ", " workRecordId = ? ", " isDelete=?"},
                        new String[]{String.valueOf(ApplicationConfig.ORDER_FROM_WX), "0", "eatIn", orderStatus, workRecordId, String.valueOf(MixunTableData.FALSE)});
        }
    }

    /**
     * @param orderStatus 6 7 % -----  1 2 3 4 5
     * @param userId      %--所有 0
     */
    public ArrayList<OrderInfoData> findDutyDataByWorkRecordId(String workRecordId, String orderStatus, String userId) {
        // userId "%" returns orders of every staff member and source. Any other userId switches to
        // the branch below, which always excludes ORDER_FROM_WX orders.
        if (userId.equals("%")) {
            switch (orderStatus) {
                case "6":
                    // "6" means eat-in orders of the shift with no trade yet, leaving out those
                    // whose orderStatus is ORDER_STATUS_CANCEL.
                    return findDataListByKeyAndOperator(
                            new String[]{" tradeId = ? ", " moduleKey = ? ", " workRecordId = ? ", " isDelete=? ", " orderStatus <> ?"},
                            new String[]{"0", "eatIn", workRecordId, String.valueOf(MixunTableData.FALSE), String.valueOf(ApplicationConfig.ORDER_STATUS_CANCEL)});
                case "1":
                    return findDataListByKeyAndOperator(
                            new String[]{" moduleKey = ? ", "deliverStatus = ? ", " workRecordId = ? ", " isDelete=? "},
                            new String[]{"eatIn", orderStatus, workRecordId, String.valueOf(MixunTableData.FALSE)});
                case "%":
                    return findDataListByKeyAndOperator(
                            new String[]{" moduleKey = ? ", " workRecordId = ? ", " isDelete=? "},
                            new String[]{"eatIn", workRecordId, String.valueOf(MixunTableData.FALSE)});
                // "5" needs deliverStatus 5 and orderStatus ORDER_STATUS_CANCEL together. The
                // default branch asks for a trade plus the exact deliverStatus.
                case "5":
                    return findDataListByKeyAndOperator(
                            new String[]{" moduleKey = ? and deliverStatus=? and  workRecordId = ? and isDelete=? and orderStatus = ?"},
                            new String[]{"eatIn", orderStatus, workRecordId, String.valueOf(MixunTableData.FALSE), String.valueOf(ApplicationConfig.ORDER_STATUS_CANCEL)});
                default:
                    return findDataListByKeyAndOperator(
                            new String[]{" tradeId <> ? and moduleKey = ? and deliverStatus=? and workRecordId = ? and isDelete=? "},
                            new String[]{"0", "eatIn", orderStatus, workRecordId, String.valueOf(MixunTableData.FALSE)});
            }
        } else {
            // With a specific userId, "6" and default filter on that user. "1" and "5" ignore
            // userId and only drop ORDER_FROM_WX orders.
            switch (orderStatus) {
                case "6":
                    return findDataListByKeyAndOperator(
                            new String[]{" orderFrom <> ? ", " userId = ? ", " tradeId = ? ", " moduleKey = ? ", " workRecordId = ? ", " isDelete=? ", " orderStatus <> ?"},
                            new String[]{String.valueOf(ApplicationConfig.ORDER_FROM_WX), userId, "0", "eatIn", workRecordId, String.valueOf(MixunTableData.FALSE), String.valueOf(ApplicationConfig.ORDER_STATUS_CANCEL)});
                case "1":
                    return findDataListByKeyAndOperator(
                            new String[]{"orderFrom <> ? ", " moduleKey = ? ", "deliverStatus = ? ", " workRecordId = ? ", " isDelete=? "},
                            new String[]{String.valueOf(ApplicationConfig.ORDER_FROM_WX), "eatIn", orderStatus, workRecordId, String.valueOf(MixunTableData.FALSE)});
                // "%" keeps the user's own orders plus any order with deliverStatus 1, whoever
                // created it.
                case "%":
                    return findDataListByKeyAndOperator(
                            new String[]{"orderFrom <> ? ", "(userId = ? or deliverStatus = 1 ) ", " moduleKey = ? ", " workRecordId = ? ", " isDelete=? "},
                            new String[]{String.valueOf(ApplicationConfig.ORDER_FROM_WX), userId, "eatIn", workRecordId, String.valueOf(MixunTableData.FALSE)});
                case "5":
                    return findDataListByKeyAndOperator(
                            new String[]{"orderFrom <> ? and moduleKey = ? and deliverStatus=? and  workRecordId = ? and isDelete=? and orderStatus = ?"},
                            new String[]{String.valueOf(ApplicationConfig.ORDER_FROM_WX), "eatIn", orderStatus, workRecordId, String.valueOf(MixunTableData.FALSE), String.valueOf(ApplicationConfig.ORDER_STATUS_CANCEL)});
                default:
                    return findDataListByKeyAndOperator(
                            new String[]{"orderFrom <> ? and userId = ? and tradeId <> ? and moduleKey = ? and deliverStatus=? and workRecordId = ? and isDelete=? "},
                            new String[]{String.valueOf(ApplicationConfig.ORDER_FROM_WX), userId, "0", "eatIn", orderStatus, workRecordId, String.valueOf(MixunTableData.FALSE)});
            }

        }
    }

    /**
     * 根据桌号选取今天的订单
     *
     * @param tableId
     * @return
     */
    public ArrayList<OrderInfoData> findTableOrderDuringToday(long tableId) {
        // Today's bounds come from the local current date as "<date> 00:00:00" and "<date>
        // 23:59:59", both inclusive. All modules are covered, but only rows that are not deleted.
        return findDataListByKeyAndOperator(
                new String[]{"tableId = ? ", " createTime >= ? ", " createTime <= ?", " isDelete=?"},
                new String[]{String.valueOf(tableId), String.format("%s 00:00:00", MXUtilsDateTime.getCurrentDate("yyyy-MM-dd")),
                        String.format("%s 23:59:59", MXUtilsDateTime.getCurrentDate("yyyy-MM-dd")), String.valueOf(MixunTableData.FALSE)});
    }

    /**
     * 获取该桌订单中 当前值班的
     */
    public ArrayList<OrderInfoData> findTableOrderDuty(long tableId) {
        // Matches the current shift id from CateSerializableManager and the table id with the
        // plain key lookup. There is no module or isDelete filter, so deleted rows are returned
        // too.
        return findDataListByKey(new String[]{"workRecordId", "tableId"},
                new String[]{String.valueOf(CateSerializableManager.getInstance().getWorkRecordDataId()), String.valueOf(tableId)});
    }

    /**
     * 查询外卖订单
     *
     * @param statTime     开始时间
     * @param endTime      结束时间
     * @param deliverStatus      外卖配送状态 0 (所有)
     * @param afterSaleStatus    售后状态 0 (不筛选)
     * @return
     */
    public ArrayList<OrderInfoData> findTakeoutDataByCondition(long statTime, long endTime, int deliverStatus, int afterSaleStatus) {
        // deliverStatus 0 becomes the "%" wildcard for the LIKE below, so every status matches.
        // Any other number matches only that status.
        String dStatus = deliverStatus == 0 ? "%" : String.valueOf(deliverStatus);
        ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
        // With an end time, whole days are taken: from the start day's 00:00:00 to the end day's
        // 23:59:59, using strict comparisons.
        if (endTime != 0) {
            orderInfoDatas.addAll(findDataListByKeyAndOperator(
                    new String[]{"moduleKey = ? ", " CAST(deliverStatus AS CHAR) like ? ", " createTime > ? ", " createTime < ? ", " isDelete=?"},
                    new String[]{"takeOut", dStatus, String.format("%s 00:00:00", MXUtilsDateTime.date2String(statTime, "yyyy-MM-dd")),
                            String.format("%s 23:59:59", MXUtilsDateTime.date2String(endTime, "yyyy-MM-dd")),
                            String.valueOf(MixunTableData.FALSE)}));
        } else {
            // With endTime 0 there is no upper bound, and the start is the exact statTime to the
            // second, not midnight.
            orderInfoDatas.addAll(findDataListByKeyAndOperator(
                    new String[]{"moduleKey = ? ", " CAST(deliverStatus AS CHAR) like ? ", " createTime > ? ", " isDelete=?"},
                    new String[]{"takeOut", dStatus, String.format("%s", MXUtilsDateTime.date2String(statTime, "yyyy-MM-dd HH:mm:ss")),
                            String.valueOf(MixunTableData.FALSE)}));
        }
        // afterSaleStatus is filtered in memory after the query. Orders without a trade are always
        // dropped, and the rest must have a trade whose after-sale status equals the requested
        // one. Removal happens after the loop so the list is not modified while it is being
        // iterated.
        if (afterSaleStatus != 0) {
            ArrayList<OrderInfoData> deleteList = new ArrayList<>();
            for (OrderInfoData data : orderInfoDatas) {
                if (data.getTradeId() != 0L) {
                    OrderTradeData tradeData = CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().findDataById(data.getTradeId());
                    // Issues one OrderTradeTable lookup per order with a trade.
                    if (tradeData.getAfterSaleStatus() != afterSaleStatus) {
                        deleteList.add(data);
                    }
                } else {
                    deleteList.add(data);
                }
            }
            orderInfoDatas.removeAll(deleteList);
            return orderInfoDatas;
        } else {
            return orderInfoDatas;
        }
    }


    /**
     * 按值班记录查询外卖订单
     *
     * @param workRecordId     当前值班记录id
     * @param deliverStatus  外卖配送状态 0（所有）
     */
    public ArrayList<OrderInfoData> findTakeoutDataByWorkRecordId(String workRecordId, int deliverStatus, int afterSaleStatus) {
        // deliverStatus 0 removes the delivery condition. Otherwise it is compared with = against
        // the number, scoped to the given shift.
        ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
        if (deliverStatus == 0) {
            orderInfoDatas.addAll(findDataListByKeyAndOperator(
                    new String[]{"moduleKey = ? ", "workRecordId = ? ", " isDelete=?"},
                    new String[]{"takeOut", workRecordId, String.valueOf(MixunTableData.FALSE)}));
        } else {
            orderInfoDatas.addAll(findDataListByKeyAndOperator(
                    new String[]{"moduleKey = ? ", "deliverStatus=? ", "workRecordId =  ? ", " isDelete=?"},
                    new String[]{"takeOut", String.valueOf(deliverStatus), workRecordId, String.valueOf(MixunTableData.FALSE)}));
        }
        // The same in-memory after-sale filter as findTakeoutDataByCondition: orders without a
        // trade are removed, and orders whose trade has a different after-sale status are removed.
        if (afterSaleStatus != 0) {
            ArrayList<OrderInfoData> deleteList = new ArrayList<>();
            for (OrderInfoData data : orderInfoDatas) {
                if (data.getTradeId() != 0L) {
                    OrderTradeData tradeData = CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().findDataById(data.getTradeId());
                    if (tradeData.getAfterSaleStatus() != afterSaleStatus) {
                        deleteList.add(data);
                    }
                } else {
                    deleteList.add(data);
                }
            }
            orderInfoDatas.removeAll(deleteList);
            return orderInfoDatas;
        } else {
            return orderInfoDatas;
        }
    }

    /**
     * 按预定时间查询外卖单
     *
     * @param deliverStatus  外卖配送状态
     */
    public ArrayList<OrderInfoData> findTakeoutDataByBookingTime(int deliverStatus, int afterSaleStatus) {
        // 0 becomes "%" so the LIKE below matches every delivery status.
        String dStatus = deliverStatus == 0 ? "%" : String.valueOf(deliverStatus);
        ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
        // Uses bookingTime rather than createTime, limited to today's inclusive-looking bounds
        // built from the current date but compared strictly.
        orderInfoDatas.addAll(findDataListByKeyAndOperator(
                new String[]{"moduleKey = ? ", " CAST(deliverStatus AS CHAR) like ? ", " bookingTime > ? ", " bookingTime < ? ", " isDelete=?"},
                new String[]{"takeOut", dStatus, String.format("%s 00:00:00", MXUtilsDateTime.getCurrentDate("yyyy-MM-dd")),
                        String.format("%s 23:59:59", MXUtilsDateTime.getCurrentDate("yyyy-MM-dd")), String.valueOf(MixunTableData.FALSE)}));
        if (afterSaleStatus != 0) {
            ArrayList<OrderInfoData> deleteList = new ArrayList<>();
            for (OrderInfoData data : orderInfoDatas) {
                if (data.getTradeId() != 0L) {
                    OrderTradeData tradeData = CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().findDataById(data.getTradeId());
                    if (tradeData.getAfterSaleStatus() != afterSaleStatus) {
                        deleteList.add(data);
                    }
                } else {
                    deleteList.add(data);
                }
            }
            orderInfoDatas.removeAll(deleteList);
            return orderInfoDatas;
        } else {
            return orderInfoDatas;
        }

    }

    /**
     * 根据搜索条件进行查询外卖订单
     *
     * @param startDate      开始时间
     * @param endDate        结束时间
     * @param deliveryStatus 外卖状态
     */
    public ArrayList<OrderInfoData> findTakeOutDataListByCondition(String startDate, String endDate, String deliveryStatus, int afterSaleStatus) {
        // deliveryStatus is passed straight into the LIKE, so callers pass "%" for all statuses.
        // startDate and endDate are plain dates that are widened to whole days.
        ArrayList<OrderInfoData> list = findDataListByKeyAndOperator(new String[]{
                "moduleKey = ?", "CAST(deliverStatus AS CHAR) like ? ", "createTime > ? ", " createTime < ? ", " isDelete=?"},
                new String[]{"takeOut", deliveryStatus, String.format("%s 00:00:00", startDate),
                        String.format("%s 23:59:59", endDate), String.valueOf(MixunTableData.FALSE)});
        if (afterSaleStatus != 0) {
            ArrayList<OrderInfoData> deleteList = new ArrayList<>();
            for (OrderInfoData data : list) {
                if (data.getTradeId() != 0L) {
                    OrderTradeData tradeData = CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().findDataById(data.getTradeId());
                    if (tradeData.getAfterSaleStatus() != afterSaleStatus) {
                        deleteList.add(data);
                    }
                } else {
                    deleteList.add(data);
                }
            }
            list.removeAll(deleteList);
            return list;
        } else {
            return list;
        }
    }

    /**
     * 查询当前值班下的外卖单
     *
     * @param deliveryStatus 外卖状态 "%"(所有)
     * @param afterSaleStatus 售后状态 0 (不筛选)
     */
    public ArrayList<OrderInfoData> findTakeOutDataOnDuty(String deliveryStatus, int afterSaleStatus) {
        ArrayList<OrderInfoData> list = new ArrayList<>();
        // In multi-shift mode the window starts at the createTime of the current duty time record.
        // Without one, it falls back to the present second, which leaves only orders created from
        // now on.
        if (CateSerializableManager.getInstance().isMultiShif()) {
            String startTime = MXUtilsDateTime.getCurrentDate("yyyy-MM-dd HH:mm:ss");
            if (CateSerializableManager.getInstance().getWorkDutyTimeData() != null) {
                // The record's createTime is reformatted to "yyyy-MM-dd HH:mm:ss" so it compares
                // with the same text form as the other bounds.
                startTime = MXUtilsDateTime.date2String(CateSerializableManager.getInstance().getWorkDutyTimeData().getCreateTime().getTime(), "yyyy-MM-dd HH:mm:ss");
            }
            list = findDataListByKeyAndOperator(new String[]{
                            "moduleKey = ?", "CAST(deliverStatus AS CHAR) like ? ", "createTime >= ?", " isDelete=?"},
                    new String[]{"takeOut", deliveryStatus, startTime, String.valueOf(MixunTableData.FALSE)});
        } else {
            // In single-shift mode the current workRecordId selects the orders instead of a start
            // time.
            list = findDataListByKeyAndOperator(new String[]{
                            "moduleKey = ?", "CAST(deliverStatus AS CHAR) like ? ", "workRecordId = ?", " isDelete=?"},
                    new String[]{"takeOut", deliveryStatus, String.valueOf(CateSerializableManager.getInstance().getWorkRecordDataId()),
                            String.valueOf(MixunTableData.FALSE)});
        }


        // Applies the same after-sale filter as the other take-out queries, after either branch.
        if (afterSaleStatus != 0) {
            ArrayList<OrderInfoData> deleteList = new ArrayList<>();
            for (OrderInfoData data : list) {
                if (data.getTradeId() != 0L) {
                    OrderTradeData tradeData = CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().findDataById(data.getTradeId());
                    if (tradeData.getAfterSaleStatus() != afterSaleStatus) {
                        deleteList.add(data);
                    }
                } else {
                    deleteList.add(data);
                }
            }
            list.removeAll(deleteList);
            return list;
        } else {
            return list;
        }

    }

    /**
     * 根据搜索条件 按预定时间查询自提单
     *
     * @param date           设定日期
     * @param deliveryStatus （配送/提单）状态
     * @param payStatus      支付状态
     * @return
     */
    public ArrayList<OrderInfoData> findTakeSelfDataList(String date, String deliveryStatus, String payStatus) {
        // A payStatus of "%" replaces both its condition and its value with empty strings, keeping
        // the two arrays aligned. For deliveryStatus, "%" does not remove the filter; it excludes
        // DELIVER_STATUS_COMPLETE instead, so completed self-take orders are hidden. bookingTime
        // must fall inside the given day.
        ArrayList<OrderInfoData> list = findDataListByKeyAndOperator(new String[]{
                        "moduleKey = ?",
                        payStatus.equals("%") ? "" : "CAST(payStatus AS CHAR) = ? ",
                        deliveryStatus.equals("%") ? "CAST(deliverStatus AS CHAR) <> ?" : "CAST(deliverStatus AS CHAR) = ?",
                        "bookingTime >= ?", "bookingTime <= ?", " isDelete=?"},
                new String[]{"selfTake", payStatus.equals("%") ? "" : payStatus, deliveryStatus.equals("%") ? String.valueOf(ApplicationConfig.DELIVER_STATUS_COMPLETE) : deliveryStatus,
                        String.format("%s 00:00:00", date), String.format("%s 23:59:59", date), String.valueOf(MixunTableData.FALSE)});
        return list;
    }

    /**
     * 根据搜索条件 按预定时间查询自提单
     *
     * @param startDate      开始日期
     * @param endDate        结束日期
     * @param deliveryStatus 外卖状态
     * @param payStatus      支付状态
     * @return
     */
    public ArrayList<OrderInfoData> findTakeSelfDataList(String startDate, String endDate, String deliveryStatus, String payStatus,
                                                         long id, String phone) {
        // Unlike the single-date overload, "%" for deliveryStatus removes the filter entirely.
        // startDate and endDate are bound as given, with no time appended. The id is matched as a
        // substring of the order id text, and the phone as a substring of telephone only when it
        // is non-empty.
        ArrayList<OrderInfoData> list = findDataListByKeyAndOperator(new String[]{
                        "moduleKey = ?",
                        payStatus.equals("%") ? "" : "CAST(payStatus AS CHAR) = ? ",
                        deliveryStatus.equals("%") ? "" : "CAST(deliverStatus AS CHAR) = ?",
                        "bookingTime >= ?", "bookingTime <= ?", " isDelete=?",
                        "LOCATE(?, CAST(id AS CHAR(20))) > 0", phone.isEmpty() ? "" : "LOCATE(?, telephone) > 0"},
                new String[]{"selfTake", payStatus.equals("%") ? "" : payStatus, deliveryStatus.equals("%") ? "" : deliveryStatus,
                        startDate, endDate, String.valueOf(MixunTableData.FALSE),
                        String.valueOf(id), phone});
        return list;
    }

    /**
     * 按下单时间查询自提单
     *
     * @param date           设定日期
     * @param deliveryStatus （配送/提单）状态
     * @param payStatus      支付状态
     * @return
     */
    public ArrayList<OrderInfoData> findTakeSelfDataListByOrder(String date, String deliveryStatus, String payStatus) {
        // Same as findTakeSelfDataList(date, …) but keyed on createTime. "%" delivery again hides
        // DELIVER_STATUS_COMPLETE rather than allowing everything.
        ArrayList<OrderInfoData> list = findDataListByKeyAndOperator(new String[]{
                        "moduleKey = ?",
                        payStatus.equals("%") ? "" : "CAST(payStatus AS CHAR) = ? ",
                        deliveryStatus.equals("%") ? "CAST(deliverStatus AS CHAR) <> ?" : "CAST(deliverStatus AS CHAR) = ?",
                        "createTime >= ?", "createTime <= ?", " isDelete=?"},
                new String[]{"selfTake", payStatus.equals("%") ? "" : payStatus, deliveryStatus.equals("%") ? String.valueOf(ApplicationConfig.DELIVER_STATUS_COMPLETE) : deliveryStatus,
                        String.format("%s 00:00:00", date), String.format("%s 23:59:59", date), String.valueOf(MixunTableData.FALSE)});
        return list;
    }

    /**
     * 按下单时间查询自提单
     *
     * @param startDate      开始日期
     * @param endDate        结束日期
     * @param deliveryStatus 外卖状态
     * @param payStatus      支付状态
     * @return
     */
    public ArrayList<OrderInfoData> findTakeSelfDataListByOrder(String startDate, String endDate, String deliveryStatus, String payStatus,
                                                                long id, String phone) {
        // createTime version of the six-argument findTakeSelfDataList. "%" delivery means no
        // delivery filter, and the date bounds are bound as given.
        ArrayList<OrderInfoData> list = findDataListByKeyAndOperator(new String[]{
                        "moduleKey = ?",
                        payStatus.equals("%") ? "" : "CAST(payStatus AS CHAR) = ? ",
                        deliveryStatus.equals("%") ? "" : "CAST(deliverStatus AS CHAR) = ?", "createTime >= ?", "createTime <= ?", " isDelete=?",
                        "LOCATE(?, CAST(id AS CHAR(20))) > 0", phone.isEmpty() ? "" : "LOCATE(?, telephone) > 0"},
                new String[]{"selfTake", payStatus.equals("%") ? "" : payStatus, deliveryStatus.equals("%") ? "" : deliveryStatus,
                        startDate, endDate, String.valueOf(MixunTableData.FALSE),
                        String.valueOf(id), phone});
        return list;
    }

    /**
     * 自提单 未处理订单（预定时间早于设定日期）
     *
     * @param date           设定日期
     * @param deliveryStatus （配送/提单）状态
     * @param payStatus      支付状态
     * @return
     */
    public ArrayList<OrderInfoData> findTakeSelfDataByUnDeal(String date, String deliveryStatus, String payStatus) {
        ArrayList<OrderInfoData> list = null;
        // Selects self-take orders booked before midnight of the given date, with the same
        // payStatus and deliveryStatus handling as findTakeSelfDataList.
        list = findDataListByKeyAndOperator(new String[]{
                        "moduleKey = ?",
                        payStatus.equals("%") ? "" : "CAST(payStatus AS CHAR) = ? ",
                        deliveryStatus.equals("%") ? "CAST(deliverStatus AS CHAR) <> ?" : "CAST(deliverStatus AS CHAR) = ?",
                        "bookingTime < ?", " isDelete=?"},
                new String[]{"selfTake", payStatus.equals("%") ? "" : payStatus, deliveryStatus.equals("%") ? String.valueOf(ApplicationConfig.DELIVER_STATUS_COMPLETE) : deliveryStatus,
                        String.format("%s 00:00:00", date), String.valueOf(MixunTableData.FALSE)});

        ArrayList<OrderInfoData> validList = new ArrayList<>();
        // The query result is narrowed in memory by source. Orders from any source other than the
        // three handled cases are dropped.
        for (OrderInfoData orderInfoData : list) {
            switch (orderInfoData.getOrderFrom()) {
                case ApplicationConfig.ORDER_FROM_WX:
                    // ORDER_FROM_WX orders count as not yet handled in either
                    // DELIVER_STATUS_WAITING_LIST or DELIVER_STATUS_HAVE_ORDERED.
                    if (orderInfoData.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_WAITING_LIST || orderInfoData.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_HAVE_ORDERED) {
                        validList.add(orderInfoData);
                    }
                    break;
                // Main-client and extension-client orders share one rule: only
                // DELIVER_STATUS_HAVE_ORDERED is kept.
                case ApplicationConfig.ORDER_FROM_MAIN_CLIENT:// pc
                case ApplicationConfig.ORDER_FROM_EXTENTION_CLIENT:// 手机和分机
                    if (orderInfoData.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_HAVE_ORDERED) {
                        validList.add(orderInfoData);
                    }
                    break;
                default:
                    break;
            }
        }

        return validList;
    }

    /**
     * 高级筛选
     *
     * @param userId 员工
     * @param orderNo 单号
     * @param createTime 下单时间
     * @param phone 手机号码
     * @param takeTime  自提时间
     * @param startTime  开始具体时间
     * @param endTime    结束具体时间
     * @return
     */

    public ArrayList<OrderInfoData> findTakeSelfDataListByFast(String userId, String orderNo, String createTime, String phone,
                                                         String takeTime, String startTime,String endTime){
        // "%" for userId, and an empty orderNo or phone, switch that filter off by emptying both
        // the condition and its value. createTime covers the whole given day. The booking window
        // is takeTime followed by the start and end clock times. takeTime is part of the format
        // pattern, so it must not contain a % character.
        return findDataListByKeyAndOperator(new String[]{
                        "moduleKey = ?", userId.equals("%") ? "" : "userId = ? ", orderNo.equals("") ? "" :"LOCATE(?, CAST(id AS CHAR(20))) > 0" ,
                        "createTime >= ?", "createTime <= ?",
                        phone.equals("")? "" :"LOCATE(?, telephone) > 0",
                        "bookingTime >= ?", "bookingTime <= ?", " isDelete=?"},
                new String[]{"selfTake", userId.equals("%") ? "" : userId, orderNo.equals("") ? "" : orderNo,
                        String.format("%s 00:00:00", createTime), String.format("%s 23:59:59", createTime),
                        phone.equals("")? "" : phone,
                        String.format(takeTime+" %s", startTime), String.format(takeTime+" %s", endTime),
                        String.valueOf(MixunTableData.FALSE)});
    }

    /**
     * 查询自提-更多
     *
     * @return
     */
    public ArrayList<OrderInfoData> findTakeSelfDataByMore(String createTime, String startTime, String endTime) {
        // An empty startTime or endTime means the start or end of the day. Otherwise an "HH:mm"
        // time gets ":00" appended; for example, "09:30" becomes "<createTime> 09:30:00". The
        // status condition keeps orders with DELIVER_STATUS_COMPLETE, or orders that are paid
        // (PAY_STATUS_COMPLETE_PAY) and DELIVER_STATUS_HAVE_ORDERED.
        return findDataListByKeyAndOperator(new String[]{
                        "moduleKey = ?",
                        "createTime >= ?", "createTime <= ?", "((CAST(deliverStatus AS CHAR)=?) or (CAST(payStatus AS CHAR)=? and CAST(deliverStatus AS CHAR)=?))", " isDelete=?"},
                new String[]{"selfTake",
                        String.format(createTime + " %s", startTime.isEmpty() ? "00:00:00" : String.format("%s:00", startTime)),
                        String.format(createTime + " %s", endTime.isEmpty() ? "23:59:59" : String.format("%s:00", endTime)), String.valueOf(ApplicationConfig.DELIVER_STATUS_COMPLETE), String.valueOf(ApplicationConfig.PAY_STATUS_COMPLETE_PAY), String.valueOf(ApplicationConfig.DELIVER_STATUS_HAVE_ORDERED), String.valueOf(MixunTableData.FALSE)});
    }

    /**
     * 查询自提-当前值班
     *
     * @return
     */
    public ArrayList<OrderInfoData> findTakeSelfDataByOnduty(String createTime, String startTime, String endTime) {
        ArrayList<OrderInfoData> list = new ArrayList<>();
        // With no end time, createTime is used as a full timestamp lower bound with no upper
        // bound, and startTime is ignored.
        if (endTime.isEmpty()) {
            list = findDataListByKeyAndOperator(new String[]{
                            "moduleKey = ?", "createTime >= ?", "((CAST(deliverStatus AS CHAR)=?) or (CAST(payStatus AS CHAR)=? and CAST(deliverStatus AS CHAR)=?))", "isDelete=?"},
                    new String[]{"selfTake", createTime, String.valueOf(ApplicationConfig.DELIVER_STATUS_COMPLETE), String.valueOf(ApplicationConfig.PAY_STATUS_COMPLETE_PAY), String.valueOf(ApplicationConfig.DELIVER_STATUS_HAVE_ORDERED), String.valueOf(MixunTableData.FALSE)});
            return list;
        }
        // With an end time, one query runs for each calendar day from createTime's date up to
        // today. For example, a createTime two days back gives three days and three queries.
        ArrayList<String> time = compareDates(createTime, MXUtilsDateTime.getCurrentDate("yyyy-MM-dd"));
        for (String date : time) {
            ArrayList<OrderInfoData> validList = new ArrayList<>();
            // Each day's window is that date with startTime and endTime, each given ":00".
            // Re-parsing and re-formatting the date normalises it to "yyyy-MM-dd". An endTime of
            // "18:00" stops at 18:00:00, so the seconds after it are not included.
            validList = findDataListByKeyAndOperator(new String[]{"moduleKey = ?", "createTime >= ?", "createTime <= ?",
                            "((CAST(deliverStatus AS CHAR)=?) or (CAST(payStatus AS CHAR)=? and CAST(deliverStatus AS CHAR)=?))", "isDelete=?"},
                    new String[]{"selfTake",
                            String.format(MXUtilsDateTime.date2String(MXUtilsDateTime.string2LongDate(date, "yyyy-MM-dd"),
                                    "yyyy-MM-dd") + " %s:00", startTime),
                            String.format(MXUtilsDateTime.date2String(MXUtilsDateTime.string2LongDate(date, "yyyy-MM-dd"),
                                    "yyyy-MM-dd") + " %s:00", endTime), String.valueOf(ApplicationConfig.DELIVER_STATUS_COMPLETE), String.valueOf(ApplicationConfig.PAY_STATUS_COMPLETE_PAY), String.valueOf(ApplicationConfig.DELIVER_STATUS_HAVE_ORDERED), String.valueOf(MixunTableData.FALSE)});
            // Results are appended day by day in date order. The days do not overlap, so no order
            // appears twice.
            list.addAll(validList);
        }
        return list;
    }

    /**
     * Appends the optional values after the fixed ones. Callers must append their optional
     * conditions after the fixed part of the WHERE, in the same order in which they add to
     * extraArgs. For example, ["0","eatIn"] plus ["12"] gives ["0","eatIn","12"].
     */
    private static String[] withArgs(String[] args, ArrayList<String> extraArgs) {
        ArrayList<String> all = new ArrayList<>(Arrays.asList(args));
        all.addAll(extraArgs);
        return all.toArray(new String[all.size()]);
    }

    /**
     * A column name cannot be a bound parameter in ORDER BY, so a caller-supplied sort column is
     * accepted only when it is a single identifier. For example, "createTime" passes, while
     * "createTime desc" (space) or "1;x" fail and fall back to the default.
     */
    private static boolean isColumnName(String name) {
        return name != null && name.matches("[A-Za-z_][A-Za-z0-9_]*");
    }

    /**
     * 列出从开始日期到结束日期（含）的每一天
     */
    private ArrayList<String> compareDates(String startTime, String endTime) {
        // The start date is always in the list, even when it is after the end date. In that case
        // the result has just that one entry.
        ArrayList<String> time = new ArrayList<>();
        String currentDate = startTime;
        time.add(currentDate);
        boolean bContinue = true;
        // Compares midnight instants of the two dates. Counting runs from start to end inclusive:
        // start D and end D+2 yield [D, D+1, D+2].
        while (bContinue && MXUtilsDateTime.string2LongDate(currentDate, "yyyy-MM-dd") < MXUtilsDateTime.string2LongDate(endTime, "yyyy-MM-dd")) {
            // Steps by 86 400 000 ms (one day), then reformats, so only the date part is kept for
            // the next comparison.
            currentDate = MXUtilsDateTime.date2String(MXUtilsDateTime.string2LongDate(currentDate, "yyyy-MM-dd") + 86400 * 1000, "yyyy-MM-dd");
            time.add(currentDate);
        }
        return time;
    }


    /**
     * 根据交易数据 找对应的订单号
     *
     * @param tradeId
     * @return
     */
    public String findOrderIdByTradeId(long tradeId) {
        // Resolves the given trade to the id that OrderTradeTable.findLastId returns, then takes
        // the first order pointing at that trade.
        OrderTradeTable tradeTable = CateAppManager.getInstance().getCateTableManager().getOrderTradeTable();
        tradeId = tradeTable.findLastId(tradeId);
        OrderInfoData data = findDataByKey("tradeId", String.valueOf(tradeId));
        if (data != null) {
            // Returns the order id text from character index 11 onward, so ids must have at least
            // 11 digits. For example, a 15-digit id yields its last 4 digits. With no matching
            // order, the result is the empty string.
            return String.valueOf(data.getId()).substring(11);
        }
        return "";
    }

    /**
     * 根据交易数据 找对应的订单id
     *
     * @param tradeId
     * @return
     */
    public long findRealOrderIdByTradeId(long tradeId) {
        // Same resolution through findLastId as findOrderIdByTradeId, but returns the full numeric
        // id. It returns 0 when no order points at the resolved trade.
        OrderTradeTable tradeTable = CateAppManager.getInstance().getCateTableManager().getOrderTradeTable();
        long lastTradeId = tradeTable.findLastId(tradeId);
        // Uses the overload of findDataByKey that takes the long value directly.
        OrderInfoData orderInfoData = findDataByKey("tradeId", lastTradeId);
        if (orderInfoData == null) {
            return 0;
        }
        return findDataByKey("tradeId", lastTradeId).getId();
    }

    /**
     * 根据交易数据 找对应的订单数据
     *
     * @param tradeId
     * @return
     */
    public OrderInfoData findDataByTradeId(long tradeId) {
        // Looks up the exact trade id with no findLastId step, so an order linked to a different
        // trade id than the one resolved is not found here.
        return findDataByKey("tradeId", String.valueOf(tradeId));
    }


    /**
     * 查询数据
     *
     * @param startTime
     * @param endTime
     * @return
     */
    public ArrayList<OrderInfoData> getOrderInfoByTime(String startTime, String endTime) {
        // Eat-in orders with both bounds inclusive. There is no isDelete condition, so deleted
        // orders are returned as well.
        return findDataListByKeyAndOperator(new String[]{"moduleKey = ?", "createTime >= ?", "createTime <= ?"}, new String[]{"eatIn", startTime, endTime});
    }

    /**
     * 外卖-未完成数
     *
     * @param id 值班id
     */
    public int findCountOfTakeoutOrderNotComplete(long id) {
        ResultSet resultSet = null;
        // Counts take-out orders of the given shift that are in DELIVER_STATUS_WAITING_LIST or
        // DELIVER_STATUS_HAVE_ORDERED. isDelete is written as a literal 0 here rather than bound
        // from MixunTableData.FALSE.
        resultSet = databaseManager.select(TABLE_NAME, "count(*)", "moduleKey = ? and workRecordId = ? and (deliverStatus = ? or deliverStatus = ? ) and deliverStatus <> ? and isDelete =0",
                new String[]{"takeOut", String.valueOf(id), String.valueOf(ApplicationConfig.DELIVER_STATUS_WAITING_LIST), String.valueOf(ApplicationConfig.DELIVER_STATUS_HAVE_ORDERED), String.valueOf(ApplicationConfig.DELIVER_STATUS_CANCEL)}, null, null, null);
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
     * 外卖-当前值班未完成数
     *
     * @return
     */
    public int findCountOfTakeoutOrderNotComplete() {
        ResultSet resultSet = null;
        // Same count for the current shift id held by CateSerializableManager, without the extra
        // DELIVER_STATUS_CANCEL exclusion.
        resultSet = databaseManager.select(TABLE_NAME, "count(*)", "workRecordId = ? and moduleKey = ? and (deliverStatus = ? or deliverStatus = ? ) and isDelete =0",
                new String[]{String.valueOf(CateSerializableManager.getInstance().getWorkRecordDataId()), "takeOut", String.valueOf(ApplicationConfig.DELIVER_STATUS_WAITING_LIST), String.valueOf(ApplicationConfig.DELIVER_STATUS_HAVE_ORDERED)}, null, null, null);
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
     * 堂食-未完成订单数
     *
     * @param id 值班id
     * @return
     */
    public int findCountOfEatInOrderNotComplete(long id) {
        ResultSet resultSet = null;
        // An eat-in order counts as unfinished when it was reopened, still has
        // ORDER_STATUS_NOT_COMPLETE, or is not fully paid (payStatus other than
        // PAY_STATUS_COMPLETE_PAY). Cancelled orders are left out.
        resultSet = databaseManager.select(TABLE_NAME, "count(*)"
                , "moduleKey = ? and workRecordId = ? and ( isReCheckout = 1 or orderStatus = ? or payStatus <> ?)" +
                        " and deliverStatus <> ? and isDelete =0 ",
                new String[]{"eatIn", String.valueOf(id), String.valueOf(ApplicationConfig.ORDER_STATUS_NOT_COMPLETE), String.valueOf(ApplicationConfig.PAY_STATUS_COMPLETE_PAY), String.valueOf(ApplicationConfig.DELIVER_STATUS_CANCEL)}, null, null, null);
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
     * 堂食-当前值班未完成订单数
     *
     * @return
     */
    public int findCountOfEatInOrderNotComplete() {
        ResultSet resultSet = null;
        // Current-shift version, which also leaves out DELIVER_STATUS_REFUSE_ORDERED orders.
        resultSet = databaseManager.select(TABLE_NAME, "count(*)"
                , "workRecordId = ? and moduleKey = ? and ( isReCheckout = 1 or orderStatus = ? or payStatus <> ?) and deliverStatus <> ? and deliverStatus <> ? and isDelete =0 ",
                new String[]{String.valueOf(CateSerializableManager.getInstance().getWorkRecordDataId()), "eatIn", String.valueOf(ApplicationConfig.ORDER_STATUS_NOT_COMPLETE), String.valueOf(ApplicationConfig.PAY_STATUS_COMPLETE_PAY), String.valueOf(ApplicationConfig.DELIVER_STATUS_CANCEL), String.valueOf(ApplicationConfig.DELIVER_STATUS_REFUSE_ORDERED)}, null, null, null);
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
     * 自提-当前值班未完成数
     *
     * @return
     */
    public int findCountOfTakeSelfOrderNotComplete() {
        ResultSet resultSet = null;
        // A self-take order counts when it was reopened or is waiting or ordered. Cancelled and
        // refused orders are excluded even when reopened, because the <> conditions apply to every
        // row.
        resultSet = databaseManager.select(TABLE_NAME, "count(*)"
                , " workRecordId = ? and moduleKey = ? and ( isReCheckout = 1 or deliverStatus = ? or deliverStatus = ?) " +
                        " and deliverStatus <> ? and deliverStatus <> ? and isDelete =0 ",
                new String[]{String.valueOf(CateSerializableManager.getInstance().getWorkRecordDataId()), "selfTake", String.valueOf(ApplicationConfig.DELIVER_STATUS_WAITING_LIST), String.valueOf(ApplicationConfig.DELIVER_STATUS_HAVE_ORDERED), String.valueOf(ApplicationConfig.DELIVER_STATUS_CANCEL), String.valueOf(ApplicationConfig.DELIVER_STATUS_REFUSE_ORDERED)}, null, null, null);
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
     * 高级查询订单（弹窗）
     *
     * @param actionQueryOrder
     * @return
     */
    public ArrayList<OrderInfoData> advancedQueryOrderList(ActionQueryOrder actionQueryOrder) {
        // Builds one combined condition string plus a comma-joined value string that is split back
        // into the value array at the end.
        StringBuilder queryArguments = new StringBuilder();
        StringBuilder queryValues = new StringBuilder();

        // Start and end times are inclusive. They are always required, while every other filter is
        // skipped when its value is "%".
        queryArguments.append(String.format("isDelete = ? and createTime >= ? and createTime <= ?"));
        queryValues.append(String.format("%s", String.valueOf(MixunTableData.FALSE)));
        queryValues.append(String.format(",%s", actionQueryOrder.getStartTime()));
        queryValues.append(String.format(",%s", actionQueryOrder.getEndTime()));
        // Each optional filter is a substring match via LOCATE. For example, userId "12" with the
        // rest "%" gives the base condition plus " and LOCATE(?, CAST(userId AS CHAR(20))) > 0"
        // and the values [FALSE, start, end, "12"].
        if (!actionQueryOrder.getUserId().equals("%")) {
            queryArguments.append(" and LOCATE(?, CAST(userId AS CHAR(20))) > 0 ");
            queryValues.append(String.format(",%s", actionQueryOrder.getUserId()));
        }
        if (!actionQueryOrder.getModuleKey().equals("%")) {
            queryArguments.append(" and LOCATE(?, moduleKey) > 0");
            queryValues.append(String.format(",%s", actionQueryOrder.getModuleKey()));
        }
        if (!actionQueryOrder.getTableName().equals("%")) {
            queryArguments.append(" and LOCATE(?, tableName) > 0");
            queryValues.append(String.format(",%s", actionQueryOrder.getTableName()));
        }
        if (!actionQueryOrder.getDailySerialNumber().equals("%")) {
            queryArguments.append(" and LOCATE(?, dailySerialNumber) > 0");
            queryValues.append(String.format(",%s", actionQueryOrder.getDailySerialNumber()));
        }
        if (!actionQueryOrder.getOrderId().equals("%")) {
            queryArguments.append(" and LOCATE(?, CAST(id AS CHAR(20))) > 0");
            queryValues.append(String.format(",%s", actionQueryOrder.getOrderId()));
        }
        if (!actionQueryOrder.getPhone().equals("%")) {
            queryArguments.append(" and LOCATE(?, telephone) > 0");
            queryValues.append(String.format(",%s", actionQueryOrder.getPhone()));
        }
        // Values are recovered by splitting on commas. Any value that contains a comma would split
        // into extra values and shift every later binding, so all values must be free of commas.
        return findDataListByKeyAndOperator(
                new String[]{queryArguments.toString()},
                queryValues.toString().split(","));
    }

    /**
     * 获取今日指定模块订单数量
     *
     * @return
     */
    public int getDataCountTodayByModule(String moduleKey) {
        // "Today" starts at midnight of the current timestamp's date, compared strictly. Cancelled
        // orders and deleted rows are left out.
        ResultSet resultSet = databaseManager.select(TABLE_NAME, "count(*)", "moduleKey = ? " +
                "and deliverStatus <> ? and isDelete = ? and createTime > ?",
                new String[]{moduleKey, String.valueOf(ApplicationConfig.DELIVER_STATUS_CANCEL), String.valueOf(MixunTableData.FALSE), String.format("%s 00:00:00", MXUtilsDateTime.date2String(MXUtilsDateTime.getCurrentTimestamp().getTime(), "yyyy-MM-dd"))}, null, null, null);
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
     * 查询当前值班所有订单
     *
     * @return
     */
    public ArrayList<OrderInfoData> findDataOnduty() {
        // Every module of the current shift, deleted rows included.
        return findDataListByKey("workRecordId", String.valueOf(CateSerializableManager.getInstance().getWorkRecordDataId()));
    }

    /**
     * 查询当前值班 自提单（无论完成与否）
     *
     * @return
     */
    public ArrayList<OrderInfoData> getTakeSelfDataByOnduty() {
        // Self-take orders of the current shift in any state, excluding deleted ones.
        return findDataListByKeyAndOperator(new String[]{"workRecordId = ?", "moduleKey = ?", " isDelete=?"},
                new String[]{String.valueOf(CateSerializableManager.getInstance().getWorkRecordDataId()), "selfTake", String.valueOf(MixunTableData.FALSE)});
    }

    /**
     * @return 特定日期自提单
     */
    public ArrayList<OrderInfoData> getTakeSelfDataByCreateTime(String date) {
        return findDataListByKeyAndOperator(new String[]{"moduleKey = ?", "createTime >= ?", "createTime <= ?", " isDelete=?"},
                new String[]{"selfTake", String.format("%s 00:00:00", date), String.format("%s 23:59:59", date), String.valueOf(MixunTableData.FALSE)});
    }

    /**
     * 特定日期自提单（含此前未处理的）
     *
     * @return
     */
    public ArrayList<OrderInfoData> getTakeSelfDataByBookingTime(String date) {
        // Starts with the self-take orders still unhandled from before the date, across all
        // shifts.
        ArrayList<OrderInfoData> datas = new ArrayList<>();
        datas.addAll(findTakeSelfDataByUnDeal(date, "%", "%"));
        // Adds the current shift's self-take orders booked at or after the date's midnight.
        // Because the first part is limited to bookingTime before that midnight, the two parts
        // cannot overlap.
        datas.addAll(findDataListByKeyAndOperator(new String[]{"workRecordId=?", "moduleKey = ?", "bookingTime >= ?", " isDelete=?"},
                new String[]{String.valueOf(CateSerializableManager.getInstance().getWorkRecordDataId()), "selfTake",
                        String.format("%s 00:00:00", date), String.valueOf(MixunTableData.FALSE)}));
        return datas;
    }

    /**
     * 获取当前值班中指定桌位的订单
     *
     * @param tableId
     * @return
     */
    public ArrayList<OrderInfoData> getDataOndutyByTable(long tableId) {
        // Eat-in orders of the current shift at one table, excluding deleted rows.
        return findDataListByKeyAndOperator(new String[]{"workRecordId = ?", "moduleKey = ?", "tableId = ?", "isDelete=?"},
                new String[]{String.valueOf(CateSerializableManager.getInstance().getWorkRecordDataId()), "eatIn", String.valueOf(tableId), String.valueOf(MixunTableData.FALSE)});
    }

    /**
     * 获取当前值班中指定桌号等待清洗的订单
     *
     * @param tableId
     * @return
     */
    public ArrayList<OrderInfoData> findClearDataListByTableId(long tableId) {
        // clearStatus greater than 0 marks an order as waiting to be cleared. There is no isDelete
        // condition here.
        return findDataListByKeyAndOperator(new String[]{"workRecordId = ?", "moduleKey = ?", "tableId = ?", "clearStatus > ?"},
                new String[]{String.valueOf(CateSerializableManager.getInstance().getWorkRecordDataId()), "eatIn", String.valueOf(tableId), "0"});
    }

    /**
     * 获取当前值班中等待清洗的订单
     *
     * @return
     */
    public ArrayList<OrderInfoData> findAllClearDataList() {
        // Same clearStatus rule for every table of the current shift.
        return findDataListByKeyAndOperator(new String[]{"workRecordId = ?", "moduleKey = ?", "clearStatus > ?"}, new String[]{String.valueOf(CateSerializableManager.getInstance().getWorkRecordDataId()), "eatIn", "0"});
    }

    /**
     * 按照订单id进行查询
     *
     * @param lastId
     * @return
     */
    public ArrayList<OrderInfoData> findMoreDataOnDuty(String lastId, int count) {
        // Keyset paging: rows with an id after lastId in the current shift, non-deleted (isDelete
        // bound as "0"), at most count rows. The empty order string and false flag are passed on
        // to the base query as they are.
        return findDataListByKeyAndOperator(new String[]{"id > ? ", "workRecordId = ?", " isDelete = ?"}, new String[]{lastId, String.valueOf(CateSerializableManager.getInstance().getWorkRecordDataId()), "0"}, "", false, count);
    }

    /**
     * 按照id进行查询 多班次使用 更多订单
     *
     * @param lastId
     * @param count
     * @return
     */
    public ArrayList<OrderInfoData> findMoreDataOnMultiShifDuty(String lastId, int count) {
        long workDutyTimeId = CateSerializableManager.getInstance().getWorkDutyTimeId();
        // Without a current duty time there is nothing to page through, so an empty list is
        // returned without querying.
        if (workDutyTimeId == 0) {
            return new ArrayList<>();
        } else {
            WorkRecordTable workRecordTable = CateAppManager.getInstance().getCateTableManager().getWorkRecordTable();
            StringBuilder sql = new StringBuilder("id > ? and isdelete = ?  ");
            // Collects every shift record that belongs to the duty time so that their orders can
            // be paged together.
            ArrayList<WorkRecordData> workRecordDatas = workRecordTable.findDataListbyWorkDutyTimeId(workDutyTimeId);
            if (workRecordDatas.size() > 0) {
                sql.append("and (");
                // Each nonzero record id is written into the SQL as a number followed by " or ".
                // For example, ids 5 and 7 give "(workRecordId = 5 or workRecordId = 7 or ".
                for (WorkRecordData data : workRecordDatas) {
                    if (data != null) {
                        if (data.getId() != 0) {
                            sql.append(String.format("workRecordId = %s or ", data.getId()));
                        }
                    }
                }
                // Cuts the text from the last "or" onward, which removes the trailing "or " left
                // by the loop, then closes the parenthesis. For example, this gives "(workRecordId
                // = 5 or workRecordId = 7 )".
                sql.delete(sql.lastIndexOf("or"), sql.length());
                sql.append(")");
            }

            // If the duty time has no shift records, no shift condition was added, so every
            // non-deleted order after lastId qualifies.
            return getDataListFromResultSet(databaseManager.select(TABLE_NAME, null, sql.toString(), new String[]{lastId, "0"}, null, null, null, false, count));
        }
    }

    /**
     * 根据美团订单号查找订单
     *
     * @param orderId
     * @return
     */
    public OrderInfoData findDataByMTOrderId(long orderId) {
        // Searches for the number as a substring anywhere in the extras text and returns the first
        // match, or null when nothing matches. Deleted rows are searched too.
        ArrayList<OrderInfoData> dataList = findDataListByKeyAndOperator(new String[]{"LOCATE(?, extras) > 0"}, new String[]{String.valueOf(orderId)});
        return dataList.size() == 0 ? null : dataList.get(0);
    }

    /**
     * 查找一条交易id为0的堂食订单
     *
     * @return
     */
    public ArrayList<OrderInfoData> findDataByFastFood() {
        // Returns a list of at most one eat-in order that has no trade, with no isDelete
        // condition.
        return findDataListByKeyAndOperator(new String[]{"moduleKey = ?", "tradeId = ?"}, new String[]{"eatIn", "0"}, "", false, 1);
    }

    /**
     * 快餐先结账 （是否重新打开）
     *
     * @return
     */
    public ArrayList<OrderInfoData> findDataByFastFoodRecheckout() {
        // Finds at most one non-deleted eat-in order whose isRecheckout is anything other than 0.
        return findDataListByKeyAndOperator(new String[]{"moduleKey = ?", "isRecheckout <> ?", "isDelete = ?"}, new String[]{"eatIn", "0", "0"}, "", false, 1);
    }


    /**
     * 根据当前桌号或者以当前桌号开头的桌名，查找是否有待处理的订单
     *
     * @return
     */
    public boolean existWaitToDeal(SubbranchTableData subbranchTableData, String createTime) {
        boolean exist = false;
        // Matches the exact table name or names that begin with it followed by a fixed suffix and
        // the % wildcard. An order is pending when it has no trade, was reopened, or has
        // deliverStatus 1, and statuses 3 and 5 never count. The createTime comparison is strict.
        ResultSet result = databaseManager.select(TABLE_NAME, "id", "(tableName = ? or " +
                        "tableName like ?) and createTime > ? and moduleKey = ? and isDelete = 0 and (tradeId = 0 or " +
                        "isReCheckout = 1 or deliverStatus = 1) and deliverStatus <> 3 and deliverStatus <> 5",
                new String[]{subbranchTableData.getTableName(), subbranchTableData.getTableName() + " \u2014%",
                        createTime, "eatIn"}, null, null, null);
        try {
            // Only the existence of a first row matters, so the id column alone is selected.
            if (result != null && result.next()) {
                exist = true;
            } else {
                exist = false;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        databaseManager.closeResult(result);
        return exist;
    }


    /**
     * 查询小屏幕 ---非值班情况 以及值班情况
     */
    public ArrayList<OrderInfoData> findWxDataByCondition(String startTime, String orderStatus, int page, String tableId) {
        StringBuilder sql = new StringBuilder();
        // Pages of 20 rows: page 3 gives "offset 40 rows fetch next 20 rows only". The paging
        // clause travels inside the order-by string, so it ends up after ORDER BY.
        String limit = String.format("offset %s rows fetch next %s rows only", (page - 1) * 20, 20);
        // A page of -1 removes paging and returns every matching row.
        if (page == -1) {
            limit = "";  //不限制
        }
        // Under desc, rows where a condition holds sort before rows where it does not.
        // deliverStatus 1 comes first, then orders without a trade or reopened that are not in
        // status 3 or 5, and within each group the newest first.
        String orderBy = String.format("(deliverStatus = 1)desc, ((tradeId = 0 or isReCheckout = 1) and deliverStatus <> 3 and " +
                "deliverStatus <> 5) desc,createTime desc %s", limit);

        ArrayList<OrderInfoData> list = new ArrayList<>();
        ResultSet cursor = null;
        ArrayList<String> extraArgs = new ArrayList<>();
        // The branches mirror findWxDataByCondition(Timestamp, …) but compare deliverStatus with =
        // and can narrow to one table. Every branch resets the builder before appending its WHERE.
        switch (orderStatus) {
            case "6":
                sql.setLength(0);
                sql.append("orderFrom = ? and tradeId = ? and moduleKey = ? and createTime > ? and isDelete=?");
                // tableId "%" means all tables. Otherwise " and tableId = ?" is the last
                // placeholder, so its value goes at the end through withArgs.
                if (!tableId.equals("%")) {//获取对应餐桌的订单
                    sql.append(" and tableId = ?");
                    extraArgs.add(tableId);
                }
                // "6" means ORDER_FROM_WX orders with no trade.
                cursor = databaseManager.select(TABLE_NAME, null, sql.toString(), withArgs(new String[]{String.valueOf(ApplicationConfig.ORDER_FROM_WX), "0", "eatIn", startTime, String.valueOf(MixunTableData.FALSE)}, extraArgs), null, null, orderBy);
                break;
            // "1" means ORDER_FROM_WX orders with deliverStatus 1, whether paid or not.
            case "1":
                sql.setLength(0);
                sql.append("orderFrom = ? and moduleKey = ? and  deliverStatus = ? and createTime > ? and isDelete=?");
                if (!tableId.equals("%")) {//获取对应餐桌的订单
                    sql.append(" and tableId = ?");
                    extraArgs.add(tableId);
                }
                cursor = databaseManager.select(TABLE_NAME, null, sql.toString(), withArgs(new String[]{String.valueOf(ApplicationConfig.ORDER_FROM_WX), "eatIn", orderStatus, startTime, String.valueOf(MixunTableData.FALSE)}, extraArgs), null, null, orderBy);
                break;
            // "%" means ORDER_FROM_WX orders or any order with deliverStatus "1", bound as values
            // here rather than written into the text.
            case "%":
                sql.setLength(0);
                sql.append("(orderFrom = ? or deliverStatus = ?) and moduleKey = ? and createTime > ? and isDelete=?");
                if (!tableId.equals("%")) {//获取对应餐桌的订单
                    sql.append(" and tableId = ?");
                    extraArgs.add(tableId);
                }
                cursor = databaseManager.select(TABLE_NAME, null, sql.toString(), withArgs(new String[]{String.valueOf(ApplicationConfig.ORDER_FROM_WX), "1", "eatIn", startTime, String.valueOf(MixunTableData.FALSE)}, extraArgs), null, null, orderBy);
                break;
            // Any other value means paid ORDER_FROM_WX orders whose deliverStatus equals it.
            default:
                sql.setLength(0);
                sql.append("orderFrom = ? and tradeId <> ? and moduleKey = ? and  deliverStatus = ? and createTime > ? and isDelete=?");
                if (!tableId.equals("%")) {//获取对应餐桌的订单
                    sql.append(" and tableId = ?");
                    extraArgs.add(tableId);
                }
                cursor = databaseManager.select(TABLE_NAME, null, sql.toString(), withArgs(new String[]{String.valueOf(ApplicationConfig.ORDER_FROM_WX), "0", "eatIn", orderStatus, startTime, String.valueOf(MixunTableData.FALSE)}, extraArgs), null, null, orderBy);
                break;
        }
        try {
            // Rows are mapped one at a time with getDataFromResultSet. A null cursor simply gives
            // an empty list.
            while (cursor != null && cursor.next()) {
                list.add(getDataFromResultSet(cursor));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        databaseManager.closeResult(cursor);
        return list;
    }

    /**
     * 小屏幕 ---非值班情况 以及值班情况的订单数量
     */
    public int findWxDataByConditionCount(String startTime, String orderStatus, int page, String tableId) {
        // Uses the same four WHERE branches as findWxDataByCondition, so the two must be changed
        // together for the count to describe the listed rows.
        StringBuilder sql = new StringBuilder();
        String limit = String.format("offset %s rows fetch next %s rows only", (page - 1) * 20, 20);
        if (page == -1) {
            limit = "";  //不限制
        }
        // Order and paging go into the ORDER BY argument here just as in the list query.
        String orderBy = String.format("id %s", limit);
        ResultSet cursor = null;
        int count = 0;
        ArrayList<String> extraArgs = new ArrayList<>();
        switch (orderStatus) {
            case "6":
                sql.setLength(0);
                sql.append("orderFrom = ? and tradeId = ? and moduleKey = ? and createTime > ? and isDelete=?");
                if (!tableId.equals("%")) {//获取对应餐桌的订单
                    sql.append(" and tableId = ?");
                    extraArgs.add(tableId);
                }
                // Selects count(*), passes "id" as the fifth argument to select, and reads only
                // the first row's value.
                cursor = databaseManager.select(TABLE_NAME, "count(*)", sql.toString(), withArgs(new String[]{String.valueOf(ApplicationConfig.ORDER_FROM_WX), "0", "eatIn", startTime, String.valueOf(MixunTableData.FALSE)}, extraArgs), "id", null, orderBy);
                break;
            case "1":
                sql.setLength(0);
                sql.append("orderFrom = ? and moduleKey = ? and  deliverStatus = ? and createTime > ? and isDelete=?");
                if (!tableId.equals("%")) {//获取对应餐桌的订单
                    sql.append(" and tableId = ?");
                    extraArgs.add(tableId);
                }
                cursor = databaseManager.select(TABLE_NAME, "count(*)", sql.toString(), withArgs(new String[]{String.valueOf(ApplicationConfig.ORDER_FROM_WX), "eatIn", orderStatus, startTime, String.valueOf(MixunTableData.FALSE)}, extraArgs), "id", null, orderBy);
                break;
            case "%":
                sql.setLength(0);
                sql.append("(orderFrom = ? or deliverStatus = ?) and moduleKey = ? and createTime > ? and isDelete=?");
                if (!tableId.equals("%")) {//获取对应餐桌的订单
                    sql.append(" and tableId = ?");
                    extraArgs.add(tableId);
                }
                cursor = databaseManager.select(TABLE_NAME, "count(*)", sql.toString(),
                        withArgs(new String[]{String.valueOf(ApplicationConfig.ORDER_FROM_WX), "1", "eatIn", startTime, String.valueOf(MixunTableData.FALSE)}, extraArgs), "id", null, orderBy);
                break;
            default:
                sql.setLength(0);
                sql.append("orderFrom = ? and tradeId <> ? and moduleKey = ? and deliverStatus = ? and createTime > ? and isDelete=?");
                if (!tableId.equals("%")) {//获取对应餐桌的订单
                    sql.append(" and tableId = ?");
                    extraArgs.add(tableId);
                }
                cursor = databaseManager.select(TABLE_NAME, "count(*)", sql.toString(),
                        withArgs(new String[]{String.valueOf(ApplicationConfig.ORDER_FROM_WX), "0", "eatIn", orderStatus, startTime, String.valueOf(MixunTableData.FALSE)}, extraArgs), "id", null, orderBy);
                break;
        }
        try {
            // Reads only the first row. The count stays 0 when there is none or reading fails.
            if (cursor != null && cursor.next()) {
                count = cursor.getInt(1);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        databaseManager.closeResult(cursor);
        return count;
    }

    /**
     * @param orderStatus 6 7 % -----  1 2 3 4 5
     * @param userId      %--所有 0
     */
    public ArrayList<OrderInfoData> findDutyData(String startTime, String orderStatus, String userId, int page, String tableId) {
        StringBuilder sql = new StringBuilder();
        // Same 20-row paging and -1 = unlimited rule as findWxDataByCondition, with the same
        // priority ordering.
        String limit = String.format("offset %s rows fetch next %s rows only", (page - 1) * 20, 20);
        if (page == -1) {
            limit = "";  //不限制
        }
        String orderBy = String.format("(deliverStatus = 1)desc, ((tradeId = 0 or isReCheckout = 1) and deliverStatus <> 3 and " +
                "deliverStatus <> 5) desc,createTime desc %s", limit);
        ArrayList<OrderInfoData> list = new ArrayList<>();
        ResultSet cursor = null;
        ArrayList<String> extraArgs = new ArrayList<>();
        // Unlike the WX query, these branches accept every order source.
        switch (orderStatus) {
            // "6" means unpaid eat-in orders, leaving out ORDER_STATUS_CANCEL.
            case "6":
                sql.setLength(0);
                sql.append("tradeId = ? and moduleKey = ? and createTime > ? and isDelete=? and orderStatus <> ?");
                // The user condition is appended before the table condition, and extraArgs is
                // filled in that same order. Reordering one without the other would bind userId to
                // tableId.
                if (!userId.equals("%")) {//指定制单人
                    sql.append(" and userId = ?");
                    extraArgs.add(userId);
                }
                if (!tableId.equals("%")) {//获取对应餐桌的订单
                    sql.append(" and tableId = ?");
                    extraArgs.add(tableId);
                }
                cursor = databaseManager.select(TABLE_NAME, null, sql.toString(), withArgs(new String[]{"0", "eatIn", startTime, String.valueOf(MixunTableData.FALSE), String.valueOf(ApplicationConfig.ORDER_STATUS_CANCEL)}, extraArgs), null, null, orderBy);
                break;
            // "1" ignores userId and keeps only tableId as an optional filter.
            case "1":
                sql.setLength(0);
                sql.append("moduleKey = ? and  deliverStatus = ? and createTime > ? and isDelete=?");
                if (!tableId.equals("%")) {//获取对应餐桌的订单
                    sql.append(" and tableId = ?");
                    extraArgs.add(tableId);
                }
                cursor = databaseManager.select(TABLE_NAME, null, sql.toString(), withArgs(new String[]{"eatIn", orderStatus, startTime, String.valueOf(MixunTableData.FALSE)}, extraArgs), null, null, orderBy);
                break;
            case "%":
                sql.setLength(0);
                sql.append("moduleKey = ? and createTime > ? and isDelete = ?");
                if (!userId.equals("%")) {//指定制单人
                    sql.append(" and userId = ?");
                    extraArgs.add(userId);
                }
                if (!tableId.equals("%")) {//获取对应餐桌的订单
                    sql.append(" and tableId = ?");
                    extraArgs.add(tableId);
                }
                cursor = databaseManager.select(TABLE_NAME, null, sql.toString(), withArgs(new String[]{"eatIn", startTime, String.valueOf(MixunTableData.FALSE)}, extraArgs), null, null, orderBy);
                break;
            // "5" needs both deliverStatus 5 and orderStatus ORDER_STATUS_CANCEL, and ignores
            // userId.
            case "5":
                sql.setLength(0);
                sql.append("moduleKey = ? and  deliverStatus = ? and createTime > ? and isDelete=? and orderStatus = ?");
                if (!tableId.equals("%")) {//获取对应餐桌的订单
                    sql.append(" and tableId = ?");
                    extraArgs.add(tableId);
                }
                cursor = databaseManager.select(TABLE_NAME, null, sql.toString(), withArgs(new String[]{"eatIn", orderStatus, startTime, String.valueOf(MixunTableData.FALSE), String.valueOf(ApplicationConfig.ORDER_STATUS_CANCEL)}, extraArgs), null, null, orderBy);
                break;
            // Any other status means paid orders with exactly that deliverStatus, optionally
            // narrowed by user and table.
            default:
                sql.setLength(0);
                sql.append("tradeId <> ? and moduleKey = ? and  deliverStatus = ? and createTime > ? and isDelete=?");
                if (!userId.equals("%")) {//指定制单人
                    sql.append(" and userId = ?");
                    extraArgs.add(userId);
                }
                if (!tableId.equals("%")) {//获取对应餐桌的订单
                    sql.append(" and tableId = ?");
                    extraArgs.add(tableId);
                }
                cursor = databaseManager.select(TABLE_NAME, null, sql.toString(), withArgs(new String[]{"0", "eatIn", orderStatus, startTime, String.valueOf(MixunTableData.FALSE)}, extraArgs), null, null, orderBy);
                break;
        }
        // The whole cursor is mapped at once. closeResult is still called afterwards and is also
        // reached when the cursor is null.
        if (cursor != null) {
            list.addAll(getDataListFromResultSet(cursor));
        }
        databaseManager.closeResult(cursor);
        return list;
    }

    /**
     * @param orderStatus 6 7 % -----  1 2 3 4 5
     * @param userId      %--所有 0
     */
    public int findDutyDataSize(String startTime, String orderStatus, String userId, int page, String tableId) {
        // Repeats findDutyData's WHERE branches and argument order without paging or ordering, so
        // it gives the total for all pages. Changes to the filters there must be made here too.
        StringBuilder sql = new StringBuilder();
        ResultSet cursor = null;
        int size = 0;
        ArrayList<String> extraArgs = new ArrayList<>();
        switch (orderStatus) {
            case "6":
                sql.setLength(0);
                sql.append("tradeId = ? and moduleKey = ? and createTime > ? and isDelete=? and orderStatus <> ?");
                if (!userId.equals("%")) {//指定制单人
                    sql.append(" and userId = ?");
                    extraArgs.add(userId);
                }
                if (!tableId.equals("%")) {//获取对应餐桌的订单
                    sql.append(" and tableId = ?");
                    extraArgs.add(tableId);
                }
                cursor = databaseManager.select(TABLE_NAME, "count(*)", sql.toString(), withArgs(new String[]{"0", "eatIn", startTime, String.valueOf(MixunTableData.FALSE), String.valueOf(ApplicationConfig.ORDER_STATUS_CANCEL)}, extraArgs), null, null, null);
                break;
            case "1":
                sql.setLength(0);
                sql.append("moduleKey = ? and  deliverStatus = ? and createTime > ? and isDelete=?");
                if (!tableId.equals("%")) {//获取对应餐桌的订单
                    sql.append(" and tableId = ?");
                    extraArgs.add(tableId);
                }
                cursor = databaseManager.select(TABLE_NAME, "count(*)", sql.toString(),
                        withArgs(new String[]{"eatIn", orderStatus, startTime, String.valueOf(MixunTableData.FALSE)}, extraArgs), null, null, null);
                break;
            case "%":
                sql.setLength(0);
                sql.append("moduleKey = ? and createTime > ? and isDelete=?");
                if (!userId.equals("%")) {//指定制单人
                    sql.append(" and userId = ?");
                    extraArgs.add(userId);
                }
                if (!tableId.equals("%")) {//获取对应餐桌的订单
                    sql.append(" and tableId = ?");
                    extraArgs.add(tableId);
                }
                cursor = databaseManager.select(TABLE_NAME, "count(*)", sql.toString(),
                        withArgs(new String[]{"eatIn", startTime, String.valueOf(MixunTableData.FALSE)}, extraArgs), null, null, null);
                break;
            case "5":
                sql.setLength(0);
                sql.append("moduleKey = ? and  deliverStatus = ? and createTime > ? and isDelete=? and orderStatus = ?");
                if (!tableId.equals("%")) {//获取对应餐桌的订单
                    sql.append(" and tableId = ?");
                    extraArgs.add(tableId);
                }
                cursor = databaseManager.select(TABLE_NAME, "count(*)", sql.toString(),
                        withArgs(new String[]{"eatIn", orderStatus, startTime, String.valueOf(MixunTableData.FALSE), String.valueOf(ApplicationConfig.ORDER_STATUS_CANCEL)}, extraArgs), null, null, null);
                break;
            default:
                sql.setLength(0);
                sql.append("tradeId <> ? and moduleKey = ? and  deliverStatus = ? and createTime > ? and isDelete=?");
                if (!userId.equals("%")) {//指定制单人
                    sql.append(" and userId = ?");
                    extraArgs.add(userId);
                }
                if (!tableId.equals("%")) {//获取对应餐桌的订单
                    sql.append(" and tableId = ?");
                    extraArgs.add(tableId);
                }
                cursor = databaseManager.select(TABLE_NAME, "count(*)", sql.toString(),
                        withArgs(new String[]{"0", "eatIn", orderStatus, startTime, String.valueOf(MixunTableData.FALSE)}, extraArgs), null, null, null);
                break;
        }
        // The size stays 0 when no row is read or an SQLException occurs.
        try {
            if (cursor != null && cursor.next()) {
                size = cursor.getInt(1);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        databaseManager.closeResult(cursor);
        return size;
    }

    /**
     * 根据订单id 获取订单数据
     *
     * @return
     */
    public OrderInfoData findDataByOrderId(String moduleKey, long orderId) {
        // Exact lookup on id, module and non-deleted state. It returns one order or whatever the
        // base returns when none matches.
        return findDataByKey(new String[]{"id", "moduleKey", "isDelete"}, new String[]{String.valueOf(orderId), moduleKey, String.valueOf(MixunTableData.FALSE)});
    }

    /**
     * 根据日期获取订单
     *
     * @return
     */
    public ArrayList<OrderInfoData> findDataByDate(String date, String moduleKey) {
        // "isDelete = 0" is a literal condition with no placeholder, so the value array has one
        // entry fewer than the condition array. The given day is covered inclusively.
        return findDataListByKeyAndOperator(new String[]{" createTime >=  ?", " createTime <= ? ", "moduleKey = ?", "isDelete = 0"},
                new String[]{String.format("%s 00:00:00", date), String.format("%s 23:59:59", date), String.valueOf(moduleKey)});
    }

    /**
     * 多班次 订单查询
     *
     * @param queryCD
     * @return
     */
    public ArrayList<OrderInfoData> findMultiShifOrderByConditionPE(OrderQueryCondition queryCD) {
        // Same three branches and time window as findDataListOnDutyByCondition, without any staff
        // filter.
        if (queryCD.getDelieverStatus().equals(String.valueOf(ApplicationConfig.DELIVER_STATUS_HAS_CASHED))) {
            return getDataListFromResultSet(databaseManager.select(TABLE_NAME, null,
                    "moduleKey = ? and tradeId <> ? and isRecheckout = ? and createTime >= ? and " +
                            "createTime < ? and deliverStatus <> ? and deliverStatus <> ? and isDelete = ?",
                    new String[]{"eatIn", "0", "0", queryCD.getStartTime(), queryCD.getEndTime(), "3", "5",
                            String.valueOf(MixunTableData.FALSE)}, null, null, "createTime", true, queryCD.getCount()));
        } else if (queryCD.getDelieverStatus().equals(String.valueOf(ApplicationConfig.DELIVER_STATUS_WAIT_CASHED))) {
            return getDataListFromResultSet(databaseManager.select(TABLE_NAME, null,
                    "moduleKey = ? and (tradeId = ? or isRecheckout = ?) and createTime >= ? and " +
                            "createTime < ? and deliverStatus <> ? and deliverStatus <> ? and isDelete = ?",
                    new String[]{"eatIn", "0", "1", queryCD.getStartTime(), queryCD.getEndTime(), "3", "5",
                            String.valueOf(MixunTableData.FALSE)}, null, null, "createTime", true, queryCD.getCount()));
        } else {
            return getDataListFromResultSet(databaseManager.select(TABLE_NAME, null,
                    "moduleKey = ? and CAST(deliverStatus AS CHAR) like ? and createTime >= ? and " +
                            "createTime < ? and isDelete = ?",
                    new String[]{"eatIn", queryCD.getDelieverStatus(), queryCD.getStartTime(), queryCD.getEndTime(),
                            String.valueOf(MixunTableData.FALSE)}, null, null, "createTime", true, queryCD.getCount()));
        }
    }

    /**
     * 多班次 二期订单查询
     * 按订单状态 1,2,3 在日期内查询（按照创建时间查询）
     */
    public ArrayList<OrderInfoData> findMultiShifOrderByConditionEP(OrderQueryCondition queryCD) {
        // Branches on the numeric orderStatus. 1 means orderStatus 1 and not reopened, 2 means
        // orderStatus 2 or reopened, 3 means orderStatus 3, and any other value gives every eat-in
        // order in [start, end).
        switch (queryCD.getOrderStatus()) {
            case 1:
                return getDataListFromResultSet(databaseManager.select(TABLE_NAME, null,
                        "moduleKey = ? and orderStatus = ? and " +
                                "isRecheckout = ? and createTime >= ? and " +
                                "createTime < ? and isDelete = ?",
                        new String[]{"eatIn", "1", "0", queryCD.getStartTime(), queryCD.getEndTime(),
                                String.valueOf(MixunTableData.FALSE)}, null, null, "createTime", true, queryCD.getCount()));
            case 2://待付款
                return getDataListFromResultSet(databaseManager.select(TABLE_NAME, null,
                        "moduleKey = ? and (orderStatus = ? or isRecheckout = ? ) and createTime >= ? and " +
                                "createTime < ? and isDelete = ?",
                        new String[]{"eatIn", "2", "1", queryCD.getStartTime(), queryCD.getEndTime(),
                                String.valueOf(MixunTableData.FALSE)}, null, null, "createTime", true, queryCD.getCount()));
            case 3://已退款
                return getDataListFromResultSet(databaseManager.select(TABLE_NAME, null,
                        "moduleKey = ? and orderStatus = ? and createTime >= ? and " +
                                "createTime < ? and isDelete = ?",
                        new String[]{"eatIn", "3", queryCD.getStartTime(), queryCD.getEndTime(),
                                String.valueOf(MixunTableData.FALSE)}, null, null, "createTime", true, queryCD.getCount()));
            default:
                return getDataListFromResultSet(databaseManager.select(TABLE_NAME, null,
                        "moduleKey = ?  and createTime >= ? and createTime < ? and isDelete = ?",
                        new String[]{"eatIn", queryCD.getStartTime(), queryCD.getEndTime(),
                                String.valueOf(MixunTableData.FALSE)}, null, null, "createTime", true, queryCD.getCount()));
        }

    }

    /**
     * 多班次 统计订单
     *
     * @param queryCD
     * @return
     */
    public StatisticalData statisticAllOrderByDurationPE(OrderQueryCondition queryCD) {
        // Same rules as statisticAllOrderByDuration without a staff filter and with getEndTime as
        // the end bound.
        StatisticalData returnData = new StatisticalData();
        ResultSet orderRS = null;
        ResultSet tradeRS = null;

        OrderTradeTable tradeTable = CateAppManager.getInstance().getCateTableManager().getOrderTradeTable();
        if (queryCD.getDelieverStatus().equals(String.valueOf(ApplicationConfig.DELIVER_STATUS_HAS_CASHED))) {
            tradeRS = databaseManager.select(TABLE_NAME, "tradeId",
                    "moduleKey = ? and tradeId <> ? and isRecheckout = ? and createTime >= ?  and " +
                            "createTime < ? and deliverStatus <> ? and deliverStatus <> ?  and isDelete = ?",
                    new String[]{"eatIn", "0", "0", queryCD.getStartTime(), queryCD.getEndTime(), "3", "5",
                            String.valueOf(MixunTableData.FALSE)}, null, null, null);
        } else if (queryCD.getDelieverStatus().equals(String.valueOf(ApplicationConfig.DELIVER_STATUS_WAIT_CASHED))) {
            orderRS = databaseManager.select(TABLE_NAME, "COUNT(*),SUM(productAmount-productCouponAmount-productDiscountAmount)",
                    "moduleKey = ? and (tradeId = ? or isRecheckout = ?) and createTime >= ?  and " +
                            "createTime < ? and deliverStatus <> ? and deliverStatus <> ?  and isDelete = ?",
                    new String[]{"eatIn", "0", "1", queryCD.getStartTime(), queryCD.getEndTime(), "3", "5",
                            String.valueOf(MixunTableData.FALSE)}, null, null, null);
        } else if (queryCD.getDelieverStatus().equals("%")) {
            // "%" runs both halves with no delivery filter at all. This includes statuses 3 and 5,
            // which the paid and unpaid branches exclude.
            orderRS = databaseManager.select(TABLE_NAME, "COUNT(*),SUM(productAmount-productCouponAmount-productDiscountAmount)",
                    "moduleKey = ? and (tradeId = ? or isRecheckout = ?) and createTime >= ?  and " +
                            "createTime < ? and isDelete = ?",
                    new String[]{"eatIn", "0", "1", queryCD.getStartTime(), queryCD.getEndTime(),
                            String.valueOf(MixunTableData.FALSE)}, null, null, null);
            tradeRS = databaseManager.select(TABLE_NAME, "tradeId",
                    "moduleKey = ? and tradeId <> ? and isRecheckout = ? and" +
                            " createTime >= ?  and createTime < ? and isDelete = ?",
                    new String[]{"eatIn", "0", "0", queryCD.getStartTime(), queryCD.getEndTime(),
                            String.valueOf(MixunTableData.FALSE)}, null, null, null);
        } else {
            // Any other value filters both halves with deliverStatus = the given value, not LIKE.
            orderRS = databaseManager.select(TABLE_NAME, "COUNT(*),SUM(productAmount-productCouponAmount-productDiscountAmount)",
                    "moduleKey = ? and deliverStatus = ? and (tradeId = ? or isRecheckout = ?)" +
                            " and isDelete = ? and createTime >= ? and createTime < ?",
                    new String[]{"eatIn", queryCD.getDelieverStatus(), "0", "1", String.valueOf(MixunTableData.FALSE), queryCD.getStartTime(),
                            queryCD.getEndTime()}, null, null, null);
            // Paid, not reopened orders with the same status. Their trades feed tradeTotal and
            // couponTotal.
            tradeRS = databaseManager.select(TABLE_NAME, "tradeId",
                    "moduleKey = ? and deliverStatus=? and tradeId <> ? and isRecheckout " +
                            "= ? and isDelete = ? and createTime >= ? and createTime < ?",
                    new String[]{"eatIn", queryCD.getDelieverStatus(), "0", "0", String.valueOf(MixunTableData.FALSE),
                            queryCD.getStartTime(), queryCD.getEndTime()}, null, null, null);
        }
        try {
            if (orderRS != null && orderRS.next()) {
                returnData.setCount(orderRS.getInt(1));
                String orderTotal = MXUtilsBigDecimal.bigDecimal2String_2(MXUtilsBigDecimal.getBigDecimal(orderRS.getString(2) == null ? "0" : orderRS.getString(2)));
                returnData.setOrderTotal(orderTotal);
            }
            BigDecimal tradeTotal = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
            BigDecimal couponTotal = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
            if (tradeRS != null) {
                while (tradeRS.next()) {
                    OrderTradeData trade = tradeTable.findDataById(tradeRS.getLong(1));
                    if (trade != null) {
                        if (trade.getTradeStatus() != ApplicationConfig.TRADE_STATUS_CANCEL) {
                            tradeTotal = tradeTotal.add(trade.getIncomeAmount());
                            couponTotal = couponTotal.add(trade.getPrivilege());
                        }
                        returnData.plusCount();
                    }
                }
            }

            returnData.setOrderTotal(MXUtilsBigDecimal.bigDecimal2String_2(tradeTotal.add(MXUtilsBigDecimal.getBigDecimal(returnData.getOrderTotal()))));
            returnData.setTradeTotal(MXUtilsBigDecimal.bigDecimal2String_2(tradeTotal));
            returnData.setCouponTotal(MXUtilsBigDecimal.bigDecimal2String_2(couponTotal));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        databaseManager.closeResult(orderRS);
        databaseManager.closeResult(tradeRS);
        return returnData;
    }

    /**
     * 多班次 统计订单(EP)
     * 按订单状态筛选统计
     *
     * @param queryCD
     * @return
     */
    public StatisticalData statisticAllOrderByDurationEP(OrderQueryCondition queryCD) {
        StatisticalData returnData = new StatisticalData();
        ResultSet orderRS = null;
        ResultSet tradeRS = null;

        OrderTradeTable tradeTable = CateAppManager.getInstance().getCateTableManager().getOrderTradeTable();
        // orderStatus 1 counts only trades of orders with status 1 that were not reopened. Status
        // 2 uses only the unpaid aggregate.
        switch (queryCD.getOrderStatus()) {
            case 1:
                tradeRS = databaseManager.select(TABLE_NAME, "tradeId",
                        "moduleKey = ? and orderStatus = ? and " +
                                "isRecheckout = ? and createTime >= ? and createTime < ? and isDelete = ?",
                        new String[]{"eatIn", "1", "0", queryCD.getStartTime(), queryCD.getEndTime(),
                                String.valueOf(MixunTableData.FALSE)}, null, null, null);
                break;
            case 2://待付款
                orderRS = databaseManager.select(TABLE_NAME, "COUNT(*),SUM(productAmount-productCouponAmount-productDiscountAmount)",
                        "moduleKey = ? and (orderStatus = ? or isRecheckout = ? ) and createTime >= ? and " +
                                "createTime < ? and isDelete = ?",
                        new String[]{"eatIn", "2", "1", queryCD.getStartTime(), queryCD.getEndTime(),
                                String.valueOf(MixunTableData.FALSE)}, null, null, null);
                break;
            // Status 3 runs no query, so the result keeps its initial count and totals apart from
            // the formatting step below.
            case 3://已退款 不做统计
                break;
            // Any other status combines the status-2 aggregate with the status-1 trades.
            default:
                orderRS = databaseManager.select(TABLE_NAME, "COUNT(*),SUM(productAmount-productCouponAmount-productDiscountAmount)",
                        "moduleKey = ? and (orderStatus = ? or isRecheckout = ? ) and createTime >= ? and " +
                                "createTime < ? and isDelete = ?",
                        new String[]{"eatIn", "2", "1", queryCD.getStartTime(), queryCD.getEndTime(),
                                String.valueOf(MixunTableData.FALSE)}, null, null, null);
                tradeRS = databaseManager.select(TABLE_NAME, "tradeId",
                        "moduleKey = ? and orderStatus = ? and isRecheckout = ? and createTime >= ? and " +
                                "createTime < ? and isDelete = ?",
                        new String[]{"eatIn", "1", "0", queryCD.getStartTime(), queryCD.getEndTime(),
                                String.valueOf(MixunTableData.FALSE)}, null, null, null);
                break;
        }
        try {
            if (orderRS != null && orderRS.next()) {
                returnData.setCount(orderRS.getInt(1));
                String orderTotal = MXUtilsBigDecimal.bigDecimal2String_2(MXUtilsBigDecimal.getBigDecimal(orderRS.getString(2) == null ? "0" : orderRS.getString(2)));
                returnData.setOrderTotal(orderTotal);
            }
            BigDecimal tradeTotal = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
            BigDecimal couponTotal = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
            if (tradeRS != null) {
                // This loop adds every found trade's income and privilege without checking
                // tradeStatus, unlike the other statistics methods. Trades that are not found are
                // still skipped.
                while (tradeRS.next()) {
                    OrderTradeData trade = tradeTable.findDataById(tradeRS.getLong(1));
                    if (trade != null) {
                        tradeTotal = tradeTotal.add(trade.getIncomeAmount());
                        couponTotal = couponTotal.add(trade.getPrivilege());
                        returnData.plusCount();
                    }
                }
            }

            returnData.setOrderTotal(MXUtilsBigDecimal.bigDecimal2String_2(tradeTotal.add(MXUtilsBigDecimal.getBigDecimal(returnData.getOrderTotal()))));
            returnData.setTradeTotal(MXUtilsBigDecimal.bigDecimal2String_2(tradeTotal));
            returnData.setCouponTotal(MXUtilsBigDecimal.bigDecimal2String_2(couponTotal));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        databaseManager.closeResult(orderRS);
        databaseManager.closeResult(tradeRS);
        return returnData;
    }

    /**
     * 二期统计总订单
     *
     * @param queryCD
     * @return
     */
    public int findAllCountByConditionEP(OrderQueryCondition queryCD) {
        ResultSet resultSet = null;

        // Counts all non-deleted eat-in orders of one table in [start, end). Unlike the PE
        // version, there is no check for an empty tableId.
        resultSet = databaseManager.select(TABLE_NAME, "count(*)",
                "tableId = ? and moduleKey = ? and createTime >= ? and createTime < ? and isDelete = ?",
                new String[]{queryCD.getTableId(), "eatIn", queryCD.getStartTime(), queryCD.getEndTime(),
                        String.valueOf(MixunTableData.FALSE)}, null, null, null);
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
     * 二期统计待处理订单
     *
     * @param queryCD
     * @return
     */
    public int findWaitDealCountByConditionEP(OrderQueryCondition queryCD) {
        ResultSet resultSet = null;

        // Counts orders of one table with orderStatus 2 or reopened.
        resultSet = databaseManager.select(TABLE_NAME, "count(*)",
                "tableId = ? and moduleKey = ? and (orderStatus = ? or isRecheckout = ? ) " +
                        "and createTime >= ? and createTime < ? and isDelete = ?",
                new String[]{queryCD.getTableId(), "eatIn", "2", "1", queryCD.getStartTime(),
                        queryCD.getEndTime(), String.valueOf(MixunTableData.FALSE)}, null, null, null);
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
     * 多班次 统计待处理订单
     *
     * @param queryCD
     * @return
     */
    public int findWaitDealCountByConditionPE(OrderQueryCondition queryCD) {
        ResultSet resultSet = null;

        // An empty tableId returns 0 without touching the database.
        if (queryCD.getTableId().isEmpty()) {
            return 0;
        }

        // Here an order is waiting when it has deliverStatus 1, was reopened, or has no trade.
        resultSet = databaseManager.select(TABLE_NAME, "count(*)",
                "tableId = ? and moduleKey = ? and (deliverStatus = ? or isRecheckout = ? or tradeId = ? ) " +
                        "and createTime >= ? and createTime < ? and isDelete = ?",
                new String[]{queryCD.getTableId(), "eatIn", "1", "1", "0", queryCD.getStartTime(),
                        queryCD.getEndTime(), String.valueOf(MixunTableData.FALSE)}, null, null, null);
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
     * 多班次 统计总订单
     *
     * @param queryCD
     * @return
     */
    public int findAllCountByConditionPE(OrderQueryCondition queryCD) {
        ResultSet resultSet = null;
        // An empty tableId returns 0 early, just as in findWaitDealCountByConditionPE.
        if (queryCD.getTableId().isEmpty()) {
            return 0;
        }
        resultSet = databaseManager.select(TABLE_NAME, "count(*)",
                "tableId = ? and moduleKey = ? and createTime >= ? and createTime < ? and isDelete = ?",
                new String[]{queryCD.getTableId(), "eatIn", queryCD.getStartTime(), queryCD.getEndTime(),
                        String.valueOf(MixunTableData.FALSE)}, null, null, null);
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
     * 二期查询订单
     *
     * @param queryCD
     * @return
     */
    public ArrayList<OrderInfoData> findTableOrderByCondition(OrderQueryCondition queryCD) {
        // Orders of one table in [start, end), limited to queryCD.getCount() rows.
        return getDataListFromResultSet(databaseManager.select(TABLE_NAME, null,
                "tableId = ? and moduleKey = ? and createTime >= ? and createTime < ? and isDelete = ?",
                new String[]{queryCD.getTableId(), "eatIn", queryCD.getStartTime(), queryCD.getEndTime(),
                        String.valueOf(MixunTableData.FALSE)}, null, null, "createTime", true, queryCD.getCount()));
    }
    /**
     * 二期 多班次 查询（日期查询）
     *
     * @param queryCD
     * @return
     */
    public ArrayList<OrderInfoData> findAllTableOrderByCondition(OrderQueryCondition queryCD) {
        // Same query with a fixed cap of 200 rows instead of the caller's count.
        return getDataListFromResultSet(databaseManager.select(TABLE_NAME, null,
                "tableId = ? and moduleKey = ? and createTime >= ? and createTime < ? and isDelete = ?",
                new String[]{queryCD.getTableId(), "eatIn", queryCD.getStartTime(), queryCD.getEndTime(),
                        String.valueOf(MixunTableData.FALSE)}, null, null, "createTime", true, 200));
    }

    public ArrayList<OrderInfoData> findDatasByCondition(String moduleKey, String startTime, String endTime, String tableName, String userName, long orderId, int delieverStatus) {
        // The paid branch needs a trade and no reopen, and excludes statuses 3 and 5. The order id
        // is matched as a substring, while tableName and userName are exact when non-empty. Both
        // time bounds are inclusive.
        if (delieverStatus == ApplicationConfig.DELIVER_STATUS_HAS_CASHED) {
            return findDataListByKeyAndOperator(new String[]{"moduleKey = ?", "createTime >= ?", "createTime <= ?"
                    , "isDelete= ?", "LOCATE(?, CAST(id AS CHAR(20))) > 0", tableName.isEmpty() ? "" : "tableName = ?", userName.isEmpty() ? "" : "userName = ?", "deliverStatus <> ?", "deliverStatus <> ?", "tradeId <> ?", "isRecheckout = ?"},
                    new String[]{moduleKey, startTime, endTime, String.valueOf(MixunTableData.FALSE), String.valueOf(orderId), tableName, userName, "3", "5", "0", "0"});
        } else if (delieverStatus == ApplicationConfig.DELIVER_STATUS_WAIT_CASHED) {
            // The unpaid branch keeps orders with no trade or reopened ones, again excluding
            // statuses 3 and 5.
            return findDataListByKeyAndOperator(new String[]{"moduleKey = ?", "createTime >= ?", "createTime <= ?"
                    , "isDelete= ?", "LOCATE(?, CAST(id AS CHAR(20))) > 0", tableName.isEmpty() ? "" : "tableName = ?", userName.isEmpty() ? "" : "userName = ?", "(tradeId = ? or isRecheckout = ?)", "deliverStatus <> ?", "deliverStatus <> ?"},
                    new String[]{moduleKey, startTime, endTime, String.valueOf(MixunTableData.FALSE), String.valueOf(orderId), tableName, userName, "0", "1", "3", "5"});
        } else {
            // -1 means any delivery status, and any other number means exactly that status.
            return findDataListByKeyAndOperator(new String[]{"moduleKey = ?", "createTime >= ?", "createTime <= ?"
                    , "isDelete= ?", "LOCATE(?, CAST(id AS CHAR(20))) > 0", tableName.isEmpty() ? "" : "tableName = ?", userName.isEmpty() ? "" : "userName = ?", delieverStatus == -1 ? "" : "deliverStatus = ?"},
                    new String[]{moduleKey, startTime, endTime, String.valueOf(MixunTableData.FALSE), String.valueOf(orderId), tableName, userName, delieverStatus == -1 ? "" : String.valueOf(delieverStatus)});
        }
    }

    /**
     * 根据账单号或者日常流水号查询订单数据
     *
     * @param num
     * @param moduleKey
     * @return
     */
    public ArrayList<OrderInfoData> findDataByIdOrNum(String num, String moduleKey) {
        // The same text matches either the order id or the daily serial number as a substring,
        // within one module. Deleted rows are included.
        return findDataListByKeyAndOperator(new String[]{"(LOCATE(?, CAST(id AS CHAR(20))) > 0 or LOCATE(?, dailySerialNumber) > 0) and moduleKey = ?"},
                new String[]{num,num, moduleKey});
    }

    /**
     * 查询外卖订单
     *
     * @param statTime     开始时间
     * @param endTime      结束时间
     * @param deliverStatus      外卖配送状态 0 (所有)
     * @return
     */
    public ArrayList<OrderInfoData> findTakeoutDataByCreateTime(String statTime, String endTime, int deliverStatus, long id, String phone) {
        // 0 becomes "%" so every delivery status matches. statTime and endTime are full timestamps
        // compared strictly, the id is a substring match, and phone is used only when non-empty.
        String dStatus = deliverStatus == 0 ? "%" : String.valueOf(deliverStatus);
        ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();

        orderInfoDatas.addAll(findDataListByKeyAndOperator(
                new String[]{"moduleKey = ? ", " CAST(deliverStatus AS CHAR) like ? ", " createTime > ? ", " createTime < ? ", " isDelete=?",
                        "LOCATE(?, CAST(id AS CHAR(20))) > 0", phone.isEmpty() ? "" : "LOCATE(?, telephone) > 0"},
                new String[]{"takeOut", dStatus, statTime, endTime, String.valueOf(MixunTableData.FALSE), String.valueOf(id), phone}));
        return orderInfoDatas;
    }

    /**
     * 查询外卖(预定时间)
     *
     * @param statTime     开始时间
     * @param endTime      结束时间
     * @param deliverStatus      外卖配送状态
     * @return
     */
    public ArrayList<OrderInfoData> findTakeoutDataByBookingTime(String statTime, String endTime, int deliverStatus, long id, String phone) {
        // Same filters as findTakeoutDataByCreateTime, applied to bookingTime.
        String dStatus = deliverStatus == 0 ? "%" : String.valueOf(deliverStatus);
        ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
        orderInfoDatas.addAll(findDataListByKeyAndOperator(
                new String[]{"moduleKey = ? ", " CAST(deliverStatus AS CHAR) like ? ", " bookingTime > ? ", " bookingTime < ? ", " isDelete=?",
                        "LOCATE(?, CAST(id AS CHAR(20))) > 0", phone.isEmpty() ? "" : "LOCATE(?, telephone) > 0"},
                new String[]{"takeOut", dStatus, statTime, endTime, String.valueOf(MixunTableData.FALSE), String.valueOf(id), phone}));
        return orderInfoDatas;
    }

    /**
     * 获取订单（精确）
     *
     * @param search
     * @param page
     * @return
     */
    public ArrayList<OrderInfoData> getOrderExactly(ActionGetOrderSearch search, ActionPage page) {
        ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
        try {
            // sb is the WHERE for a plain select of order_info. sbJoin is the same WHERE with the
            // O alias, used when isCheckTimeSort joins order_trade as T. Both share the single
            // objects list, so while time sort is on, every condition must go into both builders
            // with the same placeholders in the same order.
            StringBuilder sb = new StringBuilder();
            StringBuilder sbJoin = new StringBuilder();
            ArrayList<String> objects = new ArrayList<>();

            // The join clause gets its isDelete condition only when search is non-null with time
            // sort on. The one isDelete value bound next serves whichever clause is finally run.
            if (search != null && search.isCheckTimeSort()) {
                sbJoin.append("O.isDelete = ?");
            }
            sb.append("isDelete = ?");
            objects.add(String.valueOf(MixunTableData.FALSE));

            if (search != null) {
                String moduleKey = search.getModuleKey();
                if (!moduleKey.isEmpty()) {
                    if (search.isCheckTimeSort()) {
                        sbJoin.append(" and O.moduleKey = ?");
                    }
                    sb.append(" and moduleKey = ?");
                    objects.add(moduleKey);
                    // For self-take, completed orders are hidden unless showTakeOrder is set.
                    if (moduleKey.equals("selfTake") && !search.isShowTakeOrder()) {
                        if (search.isCheckTimeSort()) {
                            sbJoin.append(" and O.deliverStatus <> ?");
                        }
                        sb.append(" and deliverStatus <> ?");
                        objects.add(String.valueOf(ApplicationConfig.DELIVER_STATUS_COMPLETE));
                    }
                }
                // Unhandled mode takes the place of all the field filters in the else branch. It
                // keeps paid orders from ORDER_FROM_WX or ORDER_FROM_ALIPAY that are waiting or
                // ordered, plus main-client or extension-client orders in
                // DELIVER_STATUS_HAVE_ORDERED.
                if (search.isUndealOrder()) {//只查询未处理订单
                    if (search.isCheckTimeSort()) {
                        sbJoin.append(" and ((O.tradeId <> ? and O.deliverStatus in (?, ?) and O.orderFrom in (?, ?)) or (O.orderFrom in (?, ?) and O.deliverStatus = ?))");
                    }
                    // The eight values below fill these placeholders in order. The tradeId
                    // comparison uses MixunTableData.FALSE.
                    sb.append(" and ((tradeId <> ? and deliverStatus in (?, ?) and orderFrom in (?, ?)) or (orderFrom in (?, ?) and deliverStatus = ?))");

                    objects.add(String.valueOf(MixunTableData.FALSE));
                    objects.add(String.valueOf(ApplicationConfig.DELIVER_STATUS_WAITING_LIST));
                    objects.add(String.valueOf(ApplicationConfig.DELIVER_STATUS_HAVE_ORDERED));
                    objects.add(String.valueOf(ApplicationConfig.ORDER_FROM_WX));
                    objects.add(String.valueOf(ApplicationConfig.ORDER_FROM_ALIPAY));
                    objects.add(String.valueOf(ApplicationConfig.ORDER_FROM_MAIN_CLIENT));
                    objects.add(String.valueOf(ApplicationConfig.ORDER_FROM_EXTENTION_CLIENT));
                    objects.add(String.valueOf(ApplicationConfig.DELIVER_STATUS_HAVE_ORDERED));

                    // Only orders created up to today's midnight qualify, so today's orders are
                    // left out.
                    if (search.isCheckTimeSort()) {
                        sbJoin.append(" and O.createTime <= ?");
                    }
                    sb.append(" and createTime <= ?");
                    objects.add(String.format("%s 00:00:00", MXUtilsDateTime.getCurrentDate("yyyy-MM-dd")));

                } else {//条件筛选 精确查找
                    // Each non-empty field adds one condition and one value. Time bounds are
                    // inclusive, while userName and tableName must match exactly.
                    String startCreateTime = search.getStartCreateTime();
                    if (!startCreateTime.isEmpty()) {
                        if (search.isCheckTimeSort()) {
                            sbJoin.append(" and O.createTime >= ?");
                        }
                        sb.append(" and createTime >= ?");
                        objects.add(startCreateTime);
                    }
                    String endCreateTime = search.getEndCreateTime();
                    if (!endCreateTime.isEmpty()) {
                        if (search.isCheckTimeSort()) {
                            sbJoin.append(" and O.createTime <= ?");
                        }
                        sb.append(" and createTime <= ?");
                        objects.add(endCreateTime);
                    }

                    String startBookingTime = search.getStartBookingTime();
                    if (!startBookingTime.isEmpty()) {
                        if (search.isCheckTimeSort()) {
                            sbJoin.append(" and O.bookingTime >= ?");
                        }
                        sb.append(" and bookingTime >= ?");
                        objects.add(startBookingTime);
                    }
                    String endBookingTime = search.getEndBookingTime();
                    if (!endBookingTime.isEmpty()) {
                        if (search.isCheckTimeSort()) {
                            sbJoin.append(" and O.bookingTime <= ?");
                        }
                        sb.append(" and bookingTime <= ?");
                        objects.add(endBookingTime);
                    }

                    String userName = search.getUserName();
                    if (!userName.isEmpty()) {
                        if (search.isCheckTimeSort()) {
                            sbJoin.append(" and O.username = ?");
                        }
                        sb.append(" and username = ?");
                        objects.add(userName);
                    }
                    String tableName = search.getTableName();
                    if (!tableName.isEmpty()) {
                        if (search.isCheckTimeSort()) {
                            sbJoin.append(" and O.tableName = ?");
                        }
                        sb.append(" and tableName = ?");
                        objects.add(tableName);
                    }
                    // Order id and phone are substring matches rather than exact ones.
                    String orderId = search.getOrderId();
                    if (!orderId.isEmpty()) {
                        if (search.isCheckTimeSort()) {
                           sbJoin.append(" and (LOCATE(?, CAST(O.id AS CHAR(20))) > 0)");
                        }
                        sb.append(" and (LOCATE(?, CAST(id AS CHAR(20))) > 0)");
                        objects.add(orderId);
                    }
                    String phone = search.getPhone();
                    if (!phone.isEmpty()) {
                        if (search.isCheckTimeSort()) {
                            sbJoin.append(" and (LOCATE(?, O.telephone) > 0)");
                        }
                        sb.append(" and (LOCATE(?, telephone) > 0)");
                        objects.add(phone);
                    }
                    BigDecimal orderAmount = search.getOrderAmount();
                    // A positive orderAmount selects a band around it on the net amount. For
                    // example, 50 with a section of 10 keeps net amounts from 40 to 60. For 5 with
                    // a section of 10, the lower bound −5 is not positive and is dropped, leaving
                    // only ≤ 15.
                    if (orderAmount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                        BigDecimal minAmount = orderAmount.subtract(search.getOrderSectionAmount());
                        if (minAmount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                            if (search.isCheckTimeSort()) {
                                sbJoin.append(" and (O.productAmount - O.productCouponAmount - O.productDiscountAmount) >= ?");
                            }
                            sb.append(" and (productAmount - productCouponAmount - productDiscountAmount) >= ?");
                            objects.add(minAmount.toString());
                        }
                        //设置最大金额
                        BigDecimal maxAmount = orderAmount.add(search.getOrderSectionAmount());
                        if (search.isCheckTimeSort()) {
                            sbJoin.append(" and (O.productAmount - O.productCouponAmount - O.productDiscountAmount) <= ?");
                        }
                        sb.append(" and (productAmount - productCouponAmount - productDiscountAmount) <= ?");
                        objects.add(maxAmount.toString());
                    }
                    // isPay equal to FALSE means no trade or reopened. Equal to TRUE means a trade
                    // and not reopened. Both cases exclude refused and cancelled orders, and any
                    // other non-empty value adds nothing.
                    if (!search.getIsPay().isEmpty()) {//对应支付状态0，或者1
                        if (search.getIsPay().equals(String.valueOf(MixunTableData.FALSE))) {
                            if (search.isCheckTimeSort()) {
                                sbJoin.append(" and (O.tradeId = ? or O.isRecheckout = ?)");
                                sbJoin.append(" and O.deliverStatus <> ?").append(" and O.deliverStatus <> ?");
                            }
                            sb.append(" and (tradeId = ? or isRecheckout = ?)");
                            sb.append(" and deliverStatus <> ?").append(" and deliverStatus <> ?");

                            objects.add(String.valueOf(MixunTableData.FALSE));
                            objects.add(String.valueOf(MixunTableData.TRUE));
                            objects.add(String.valueOf(ApplicationConfig.DELIVER_STATUS_REFUSE_ORDERED));
                            objects.add(String.valueOf(ApplicationConfig.DELIVER_STATUS_CANCEL));
                        } else if (search.getIsPay().equals(String.valueOf(MixunTableData.TRUE))) {
                            if (search.isCheckTimeSort()) {
                                sbJoin.append(" and O.tradeId <> ? and O.isRecheckout = ?");
                                sbJoin.append(" and O.deliverStatus <> ?").append(" and O.deliverStatus <> ?");
                            }
                            sb.append(" and tradeId <> ? and isRecheckout = ?");
                            sb.append(" and deliverStatus <> ?").append(" and deliverStatus <> ?");

                            objects.add(String.valueOf(MixunTableData.FALSE));
                            objects.add(String.valueOf(MixunTableData.FALSE));
                            objects.add(String.valueOf(ApplicationConfig.DELIVER_STATUS_REFUSE_ORDERED));
                            objects.add(String.valueOf(ApplicationConfig.DELIVER_STATUS_CANCEL));
                        }
                    }
                    // The same text is bound twice, once for the id and once for the daily serial
                    // number.
                    if (!search.getOrderIdOrTakeNum().isEmpty()) {//账单号与流水号查询
                        if (search.isCheckTimeSort()) {
                            sbJoin.append(" and (LOCATE(?, CAST(O.id AS CHAR(20))) > 0 or LOCATE(?, O.dailySerialNumber) > 0)");
                        }
                        sb.append(" and (LOCATE(?, CAST(id AS CHAR(20))) > 0 or LOCATE(?, dailySerialNumber) > 0)");
                        objects.add(search.getOrderIdOrTakeNum());
                        objects.add(search.getOrderIdOrTakeNum());
                    }
                }

                // For each of these four statuses, 0 means no filter. These conditions apply in
                // both the unhandled mode and the field-filter mode.
                int payStatus = 0, orderStatus = 0, deliverStatus = 0, afterSaleStatus = 0;
                payStatus = search.getPayStatus();
                if (payStatus != 0) {
                    if (search.isCheckTimeSort()) {
                        sbJoin.append(" and O.payStatus = ?");
                    }
                    sb.append(" and payStatus = ?");
                    objects.add(String.valueOf(payStatus));
                }

                orderStatus = search.getOrderStatus();
                if (orderStatus != 0) {
                    if (search.isCheckTimeSort()) {
                        sbJoin.append(" and O.orderStatus = ?");
                    }
                    sb.append(" and orderStatus = ?");
                    objects.add(String.valueOf(orderStatus));
                }

                deliverStatus = search.getDeliverStatus();
                if (deliverStatus != 0) {
                    if (search.isCheckTimeSort()) {
                        sbJoin.append(" and O.deliverStatus = ?");
                    }
                    sb.append(" and deliverStatus = ?");
                    objects.add(String.valueOf(deliverStatus));
                }

                afterSaleStatus = search.getAfterSaleStatus();
                if (afterSaleStatus != 0) {
                    if (search.isCheckTimeSort()) {
                        sbJoin.append(" and O.afterSaleStatus = ?");
                    }
                    sb.append(" and afterSaleStatus = ?");
                    objects.add(String.valueOf(afterSaleStatus));
                }
                // Limits the results to the current shift id held by CateSerializableManager.
                if (search.isOnduty()) {
                    if (search.isCheckTimeSort()) {
                        sbJoin.append(" and O.workRecordId = ?");
                    }
                    sb.append(" and workRecordId = ?");
                    objects.add(String.valueOf(CateSerializableManager.getInstance().getWorkRecordDataId()));
                }

                // The total is always counted on the plain clause sb, never the join. This happens
                // before the paging values are added, so it covers every matching row.
                ResultSet rs = databaseManager.select(TABLE_NAME, "count(*)", sb.toString(), objects.toArray(new String[objects.size()]), null, null, null);
                int count = 0;
                try {
                    if (rs != null && rs.next()) {
                        count = rs.getInt(1);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                databaseManager.closeResult(rs);
                // The page totals are filled in only when search is non-null, because this block
                // sits inside that check.
                if (page != null) {
                    // Ceiling division: 45 records at 20 per page give (44 / 20) + 1 = 3 pages,
                    // and 0 records give (−1 / 20) + 1 = 1 page. pageNum must not be 0.
                    page.setPageTotal((count - 1) / page.getPageNum() + 1);
                    page.setRecordTotal(count);
                }
                // Time sort orders by payStatus descending, then by the trade's createTime, newest
                // first.
                if (search.isCheckTimeSort()) {
                    sbJoin.append(" order by O.payStatus desc,T.createTime desc");
                } else {
                    // isOrderBy true sorts descending and false sorts ascending.
                    String sortType = "";//asc==正向; desc==逆向;
                    if (search.isOrderBy()) {
                        sortType = "desc";
                    } else {
                        sortType = "asc";
                    }
                    String orderByCondition = "";
                    // Only a bare identifier from the client is put into ORDER BY. Anything else
                    // falls back to createTime.
                    if (isColumnName(search.getOrderByCondition())) {
                        orderByCondition = search.getOrderByCondition();
                    } else {
                        orderByCondition = "createTime";
                    }
                    sb.append(String.format(" order by %s %s", orderByCondition, sortType));
                }
            }
            // Paging values go last, matching the offset and fetch placeholders that end the
            // clause. Page 2 with 20 per page gives offset 20 and fetch 20. With no page object
            // every matching row is returned.
            if (page != null) {
                int pageNum = page.getPageNum();
                int pageCurrent = page.getPageCurrent();
                sb.append(" offset ? rows");//起始行
                if (search != null && search.isCheckTimeSort()) {
                    sbJoin.append(" offset ? rows");
                }
                // pageCurrent is 1-based.
                objects.add(String.valueOf((pageCurrent - 1) * pageNum));
                sb.append(" fetch next ? rows only");
                if (search != null && search.isCheckTimeSort()) {
                    sbJoin.append(" fetch next ? rows only");
                }
                objects.add(String.valueOf(pageNum));
            }
            String sql = "";
            // A null search, or one without time sort, uses the plain query. A null search then
            // has no ORDER BY.
            if (search != null && search.isCheckTimeSort()) {
                sql = String.format("select O.* from order_info O left join order_trade T on O.tradeId = T.id where %s", sbJoin.toString());
            } else {
                sql = String.format("select * from order_info where %s",sb.toString());
            }
            // Prepared directly on the manager's connection instead of going through
            // databaseManager.select, so that the hand-built SQL with its offset and fetch clauses
            // is run as it is.
            PreparedStatement preparedStatement = databaseManager.getConnection().prepareStatement(sql);
            int i = 1;
            // JDBC parameter indexes start at 1. Values are bound in the order they were added to
            // objects.
            for (Object object : objects) {
                preparedStatement.setObject(i, object);
                i++;
            }
            ResultSet resultSet = preparedStatement.executeQuery();
            // Mapping runs before the result set and statement are closed.
            orderInfoDatas = getDataListFromResultSet(resultSet);
            resultSet.close();
            preparedStatement.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // On an SQLException the empty list created at the start is returned.
        return orderInfoDatas;
    }

    public ArrayList<OrderInfoData> getWaitListData() {
        // Waiting-list eat-in orders from any shift except those whose workRecordId equals
        // MixunTableData.FALSE, excluding deleted rows.
        return findDataListByKeyAndOperator(new String[]{"deliverStatus = ?", "isDelete = ?", "workRecordId <> ?","moduleKey = ?"},
                new String[]{String.valueOf(ApplicationConfig.DELIVER_STATUS_WAITING_LIST), String.valueOf(MixunTableData.FALSE), String.valueOf(MixunTableData.FALSE), "eatIn"});
    }

    /**
     * 查询当前值班的堂食订单，可按单号或桌名筛选
     *
     * @return
     */
    public ArrayList<OrderInfoData> getOrderByOnDuty(String inputString) {
        // With no current shift (id 0) an empty list is returned without a query.
        if (CateSerializableManager.getInstance().getWorkRecordDataId() == 0) {
            return new ArrayList<>();
        }
        if (!inputString.isEmpty()) {
            // Leaves out waiting-list, cancelled and refused orders. inputString is matched as a
            // substring of the order id text or of the table name.
            return findDataListByKeyAndOperator(new String[]{"deliverStatus <> ?", "deliverStatus <> ?",
                            "deliverStatus <> ?", "isDelete = ?", "workRecordId = ?", "moduleKey = ?",
                            "(LOCATE(?, CAST(id AS CHAR(20))) > 0) or LOCATE(?, tableName) > 0"},
                    new String[]{String.valueOf(ApplicationConfig.DELIVER_STATUS_WAITING_LIST), String.valueOf(ApplicationConfig.DELIVER_STATUS_CANCEL), String.valueOf(ApplicationConfig.DELIVER_STATUS_REFUSE_ORDERED),
                            String.valueOf(MixunTableData.FALSE), String.valueOf(CateSerializableManager.getInstance().getWorkRecordDataId()), "eatIn", inputString, inputString});
        } else {
            // Without search text, the same shift, module and status filters apply alone.
            return findDataListByKeyAndOperator(new String[]{"deliverStatus <> ?", "deliverStatus <> ?",
                            "deliverStatus <> ?", "isDelete = ?", "workRecordId = ?", "moduleKey = ?"},
                    new String[]{String.valueOf(ApplicationConfig.DELIVER_STATUS_WAITING_LIST), String.valueOf(ApplicationConfig.DELIVER_STATUS_CANCEL), String.valueOf(ApplicationConfig.DELIVER_STATUS_REFUSE_ORDERED),
                            String.valueOf(MixunTableData.FALSE), String.valueOf(CateSerializableManager.getInstance().getWorkRecordDataId()), "eatIn"});
        }

    }
    /**
     * 按条件搜索订单
     *
     * @param moduleKey
     * @param startTime
     * @param endTime
     * @return
     */
    public ArrayList<OrderInfoData> findDatasBySearch(String moduleKey, String startTime, String endTime, String tableName, String userName, long orderId, int delieverStatus) {
        // Uses the same filter meaning as findDatasByCondition, but through a join on order_trade
        // so the result can be sorted by payment state and trade time. Conditions and values are
        // added in step to sbJoin and objects.
        ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
        try {
            StringBuilder sbJoin = new StringBuilder();
            ArrayList<String> objects = new ArrayList<>();

            // isDelete, module and time bounds are always present. tableName and userName are
            // added only when non-empty.
            sbJoin.append("O.isDelete = ?");
            objects.add(String.valueOf(MixunTableData.FALSE));

            sbJoin.append(" and O.moduleKey = ?");
            objects.add(moduleKey);

            if (!tableName.isEmpty()) {
                sbJoin.append(" and O.tableName = ?");
                objects.add(tableName);
            }
            if (!userName.isEmpty()) {
                sbJoin.append(" and O.userName = ?");
                objects.add(userName);
            }

            sbJoin.append(" and O.createTime >= ?");
            objects.add(startTime);

            sbJoin.append(" and O.createTime <= ?");
            objects.add(endTime);

            // The order id is always filtered as a substring match, using its text form.
            sbJoin.append(" and LOCATE(?, CAST(O.id AS CHAR(20))) > 0");
            objects.add(String.valueOf(orderId));

            // The paid branch excludes refused and cancelled orders and needs a trade (tradeId not
            // equal to FALSE) that has not been reopened.
            if (delieverStatus == ApplicationConfig.DELIVER_STATUS_HAS_CASHED) {
                sbJoin.append(" and O.deliverStatus <> ?");
                objects.add(String.valueOf(ApplicationConfig.DELIVER_STATUS_REFUSE_ORDERED));

                sbJoin.append(" and O.deliverStatus <> ?");
                objects.add(String.valueOf(ApplicationConfig.DELIVER_STATUS_CANCEL));

                sbJoin.append(" and O.tradeId <> ?");
                objects.add(String.valueOf(MixunTableData.FALSE));

                sbJoin.append(" and O.isRecheckout = ?");
                objects.add(String.valueOf(MixunTableData.FALSE));
            } else if (delieverStatus == ApplicationConfig.DELIVER_STATUS_WAIT_CASHED) {
                // The unpaid branch keeps orders with no trade or reopened ones, with the same
                // exclusions.
                sbJoin.append(" and O.deliverStatus <> ?");
                objects.add(String.valueOf(ApplicationConfig.DELIVER_STATUS_REFUSE_ORDERED));

                sbJoin.append(" and O.deliverStatus <> ?");
                objects.add(String.valueOf(ApplicationConfig.DELIVER_STATUS_CANCEL));

                sbJoin.append(" and (O.tradeId = ? or O.isRecheckout = ?)");
                objects.add(String.valueOf(MixunTableData.FALSE));
                objects.add(String.valueOf(MixunTableData.TRUE));
            } else {
                // -1 leaves delivery status unfiltered. Any other value must match exactly.
                if (delieverStatus != -1) {
                    sbJoin.append(" and O.deliverStatus = ?");
                    objects.add(String.valueOf(delieverStatus));

                }

            }


            // Paid orders come first (payStatus descending), then by the joined trade's
            // createTime, newest first. Orders without a trade have no joined row and no trade
            // time.
            sbJoin.append(" order by O.payStatus desc,T.createTime desc");
            String sql = String.format("select O.* from order_info O left join order_trade T on O.tradeId = T.id where %s", sbJoin.toString());
            PreparedStatement preparedStatement = databaseManager.getConnection().prepareStatement(sql);
            int i = 1;
            for (Object object : objects) {
                preparedStatement.setObject(i, object);
                i++;
            }
            ResultSet resultSet = preparedStatement.executeQuery();
            orderInfoDatas = getDataListFromResultSet(resultSet);
            resultSet.close();
            preparedStatement.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return orderInfoDatas;
    }

    /**
     * 根据当前模式和时间获取挂单数据
     */
    public ArrayList<OrderInfoData> findDataByHangOrder(String moduleKey, String startTime, String endTime) {
        // Orders of the module within an inclusive window that have no trade (tradeId equals
        // FALSE) and deliverStatus 2.
        return findDataListByKeyAndOperator(new String[]{"moduleKey=?", "tradeId=?", "createTime >= ?", "createTime <= ?", "isDelete=?", "deliverStatus=?"},
                new String[]{moduleKey, String.valueOf(MixunTableData.FALSE), startTime, endTime, String.valueOf(MixunTableData.FALSE),"2"});
    }

    public ArrayList<OrderInfoData> findDatasByBackOrder(String moduleKey, String startTime, String endTime, String userName, long orderId, String dailySerialNumber) {
        // Paid, not reopened orders excluding statuses 3 and 5. The id is a substring match,
        // dailySerialNumber is a substring match only when non-empty, and userName is exact only
        // when non-empty.
        return findDataListByKeyAndOperator(new String[]{"moduleKey = ?", "createTime >= ?", "createTime <= ?"
                , "isDelete= ?", "LOCATE(?, CAST(id AS CHAR(20))) > 0", dailySerialNumber.isEmpty()? "" : "LOCATE(?, dailySerialNumber) > 0", userName.isEmpty() ? "" :  "userName = ?", "deliverStatus <> ?", "deliverStatus <> ?", "tradeId <> ?", "isRecheckout = ?"},
                new String[]{moduleKey, startTime, endTime, String.valueOf(MixunTableData.FALSE), String.valueOf(orderId), dailySerialNumber, userName, "3", "5", "0", "0"});
    }

    /**
     * 获取完成的订单
     * 根据传入的类型筛选
     */
    public ArrayList<OrderInfoData> findDataByFinishOrder(String moduleKey, String startTime, String endTime, int type) {
        // type -1 means orders with a trade or deliverStatus 1, not reopened, and not status 3.
        if (type == -1) {
            return findDataListByKeyAndOperator(new String[]{"moduleKey=?", "(tradeId<>? or deliverStatus=?)", "isReCheckout=?",
                            "createTime >= ?", "createTime <= ?", "isDelete=?", "deliverStatus<>?"},
                    new String[]{moduleKey, String.valueOf(MixunTableData.FALSE), String.valueOf(1), String.valueOf(MixunTableData.FALSE), startTime, endTime, String.valueOf(MixunTableData.FALSE), String.valueOf(3)});

        } else if (type == MixunTableData.FALSE) {//退款
            // type FALSE means paid, not reopened orders with deliverStatus 4.
            return findDataListByKeyAndOperator(new String[]{"moduleKey=?", "tradeId<>?", "isReCheckout=?",
                            "createTime >= ?", "createTime <= ?", "isDelete=?", "deliverStatus=?"},
                    new String[]{moduleKey, String.valueOf(MixunTableData.FALSE), String.valueOf(MixunTableData.FALSE),
                            startTime, endTime, String.valueOf(MixunTableData.FALSE), String.valueOf(4)});

        } else if (type == MixunTableData.TRUE) {//取消
            // type TRUE means paid, not reopened orders with deliverStatus 5.
            return findDataListByKeyAndOperator(new String[]{"moduleKey=?", "tradeId<>?", "isReCheckout=?",
                            "createTime >= ?", "createTime <= ?", "isDelete=?", "deliverStatus=?"},
                    new String[]{moduleKey, String.valueOf(MixunTableData.FALSE), String.valueOf(MixunTableData.FALSE),
                            startTime, endTime, String.valueOf(MixunTableData.FALSE), String.valueOf(5)});

        } else if (type == 2) {//退回(只要deliverStatus)
            // type 2 ignores the trade and needs only deliverStatus 1 with no reopen.
            return findDataListByKeyAndOperator(new String[]{"moduleKey=?", "isReCheckout=?",
                            "createTime >= ?", "createTime <= ?", "isDelete=?", "deliverStatus=?"},
                    new String[]{moduleKey, String.valueOf(MixunTableData.FALSE),
                            startTime, endTime, String.valueOf(MixunTableData.FALSE), String.valueOf(1)});

        }
        // Any other type returns an empty list without a query.
        return new ArrayList<>();
    }

    /**
     * 根据值班的ID查找所有的订单金额
     */
    public  synchronized BigDecimal getProductAmountByTradeId(long workRecordId) {
        // Joins orders to their trades and sums productAmount for orders whose trade belongs to
        // the given shift, is not in module "member", and has TRADE_STATUS_COMPLETE. The condition
        // strings refer to the order table as a and the trade table as b.
        ResultSet resultSet = databaseManager.leftJoin("order_info","order_trade"
                ,"sum(a.productAmount)","a.tradeId = b.id", "b.workRecordId = ? and b.moduleKey <> ? and b.tradeStatus = ?",
                new String[]{String.valueOf(workRecordId),"member",String.valueOf(ApplicationConfig.TRADE_STATUS_COMPLETE)});
        BigDecimal productAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        try {
            // SUM over no rows comes back as SQL NULL, which getBigDecimal returns as null.
            if (resultSet != null && resultSet.next()) {
                productAmount = resultSet.getBigDecimal(1);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        databaseManager.closeResult(resultSet);
        // A null sum, no row, or a read failure all give zero, so callers always get a non-null
        // amount.
        return productAmount == null ? MXUtilsBigDecimal.BIG_DECIMAL_ZERO : productAmount;
    }

}
