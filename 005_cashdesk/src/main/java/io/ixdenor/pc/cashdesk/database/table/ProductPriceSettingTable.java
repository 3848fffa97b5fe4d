package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.frame.observer.MXDataObservable;
import com.drasatro.javafx.database.MixunDatabaseManager;

import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.table.ProductPriceSettingData;

public class ProductPriceSettingTable extends CateBaseTable<ProductPriceSettingData> {


    public static final String TABLE_NAME = "product_price_setting";

    public ProductPriceSettingTable(MixunDatabaseManager databaseManager) {
        super(databaseManager, TABLE_NAME, ProductPriceSettingData.reflection, -1, 2243);
        // A plain observable notifies listeners of changes; no in-memory cache is touched.
        setTableObservable(new MXDataObservable());
    }

}
