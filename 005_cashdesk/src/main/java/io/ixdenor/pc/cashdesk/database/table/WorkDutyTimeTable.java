/*
 * Maps the work_duty_time table and fetches one non-deleted row, with the select ordered on id.
 */
package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.javafx.database.MixunDatabaseManager;
import com.drasatro.javafx.database.MixunTableData;

import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.SocketAction4Internet;
import io.ixdenor.pc.cashdesk.model.table.WorkDutyTimeData;

public class WorkDutyTimeTable extends CateBaseTable<WorkDutyTimeData> {

	public static final String TABLE_NAME = "work_duty_time";


	public WorkDutyTimeTable(MixunDatabaseManager databaseHelper) {
		// Passes -1 where the other tables pass a SocketAction4Android sync action, and attaches
		// no observable.
		super(databaseHelper, TABLE_NAME, WorkDutyTimeData.reflection, SocketAction4Internet.ACTION_UPLOAD_WORK_TIME, -1);
	}


	public WorkDutyTimeData findServerLastData() {
		// Only isDelete is filtered; the select is ordered on id with 1 as its final argument, and
		// the result becomes a single record.
		return getDataFromResultSet(databaseManager.select(TABLE_NAME, null, "isDelete=?",new String[]{String.valueOf(MixunTableData.FALSE)}, null, null, "id", true, 1));
	}
}
