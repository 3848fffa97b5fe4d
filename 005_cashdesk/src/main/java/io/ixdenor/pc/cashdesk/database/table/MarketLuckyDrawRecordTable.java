/*
 * Gives access to draw records with an internet upload action and its own MXDataObservable.
 * Records are queried by activity alone or by activity with optional status and win filters.
 */
package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.frame.observer.MXDataObservable;
import com.drasatro.javafx.database.MixunDatabaseManager;
import com.drasatro.javafx.database.MixunTableData;

import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.SocketAction4Internet;
import io.ixdenor.pc.cashdesk.model.table.MarketLuckyDrawRecordData;

import java.util.ArrayList;

public class MarketLuckyDrawRecordTable extends CateBaseTable<MarketLuckyDrawRecordData> {

    public static final String TABLE_NAME = "market_lucky_draw_record";

    public MarketLuckyDrawRecordTable(MixunDatabaseManager databaseHelper) {
        super(databaseHelper, TABLE_NAME, MarketLuckyDrawRecordData.reflection, SocketAction4Internet.ACTION_UPLOAD_MARKET_LUCKY_DRAW_RECORD,-1);
        setTableObservable(new MXDataObservable());
    }

    public ArrayList<MarketLuckyDrawRecordData> findRecordDataByActicityId(long activityId){
        return findDataListByKey("activityId",String.valueOf(activityId));
    }

	/**
	 * Builds the where clause and its values in step, so each " and x = ? " appended has exactly
	 * one matching value appended.
	 */
	public ArrayList<MarketLuckyDrawRecordData> findRecordDataByCondition(long activityId,int status,int isWin) {
		StringBuilder whereClause = new StringBuilder();
		StringBuilder whereArgs = new StringBuilder();
		whereClause.append("isDelete = ? and activityId = ? ");
		// arguments are collected comma-separated and split into the value array below
		whereArgs.append(String.format("%s",String.valueOf(MixunTableData.FALSE)));
		whereArgs.append(String.format(",%s",String.valueOf(activityId)));
		// A status or isWin of zero or less leaves that filter out. For example, status 0 with
		// isWin 1 filters on isDelete, activityId and isWin only.
		if(status > 0) {
			whereClause.append(" and status = ? ");
			whereArgs.append(String.format(",%s",status));
		}
		if(isWin > 0) {
			whereClause.append(" and isWin = ? ");
			whereArgs.append(String.format(",%s",isWin));
		}
		// The whole clause is passed as one condition, and splitting the comma-joined values gives
		// one value per placeholder. For example, activity 7 with status 2 and isWin 0 gives
		// FALSE's text, "7" and "2".
		return findDataListByKeyAndOperator(new String[]{whereClause.toString()}, whereArgs.toString().split(","));
    }
}
