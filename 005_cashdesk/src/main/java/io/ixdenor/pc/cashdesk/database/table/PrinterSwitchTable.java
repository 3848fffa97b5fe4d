/*
 * Maps the printer_switch table and lists its rows for one action name.
 */
package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.javafx.database.MixunDatabaseManager;

import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.table.PrinterSwitchData;

import java.util.ArrayList;

public class PrinterSwitchTable extends CateBaseTable<PrinterSwitchData> {

    public static final String TABLE_NAME = "printer_switch";

    public PrinterSwitchTable(MixunDatabaseManager databaseHelper) {
        super(databaseHelper, TABLE_NAME, PrinterSwitchData.reflection);
    }

    public ArrayList<PrinterSwitchData> findDataListByActionName(String actionName) {
        // Filters on actionName alone, so deleted rows are returned as well.
        return findDataListByKey("actionName", actionName);
    }
}
