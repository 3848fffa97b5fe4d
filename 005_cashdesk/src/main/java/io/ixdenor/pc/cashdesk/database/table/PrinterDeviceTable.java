/*
 * Maps the printer_device table. It registers upload and sync action codes with the base class and
 * adds lookups of devices by ip.
 */
package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.javafx.database.MixunDatabaseManager;

import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.SocketAction4Android;
import io.ixdenor.pc.cashdesk.model.SocketAction4Internet;
import io.ixdenor.pc.cashdesk.model.table.PrinterDeviceData;

import java.util.ArrayList;

public class PrinterDeviceTable extends CateBaseTable<PrinterDeviceData> {

    public static final String TABLE_NAME = "printer_device";

    public PrinterDeviceTable(MixunDatabaseManager databaseHelper) {
        // Passes SocketAction4Internet.ACTION_UPLOAD_PRINTER_DEVICE and
        // SocketAction4Android.ACTION_SYNC_PRINTER to the base constructor.
        super(databaseHelper, TABLE_NAME, PrinterDeviceData.reflection, SocketAction4Internet.ACTION_UPLOAD_PRINTER_DEVICE, SocketAction4Android.ACTION_SYNC_PRINTER);
    }

    public ArrayList<String> getAllDeviceIp() {
        ArrayList<String> ips = new ArrayList<>();
        // Loads rows through getAllDataList("ip") and copies each ip in row order; duplicate ips
        // are kept.
        ArrayList<PrinterDeviceData> datas = getAllDataList("ip");
        datas.forEach(t -> ips.add(t.getIp()));
        return ips;
    }

    public PrinterDeviceData findDataByIp(String ip) {
        return findDataByKey("ip", ip);
    }

    public String findNameByIp(String ip) {
        // Asks only for the name column, and calls getName on the result directly, so a device
        // with this ip must exist.
        return findDataByKey("ip", ip, "name").getName();
    }
}
