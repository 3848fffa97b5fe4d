/*
 * Maps the product_make table with only the base-class behaviour.
 */
package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.javafx.database.MixunDatabaseManager;

import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.table.ProductMakeData;

public class ProductMakeTable extends CateBaseTable<ProductMakeData> {

    public static final String TABLE_NAME = "product_make";

    public ProductMakeTable(MixunDatabaseManager databaseHelper) {
        super(databaseHelper, TABLE_NAME, ProductMakeData.reflection);

    }

}
