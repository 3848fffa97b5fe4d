/*
 * Maps the eat_subbranch_cash_register_setting table through CateBaseTable; it has a sync action
 * from SocketAction4Android and -1 in the upload slot.
 */
package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.javafx.database.MixunDatabaseManager;

import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.SocketAction4Android;
import io.ixdenor.pc.cashdesk.model.table.EatSubbranchCashRegisterSettingData;

public class EatSubbranchCashRegisterSettingTable extends CateBaseTable<EatSubbranchCashRegisterSettingData>
{
	public static final String TABLE_NAME = "eat_subbranch_cash_register_setting";

	public EatSubbranchCashRegisterSettingTable(MixunDatabaseManager databaseHelper) {
		super(databaseHelper, TABLE_NAME, EatSubbranchCashRegisterSettingData.reflection, -1, SocketAction4Android.ACTION_SYNC_EAT_SUBBRANCH_CASH_REGISTER_SETTING);
	}

}
