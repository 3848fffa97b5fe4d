/*
 * Queries the per-payment-type detail rows of trades in order_trade_detail. Every lookup except
 * findDatasByUserId works from one tradeId, and all of them skip deleted rows. They then narrow by
 * payType and moduleKey: the findOrderData methods exclude moduleKey "member", the
 * findRechargeData methods require it, and findDataByTradeIdCash/Union ignore it.
 * findCombineDataByTradeId folds a trade's rows into one per payType. findDatasByUserId first
 * picks trade ids from order_trade and then loads the details of each.
 */
package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.javafx.database.MixunDatabaseManager;
import com.drasatro.javafx.database.MixunTableData;

import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.SocketAction4Android;
import io.ixdenor.pc.cashdesk.model.SocketAction4Internet;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeDetailData;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

public class OrderTradeDetailTable extends CateBaseTable<OrderTradeDetailData> {

    public static final String TABLE_NAME = "order_trade_detail";

    public OrderTradeDetailTable(MixunDatabaseManager databaseHelper) {
        super(databaseHelper, TABLE_NAME, OrderTradeDetailData.reflection, SocketAction4Internet.ACTION_UPLOAD_ORDER_TRADE_DETAIL_DATA, SocketAction4Android.ACTION_SYNC_TRADE_DETAIL_DATA);
    }

    public ArrayList<OrderTradeDetailData> findDataByTradeId(long tradeId) {
        return findDataListByKey(new String[]{"tradeId", "isDelete"}, new String[]{String.valueOf(tradeId),String.valueOf(MixunTableData.FALSE)});
    }

    /**
     * Groups a trade's rows by payType. The first row seen for each payType goes into the map as
     * is. Each later row of that payType only hands its amount to plusAmount on that first row, so
     * the stored object changes in place and the later row objects are not kept. For rows cash,
     * cash, wx the map ends with two entries, and the first cash row has been given the second
     * one's amount.
     */
    public HashMap<String, OrderTradeDetailData> findCombineDataByTradeId(long tradeId) {
        HashMap<String, OrderTradeDetailData> dataList = new HashMap<>();
        ArrayList<OrderTradeDetailData> orderTradeDetailDataArrayList = findDataListByKey(new String[]{"tradeId", "isDelete"}, new String[]{String.valueOf(tradeId), String.valueOf(MixunTableData.FALSE)});

        for (OrderTradeDetailData orderTradeDetailData : orderTradeDetailDataArrayList) {
            if (dataList.containsKey(orderTradeDetailData.getPayType())) {
                dataList.get(orderTradeDetailData.getPayType()).plusAmount(orderTradeDetailData.getAmount());
            } else {
                dataList.put(orderTradeDetailData.getPayType(), orderTradeDetailData);
            }
        }

        return dataList;
    }

    public ArrayList<OrderTradeDetailData> findOrderDataByTradeIdCash(long tradeId) {
        // Order payments of one type: same trade and payType, moduleKey other than "member". These
        // go through the private helper below.
        return findDataByTradeIdAndPayTypeButModuleKey(tradeId, "cash", "member");
    }

    public ArrayList<OrderTradeDetailData> findOrderDataByTradeIdUnion(long tradeId) {
        return findDataByTradeIdAndPayTypeButModuleKey(tradeId, "union", "member");
    }

    public ArrayList<OrderTradeDetailData> findOrderDataByTradeIdWx(long tradeId) {
        return findDataByTradeIdAndPayTypeButModuleKey(tradeId, "wx", "member");
    }

    public ArrayList<OrderTradeDetailData> findOrderDataByTradeIdMemberWallet(long tradeId) {
        return findDataByTradeIdAndPayTypeButModuleKey(tradeId, "member_wallet", "member");
    }

    public ArrayList<OrderTradeDetailData> findOrderDataByTradeIdMemberPoint(long tradeId) {
        return findDataByTradeIdAndPayTypeButModuleKey(tradeId, "member_point", "member");
    }

    public ArrayList<OrderTradeDetailData> findOrderDataByTradeIdCredit(long tradeId) {
        return findDataByTradeIdAndPayTypeButModuleKey(tradeId, "credit", "member");
    }

    public ArrayList<OrderTradeDetailData> findRechargeDataByTradeIdCash(long tradeId) {
        // Recharge payments need an exact payType match and moduleKey "member".
        // findRechargeDataByTradeIdAli is the only lookup in this class that asks for "alipay".
        return findDataListByKey(new String[]{"tradeId", "payType", "moduleKey", "isDelete"}, new String[]{String.valueOf(tradeId), "cash", "member", String.valueOf(MixunTableData.FALSE)});
    }

