/*
 * Maps checkout rows to CheckoutData and looks up single rows by orderId or by newTradeId.
 */
package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.javafx.database.MixunDatabaseManager;

import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.table.CheckoutData;

/**
 * 订单数据表 （桌位关联表）
 *
 */
public class CheckoutTable extends CateBaseTable<CheckoutData>
{
    public static final String TABLE_NAME = "checkout";
    
    public CheckoutTable(MixunDatabaseManager databaseHelper)
    {
        super(databaseHelper, TABLE_NAME, CheckoutData.reflection);
    }
    
    public CheckoutData findDataByOrderId(long orderId)
    {
        return findDataByKey("orderId", orderId);
    }
    
    public CheckoutData findDataByNewTradeId(long newTradeId)
    {
        return findDataByKey("newTradeId", newTradeId);
    }
    
    public CheckoutData findDataByTradeId(String tradeId)
    {
        // Queries the same newTradeId column as findDataByNewTradeId, but with the id passed as a
        // String instead of a long.
        return findDataByKey("newTradeId", tradeId);
    }
}
