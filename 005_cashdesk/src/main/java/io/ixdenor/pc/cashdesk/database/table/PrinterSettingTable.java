/*
 * Maps the printer_setting table and lists the undeleted settings for one type name.
 */
package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.javafx.database.MixunDatabaseManager;

import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.table.PrinterSettingData;

import java.util.ArrayList;

public class PrinterSettingTable extends CateBaseTable<PrinterSettingData> {

    public static final String TABLE_NAME = "printer_setting";

    public PrinterSettingTable(MixunDatabaseManager databaseHelper) {
        super(databaseHelper, TABLE_NAME, PrinterSettingData.reflection);
    }

    public ArrayList<PrinterSettingData> findDataListByTypeName(String typeName) {
        // "0" is the isDelete value for rows that are not deleted.
        return findDataListByKey(new String[]{"typeName", "isDelete"}, new String[]{typeName, "0"});
    }
}
