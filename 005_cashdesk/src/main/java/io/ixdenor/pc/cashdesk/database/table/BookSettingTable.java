/*
 * Maps the book_setting table to BookSettingData through the three-argument base constructor. It
 * passes no socket actions and adds no queries beyond CateBaseTable.
 */
package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.javafx.database.MixunDatabaseManager;

import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.table.BookSettingData;

/**
 * 餐饮订座详情记录表
 *
 */
public class BookSettingTable extends CateBaseTable<BookSettingData>
{
    public static final String TABLE_NAME = "book_setting";
    
    public BookSettingTable(MixunDatabaseManager databaseHelper)
    {
        super(databaseHelper, TABLE_NAME, BookSettingData.reflection);
    }
    
}
