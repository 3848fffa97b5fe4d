/*
 * Maps book_table_type to BookTableTypeData and gives the table its own MXDataObservable at
 * construction. All reads and writes come from CateBaseTable.
 */
package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.frame.observer.MXDataObservable;
import com.drasatro.javafx.database.MixunDatabaseManager;

import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.table.BookTableTypeData;

/**
 * 餐饮桌位类型记录表(包房、二楼10人桌)
 *
 */
public class BookTableTypeTable extends CateBaseTable<BookTableTypeData>
{
    public static final String TABLE_NAME = "book_table_type";
    
    public BookTableTypeTable(MixunDatabaseManager databaseHelper)
    {
        super(databaseHelper, TABLE_NAME, BookTableTypeData.reflection);
        setTableObservable(new MXDataObservable());
    }
}
