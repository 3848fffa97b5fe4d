/*
 * Android version of the printer registry and router, with the same map of address flags, the same
 * open, restart and remove rules and the same address routing. USB output goes to
 * MXUSBPrinter4Android, which init creates with the Context. The drain loop differs from the
 * desktop version: before clearing the flag, it checks the worker once more while holding the
 * flag's lock. startPrint claims the flag under the same lock, so a job queued while a drain is
 * finishing is either printed by that drain or starts a new one.
 */
package com.drasatro.print;

import android.content.Context;

import com.drasatro.frame.thread.MXThreadManager;
import com.drasatro.frame.utils.MXUtilsNetwork;
import com.drasatro.print.core.MXBaseTranslator;
import com.drasatro.print.core.MXLabelConfig;
import com.drasatro.print.core.MXPrintWorker;
import com.drasatro.print.core.MXSelfPrinter;
import com.drasatro.print.data.MXPrintData;
import com.drasatro.print.printer.MXNetworkPrinter;
import com.drasatro.print.printer.MXUSBPrinter4Android;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 功能描述：打印管理
 */
public class MXPrintManager4Android {
	/**
	 * Printer address mapped to a flag that is true while a drain thread runs for that address.
	 * init creates it, and every other method locks it.
	 */
	private static Map<String, AtomicBoolean> printBooleanMap = null;
	/**
	 * Set by init and used by the drain thread for fetching, printing and reporting jobs.
	 */
	private static MXPrintWorker myWorker = null;

	private static MXSelfPrinter selfPrinter = null;

	/**
	 * 初始化
	 * 
	 */
	public static void init(MXPrintWorker worker, Context context) {
		printBooleanMap = new HashMap<String, AtomicBoolean>();
		myWorker = worker;
		// create gets the Context before getInstance is used here, in printData and in
		// checkNewDevice.
		MXUSBPrinter4Android.create(context);
		MXUSBPrinter4Android.getInstance().checkNewDevice();
	}
	
	public static boolean isAvailable() {
		if (printBooleanMap != null)
			return true;
		else
			return false;
	}

	public static void setSelfPrinter(MXSelfPrinter selfPrinter) {
		MXPrintManager4Android.selfPrinter = selfPrinter;
	}

	public static MXSelfPrinter getSelfPrinter() {
		return selfPrinter;
	}

	/**
	 * 清除map数据
	 */
	public static void clear() {
		synchronized (printBooleanMap) {
			printBooleanMap.clear();
		}
	}

