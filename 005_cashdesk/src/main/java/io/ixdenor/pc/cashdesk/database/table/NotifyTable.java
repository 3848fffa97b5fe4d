/*
 * Binds the notify table to NotifyData with only an Android sync action, passing -1 in the upload
 * slot.
 */
package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.frame.observer.MXDataObservable;
import com.drasatro.javafx.database.MixunDatabaseManager;

import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.SocketAction4Android;
import io.ixdenor.pc.cashdesk.model.table.NotifyData;

public class NotifyTable extends CateBaseTable<NotifyData> {

    public final static String TABLE_NAME = "notify";

    public NotifyTable(MixunDatabaseManager databaseHelper) {
        super(databaseHelper, TABLE_NAME, NotifyData.reflection, -1, SocketAction4Android.ACTION_SYNC_NOTIFY_INFO);
        // Each NotifyTable instance gets its own observable, which is handed to the base class
        // before the constructor returns.
        MXDataObservable tableObservable = new MXDataObservable();
        setTableObservable(tableObservable);
    }

}
