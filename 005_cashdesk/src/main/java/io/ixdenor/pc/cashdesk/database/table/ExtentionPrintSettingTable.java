/*
 * Gives access to the extention_print_setting table with internet update and Android sync actions.
 * It adds a query for the settings that are switched on and bound to a device.
 */
package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.javafx.database.MixunDatabaseManager;

import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.SocketAction4Android;
import io.ixdenor.pc.cashdesk.model.SocketAction4Internet;
import io.ixdenor.pc.cashdesk.model.table.ExtentionPrintSettingData;

import java.util.ArrayList;

public class ExtentionPrintSettingTable extends CateBaseTable<ExtentionPrintSettingData> {

	public static final String TABLE_NAME = "extention_print_setting";

	public ExtentionPrintSettingTable(MixunDatabaseManager databaseManager) {
		super(databaseManager,TABLE_NAME, ExtentionPrintSettingData.reflection, SocketAction4Internet.ACTION_UPDATE_EXENTION_PRINT_SETTING, SocketAction4Android.ACTION_SYNC_EXTENTION_PRINT_SETTING);
	}

	public ArrayList<ExtentionPrintSettingData> getEnableDataLis(){
		// status is bound as the string "1", and bindDeviceId must differ from the empty string.
		// Under SQL comparison rules, a NULL bindDeviceId also fails <> and is left out.
		return getDataListFromResultSet(this.databaseManager.select(TABLE_NAME, null, "status =? and bindDeviceId <> ''",
				new String[]{"1"}, null,null,null));
	}
}
