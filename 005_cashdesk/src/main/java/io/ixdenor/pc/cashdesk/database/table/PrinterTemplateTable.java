/*
 * Maps the printer_template table with a sync action code and no custom queries.
 */
package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.javafx.database.MixunDatabaseManager;

import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.SocketAction4Android;
import io.ixdenor.pc.cashdesk.model.table.PrinterTemplateData;

public class PrinterTemplateTable extends CateBaseTable<PrinterTemplateData> {

    public static final String TABLE_NAME = "printer_template";

    public PrinterTemplateTable(MixunDatabaseManager databaseHelper) {
        // Passes -1 in the position where PrinterDeviceTable passes an upload action, together
        // with the print-template sync action.
        super(databaseHelper, TABLE_NAME, PrinterTemplateData.reflection, -1, SocketAction4Android.ACTION_SYNC_PRINT_TEMPLATE);
    }
}
