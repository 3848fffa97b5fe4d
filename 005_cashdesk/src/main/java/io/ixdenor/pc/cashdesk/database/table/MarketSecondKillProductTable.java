/*
 * Gives access to second-kill products with an internet upload action and its own
 * MXDataObservable. Products are listed by activity when in use and not deleted, or fetched singly
 * by product id within an activity.
 */
package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.frame.observer.MXDataObservable;
import com.drasatro.javafx.database.MixunDatabaseManager;
import com.drasatro.javafx.database.MixunTableData;

import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.SocketAction4Internet;
import io.ixdenor.pc.cashdesk.model.table.MarketSecondKillProductData;

import java.util.ArrayList;

public class MarketSecondKillProductTable extends CateBaseTable<MarketSecondKillProductData> {

    public static final String TABLE_NAME = "market_second_kill_product";

    public MarketSecondKillProductTable(MixunDatabaseManager databaseHelper) {
        super(databaseHelper, TABLE_NAME, MarketSecondKillProductData.reflection, SocketAction4Internet.ACTION_UPLOAD_MARKET_KILL_PRODUCT,-1);
        setTableObservable(new MXDataObservable());
    }

    public ArrayList<MarketSecondKillProductData> getKillProductDatasByActivityId(long activityId) {
        // isUse is bound as the literal 1, while isDelete uses the FALSE constant.
        return findDataListByKeyAndOperator(new String[]{"activityId = ?"
                ,"isUse = ?"
                ,"isDelete = ?"
        }, new String[]{String.valueOf(activityId), String.valueOf(1), String.valueOf(MixunTableData.FALSE)});
    }

    public MarketSecondKillProductData getMarketSecondKillProductDataByKidAid(long killProductDataId, long activityId) {
        // The product id must also belong to the given activity and be undeleted. An id from
        // another activity finds no row.
        return findDataByKey(new String[]{"id", "activityId", "isDelete"}
                , new String[]{String.valueOf(killProductDataId), String.valueOf(activityId), String.valueOf(MixunTableData.FALSE)});
    }
}
