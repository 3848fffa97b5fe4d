/*
 * Gives access to the dict_reason table, which is synced from the Android side and has its own
 * MXDataObservable. Its one query returns the reasons of a given type that are enabled and not
 * deleted.
 */
package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.frame.observer.MXDataObservable;
import com.drasatro.javafx.database.MixunDatabaseManager;
import com.drasatro.javafx.database.MixunTableData;

import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.SocketAction4Android;
import io.ixdenor.pc.cashdesk.model.table.DictReasonData;

import java.util.ArrayList;

public class DictReasonTable extends CateBaseTable<DictReasonData>{
	
	public static final String TABLE_NAME = "dict_reason";

	public DictReasonTable(MixunDatabaseManager databaseHelper) {
		super(databaseHelper, TABLE_NAME, DictReasonData.reflection, -1 ,SocketAction4Android.ACTION_SYNC_REASON);
		setTableObservable(new MXDataObservable());
	}
	
	public ArrayList<DictReasonData> findDataByReasonType(int reasonType){
		// The three keys bind pairwise: reasonType to the given type, status to TRUE, and isDelete
		// to FALSE.
		return findDataListByKey(new String[]{"reasonType", "status" , "isDelete"}, new String[]{String.valueOf(reasonType), String.valueOf(MixunTableData.TRUE), String.valueOf(MixunTableData.FALSE)});
	}

}
