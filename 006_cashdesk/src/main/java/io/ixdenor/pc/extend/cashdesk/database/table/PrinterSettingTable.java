/*
 * Access to printer_setting rows, adding a list lookup by type name.
 */
package io.ixdenor.pc.extend.cashdesk.database.table;

import com.drasatro.javafx.database.MixunDatabaseManager;

import io.ixdenor.pc.extend.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.extend.cashdesk.model.table.PrinterSettingData;

import java.util.ArrayList;

// 打印机模板设置表
public class PrinterSettingTable extends CateBaseTable<PrinterSettingData> {

	public static final String TABLE_NAME = "printer_setting";

	public PrinterSettingTable(MixunDatabaseManager databaseHelper) {
		super(databaseHelper, TABLE_NAME, PrinterSettingData.reflection);
	}

	public ArrayList<PrinterSettingData> findDataListByTypeName(String typeName) {
		// The isDelete "0" condition is written in here, so only rows that are not deleted with
		// this typeName are returned.
		return findDataListByKey(new String[] { "typeName", "isDelete" }, new String[] { typeName, "0" });
	}
}
