/*
 * Reads records from union_record by three routes: since the current work record's start time, by
 * order id, or by calendar day. All three queries add isDelete = FALSE, so deleted rows never come
 * back.
 */
package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.frame.observer.MXDataObservable;
import com.drasatro.javafx.database.MixunDatabaseManager;
import com.drasatro.javafx.database.MixunTableData;

import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.SocketAction4Android;
import io.ixdenor.pc.cashdesk.model.SocketAction4Internet;
import io.ixdenor.pc.cashdesk.model.table.UnionRecordData;
import io.ixdenor.pc.cashdesk.model.table.WorkRecordData;

import java.util.ArrayList;

public class UnionRecordTable extends CateBaseTable<UnionRecordData>{

	public static final String TABLE_NAME = "union_record";

	public UnionRecordTable(MixunDatabaseManager databaseManager) {
		super(databaseManager, TABLE_NAME, UnionRecordData.reflection, SocketAction4Internet.ACTION_UPDATE_LOG_UNION_RECORD, SocketAction4Android.ACTION_SYNC_UNION_RECORD);
		setTableObservable(new MXDataObservable());
	}

	/**
	 * 查询上次交班以后的联合支付记录
	 * @return
	 */
	public ArrayList<UnionRecordData> getRecordByOnduty(){
		// The current work record comes from CateSerializableManager, and when none is present the
		// method returns an empty list instead of querying.
		WorkRecordData record = CateSerializableManager.getInstance().getWorkRecordData();
		if (record == null) {
			return new ArrayList<>();
		}
		return findDataListByKeyAndOperator(new String[]{"isDelete=?","createTime >= ?"},
				new String[]{String.valueOf(MixunTableData.FALSE),record.getStartTime().toString()});
	}

	public ArrayList<UnionRecordData> getRecordByOrderId(long orderId){
        // LOCATE on the id cast to text is a substring match, so id 12 also matches orderId 3120;
        // the rows are ordered on createTime, and 15 is passed as the final select argument.
        return getDataListFromResultSet(databaseManager.select(TABLE_NAME, null,"LOCATE(?, CAST(orderId AS CHAR(20))) > 0 and isDelete = ?",new String[]{String.valueOf(orderId),String.valueOf(MixunTableData.FALSE)}, null, null,"createTime", true, 15));
	}

	/**
	 * 查询指定那一天的联合支付记录
	 * @param day yyyy-MM-dd
	 * @return
	 */
	public ArrayList<UnionRecordData> getRecordByDay(String day) {
        // A day d becomes the inclusive createTime range 'd 00:00:00' to 'd 23:59:59', so the
        // caller must pass only the yyyy-MM-dd part.
        return findDataListByKeyAndOperator(new String[]{"isDelete=?","createTime >= ?", "createTime <= ?"},
				new String[]{String.valueOf(MixunTableData.FALSE), String.format("%s 00:00:00", day), String.format("%s 23:59:59",day)});
    }
}
