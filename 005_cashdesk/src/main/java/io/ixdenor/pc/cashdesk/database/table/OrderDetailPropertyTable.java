package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.javafx.database.MixunDatabaseManager;
import com.drasatro.javafx.database.MixunTableData;

import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailPropertyData;

import java.util.ArrayList;

public class OrderDetailPropertyTable extends CateBaseTable<OrderDetailPropertyData> {

    public final static String TABLE_NAME = "order_detail_property";

    public OrderDetailPropertyTable(MixunDatabaseManager databaseHelper) {
        super(databaseHelper, TABLE_NAME, OrderDetailPropertyData.reflection, 2004, 2216);
    }

    /**
     * Returns property rows of one order detail, skipping soft-deleted ones. Unlike the order-id
     * lookups, an id of 0 still runs the query.
     */
    public ArrayList<OrderDetailPropertyData> findDataByOrderDetailId(long orderDetailId) {
        return findDataListByKeyAndOperator(new String[]{"orderDetailId = ?", "isDelete = ?"}, new String[]{String.valueOf(orderDetailId), String.valueOf(MixunTableData.FALSE)});
    }

}
