/*
 * Queries subbranch_table rows through CateBaseTable helpers, which get the table name, the row
 * reflection and the upload and sync socket actions from the constructor. Callers pick tables
 * either by floor or by eating status within an update-time window.
 */
package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.frame.observer.MXDataObservable;
import com.drasatro.javafx.database.MixunDatabaseManager;

import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.SocketAction4Android;
import io.ixdenor.pc.cashdesk.model.SocketAction4Internet;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;

import java.util.ArrayList;

public class SubbranchTableTable extends CateBaseTable<SubbranchTableData>{

	public static final String TABLE_NAME = "subbranch_table";

	public SubbranchTableTable(MixunDatabaseManager databaseHelper) {
		super(databaseHelper, TABLE_NAME, SubbranchTableData.reflection, SocketAction4Internet.ACTION_UPLOAD_SUBBRANCH_TABLE, SocketAction4Android.ACTION_SYNC_SUBBRANCH_TABLE);
		// Gives this table its own MXDataObservable, as UnionRecordTable and WorkRecordTable do,
		// while WorkDutyTimeTable and WorkRecordDetailTable set none.
		setTableObservable(new MXDataObservable());
	}

	/**
	 * 通过楼层查询所有餐桌
	 * @param floorId
	 * @return
	 */
	public ArrayList<SubbranchTableData> findDataByFloorId(long floorId){
		// The long floor id is passed as its decimal string, because the key lookup compares
		// String values.
		return findDataListByKey("floorId", String.valueOf(floorId));
	}


	/**
	 * 查询指定时间段内状态为3的餐桌
	 */
	public ArrayList<SubbranchTableData> findDataByDining(String beginTime,String endTime){
		// Each condition string pairs with the value at the same index: status gets the eating
		// status, then come the inclusive begin and end bounds on updateTime.
		return findDataListByKeyAndOperator(new String[]{"status=?","updateTime >= ?","updateTime <= ?"},
				new String[]{String.valueOf(ApplicationConfig.TABLE_STATUS_EATING), beginTime, endTime});
	}
}
