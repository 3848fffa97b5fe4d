/*
 * Binds the queue_table table to QueueTableData, with an observable for change notification, and
 * adds one lookup of a row by its tableType column.
 */
package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.frame.observer.MXDataObservable;
import com.drasatro.javafx.database.MixunDatabaseManager;

import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.SocketAction4Android;
import io.ixdenor.pc.cashdesk.model.table.QueueTableData;

public class QueueTableTable extends CateBaseTable<QueueTableData> {

    public static final String TABLE_NAME = "queue_table";

    public QueueTableTable(MixunDatabaseManager databaseHelper)
    {
        // Passes -1 in the slot where other tables give a SocketAction4Internet upload action, and
        // passes the Android queue-table sync action.
        super(databaseHelper,TABLE_NAME,QueueTableData.reflection,-1,SocketAction4Android.ACTION_SYNC_QUEUE_TABLE);
        setTableObservable(new MXDataObservable());
    }

    /**
     * Returns the single record the inherited findDataByKey gives for this tableType value.
     */
    public QueueTableData findDataByTableType(String tableType){
        return findDataByKey("tableType",tableType);
    }

}
