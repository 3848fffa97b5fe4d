/*
 * Gives access to the credit record table with an internet update action and an Android sync
 * action. It adds lookups by credit user and by trade, and a capped listing of records ordered by
 * createTime.
 */
package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.javafx.database.MixunDatabaseManager;
import com.drasatro.javafx.database.MixunTableData;

import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.SocketAction4Android;
import io.ixdenor.pc.cashdesk.model.SocketAction4Internet;
import io.ixdenor.pc.cashdesk.model.table.CreditRecordData;

import java.util.ArrayList;

public class CreditRecordTable extends CateBaseTable<CreditRecordData> {

	public static final String TABLE_NAME = "creditRecord";
	
	public CreditRecordTable(MixunDatabaseManager databaseHelper) {
		super(databaseHelper,TABLE_NAME, CreditRecordData.reflection, SocketAction4Internet.ACTION_UPDATE_CREDIT_RECORD, SocketAction4Android.ACTION_SYNC_CREDIT_RECORD);
	}
	
	public ArrayList<CreditRecordData> findDataListByUserId(long creditUserId){
		
		// The user id is matched as text, and one user can have several records.
		return findDataListByKey("creditUserId", String.valueOf(creditUserId));
	}
	
	public CreditRecordData findDataByTradeId(long tradeId){
		
		// Uses the base single-row lookup, so only one record is returned for a trade id.
		return findDataByKey("tradeId",String.valueOf(tradeId));
		
	}
	
	public ArrayList<CreditRecordData> findRecentData(int limit){
		
		// Calls the manager's select directly so it can order by createTime and cap the result at
		// limit rows. Only rows with isDelete equal to FALSE are read.
		return getDataListFromResultSet(this.databaseManager.select(TABLE_NAME, null, " isDelete=?", new String[]{String.valueOf(MixunTableData.FALSE)}, null,null,"createTime",true, limit));
	}

}
