/*
 * Access to printer_device rows, listing device ips and finding a device by ip.
 */
package io.ixdenor.pc.extend.cashdesk.database.table;

import com.drasatro.javafx.database.MixunDatabaseManager;

import io.ixdenor.pc.extend.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.extend.cashdesk.model.table.PrinterDeviceData;

import java.util.ArrayList;
import java.util.function.Consumer;

// 打印机设备表
public class PrinterDeviceTable extends CateBaseTable<PrinterDeviceData> {

	public static final String TABLE_NAME = "printer_device";

	public PrinterDeviceTable(MixunDatabaseManager databaseHelper) {
		super(databaseHelper, TABLE_NAME, PrinterDeviceData.reflection);
	}

	public ArrayList<String> getAllDeviceIp() {
		ArrayList<String> ips = new ArrayList<>();
		// Collects the ip of each row that getAllDataList returns, in the order returned.
		ArrayList<PrinterDeviceData> datas = getAllDataList("ip");
		datas.forEach(new Consumer<PrinterDeviceData>() {

			@Override
			public void accept(PrinterDeviceData t) {
				ips.add(t.getIp());
			}
		});
		return ips;

	}

	public PrinterDeviceData findDataByIp(String ip) {
		// The overridden finder skips soft-deleted devices.
		return findDataByKey("ip", ip);
	}

	public String findNameByIp(String ip) {
		// Returns the name from the row that the three-argument lookup finds for this ip.
		return findDataByKey("ip", ip, "name").getName();
	}
}
