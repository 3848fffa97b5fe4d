/*
 * Maps the product_price_condition table with a sync action and a plain observable, and adds no
 * queries of its own.
 */
package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.frame.observer.MXDataObservable;
import com.drasatro.javafx.database.MixunDatabaseManager;

import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.SocketAction4Android;
import io.ixdenor.pc.cashdesk.model.table.ProductPriceConditionData;

public class ProductPriceConditionTable extends CateBaseTable<ProductPriceConditionData> {


    public static final String TABLE_NAME = "product_price_condition";

    public ProductPriceConditionTable(MixunDatabaseManager databaseManager) {
        super(databaseManager, TABLE_NAME, ProductPriceConditionData.reflection, -1, SocketAction4Android.ACTION_SYNC_PRODUCT_PRICE_CONDITION);
        // Without this observable, getTableObservable would not return one for this table.
        setTableObservable(new MXDataObservable());
    }

}
