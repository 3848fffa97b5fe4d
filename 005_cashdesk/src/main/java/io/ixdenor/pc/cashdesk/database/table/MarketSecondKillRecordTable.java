/*
 * Gives access to second-kill purchase records with an internet upload action and its own
 * MXDataObservable. Most queries scope records to an activity and a product through activityId and
 * killId, skip deleted rows, and add a filter on verify flag, fixed status, or order id. The final
 * lookup matches an order id across all activities.
 */
package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.frame.observer.MXDataObservable;
import com.drasatro.javafx.database.MixunDatabaseManager;
import com.drasatro.javafx.database.MixunTableData;

import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.SocketAction4Internet;
import io.ixdenor.pc.cashdesk.model.table.MarketSecondKillRecordData;

import java.util.ArrayList;

public class MarketSecondKillRecordTable extends CateBaseTable<MarketSecondKillRecordData> {

    public static final String TABLE_NAME = "market_second_kill_record";

    public MarketSecondKillRecordTable(MixunDatabaseManager databaseHelper) {
        super(databaseHelper, TABLE_NAME, MarketSecondKillRecordData.reflection, SocketAction4Internet.ACTION_UPLOAD_MARKET_SECOND_KILL_RECORD,-1);
        setTableObservable(new MXDataObservable());
    }

    /**
     * The productId argument is bound to the killId column, and only rows with isDelete equal to
     * FALSE are returned.
     */
    public ArrayList<MarketSecondKillRecordData> getDataByAidAndPid(long activityId,long productId){
        ArrayList<MarketSecondKillRecordData> marketSecondKillRecordDatas = findDataListByKeyAndOperator(new String[]{"activityId=?"
                , "killId=?"
                , "isDelete=?"}
                , new String[]{String.valueOf(activityId), String.valueOf(productId)
                        , String.valueOf(MixunTableData.FALSE)});
        return marketSecondKillRecordDatas;
    }


    /**
     * isVerify is passed through as the caller's string, so it must use the same text form the
     * column is stored with.
     */
    public ArrayList<MarketSecondKillRecordData> getMarketSecondKillRecordDataByVerify(long activityId,long productId,String isVerify){
        ArrayList<MarketSecondKillRecordData> marketSecondKillRecordDataList = findDataListByKeyAndOperator(new String[]{
                        "activityId=?"
                        ,"killId=?"
                        ,"isVerify=?"
                        ,"isDelete=?"}
                        , new String[]{String.valueOf(activityId), String.valueOf(productId), isVerify
                                , String.valueOf(MixunTableData.FALSE)});
        return marketSecondKillRecordDataList;
    }

    /**
     * The status test is written inline as status=3 with no placeholder, so the value array holds
     * only three entries for the three ? marks.
     */
    public ArrayList<MarketSecondKillRecordData> getMarketRecordDataByStatus(long activityId,long productId){
        ArrayList<MarketSecondKillRecordData> marketSecondKillRecordDataList = findDataListByKeyAndOperator(new String[]{
                        "activityId=?"
                        ,"killId=?"
                        ,"status=3"
                        ,"isDelete=?"}
                , new String[]{String.valueOf(activityId), String.valueOf(productId)
                        , String.valueOf(MixunTableData.FALSE)});
        return marketSecondKillRecordDataList;
    }

    /**
     * Matches order ids that contain the given text. LOCATE > 0 means the text was found anywhere
     * in the first 20 characters of the cast orderId.
     */
    public ArrayList<MarketSecondKillRecordData> getMarketRecordDatasByOrderId(long activityId,long productId,String orderId){
        ArrayList<MarketSecondKillRecordData> marketSecondKillRecordDataList = findDataListByKeyAndOperator(new String[]{
                        "activityId=?"
                        ,"killId=?"
                        ,"LOCATE(?, CAST(orderId AS CHAR(20))) > 0"
                        ,"isDelete=?"}
                ,new String[]{String.valueOf(activityId), String.valueOf(productId), orderId
                                                        , String.valueOf(MixunTableData.FALSE)});
        return marketSecondKillRecordDataList;
    }

    /**
     * This is the exact-match counterpart of the partial order id search above.
     */
    public ArrayList<MarketSecondKillRecordData> getMarketRecordByOrderId(long activityId,long productId,String orderId){
        ArrayList<MarketSecondKillRecordData> marketSecondKillRecordDataList = findDataListByKeyAndOperator(new String[]{
                        "activityId = ?"
                        ,"killId = ?"
                        ,"orderId = ?"
                        ,"isDelete=?"}
                , new String[]{String.valueOf(activityId), String.valueOf(productId), orderId
                                                        , String.valueOf(MixunTableData.FALSE)});
        return marketSecondKillRecordDataList;
    }

    /**
     * Has no activity, product or isDelete filter, and returns a single row for the order id.
     */
    public MarketSecondKillRecordData getMarketSecondKillRecordDataByOrderId(String orderId){
        return findDataByKey("orderId",orderId);
    }
}
