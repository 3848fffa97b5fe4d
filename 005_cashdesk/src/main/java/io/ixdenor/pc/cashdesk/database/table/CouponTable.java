/*
 * Reads and writes the coupon table through CateBaseTable and gives the table its own
 * MXDataObservable. It adds queries that select coupons by type. The fast-food and collection
 * queries first filter by type, isThrow and isDelete in the database. They then filter in memory
 * against the current subbranch id from CateSerializableManager, so a current subbranch must
 * already be set before either query is called.
 */
package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.frame.observer.MXDataObservable;
import com.drasatro.javafx.database.MixunDatabaseManager;
import com.drasatro.javafx.database.MixunTableData;

import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.SocketAction4Android;
import io.ixdenor.pc.cashdesk.model.table.CouponData;

import java.util.ArrayList;

public class CouponTable extends CateBaseTable<CouponData> {

	public static final String TABLE_NAME = "coupon";

	public CouponTable(MixunDatabaseManager databaseHelper) {
		// Passes -1 where the upload tables pass a SocketAction4Internet code, and passes the
		// coupon sync action from SocketAction4Android.
		super(databaseHelper, TABLE_NAME, CouponData.reflection, -1, SocketAction4Android.ACTION_SYNC_COUPON);
		setTableObservable(new MXDataObservable());
	}

	public ArrayList<CouponData> getDataByType(int couponType) {
		// The type is matched as text, so type 2 is looked up as "2".
		return findDataListByKey("couponType", String.valueOf(couponType));
	}

	public ArrayList<CouponData> getDataByFastFood() {
		ArrayList<CouponData> datas = new ArrayList<>();
		// The fixed 2 is the coupon type, and it is bound with isThrow equal to TRUE and isDelete
		// equal to FALSE. Each string in the first array pairs with the value at the same index in
		// the second.
		ArrayList<CouponData> couponDatas = findDataListByKeyAndOperator(new String[] { "couponType = ?","isThrow = ?", "isDelete = ?" },
		 new String[] { String.valueOf(2),String.valueOf(MixunTableData.TRUE), String.valueOf(MixunTableData.FALSE) });
		for (CouponData couponData : couponDatas) {
			// A coupon is kept when it has no subbranch limit (null or empty) or when the limit
			// text contains the current subbranch id. The null check comes first so isEmpty is
			// never called on null.
			if (couponData.getLimitSubbranch() == null || couponData.getLimitSubbranch().isEmpty() ||
					(!couponData.getLimitSubbranch().isEmpty() && couponData.getLimitSubbranch()
							.contains(String.valueOf(CateSerializableManager.getInstance().getCurSubbranchData().getId())))){
				datas.add(couponData);
			}
		}
		return datas;
	}

	public ArrayList<CouponData> getDataByFastFoodTemp() {
		return new ArrayList<>();
	}

	public ArrayList<CouponData> getDataByCollection() {
		ArrayList<CouponData> datas = new ArrayList<>();
		// Uses the fast-food filters plus cardType not equal to GIFT, so gift cards are excluded
		// from this list.
		ArrayList<CouponData> couponDatas = findDataListByKeyAndOperator(new String[] {
                        "couponType = ?",
                        "cardType <> ?",
                        "isThrow = ?",
						"isDelete = ?" },
				new String[] { String.valueOf(2),
                        "GIFT",String.valueOf(MixunTableData.TRUE),
						String.valueOf(MixunTableData.FALSE) });
		for (CouponData couponData : couponDatas) {
			// Applies the same subbranch rule as the fast-food query to each row returned by the
			// database.
			if (couponData.getLimitSubbranch() == null || couponData.getLimitSubbranch().isEmpty() ||
					(!couponData.getLimitSubbranch().isEmpty() && couponData.getLimitSubbranch()
							.contains(String.valueOf(CateSerializableManager.getInstance().getCurSubbranchData().getId())))){
				datas.add(couponData);
			}
		}
		return datas;
	}
}
