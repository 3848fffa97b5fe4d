/*
 * Binds the subbranch_cashbox table to SubbranchCashboxData, with both upload and Android sync
 * actions, and looks up one cash box by user id.
 */
package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.javafx.database.MixunDatabaseManager;

import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.SocketAction4Android;
import io.ixdenor.pc.cashdesk.model.SocketAction4Internet;
import io.ixdenor.pc.cashdesk.model.table.SubbranchCashboxData;

public class SubbranchCashboxTable extends CateBaseTable<SubbranchCashboxData> {

    public static final String TABLE_NAME = "subbranch_cashbox";

    public SubbranchCashboxTable(MixunDatabaseManager databaseHelper)
    {
        super(databaseHelper,TABLE_NAME,SubbranchCashboxData.reflection,SocketAction4Internet.ACTION_UPLOAD_SUBBRANCH_CASHBOX,SocketAction4Android.ACTION_SYNC_CASH_BOX_DATA);
    }

    /**
     * Converts the long userId to its decimal string before the key lookup. For example, 42
     * becomes "42".
     */
    public SubbranchCashboxData findCashboxByUserId(long userId)
    {
        return findDataByKey("userId",String.valueOf(userId));
    }

}
