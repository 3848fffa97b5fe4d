/*
 * Maps the market_lucky_draw_activity table with the three-argument base constructor and gives it
 * its own MXDataObservable.
 */
package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.frame.observer.MXDataObservable;
import com.drasatro.javafx.database.MixunDatabaseManager;

import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.table.MarketLuckyDrawActivityData;

public class MarketLuckyDrawActivityTable extends CateBaseTable<MarketLuckyDrawActivityData> {

    public static final String TABLE_NAME = "market_lucky_draw_activity";

    public MarketLuckyDrawActivityTable(MixunDatabaseManager databaseHelper) {
        super(databaseHelper, TABLE_NAME, MarketLuckyDrawActivityData.reflection);
        setTableObservable(new MXDataObservable());
    }
}
