package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.frame.observer.MXDataObservable;
import com.drasatro.javafx.database.MixunDatabaseManager;
import com.drasatro.javafx.database.MixunTableData;

import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.table.ShoppingCartData;

import java.util.ArrayList;

public class ShoppingCartTable extends CateBaseTable<ShoppingCartData> {

    public static final String TABLE_NAME = "shopping_cart";

    public ShoppingCartTable(MixunDatabaseManager databaseManager)
    {
        super(databaseManager, TABLE_NAME,ShoppingCartData.reflection, 2033, 2241);
        setTableObservable(new MXDataObservable());
    }

    /**
     * Undeleted cart rows with exactly this status. Here status is compared directly, not cast to
     * text as in queue_order.
     */
    public  ArrayList<ShoppingCartData> getDataByStatus(int status)
    {
        return findDataListByKeyAndOperator(new String[]{"status=?", "isDelete=?"}, new String[]{String.valueOf(status),  String.valueOf(MixunTableData.FALSE)});
    }


}