	/**
	 * 打开某个打印IP/USB打印机的打印任务
	 * @param ip
	 */
	public static void open(String ip) {
		// An empty address is ignored; reopening keeps its existing flag.
		if(ip.isEmpty())
			return;
		synchronized (printBooleanMap) {
			if(!printBooleanMap.containsKey(ip))
				printBooleanMap.put(ip, new AtomicBoolean(false));
		}
	}
	/**
	 * 打开多个打印IP/USB打印机的打印任务
	 * @param iplist
	 */
	public static void open(List<String> iplist) {
		synchronized (printBooleanMap) {
			Map<String, AtomicBoolean> old = new HashMap<String, AtomicBoolean>(printBooleanMap);
			printBooleanMap.clear();
			for (String ip : iplist) {
				if(ip.isEmpty())
					continue;
				AtomicBoolean printBoolean = old.get(ip);
				printBooleanMap.put(ip, printBoolean != null ? printBoolean : new AtomicBoolean(false));
			}
		}
	}
	/**
	 * 关闭某个打印IP/USB打印机的打印任务
	 * @param ip
	 */
	public static void remove(String ip) {
		synchronized (printBooleanMap) {
			printBooleanMap.remove(ip);
		}
	}
	/**
	 * 恢复打印IP/USB打印机的打印任务
	 * @param iplist
	 */
	public static void restart(List<String> iplist) {
		synchronized (printBooleanMap) {
			for (String ip : iplist) {
				if(ip.isEmpty())
					continue;
				if(printBooleanMap.containsKey(ip))
					continue;
				printBooleanMap.put(ip, new AtomicBoolean(false));
			}
			//移除多余
			String[] keys = new String[printBooleanMap.size()];
			printBooleanMap.keySet().toArray(keys);
			for (final String ip : keys) {
				if(iplist.contains(ip))
					continue;
				printBooleanMap.remove(ip);
			}
		}
	}
	/**
	 * 开启某个打印IP/USB打印机的打印任务
	 * @param ip
	 */
	public static void startPrint(String ip) {
		// There is no empty check here. open and restart never add an empty key, so its lookup
		// returns null and nothing starts.
		AtomicBoolean printBoolean;
		synchronized (printBooleanMap) {
			printBoolean = printBooleanMap.get(ip);
		}
		if (printBoolean == null)
			return;
		// This lock pairs with the drain's final check. A call that sees true can rely on that
		// check to find its job, and a call made after the reset sees false and starts a new
		// drain.
		synchronized (printBoolean) {
			if (printBoolean.getAndSet(true) == false) {
				printCache(ip);
			}
		}
	}
	/**
	 * 内部打印缓存数据
	 * @param ip
	 */
	private static void printCache(final String ip) {
		MXThreadManager.executeCached(new Runnable() {
			@Override
			public void run() {
				// The loop ends either when the address has left the map or when the final locked
				// check finds no job.
				boolean flag = true;
				MXPrintData pending = null;
				while (flag) {
					// A job fetched during the final check is printed first, so it is not skipped
					// by fetching again.
					MXPrintData printData = pending != null ? pending : myWorker.nextPrintCacheData(ip);
					pending = null;
					if (printData != null) {
						boolean result = myWorker.printData(ip, printData);
						myWorker.onPrintResult(result, printData.getAttachment());
						printData.getTranslator().clear();
					} else {
						AtomicBoolean printBoolean;
						synchronized (printBooleanMap) {
							// The flag is read again from the map. If the address was removed or
							// cleared meanwhile, the drain ends without resetting any flag.
							printBoolean = printBooleanMap.get(ip);
						}
						if (printBoolean == null) {
							flag = false;
							return;
						}
						synchronized (printBoolean) {
							// A job queued before the reset is picked up here.
							pending = myWorker.nextPrintCacheData(ip);
							if (pending == null)
								printBoolean.set(false);
						}
						// A job was found, so the flag stays true and the loop prints it.
						if (pending != null)
							continue;
						flag = false;
						break;
					}
				}
			}
		});
	}
	/**
	 * 根据打印编程打印
	 * @param ip
	 * @param translator
	 * @return
	 */
	public static boolean printData(String ip, MXBaseTranslator translator) {
		try {
			// Same routing as the desktop version, except that non-IP addresses go to
			// MXUSBPrinter4Android.
			if (ip == null || ip.trim().isEmpty()) {
				if (selfPrinter == null)
					return false;
				return selfPrinter.selfPrint(translator);
			} else {
				if (MXUtilsNetwork.isIp(ip))
					return MXNetworkPrinter.getInstance().newSend2Printer(ip, (byte[]) translator.getResult());
				else
					return MXUSBPrinter4Android.getInstance().send2Printer(ip, (byte[]) translator.getResult());
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * 根据ESC/POS打印
	 * @param ip
	 * @param data
	 * @return
	 */
	public static boolean printData(String ip, byte[] data) {
		try {
			if (ip == null || ip.trim().isEmpty()) {
				if (selfPrinter == null)
					return false;
				return selfPrinter.selfPrint(data);
			} else {
				if (MXUtilsNetwork.isIp(ip))
					return MXNetworkPrinter.getInstance().newSend2Printer(ip, data);
				else
					return MXUSBPrinter4Android.getInstance().send2Printer(ip, data);
			}
		} catch (Exception e) {
			// Unlike the desktop version of this overload, this one prints the stack trace before
			// returning false.
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * 检测新的USB接入
	 */
	public static void checkNewDevice() {
		MXUSBPrinter4Android.getInstance().checkNewDevice();
	}
	
	public static void loadConfig(MXLabelConfig config, String ip) {
		// Builds the same label setup text as the desktop manager and sends it as GBK bytes,
		// ignoring the result.
		StringBuilder sbBuilder = new StringBuilder();
		sbBuilder.append("SIZE " + config.getWidth() + " mm," + config.getHeight() + " mm \n");
		sbBuilder.append("GAP " + config.getGap() + " mm,0 mm \n");
		sbBuilder.append("DIRECTION " + config.getDirection() + " \n");
		sbBuilder.append("REFERENCE " + config.getReferenceX() + "," + config.getReferenceY() + " \n");
		sbBuilder.append("CLS \n");
		try {
			printData(ip, sbBuilder.toString().getBytes("gbk"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
	}
}
