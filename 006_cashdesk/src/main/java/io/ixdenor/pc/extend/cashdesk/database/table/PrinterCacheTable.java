/*
 * Queue of print jobs: addData stores a job and at once starts printing for that job's ip. Each
 * job's printed column holds its state, set to 0 or 1 by updatePrinted and to 2 by
 * updatePrintedFailure. The finders and counters select jobs by that state and by ip. Ids here are
 * plain counter values, because createStartLong is replaced with a version that reads the largest
 * id over the whole table.
 */
package io.ixdenor.pc.extend.cashdesk.database.table;

import com.drasatro.javafx.database.MixunDatabaseManager;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.print.MXPrintManager;

import io.ixdenor.pc.extend.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.extend.cashdesk.model.table.PrinterCacheData;
import io.ixdenor.pc.extend.cashdesk.utils.CateXmlConfig;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

// 打印数据缓冲表
public class PrinterCacheTable extends CateBaseTable<PrinterCacheData> {

	public static final String TABLE_NAME = "printer_cache";

	public PrinterCacheTable(MixunDatabaseManager databaseHelper) {
		super(databaseHelper, TABLE_NAME, PrinterCacheData.reflection);
	}

	@Override
	public void addData(PrinterCacheData data) {
		// When switch_un_print is on, the job is neither stored nor printed.
		if (CateXmlConfig.getUserConfig().getBoolean("switch_un_print", false)) {
			return;
		}

		// The padded tail is parsed to a number, so "0000000042" becomes id 42, with no head in
		// front.
		data.setId(Long.parseLong(getIdTail(), 10));
		data.setCreateTime();
		data.setUpdateTime();
		try {
			// Inserts directly instead of through the parent addData and tells any table observer
			// itself, since that insert path would set the id a second time.
			databaseManager.insert(tableName, data.getReflection().getFieldNameString(), data.getFieldValueList());
			if (getTableObservable() != null) {
				getTableObservable().dataAdded(data);
			}
		} catch (SQLException e) {
			// If the insert fails, printing still starts for the ip below.
			e.printStackTrace();
		}

		MXPrintManager.startPrint(data.getIp());
	}

	@Override
	public void createStartLong() {
		// No range filter: the whole stored id is the counter, matching the plain numeric ids that
		// addData writes.
		ResultSet resultSet = databaseManager.select(tableName, "MAX(id)", null, null, null, null, null);
		try {
			if (resultSet == null) {
				start = 0;
			} else {
				resultSet.next();
				String startStr = resultSet.getString(1);
				if (startStr == null) {
					start = 0;
				} else {
					start = Long.parseLong(startStr, 10);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		databaseManager.closeResult(resultSet);
	}

	public ArrayList<PrinterCacheData> getAllPrintingCacheList() {
		// printed 0 picks jobs still waiting, among rows that are not deleted.
		return findDataListByKey(new String[] { "printed", "isDelete" }, new String[] { "0", "0" });
	}

	public ArrayList<PrinterCacheData> findPrintingCacheListByIp(String ip) {
		return findDataListByKey(new String[] { "printed", "ip", "isDelete" }, new String[] { "0", ip, "0" });
	}

	public ArrayList<PrinterCacheData> findPrintFailureCacheListByIp(String ip) {
		return findDataListByKey(new String[] { "printed", "ip", "isDelete" }, new String[] { "2", ip, "0" });
	}

	public PrinterCacheData findFirstPrintingCacheByIp(String ip) {
		return findDataByKey(new String[] { "printed", "ip", "isDelete" }, new String[] { "0", ip, "0" });
	}

	public PrinterCacheData findFirstFailureCacheByIp(String ip) {
		return findDataByKey(new String[] { "printed", "ip", "isDelete" }, new String[] { "2", ip, "0" });
	}

	public PrinterCacheData findDataByTypeNameKey(String typeName, String cacheKey) {
		return findDataByKey(new String[] { "typeName", "cacheKey", "isDelete" },
				new String[] { typeName, cacheKey, String.valueOf(MixunTableData.FALSE) });
	}

	public ArrayList<PrinterCacheData> findDataByChooice(boolean isAllTableName, String tableName, int printed,
			boolean isAllPrinter, String printerName, String createTime) {
		// Conditions and values are paired by position, and a filter that is off puts an empty
		// string in both slots. Here printed 2 means no printed filter, unlike the failure
		// lookups. createTime is one day: "D" becomes the range "D 00:00:00" to "D 23:59:59".
		return findDataListByKeyAndOperator(
				new String[] { isAllTableName ? "" : "tableName=?", printed == 2 ? "" : "printed=?",
						isAllPrinter ? "" : "printerName=?", "createTime>=?", "createTime<=?", "isDelete" + " = ? " },
				new String[] { isAllTableName ? "" : tableName, printed == 2 ? "" : String.valueOf(printed),
						isAllPrinter ? "" : printerName, String.format("%s 00:00:00", createTime),
						String.format("%s 23:59:59", createTime), String.valueOf(MixunTableData.FALSE) });
	}

	public int findPrintedCountByIp(String ip) {
		// Counts finished jobs (printed 1) for the ip, and returns 0 when there is no result or
		// the query fails.
		ResultSet resultSet = databaseManager.select(TABLE_NAME, "count(*)",
				"printed=1 and" + " isDelete" + "=0 and" + " ip" + "=?", new String[] { ip }, null, null, null);
		try {
			if (resultSet != null && resultSet.next()) {
				return resultSet.getInt(1);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			// The finally block closes the result set on the return path as well.
			databaseManager.closeResult(resultSet);
		}
		return 0;
	}

	public int findPrintingCountByIp(String ip) {
		ResultSet resultSet = databaseManager.select(TABLE_NAME, "count(*)",
				"printed=0 and" + " isDelete" + "=0 and" + " ip" + "=?", new String[] { ip }, null, null, null);
		try {
			if (resultSet != null && resultSet.next()) {
				return resultSet.getInt(1);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			databaseManager.closeResult(resultSet);
		}
		return 0;
	}

	public void updatePrinted(Long id, boolean b) {
		PrinterCacheData data = new PrinterCacheData();
		data.setId(id);
		data.setPrinted(b ? 1 : 0);
		// Builds an object that holds only the id and the new state, and names printed as the one
		// field to update.
		update(data, new String[] { "printed" });
	}

	public void updatePrintedFailure(Long id) {
		PrinterCacheData data = new PrinterCacheData();
		data.setId(id);
		data.setPrinted(2);
		update(data, new String[] { "printed" });
	}

	public void setId(PrinterCacheData data) {
		// Gives data the next id without inserting it.
		data.setId(Long.valueOf(getIdTail()));
	}
}
