/*
 * Gives access to the market_discount table, which is synced from the Android side and has its own
 * MXDataObservable. Discounts are looked up by member level, either as one row or as a list.
 */
package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.frame.observer.MXDataObservable;
import com.drasatro.javafx.database.MixunDatabaseManager;

import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.SocketAction4Android;
import io.ixdenor.pc.cashdesk.model.table.MarketDiscountData;

import java.util.ArrayList;

public class MarketDiscountTable extends CateBaseTable<MarketDiscountData> {
	
	public static final String TABLE_NAME = "market_discount";

	public MarketDiscountTable(MixunDatabaseManager databaseHelper) {
		super(databaseHelper, TABLE_NAME, MarketDiscountData.reflection, -1,SocketAction4Android.ACTION_SYNC_MARKET_DISCOUNT);
		setTableObservable(new MXDataObservable());
	}
	
	public MarketDiscountData findDataByLevelId(long levelId) {
		// Passes the id as a long to the base single-row lookup, while the list variant below
		// converts it to text first.
		return findDataByKey("memberLevelId", levelId);
	}
	
	public ArrayList<MarketDiscountData> findDataListByLevelId(long levelId) {
		return findDataListByKey("memberLevelId", (String.valueOf(levelId)));
	}

}
