/*
 * Access to printer_template rows, using only the shared behaviour of the base table.
 */
package io.ixdenor.pc.extend.cashdesk.database.table;

import com.drasatro.javafx.database.MixunDatabaseManager;

import io.ixdenor.pc.extend.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.extend.cashdesk.model.table.PrinterTemplateData;

// 打印机模板表
public class PrinterTemplateTable extends CateBaseTable<PrinterTemplateData> {

	public static final String TABLE_NAME = "printer_template";

	public PrinterTemplateTable(MixunDatabaseManager databaseHelper) {
		super(databaseHelper, TABLE_NAME, PrinterTemplateData.reflection);
	}
}
