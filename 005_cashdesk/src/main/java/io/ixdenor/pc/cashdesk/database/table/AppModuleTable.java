/*
 * Maps the app_module table to AppModuleData and adds one lookup that finds a single module row by
 * its moduleKey column.
 */
package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.javafx.database.MixunDatabaseManager;

import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.table.AppModuleData;

/**
 * 程序模块配置记录表
 *
 */
public class AppModuleTable extends CateBaseTable<AppModuleData>
{
    public static final String TABLE_NAME = "app_module";
    
    public AppModuleTable(MixunDatabaseManager databaseHelper)
    {
        super(databaseHelper, TABLE_NAME, AppModuleData.reflection);
    }
    
    public AppModuleData getModuleByKey(String moduleKey)
    {
        // Matches the moduleKey column exactly and returns the single row that findDataByKey
        // gives, not a list.
        return findDataByKey("moduleKey", moduleKey);
    }
    
}
