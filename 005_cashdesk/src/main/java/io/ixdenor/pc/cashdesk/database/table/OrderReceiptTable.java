/*
 * Binds order_receipt rows to OrderReceiptData through its reflection descriptor. It passes an
 * internet upload action, and -1 in the slot where other tables pass an Android sync action.
 */
package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.javafx.database.MixunDatabaseManager;

import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.SocketAction4Internet;
import io.ixdenor.pc.cashdesk.model.table.OrderReceiptData;

public class OrderReceiptTable extends CateBaseTable<OrderReceiptData> {

    public final static String TABLE_NAME = "order_receipt";

    public OrderReceiptTable(MixunDatabaseManager databaseManager) {
        super(databaseManager, TABLE_NAME, OrderReceiptData.reflection, SocketAction4Internet.ACTION_UPLOAD_ORDER_RECEIPT, -1);
    }

}
