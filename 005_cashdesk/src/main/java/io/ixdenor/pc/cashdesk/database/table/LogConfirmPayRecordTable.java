/*
 * Maps the log_confirm_pay_record table with an internet update action and -1 in the sync slot,
 * and adds no queries of its own.
 */
package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.javafx.database.MixunDatabaseManager;

import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.SocketAction4Internet;
import io.ixdenor.pc.cashdesk.model.table.LogConfirmPayRecordData;

public class LogConfirmPayRecordTable extends CateBaseTable<LogConfirmPayRecordData> {

	public static final String TABLE_NAME = "log_confirm_pay_record";

	public LogConfirmPayRecordTable(MixunDatabaseManager databaseManager) {
		super(databaseManager,TABLE_NAME, LogConfirmPayRecordData.reflection, SocketAction4Internet.ACTION_UPDATE_LOG_CONFIRM_PAY_RECORD, -1);
	}
}
