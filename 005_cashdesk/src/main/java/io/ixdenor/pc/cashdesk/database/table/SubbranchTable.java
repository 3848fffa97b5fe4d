/*
 * Binds the subbranch table to SubbranchData, with no sync actions and no observable.
 */
package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.javafx.database.MixunDatabaseManager;

import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.table.SubbranchData;

public class SubbranchTable extends CateBaseTable<SubbranchData> {

    public static final String TABLE_NAME = "subbranch";

    public SubbranchTable(MixunDatabaseManager databaseHelper)
    {
        super(databaseHelper,TABLE_NAME,SubbranchData.reflection);
    }

}
