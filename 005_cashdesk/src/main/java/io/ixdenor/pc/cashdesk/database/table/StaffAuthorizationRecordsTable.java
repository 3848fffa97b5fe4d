/*
 * Binds the staff_authorization_records table to StaffAuthorizationRecordsData, with an Internet
 * update action and no Android sync.
 */
package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.javafx.database.MixunDatabaseManager;

import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.SocketAction4Internet;
import io.ixdenor.pc.cashdesk.model.table.StaffAuthorizationRecordsData;

public class StaffAuthorizationRecordsTable extends CateBaseTable<StaffAuthorizationRecordsData>{

    public static final String TABLE_NAME = "staff_authorization_records";

    public StaffAuthorizationRecordsTable(MixunDatabaseManager databaseManager)
    {
        // The update action goes in the Internet slot and -1 fills the Android sync slot, the
        // reverse of tables that only sync to Android.
        super(databaseManager, TABLE_NAME, StaffAuthorizationRecordsData.reflection,SocketAction4Internet.ACTION_UPDATE_STAFF_AUTHORIZATION_RECORDS,-1);

    }
}
