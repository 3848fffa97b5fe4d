/*
 * Binds the app_exception table to AppExceptionData rows and to the exception upload socket
 * action. All storage and query work is left to CateBaseTable.
 */
package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.javafx.database.MixunDatabaseManager;

import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.SocketAction4Internet;
import io.ixdenor.pc.cashdesk.model.table.AppExceptionData;

/**
 * 程序异常记录表
 *
 */
public class AppExceptionTable extends CateBaseTable<AppExceptionData>
{
    public static final String TABLE_NAME = "app_exception";
    
    public AppExceptionTable(MixunDatabaseManager databaseHelper)
    {
        // -1 fills the slot where AppNoticeTable passes an Android sync action.
        super(databaseHelper, TABLE_NAME, AppExceptionData.reflection, SocketAction4Internet.ACTION_UPLOAD_EXCEPTION, -1);
    }
    
}
