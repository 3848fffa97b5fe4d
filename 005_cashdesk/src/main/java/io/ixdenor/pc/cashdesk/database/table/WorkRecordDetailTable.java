/*
 * Looks up work_record_detail rows that belong to a work record: either the one row for a given
 * module key, or all rows of that record.
 */
package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.javafx.database.MixunDatabaseManager;

import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.SocketAction4Android;
import io.ixdenor.pc.cashdesk.model.SocketAction4Internet;
import io.ixdenor.pc.cashdesk.model.table.WorkRecordDetailData;

import java.util.ArrayList;

public class WorkRecordDetailTable extends CateBaseTable<WorkRecordDetailData> {

	public static final String TABLE_NAME = "work_record_detail";


	public WorkRecordDetailTable(MixunDatabaseManager databaseManager) {
		super(databaseManager, TABLE_NAME, WorkRecordDetailData.reflection, SocketAction4Internet.ACTION_UPLOAD_WORK_RECORD_DETAIL, SocketAction4Android.ACTION_SYNC_WORK_RECORD_DETAIL);
	}


	public WorkRecordDetailData findData(String moduleKey,long workRecordId) {
		// The two keys pair by index with the two values, moduleKey first and then the decimal
		// workRecordId; no isDelete condition is added.
		return findDataByKey(new String[]{"moduleKey", "workRecordId"}, new String[]{moduleKey, String.valueOf(workRecordId)});
	}


	public ArrayList<WorkRecordDetailData> findDataListByWorkRecordId(long workRecordId){
		// Returns every row with this workRecordId, deleted ones included, since only the key is
		// matched.
		return findDataListByKey("workRecordId", String.valueOf(workRecordId));
	}

}
