/*
 * Binds order_detail_method rows to OrderDetailMethodData with both an internet upload action and
 * an Android sync action, and adds one lookup for an order detail's live method rows.
 */
package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.javafx.database.MixunDatabaseManager;
import com.drasatro.javafx.database.MixunTableData;

import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.SocketAction4Android;
import io.ixdenor.pc.cashdesk.model.SocketAction4Internet;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailMethodData;

import java.util.ArrayList;

public class OrderDetailMethodTable extends CateBaseTable<OrderDetailMethodData> {

    public final static String TABLE_NAME = "order_detail_method";

    public OrderDetailMethodTable(MixunDatabaseManager databaseHelper) {
        super(databaseHelper, TABLE_NAME, OrderDetailMethodData.reflection, SocketAction4Internet.ACTION_UPLOAD_ORDER_METHOD_DATA, SocketAction4Android.ACTION_SYNC_ORDER_METHOD_DATA);
    }

    /**
     * Each condition string carries its own operator and placeholder, and the values array pairs
     * with those conditions by position. Rows whose isDelete is MixunTableData.FALSE are the only
     * ones returned.
     */
    public ArrayList<OrderDetailMethodData> findDataByOrderDetailId(long orderDetailId) {
        return findDataListByKeyAndOperator(new String[]{"orderDetailId = ?", "isDelete = ?"}, new String[]{String.valueOf(orderDetailId), String.valueOf(MixunTableData.FALSE)});
    }


}