    public ArrayList<OrderTradeDetailData> findRechargeDataByTradeIdUnion(long tradeId) {
        return findDataListByKey(new String[]{"tradeId", "payType", "moduleKey", "isDelete"}, new String[]{String.valueOf(tradeId), "union", "member", String.valueOf(MixunTableData.FALSE)});
    }

    public ArrayList<OrderTradeDetailData> findRechargeDataByTradeIdWx(long tradeId) {
        return findDataListByKey(new String[]{"tradeId", "payType", "moduleKey", "isDelete"}, new String[]{String.valueOf(tradeId), "wx", "member", String.valueOf(MixunTableData.FALSE)});
    }

    public ArrayList<OrderTradeDetailData> findRechargeDataByTradeIdAli(long tradeId) {
        return findDataListByKey(new String[]{"tradeId", "payType", "moduleKey", "isDelete"}, new String[]{String.valueOf(tradeId), "alipay", "member", String.valueOf(MixunTableData.FALSE)});
    }

    private ArrayList<OrderTradeDetailData> findDataByTradeIdAndPayTypeButModuleKey(long tradeId, String payType, String moduleKey) {
        // Mixes operators: = for tradeId, payType and isDelete, <> for moduleKey, each paired by
        // position with its value.
        return findDataListByKeyAndOperator(new String[]{"tradeId=?", "payType=?", "moduleKey<>?", "isDelete=?"}, new String[]{String.valueOf(tradeId), payType, moduleKey, String.valueOf(MixunTableData.FALSE)});
    }

    public ArrayList<OrderTradeDetailData> findDataByTradeIdCash(long tradeId) {
        // Matches payType only, so rows with any moduleKey, "member" included, are returned.
        return findDataListByKey(new String[]{"tradeId", "payType", "isDelete"}, new String[]{String.valueOf(tradeId), "cash",String.valueOf(MixunTableData.FALSE)});
    }

    public ArrayList<OrderTradeDetailData> findDataByTradeIdUnion(long tradeId) {
        return findDataListByKey(new String[]{"tradeId", "payType", "isDelete"}, new String[]{String.valueOf(tradeId), "union",String.valueOf(MixunTableData.FALSE)});
    }

    /**
     * Works in two steps. It first selects ids from order_trade for the user with isDelete = 0,
     * tradeStatus complete or cancel, and createTime inside the inclusive string window. It then
     * runs findDataByTradeId once per id and appends the rows, which means one extra query per
     * trade.
     */
    public ArrayList<OrderTradeDetailData> findDatasByUserId(long userId,String startTime,String endTime){
        ArrayList<OrderTradeDetailData> orderTradeDetailDataArrayList = new ArrayList<>();
        ResultSet resultSet = databaseManager.select("order_trade", "id", "userId = ? and isDelete = 0 and (tradeStatus = ? or tradeStatus = ? ) and createTime >= ? and createTime <= ? ", new String[]{String.valueOf(userId), String.valueOf(ApplicationConfig.TRADE_STATUS_COMPLETE), String.valueOf(ApplicationConfig.TRADE_STATUS_CANCEL), startTime, endTime}, null, null, null);
        try {
            // A null result set skips the loop, and the method returns an empty list.
            if (resultSet != null) {
                while (resultSet.next()) {
                    long orderTradeId = resultSet.getLong(1);
                    orderTradeDetailDataArrayList.addAll(findDataByTradeId(orderTradeId));
                }
            }
        }catch (SQLException e){
            e.printStackTrace();
        }
        // Placed after the try, so it also runs after a caught SQLException.
        databaseManager.closeResult(resultSet);
        return orderTradeDetailDataArrayList;
    }

    // 通过订单ID查询银联支付类型的订单交易详情
    public OrderTradeDetailData findDataByTradeIdAndUnion(long tradeId) {
        // Returns one row rather than a list. Which row comes back when several match depends on
        // findDataByKey.
        return findDataByKey(new String[]{"tradeId", "payType", "isDelete"}, new String[]{String.valueOf(tradeId), "union",String.valueOf(MixunTableData.FALSE)});
    }

    public ArrayList<OrderTradeDetailData> findRefundDataByTradeId(long tradeId) {
        // Filters on cashType, not payType, so every refund-type detail row of the trade is
        // returned, whatever its payment type.
        return findDataListByKeyAndOperator(new String[]{"tradeId = ?", "cashType = ?", "isDelete = ?"},
                new String[]{String.valueOf(tradeId), String.valueOf(ApplicationConfig.CASH_TYPE_REFUND), String.valueOf(MixunTableData.FALSE)});
    }




}
