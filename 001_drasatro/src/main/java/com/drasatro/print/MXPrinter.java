/*
 * Maps a printer address to one of three status codes. IP addresses are queried through the
 * network printer. Names starting with MXCP always count as normal, and other names are checked
 * through the driver printer's connection test.
 */
package com.drasatro.print;

import com.drasatro.frame.utils.MXUtilsNetwork;
import com.drasatro.print.printer.MXDriverPrinter;
import com.drasatro.print.printer.MXNetworkPrinter;

/**
 * 功能描述：打印机自带信息
 */
public class MXPrinter {
	/*打印机接口类型*/
	public static final int PRINTER_ITYPE_IP = 0x0001;
	public static final int PRINTER_ITYPE_USB = 0x0002;
	/*打印机状态*/
	public static final int PRINTER_STATUS_NORMAL = 0x0000;
	public static final int PRINTER_STATUS_OFF_LINE = 0x0001;
	public static final int PRINTER_STATUS_EMPTY_PAPER = 0x0002;
	/**
	 * 取得打印机状态
	 * 
	 * @param ipORusb ip/usb
	 * @return 打印机状态:0正常、1离线、2缺纸
	 */
	public static int getPrinterStatus(String ipORusb) {
		//ip，网络打印机状态
		if (MXUtilsNetwork.isIp(ipORusb)) {
			byte[] result = MXNetworkPrinter.getInstance().getPrinterStatus(ipORusb);
			// No reply counts as offline.
			if (result == null) {
				return PRINTER_STATUS_OFF_LINE;
			} 
			else if (result[2] == 12){
				return PRINTER_STATUS_EMPTY_PAPER;
			}
			else 
				return PRINTER_STATUS_NORMAL;
		}
		//android，默认USB本机
		else if(ipORusb.startsWith("MXCP")){
			return PRINTER_STATUS_NORMAL;
		}
		//电脑USB
		else {
			if (MXDriverPrinter.getInstance().isPrinterConnect(ipORusb)) {
				return PRINTER_STATUS_NORMAL;
			} else 
				return PRINTER_STATUS_OFF_LINE;
		}
	}
	
}
