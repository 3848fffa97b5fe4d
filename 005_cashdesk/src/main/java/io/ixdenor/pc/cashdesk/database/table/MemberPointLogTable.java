/*
 * Gives access to member point logs with an internet update action and -1 in the sync slot. One
 * log is looked up per trade.
 */
package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.javafx.database.MixunDatabaseManager;

import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.SocketAction4Internet;
import io.ixdenor.pc.cashdesk.model.table.MemberPointLog;

public class MemberPointLogTable extends CateBaseTable<MemberPointLog> {


	public static final String TABLE_NAME = "member_point_log";

	public MemberPointLogTable(MixunDatabaseManager databaseHelper) {
		super(databaseHelper,TABLE_NAME, MemberPointLog.reflection, SocketAction4Internet.ACTION_UPDATE_MEMBER_POING_LOG, -1);

	}
	
	public MemberPointLog findDataByTradeId(long tradeId) {
		// The trade id is matched as text, and one row is returned.
		return findDataByKey("tradeId", String.valueOf(tradeId));
	}

}
