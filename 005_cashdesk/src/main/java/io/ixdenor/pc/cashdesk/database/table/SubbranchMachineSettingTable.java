/*
 * Binds the subbranch_machine_setting table to SubbranchMachineSettingData, with an Android sync
 * action but no upload action and no observable.
 */
package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.javafx.database.MixunDatabaseManager;

import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.SocketAction4Android;
import io.ixdenor.pc.cashdesk.model.table.SubbranchMachineSettingData;

public class SubbranchMachineSettingTable extends CateBaseTable<SubbranchMachineSettingData> {
    public static final String TABLE_NAME = "subbranch_machine_setting";

    public SubbranchMachineSettingTable(MixunDatabaseManager databaseManager)
    {
        // Passes -1 as the upload action and the machine-setting sync action for Android.
        super(databaseManager,TABLE_NAME,SubbranchMachineSettingData.reflection,-1,SocketAction4Android.ACTION_SYNC_SUBBRANCH_MACHINE_SETTING);


    }




}
