/*
 * Binds the shopping_cart table to ShoppingCartData, registering both an Internet update action
 * and an Android sync action, plus an observable. It offers one query that lists the non-deleted
 * rows with a given status.
 */
package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.frame.observer.MXDataObservable;
import com.drasatro.javafx.database.MixunDatabaseManager;
import com.drasatro.javafx.database.MixunTableData;

import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.SocketAction4Android;
import io.ixdenor.pc.cashdesk.model.SocketAction4Internet;
import io.ixdenor.pc.cashdesk.model.table.ShoppingCartData;

import java.util.ArrayList;

public class ShoppingCartTable extends CateBaseTable<ShoppingCartData> {

    public static final String TABLE_NAME = "shopping_cart";

    public ShoppingCartTable(MixunDatabaseManager databaseManager)
    {
        super(databaseManager, TABLE_NAME,ShoppingCartData.reflection, SocketAction4Internet.ACTION_UPDATE_SHOPPING_CART, SocketAction4Android.ACTION_SYNC_SHOPPING_CART_DATA);
        setTableObservable(new MXDataObservable());
    }

    /**
     * The status int is passed as its decimal string. The rows returned are only those whose
     * isDelete equals MixunTableData.FALSE.
     */
    public  ArrayList<ShoppingCartData> getDataByStatus(int status)
    {
        return findDataListByKeyAndOperator(new String[]{"status=?", "isDelete=?"}, new String[]{String.valueOf(status),  String.valueOf(MixunTableData.FALSE)});
    }


}
