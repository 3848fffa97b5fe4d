/*
 * Reads order_detail rows for one order and can nest them as parent and child lines. Rows point to
 * a parent through parentId, and children are appended to the parent's getOrderDetailDatas list.
 * Every method keyed by an orderId returns an empty result or 0 for orderId 0 without querying.
 * The three count methods run raw count(*) queries, lock on this table and release the result set
 * through closeResult.
 */
package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.javafx.database.MixunDatabaseManager;
import com.drasatro.javafx.database.MixunTableData;

import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.SocketAction4Internet;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrderDetailTable extends CateBaseTable<OrderDetailData> {

    public final static String TABLE_NAME = "order_detail";

    public OrderDetailTable(MixunDatabaseManager databaseHelper) {
        super(databaseHelper, TABLE_NAME, OrderDetailData.reflection, SocketAction4Internet.ACTION_UPLOAD_ORDER_DETAIL_DATA, -1);
    }

    /**
     * Returns the order's live rows whose packageId is 0. The zero checks are passed as the
     * literal string "0".
     */
    public ArrayList<OrderDetailData> findDataListByOrderIdNotPackage(long orderId) {
        if (orderId == 0) {
            return new ArrayList<>();
        }
        return findDataListByKeyAndOperator(new String[]{"orderId = ?", "packageId = ?", "isDelete = ?"}, new String[]{String.valueOf(orderId), "0", "0"});
    }

    /**
     * Applies the same filter narrowed to one moduleKey, which takes the third value slot to match
     * the third condition.
     */
    public ArrayList<OrderDetailData> findDataListByOrderIdNotPackage(long orderId, String moduleKey) {
        if (orderId == 0) {
            return new ArrayList<>();
        }
        return findDataListByKeyAndOperator(new String[]{"orderId = ?", "packageId = ?", "moduleKey = ?", "isDelete = ?"}, new String[]{String.valueOf(orderId), "0", moduleKey, "0"});
    }

    /**
     * Runs one query for the order's package rows, then one more query per package to append rows
     * whose parentId is that package's id. With three packages that makes four queries. The child
     * query matches on parentId alone.
     */
    public ArrayList<OrderDetailData> findDataListByOrderIdIsPackage(long orderId) {
        if (orderId == 0) {
            return new ArrayList<>();
        }
        ArrayList<OrderDetailData> packageOrderDetailDataArrayList = findDataListByKey(new String[]{"orderId", "isPackage", "isDelete"}, new String[]{String.valueOf(orderId), "1", "0"});

        for (OrderDetailData orderDetailData : packageOrderDetailDataArrayList) {
            orderDetailData.getOrderDetailDatas().addAll(findDataListByKey(new String[]{"parentId"}, new String[]{String.valueOf(orderDetailData.getId())}));
        }

        return packageOrderDetailDataArrayList;
    }

    /**
     * Builds the tree from one query. Live rows are keyed by id, rows with parentId 0 become
     * roots, and every other row joins its parent's list only if the parent was loaded. For
     * example, rows 5 (parent 0), 6 (parent 5) and 7 (parent 9, absent) give root 5 holding 6, and
     * row 7 appears nowhere. Roots come out in HashMap iteration order.
     */
    public ArrayList<OrderDetailData> getRealOrderDetailByOrderId(Long orderId) {
        ArrayList<OrderDetailData> orderDetailDataArrayList = new ArrayList<>();
        if (orderId == 0) {
            return orderDetailDataArrayList;
        }

        HashMap<Long, OrderDetailData> dataHashMap = new HashMap<>();
        //把所有订单详情都放到HashMap里面
        for (OrderDetailData data : findDataListByOrderId(orderId)) {
            dataHashMap.put(data.getId(), data);
        }
        //分析订单详情
        for (OrderDetailData orderDetailData : dataHashMap.values()) {
            if (orderDetailData.getParentId() == 0) {
                orderDetailDataArrayList.add(orderDetailData);
            } else {
                if (dataHashMap.get(orderDetailData.getParentId()) != null) {
                    dataHashMap.get(orderDetailData.getParentId()).getOrderDetailDatas().add(orderDetailData);
                }
            }
        }
        return orderDetailDataArrayList;
    }

    /**
     * Counts the order's top-level lines that have PrintCount 0 and count above 0. A null or empty
     * result set, or an SQLException, gives 0, and closeResult is still reached after the catch.
     */
    public synchronized int getOrderDetailsUnPrintCountByOrderId(Long orderId) {
        if (orderId == 0) {
            return 0;
        }

        ResultSet resultSet = this.databaseManager.select(TABLE_NAME, "count(*)", "orderId = ? and parentId = 0 and PrintCount = 0 and count > 0", new String[]{String.valueOf(orderId)}, null, null, null);

        int count = 0;
        try {
            if (resultSet != null && resultSet.next()) {
                count = resultSet.getInt(1);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        this.databaseManager.closeResult(resultSet);

        return count;
    }

    /**
     * Works like the unprinted count, but with PrintCount > 0 in place of PrintCount = 0.
     */
    public synchronized int getOrderDetailsPrintedCountByOrderId(Long orderId) {
        if (orderId == 0) {
            return 0;
        }

        ResultSet resultSet = this.databaseManager.select(TABLE_NAME, "count(*)", "orderId = ? and parentId = 0 and PrintCount > 0 and count > 0", new String[]{String.valueOf(orderId)}, null, null, null);

        int count = 0;
        try {
            if (resultSet != null && resultSet.next()) {
                count = resultSet.getInt(1);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        this.databaseManager.closeResult(resultSet);

        return count;
    }

    /**
     * 根据订单Id查询订单产品列表
     */
    public ArrayList<OrderDetailData> findDataListByOrderId(long orderId) {
        if (orderId == 0) {
            return new ArrayList<>();
        }
        return findDataListByKey(new String[]{"orderId", "isDelete"}, new String[]{String.valueOf(orderId), "0"});
    }

    /**
     * There is no zero check here, so parentId 0 returns every live top-level row of every order.
     */
    public ArrayList<OrderDetailData> findDataListByParentId(long parentId) {
        return findDataListByKey(new String[]{"parentId", "isDelete"}, new String[]{String.valueOf(parentId), "0"});
    }

    /**
     * Matches exact keys for the module's unpackaged live rows. For each row whose isPackage is
     * MixunTableData.TRUE, it runs one more query to attach that row's children by parentId.
     */
    public ArrayList<OrderDetailData> findNoPackageDataListByOrderId(long orderId, String moduleKey) {
        if (orderId == 0) {
            return new ArrayList<>();
        }
        ArrayList<OrderDetailData> dataList = findDataListByKey(new String[]{"orderId", "moduleKey", "packageId", "isDelete"}, new String[]{String.valueOf(orderId), moduleKey, "0", "0"});

        for (OrderDetailData orderDetailData : dataList) {
            if (orderDetailData.getIsPackage() == MixunTableData.TRUE) {
                orderDetailData.getOrderDetailDatas().addAll(findDataListByKey("parentId", String.valueOf(orderDetailData.getId())));
            }
        }
        return dataList;
    }

    /**
     * A repeated id keeps the last row, and a null list from the lookup still gives an empty map,
     * so callers never receive null.
     */
    public HashMap<Long, OrderDetailData> getAllDataMapKeyIdByOrderId(long orderId) {
        if (orderId == 0) {
            return new HashMap<>();
        }
        ArrayList<OrderDetailData> dataList = findDataListByKeyAndOperator(new String[]{"isDelete=? ", " orderId =?"}, new String[]{String.valueOf(MixunTableData.FALSE), String.valueOf(orderId)});
        HashMap<Long, OrderDetailData> dataMap = new HashMap<>();
        if (dataList != null) {
            for (OrderDetailData data : dataList) {
                dataMap.put(data.getId(), data);
            }
            return dataMap;
        } else {
            return dataMap;
        }
    }

    /**
     * Writes the rows one at a time, one update call each, in list order. An empty list does
     * nothing.
     */
    public void updateDataList(List<OrderDetailData> deleteOrderDetailDataArrayList) {
        for (OrderDetailData orderDetailData : deleteOrderDetailDataArrayList) {
            update(orderDetailData);
        }
    }

    /**
     * The parenthesized clause holds two placeholders, so the four values line up as orderId, the
     * cancel method, "0" for cancelCount, and then FALSE for isDelete.
     */
    public ArrayList<OrderDetailData> findRefundDataList(long orderId) {
        if (orderId == 0) {
            return new ArrayList<>();
        }

        return findDataListByKeyAndOperator(new String[]{"orderId = ?", "(orderMethod = ? or cancelCount > ?)", "isDelete = ?"}, new String[]{String.valueOf(orderId), String.valueOf(ApplicationConfig.ORDER_METHOD_CANCEL), "0", String.valueOf(MixunTableData.FALSE)});
    }

    /**
     * Counts the order's live top-level lines with isPickProduct 1, using the same
     * read-then-closeResult pattern as the print counts.
     */
    public synchronized int getOrderDetailsCountByPick(Long orderId) {
        if (orderId == 0) {
            return 0;
        }
        ResultSet resultSet = this.databaseManager.select(TABLE_NAME, "count(*)", "orderId = ? and parentId = 0 and isPickProduct = 1 and isDelete = 0", new String[]{String.valueOf(orderId)}, null, null, null);
        int count = 0;
        try {
            if (resultSet != null && resultSet.next()) {
                count = resultSet.getInt(1);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        this.databaseManager.closeResult(resultSet);
        return count;
    }

}
