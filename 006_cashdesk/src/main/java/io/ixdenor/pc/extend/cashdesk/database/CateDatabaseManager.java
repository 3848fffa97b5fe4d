/*
 * Owns the connection and one helper for each of the six print and module tables, all built in the
 * constructor on this manager. createTables runs the SQL file for each table, checkVersion brings
 * an older schema up to databaseVertion, and initialize reads each table's largest id into its
 * counter. initialize is meant to run once the tables exist, before any rows are added.
 */
package io.ixdenor.pc.extend.cashdesk.database;

import com.drasatro.javafx.config.MXXmlConfig;
import com.drasatro.javafx.database.MixunDatabaseManager;

import io.ixdenor.pc.extend.cashdesk.database.table.AppModuleTable;
import io.ixdenor.pc.extend.cashdesk.database.table.PrinterCacheTable;
import io.ixdenor.pc.extend.cashdesk.database.table.PrinterDeviceTable;
import io.ixdenor.pc.extend.cashdesk.database.table.PrinterSettingTable;
import io.ixdenor.pc.extend.cashdesk.database.table.PrinterSwitchTable;
import io.ixdenor.pc.extend.cashdesk.database.table.PrinterTemplateTable;
import io.ixdenor.pc.extend.cashdesk.utils.CateXmlConfig;

import java.sql.SQLException;

public class CateDatabaseManager extends MixunDatabaseManager {
	private MXXmlConfig userconfig = CateXmlConfig.getUserConfig();
	private PrinterCacheTable printerCacheTable;
	private PrinterDeviceTable printerDeviceTable;
	private PrinterSettingTable printerSettingTable;
	private PrinterSwitchTable printerSwitchTable;
	private PrinterTemplateTable printerTemplateTable;
	private AppModuleTable appModuleTable;

	/**
	 * 构造函数
	 * 
	 * @param currentVersion
	 *            当前数据库版本
	 */
	public CateDatabaseManager(int currentVersion) {
		super(currentVersion);
		printerCacheTable = new PrinterCacheTable(this);
		printerDeviceTable = new PrinterDeviceTable(this);
		printerSettingTable = new PrinterSettingTable(this);
		printerSwitchTable = new PrinterSwitchTable(this);
		printerTemplateTable = new PrinterTemplateTable(this);
		appModuleTable = new AppModuleTable(this);
	}

	public void createTables() {
		createTablesFromFile("/table/printerCache.sql");
		createTablesFromFile("/table/printerDevice.sql");
		createTablesFromFile("/table/printerSetting.sql");
		createTablesFromFile("/table/printerSwitch.sql");
		createTablesFromFile("/table/printerTemplate.sql");
		createTablesFromFile("/table/AppModule.sql");
	}
	
	/**
	 * 检查版本号
	 */
	public void checkVersion() {
		// A config without database_version reads as 0, so a new install runs every migration
		// step.
		int oldVersion = Integer.parseInt(userconfig.getString("database_version", "0"), 10);
		if (oldVersion < databaseVertion) { // 需要升级
			onUpdateTables(oldVersion);
			// The new version is saved only after onUpdateTables returns, so the same migration
			// does not run again on the next start.
			userconfig.setValue("database_version", String.valueOf(databaseVertion)).saveConfig();
		}
	}
	
	@Override
	public void execute(String... sqls) {
		// SQL errors are dropped here, so a migration statement that fails (for example, adding a
		// column that already exists) does not stop checkVersion, which still records the new
		// version.
		try {
			super.execute(sqls);
		} catch (SQLException e) {
		}
	}
	
	/**
	 * 修改数据表
	 * @param oldVersion
	 */
	private void onUpdateTables(int oldVersion) {
		System.err.println("oldVersion>>" + oldVersion);
		// Steps are cumulative by the old version: stored versions 0 and 1 both get the
		// labelConfig column.
		if(oldVersion <= 1) {
			execute("ALTER TABLE printer_device ADD labelConfig LONG VARCHAR");
		}
	}

	public void initialize() {
		// Each table helper seeds its own counter; PrinterCacheTable does this in its own way,
		// with no id head.
		printerCacheTable.createStartLong();
		printerDeviceTable.createStartLong();
		printerSettingTable.createStartLong();
		printerSwitchTable.createStartLong();
		printerTemplateTable.createStartLong();
		appModuleTable.createStartLong();
	}
	
	public PrinterCacheTable getPrinterCacheTable() {
		return printerCacheTable;
	}
	
	public PrinterDeviceTable getPrinterDeviceTable() {
		return printerDeviceTable;
	}

	public PrinterSettingTable getPrinterSettingTable() {
		return printerSettingTable;
	}

	public PrinterSwitchTable getPrinterSwitchTable() {
		return printerSwitchTable;
	}

	public PrinterTemplateTable getPrinterTemplateTable() {
		return printerTemplateTable;
	}

	public AppModuleTable getAppModuleTable() {
		return appModuleTable;
	}
}
