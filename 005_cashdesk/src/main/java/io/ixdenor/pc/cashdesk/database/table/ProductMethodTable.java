/*
 * Maps the product_method table, registering a sync action and a plain observable so the base
 * class has an observer to notify.
 */
package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.frame.observer.MXDataObservable;
import com.drasatro.javafx.database.MixunDatabaseManager;

import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.SocketAction4Android;
import io.ixdenor.pc.cashdesk.model.table.ProductMethodData;

public class ProductMethodTable extends CateBaseTable<ProductMethodData> {


    public static final String TABLE_NAME = "product_method";

    public ProductMethodTable(MixunDatabaseManager databaseHelper) {
        super(databaseHelper, TABLE_NAME, ProductMethodData.reflection, -1, SocketAction4Android.ACTION_SYNC_PRODUCT_METHOD);
        // The raw MXDataObservable adds no cache handling and only passes events on.
        setTableObservable(new MXDataObservable());
    }

}
