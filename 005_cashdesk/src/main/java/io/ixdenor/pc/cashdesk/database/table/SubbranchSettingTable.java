/*
 * Binds the subbranch_setting table to SubbranchSettingData, with an upload action, an Android
 * sync action and an observable that notifies others of setting changes.
 */
package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.frame.observer.MXDataObservable;
import com.drasatro.javafx.database.MixunDatabaseManager;

import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.SocketAction4Android;
import io.ixdenor.pc.cashdesk.model.SocketAction4Internet;
import io.ixdenor.pc.cashdesk.model.table.SubbranchSettingData;

public class SubbranchSettingTable extends CateBaseTable<SubbranchSettingData>
{
    public static final String TABLE_NAME = "subbranch_setting";

    public SubbranchSettingTable(MixunDatabaseManager databaseManager)
    {
        // Uses SocketAction4Internet's upload action and SocketAction4Android's sync action.
        super(databaseManager, TABLE_NAME, SubbranchSettingData.reflection,SocketAction4Internet.ACTION_UPLOAD_SUBBRANCH_SETTING,SocketAction4Android.ACTION_SYNC_SUBBRANCH_SETTING);
        setTableObservable(new MXDataObservable());
    }
}
