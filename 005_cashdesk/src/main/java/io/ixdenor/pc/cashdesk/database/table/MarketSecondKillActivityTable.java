/*
 * Maps the market_second_kill_activity table with the short base constructor and its own
 * MXDataObservable.
 */
package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.frame.observer.MXDataObservable;
import com.drasatro.javafx.database.MixunDatabaseManager;

import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.table.MarketSecondKillActivityData;

public class MarketSecondKillActivityTable extends CateBaseTable<MarketSecondKillActivityData> {

    public static final String TABLE_NAME = "market_second_kill_activity";

    public MarketSecondKillActivityTable(MixunDatabaseManager databaseHelper) {
        super(databaseHelper, TABLE_NAME, MarketSecondKillActivityData.reflection);
        setTableObservable(new MXDataObservable());
    }
}
