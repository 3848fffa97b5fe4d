/*
 * Binds the subbranch_table_clear_record table to SubbranchTableClearRecordData, with an Internet
 * update action and no Android sync.
 */
package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.javafx.database.MixunDatabaseManager;

import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.SocketAction4Internet;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableClearRecordData;

public class SubbranchTableClearRecordTable extends CateBaseTable<SubbranchTableClearRecordData> {
    public static final String TABLE_NAME = "subbranch_table_clear_record";

    public SubbranchTableClearRecordTable(MixunDatabaseManager databaseHelper)
    {
        // Passes the clear-table record update action in the Internet slot and -1 in the Android
        // sync slot.
        super(databaseHelper,TABLE_NAME,SubbranchTableClearRecordData.reflection,SocketAction4Internet.ACTION_UPDATE_SUBBRANCH_CLEAR_TABLE_RECORD,-1);

    }


}
