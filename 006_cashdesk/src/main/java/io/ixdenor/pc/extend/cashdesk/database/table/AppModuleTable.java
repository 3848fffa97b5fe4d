/*
 * Access to app_module rows, adding a lookup by module key on top of the shared table behaviour.
 */
package io.ixdenor.pc.extend.cashdesk.database.table;

import com.drasatro.javafx.database.MixunDatabaseManager;

import io.ixdenor.pc.extend.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.extend.cashdesk.model.table.AppModuleData;

// 应用开关模块表
public class AppModuleTable extends CateBaseTable<AppModuleData> {

	public static final String TABLE_NAME = "app_module";

	public AppModuleTable(MixunDatabaseManager databaseHelper) {
		super(databaseHelper, TABLE_NAME, AppModuleData.reflection);
	}
	
	public AppModuleData getModuleByKey(String moduleKey) {
		// Uses the overridden single-key finder, so a soft-deleted module with this key is not
		// returned.
		return findDataByKey("moduleKey", moduleKey);
	}
}
