/*
 * Access to printer_switch rows, adding a list lookup by action name.
 */
package io.ixdenor.pc.extend.cashdesk.database.table;

import com.drasatro.javafx.database.MixunDatabaseManager;

import io.ixdenor.pc.extend.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.extend.cashdesk.model.table.PrinterSwitchData;

import java.util.ArrayList;

// 打印开关表
public class PrinterSwitchTable extends CateBaseTable<PrinterSwitchData> {

	public static final String TABLE_NAME = "printer_switch";

	public PrinterSwitchTable(MixunDatabaseManager databaseHelper) {
		super(databaseHelper, TABLE_NAME, PrinterSwitchData.reflection);
	}

	public ArrayList<PrinterSwitchData> findDataListByActionName(String actionName) {
		// The overridden list finder adds isDelete = FALSE, so deleted switches are left out.
		return findDataListByKey("actionName", actionName);
	}
}
