/*
 * Android singleton, built once by create(Context), that keeps the attached USB devices having a
 * printer-class interface, keyed by device name, and writes raw bytes to one of them.
 * checkNewDevice() fills the map. send2Printer then needs the device listed and USB permission
 * already granted, picks a bulk OUT endpoint, claims the interface and writes the data in chunks.
 * Every failure is reported as false rather than thrown.
 */
package com.drasatro.print.printer;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Android的USB打印机：按设备名称经批量传输发送原始数据
 */
public class MXUSBPrinter4Android {
	private static MXUSBPrinter4Android instance;
	private UsbManager usbManager;
	private Map<String, UsbDevice> printerMap = new HashMap<String, UsbDevice>();

	private MXUSBPrinter4Android(Context context) {
		usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
	}

	public static void create(Context context) {
		if (instance == null) {
			instance = new MXUSBPrinter4Android(context);
		}
	}

	public static MXUSBPrinter4Android getInstance() {
		return instance;
	}

	/**
	 * Reloads the attached devices that have a printer interface, by device name.
	 */
	public synchronized void checkNewDevice() {
		Map<String, UsbDevice> map = new HashMap<String, UsbDevice>();
		for (UsbDevice device : usbManager.getDeviceList().values()) {
			if (getPrinterInterface(device) != null) {
				map.put(device.getDeviceName(), device);
			}
		}
		printerMap = map;
	}

	public boolean send2Printer(String name, byte[] data) {
		UsbDevice device = printerMap.get(name);
		if (device == null || !usbManager.hasPermission(device)) {
			return false;
		}
		UsbInterface usbInterface = getPrinterInterface(device);
		UsbEndpoint out = null;
		// When several bulk OUT endpoints exist, the last one found is used.
		for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
			UsbEndpoint endpoint = usbInterface.getEndpoint(i);
			if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
				out = endpoint;
			}
		}
		// openDevice is skipped when no bulk OUT endpoint exists; that case and a failed open both
		// return false.
		UsbDeviceConnection connection = out == null ? null : usbManager.openDevice(device);
		if (connection == null) {
			return false;
		}
		try {
			// force true lets the claim detach a kernel driver holding the interface.
			if (!connection.claimInterface(usbInterface, true)) {
				return false;
			}
			// Sends at most 16384 bytes per transfer with a 5000 ms timeout; for example, 40000
			// bytes go as 16384, 16384 and 7232. Empty data sends nothing and returns true. A
			// negative result stops at once and returns false, so the printer may already hold
			// part of the job.
			for (int offset = 0; offset < data.length; offset += 16384) {
				if (connection.bulkTransfer(out, data, offset, Math.min(16384, data.length - offset), 5000) < 0) {
					return false;
				}
			}
			return true;
		} finally {
			connection.releaseInterface(usbInterface);
			connection.close();
		}
	}

	/**
	 * First printer-class interface or null; checkNewDevice uses null to leave out devices that
	 * are not printers.
	 */
	private UsbInterface getPrinterInterface(UsbDevice device) {
		for (int i = 0; i < device.getInterfaceCount(); i++) {
			if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
				return device.getInterface(i);
			}
		}
		return null;
	}
}
