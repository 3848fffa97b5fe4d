/*
 * Maps the buyer_account table to BuyerAccountData, passes no socket action to the base class and
 * adds no queries. All access goes through CateBaseTable.
 */
package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.javafx.database.MixunDatabaseManager;

import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.table.BuyerAccountData;

/**
 * 购买者账户
 *
 */
public class BuyerAccountTable extends CateBaseTable<BuyerAccountData>
{
    public static final String TABLE_NAME = "buyer_account";
    
    public BuyerAccountTable(MixunDatabaseManager databaseHelper)
    {
        super(databaseHelper, TABLE_NAME, BuyerAccountData.reflection);
    }
    
}
