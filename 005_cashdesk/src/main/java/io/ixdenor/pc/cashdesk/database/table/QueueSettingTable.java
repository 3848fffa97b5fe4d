/*
 * Binds the queue_setting table to QueueSettingData, with no sync actions and no observable.
 */
package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.javafx.database.MixunDatabaseManager;

import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.table.QueueSettingData;

public class QueueSettingTable extends CateBaseTable<QueueSettingData> {

    public static final String TABLE_NAME = "queue_setting";

    public QueueSettingTable(MixunDatabaseManager databaseHelper)
    {
        super(databaseHelper,TABLE_NAME,QueueSettingData.reflection);
    }
}
