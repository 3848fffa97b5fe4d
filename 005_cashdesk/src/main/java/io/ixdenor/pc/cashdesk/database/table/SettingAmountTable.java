/*
 * Binds the setting_amount table to SettingAmountData, with an observable and an Android sync
 * action but no upload action.
 */
package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.frame.observer.MXDataObservable;
import com.drasatro.javafx.database.MixunDatabaseManager;

import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.SocketAction4Android;
import io.ixdenor.pc.cashdesk.model.table.SettingAmountData;

public class SettingAmountTable extends CateBaseTable<SettingAmountData>
{
    public static final String TABLE_NAME = "setting_amount";

    public SettingAmountTable(MixunDatabaseManager databaseManager)
    {
        // Passes -1 as the upload action and the collection setting-amount sync action for
        // Android.
        super(databaseManager, TABLE_NAME,SettingAmountData.reflection,-1,SocketAction4Android.ACTION_SYNC_COLLECTION_SETTING_AMOUNT);
        setTableObservable(new MXDataObservable());
    }


}
