/*
 * Maps the product_price table with a sync action and no observable or queries of its own.
 */
package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.javafx.database.MixunDatabaseManager;

import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.SocketAction4Android;
import io.ixdenor.pc.cashdesk.model.table.ProductPriceData;

public class ProductPriceTable extends CateBaseTable<ProductPriceData> {


    public static final String TABLE_NAME = "product_price";

    public ProductPriceTable(MixunDatabaseManager databaseManager) {
        super(databaseManager, TABLE_NAME, ProductPriceData.reflection, -1, SocketAction4Android.ACTION_SYNC_PRODUCT_PRICE);
    }

}
