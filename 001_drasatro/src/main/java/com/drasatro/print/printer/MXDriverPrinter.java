/*
 * Singleton that maps the system's print-service names to javax.print services and sends raw bytes
 * to one of them by name. create() must run before getInstance() returns anything but null.
 * checkNewDevice() must run before any name resolves, since the map starts empty.
 */
package com.drasatro.print.printer;

import java.util.HashMap;
import java.util.Map;

import javax.print.DocFlavor;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;

/**
 * 系统(驱动/USB)打印机：按打印机名称经javax.print发送原始数据
 */
public class MXDriverPrinter {
	private static MXDriverPrinter instance;
	private Map<String, PrintService> printerMap = new HashMap<String, PrintService>();

	private MXDriverPrinter() {
	}

	public static void create() {
		if (instance == null) {
			instance = new MXDriverPrinter();
		}
	}

	public static MXDriverPrinter getInstance() {
		return instance;
	}

	/**
	 * Reloads the printers the system knows, by name.
	 */
	public synchronized void checkNewDevice() {
		Map<String, PrintService> map = new HashMap<String, PrintService>();
		for (PrintService service : PrintServiceLookup.lookupPrintServices(null, null)) {
			map.put(service.getName(), service);
		}
		// Replacing the whole map drops printers that are no longer listed instead of keeping
		// stale entries.
		printerMap = map;
	}

	public Map<String, PrintService> getPrinterMap() {
		return printerMap;
	}

	public boolean isPrinterConnect(String name) {
		return printerMap.containsKey(name);
	}

	public boolean send2Printer(String name, byte[] data) {
		PrintService service = printerMap.get(name);
		// An unknown name, including every name before the first checkNewDevice, gives false
		// without creating a job.
		if (service == null) {
			return false;
		}
		try {
			// AUTOSENSE hands the bytes over unchanged. Success means only that print returned; a
			// PrintException gives false.
			service.createPrintJob().print(new SimpleDoc(data, DocFlavor.BYTE_ARRAY.AUTOSENSE, null), null);
			return true;
		} catch (PrintException e) {
			e.printStackTrace();
			return false;
		}
	}
}
