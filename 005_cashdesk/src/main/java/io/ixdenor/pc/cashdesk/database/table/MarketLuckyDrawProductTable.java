/*
 * Maps the market_lucky_draw_product table with the short base constructor and attaches its own
 * MXDataObservable.
 */
package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.frame.observer.MXDataObservable;
import com.drasatro.javafx.database.MixunDatabaseManager;

import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.table.MarketLuckyDrawProductData;

public class MarketLuckyDrawProductTable extends CateBaseTable<MarketLuckyDrawProductData> {

    public static final String TABLE_NAME = "market_lucky_draw_product";

    public MarketLuckyDrawProductTable(MixunDatabaseManager databaseHelper) {
        super(databaseHelper, TABLE_NAME, MarketLuckyDrawProductData.reflection);
        setTableObservable(new MXDataObservable());
    }
}
