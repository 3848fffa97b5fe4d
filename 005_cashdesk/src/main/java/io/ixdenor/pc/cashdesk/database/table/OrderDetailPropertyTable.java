/*
 * Binds order_detail_property rows to OrderDetailPropertyData with both an internet upload action
 * and an Android sync action, and adds one lookup for an order detail's live property rows.
 */
package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.javafx.database.MixunDatabaseManager;
import com.drasatro.javafx.database.MixunTableData;

import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.SocketAction4Android;
import io.ixdenor.pc.cashdesk.model.SocketAction4Internet;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailPropertyData;

import java.util.ArrayList;

public class OrderDetailPropertyTable extends CateBaseTable<OrderDetailPropertyData> {

    public final static String TABLE_NAME = "order_detail_property";

    public OrderDetailPropertyTable(MixunDatabaseManager databaseHelper) {
        super(databaseHelper, TABLE_NAME, OrderDetailPropertyData.reflection, SocketAction4Internet.ACTION_UPLOAD_ORDER_PROPERTY_DATA, SocketAction4Android.ACTION_SYNC_ORDER_PROPERTY_DATA);
    }

    /**
     * The conditions and values pair by position, so orderDetailId fills the first placeholder and
     * MixunTableData.FALSE fills the isDelete placeholder, which leaves out deleted property rows.
     */
    public ArrayList<OrderDetailPropertyData> findDataByOrderDetailId(long orderDetailId) {
        return findDataListByKeyAndOperator(new String[]{"orderDetailId = ?", "isDelete = ?"}, new String[]{String.valueOf(orderDetailId), String.valueOf(MixunTableData.FALSE)});
    }

}
