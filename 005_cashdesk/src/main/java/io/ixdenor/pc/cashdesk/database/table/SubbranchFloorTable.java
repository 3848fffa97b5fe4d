/*
 * Binds the subbranch_floor table to SubbranchFloorData, with an observable and an Android sync
 * action, and lists the non-deleted floors other than two special floors whose ids come from
 * CateSerializableManager.
 */
package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.frame.observer.MXDataObservable;
import com.drasatro.javafx.database.MixunDatabaseManager;
import com.drasatro.javafx.database.MixunTableData;

import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.CateTableData;
import io.ixdenor.pc.cashdesk.model.SocketAction4Android;
import io.ixdenor.pc.cashdesk.model.table.SubbranchFloorData;

import java.util.ArrayList;

public class SubbranchFloorTable extends CateBaseTable<SubbranchFloorData> {
    public static final String TABLE_NAME = "subbranch_floor";

    public SubbranchFloorTable(MixunDatabaseManager databaseHelper)
    {
        super(databaseHelper,TABLE_NAME,SubbranchFloorData.reflection,-1,SocketAction4Android.ACTION_SYNC_SUBBRANCH_FLOOR);
        setTableObservable(new MXDataObservable());
    }

    public ArrayList<? extends CateTableData> getAllDataButRecheckFloor()
    {
        // Both excluded ids are read from CateSerializableManager on each call, so later changes
        // to them are picked up. Each id goes through its own "id <> ?" condition.
        return findDataListByKeyAndOperator(new String[]{"isDelete = ?","id <> ?","id <> ?"},new String[]{String.valueOf(MixunTableData.FALSE),String.valueOf(CateSerializableManager.getInstance().getRecheckoutFloorId()),String.valueOf(CateSerializableManager.getInstance().getWaitListFloorId())});

    }

}
