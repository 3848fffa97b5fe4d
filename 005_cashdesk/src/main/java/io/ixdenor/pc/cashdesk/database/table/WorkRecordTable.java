/*
 * Queries work_record rows by duty-time id, phone origin and user, handover status and createTime
 * window. Raw where clauses go through databaseManager.select, and each one adds isDelete = FALSE.
 * The two findDataListByKey lookups add no delete filter.
 */
package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.frame.observer.MXDataObservable;
import com.drasatro.javafx.database.MixunDatabaseManager;
import com.drasatro.javafx.database.MixunTableData;

import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.SocketAction4Android;
import io.ixdenor.pc.cashdesk.model.SocketAction4Internet;
import io.ixdenor.pc.cashdesk.model.table.WorkRecordData;

import java.util.ArrayList;

public class WorkRecordTable extends CateBaseTable<WorkRecordData> {

	public static final String TABLE_NAME = "work_record";

	public WorkRecordTable(MixunDatabaseManager databaseManager) {
		super(databaseManager, TABLE_NAME, WorkRecordData.reflection, SocketAction4Internet.ACTION_UPLOAD_WORK_RECORD, SocketAction4Android.ACTION_SYNC_WORK_RECORD);
		setTableObservable(new MXDataObservable());
	}


	/**
	 * 获取最近一条数据（上班时从平板上获取的）
	 * @return
	 */
	public WorkRecordData findServerPadLastData() {
		// Matches only rows whose workDutyTimeId is the literal 0, ordered on id with 1 as the
		// last select argument.
		return getDataFromResultSet(databaseManager.select(TABLE_NAME, null, "workDutyTimeId = ? and isDelete=?",new String[]{"0", String.valueOf(MixunTableData.FALSE)}, null, null, "id", true, 1));
	}


	/**
	 * 获取最近一条数据（上班时从Phone上获取的）
	 * @return
	 */
	public WorkRecordData findClientPadLastData(long findUserId) {
		// offDutyFrom must equal the literal client_phone, so this user's rows from other sources
		// are skipped.
		return getDataFromResultSet(databaseManager.select(TABLE_NAME, null, "offDutyFrom = ? and userId = ? and isDelete=?",new String[]{"client_phone", String.valueOf(findUserId), String.valueOf(MixunTableData.FALSE)}, null, null, "id", true, 1));
	}


	/**
	 * 获取最近一条数据（上班时从Phone上获取的）
	 * @param findUserId
	 * @param workDutyTimeId
	 * @return
	 */
	public WorkRecordData findClientPadLastData(long findUserId, long workDutyTimeId) {
		// Narrows the one-argument overload to a single workDutyTimeId.
		return getDataFromResultSet(databaseManager.select(TABLE_NAME, null, "offDutyFrom = ? and userId = ? and workDutyTimeId = ? and isDelete=?",new String[]{"client_phone", String.valueOf(findUserId), String.valueOf(workDutyTimeId), String.valueOf(MixunTableData.FALSE)}, null, null, "id", true, 1));
	}


	/**
	 * 获取未交班的记录
	 * @return
	 */
	public ArrayList<WorkRecordData> findDataListNotOffDuty(){
		// Matches HANDOVER_STATUS_NOT exactly, and deleted rows are included.
		return findDataListByKey("handoverStatus", String.valueOf(WorkRecordData.HANDOVER_STATUS_NOT));
	}


	public ArrayList<WorkRecordData> findDataListbyWorkDutyTimeId(long id){
		return findDataListByKey("workDutyTimeId", String.valueOf(id));
	}


	public ArrayList<WorkRecordData> get(long findUserId) {
		 // Uses the same filter as findClientPadLastData(long), but returns a list ordered on
		 // createTime, with 0 as the last select argument.
		 return getDataListFromResultSet(databaseManager.select(TABLE_NAME, null, "offDutyFrom = ? and userId = ? and isDelete=?",new String[]{"client_phone", String.valueOf(findUserId), String.valueOf(MixunTableData.FALSE)}, null, null, "createTime", true, 0));
	}

	/**
	 * 获取已交班的记录
	 * @return
	 */
	public ArrayList<WorkRecordData> findHasHandoverRecentData(int limit){
		// Any handoverStatus other than HANDOVER_STATUS_NOT counts; limit is passed straight to
		// select.
		return getDataListFromResultSet(databaseManager.select(TABLE_NAME, null, "handoverStatus <> ? and isDelete=?", new String[]{String.valueOf(WorkRecordData.HANDOVER_STATUS_NOT), String.valueOf(MixunTableData.FALSE)}, null, null, "createTime", true, limit));
	}
	


	/**
	 * 获取已交班的记录
	 * @return
	 */
	public ArrayList<WorkRecordData> findHasHandoverDataperiod(String start, String end){
		// Both bounds are exclusive, so a createTime equal to start or end is left out; this
		// select overload takes no flag or limit after the order column.
		return getDataListFromResultSet(databaseManager.select(TABLE_NAME, null, "handoverStatus <> ? and createTime > ? and createTime < ? and isDelete=? ", new String[]{String.valueOf(WorkRecordData.HANDOVER_STATUS_NOT), start, end, String.valueOf(MixunTableData.FALSE)}, null, null, "createTime"));
	}


	/**
	 * 获取指定时间段内的记录
	 * @return
	 */
	public ArrayList<WorkRecordData> findDataByTime(String start, String end){
		// Uses the same exclusive createTime bounds with no handover condition, and -1 as the last
		// select argument.
		return getDataListFromResultSet(databaseManager.select(TABLE_NAME, null, "createTime > ? and createTime < ? and isDelete=? ", new String[]{start, end, String.valueOf(MixunTableData.FALSE)}, null, null, "createTime", true, -1));
	}
}
