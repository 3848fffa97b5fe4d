/*
 * Binds the order_address table to OrderAddressData through the three-argument base constructor,
 * so unlike its sibling tables it supplies no upload or sync action.
 */
package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.javafx.database.MixunDatabaseManager;

import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.table.OrderAddressData;

public class OrderAddressTable extends CateBaseTable<OrderAddressData> {

    public final static String TABLE_NAME = "order_address";

    public OrderAddressTable(MixunDatabaseManager databaseHelper) {
        super(databaseHelper, TABLE_NAME, OrderAddressData.reflection);
    }

}
