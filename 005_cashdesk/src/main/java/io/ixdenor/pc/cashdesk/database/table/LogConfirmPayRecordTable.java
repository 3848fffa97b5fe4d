package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.javafx.database.MixunDatabaseManager;

import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.table.LogConfirmPayRecordData;

/**
 * Table access for the pay-confirmation log. It adds no queries to the base table.
 */
public class LogConfirmPayRecordTable extends CateBaseTable<LogConfirmPayRecordData> {

	public static final String TABLE_NAME = "log_confirm_pay_record";

	public LogConfirmPayRecordTable(MixunDatabaseManager databaseManager) {
		super(databaseManager,TABLE_NAME, LogConfirmPayRecordData.reflection, 2031, -1);
	}
}
