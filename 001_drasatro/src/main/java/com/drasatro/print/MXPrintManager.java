/*
 * Keeps a static registry of printer addresses, each with a busy flag, and routes print jobs to a
 * self printer, a network printer or a driver printer. init must run first because every lock here
 * is taken on the map it creates, and synchronizing on null throws. open, restart and remove
 * decide which addresses can print. startPrint claims an address's flag and drains that address's
 * queued jobs from the worker on a pooled thread, sending each job through the worker and
 * reporting its result. printData picks the output path from the form of the address.
 */
package com.drasatro.print;

import com.drasatro.frame.thread.MXThreadManager;
import com.drasatro.frame.utils.MXUtilsNetwork;
import com.drasatro.print.core.MXBaseTranslator;
import com.drasatro.print.core.MXLabelConfig;
import com.drasatro.print.core.MXPrintWorker;
import com.drasatro.print.core.MXSelfPrinter;
import com.drasatro.print.data.MXPrintData;
import com.drasatro.print.printer.MXDriverPrinter;
import com.drasatro.print.printer.MXNetworkPrinter;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 功能描述：打印管理
 */
public class MXPrintManager {
	/**
	 * Keys are IP addresses or USB printer names. A flag is true while a drain thread for that
	 * address is running.
	 */
	private static Map<String, AtomicBoolean> printBooleanMap = null;
	/**
	 * Supplies queued jobs and receives their results. Only init(worker) sets it, and printCache
	 * needs it.
	 */
	private static MXPrintWorker myWorker = null;

	/**
	 * Used by printData when the address is null or blank.
	 */
	private static MXSelfPrinter selfPrinter = null;

	/**
	 * 初始化
	 * 
	 */
	public static void init(MXPrintWorker worker) {
		printBooleanMap = new HashMap<String, AtomicBoolean>();
		myWorker = worker;
		MXDriverPrinter.create();
		MXDriverPrinter.getInstance().checkNewDevice();
	}
	/**
	 * 初始化
	 * 
	 */
	public static void init() {
		// Leaves myWorker as it was, so startPrint can only drain jobs if an earlier init(worker)
		// set a worker.
		printBooleanMap = new HashMap<String, AtomicBoolean>();
		MXDriverPrinter.create();
		MXDriverPrinter.getInstance().checkNewDevice();
	}

	/**
	 * True once either init has run. clear empties the map but keeps this true.
	 */
	public static boolean isAvailable() {
		if (printBooleanMap != null)
			return true;
		else
			return false;
	}

	public static void setSelfPrinter(MXSelfPrinter selfPrinter) {
		MXPrintManager.selfPrinter = selfPrinter;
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
		// An empty address is ignored; reopening a known address keeps its existing flag.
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
			// Rebuilds the map to exactly the listed addresses but reuses the old flags, so a
			// drain already in progress keeps its true flag. Example: map {A:true, B:false} with
			// list [A, C] gives {A:true, C:false}.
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
		// Adds the missing addresses with fresh flags and keeps existing ones, then drops keys
		// that are not in the list. The end set matches open(list), but the change is made in
		// place.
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
			// Copying the keys to an array lets entries be removed without changing the key set
			// during iteration.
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
		if(ip.isEmpty())
			return;
		AtomicBoolean printBoolean;
		synchronized (printBooleanMap) {
			// Only the lookup needs the map lock. After that the flag is used through its atomic
			// operations.
			printBoolean = printBooleanMap.get(ip);
		}
		if (printBoolean == null)
			return;
		// getAndSet claims the flag atomically, so when calls for one address overlap, only the
		// first to see false starts a drain. Later calls return at once.
		if (printBoolean.getAndSet(true) == false) {
			printCache(ip, printBoolean);
		}
	}
	/**
	 * 内部打印缓存数据
	 * @param ip
	 * @param printBoolean
	 */
	private static void printCache(final String ip, final AtomicBoolean printBoolean) {
		// Runs on a thread from MXThreadManager, so startPrint returns without waiting for the
		// jobs.
		MXThreadManager.executeCached(new Runnable() {
			@Override
			public void run() {
				try {
					MXPrintData printData = null;
					// Loops until the worker returns null. Each job's result is reported with its
					// attachment, and its translator is cleared before the next fetch.
					while ((printData = myWorker.nextPrintCacheData(ip)) != null) {
						boolean result = myWorker.printData(ip, printData);
						myWorker.onPrintResult(result, printData.getAttachment());
						printData.getTranslator().clear();
					}
				} finally {
					// Resetting in finally frees the address even if a job throws, so a later
					// startPrint can start a new drain.
					printBoolean.set(false);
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
			// A null or blank address goes to the self printer, or returns false if none is set.
			// An address that MXUtilsNetwork.isIp accepts goes to the network printer, and any
			// other address is used as a driver printer name. Any exception becomes false.
			if (ip == null || ip.trim().isEmpty()) {
				if (selfPrinter == null)
					return false;
				return selfPrinter.selfPrint(translator);
			} else {
				if (MXUtilsNetwork.isIp(ip))
					return MXNetworkPrinter.getInstance().newSend2Printer(ip, (byte[]) translator.getResult());
				else
					return MXDriverPrinter.getInstance().send2Printer(ip, (byte[]) translator.getResult());
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * 根据打印编程打印
	 * @param ip
	 * @param translator
	 * @param endByte
	 * @return
	 */
	public static boolean printData(String ip, MXBaseTranslator translator, boolean endByte) {
		try {
			if (ip == null || ip.trim().isEmpty()) {
				if (selfPrinter == null)
					return false;
				return selfPrinter.selfPrint(translator);
			} else {
				// endByte only reaches the network printer. The driver path ignores it.
				if (MXUtilsNetwork.isIp(ip))
					return MXNetworkPrinter.getInstance().newSend2Printer(ip, (byte[]) translator.getResult(), endByte);
				else
					return MXDriverPrinter.getInstance().send2Printer(ip, (byte[]) translator.getResult());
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
					return MXDriverPrinter.getInstance().send2Printer(ip, data);
			}
		} catch (Exception e) {
			// Unlike the other overloads, this one drops exceptions without printing a stack
			// trace.
			return false;
		}
	}
	/**
	 * 检测新的USB接入
	 */
	public static void checkNewDevice() {
		MXDriverPrinter.getInstance().checkNewDevice();
	}
	
	public static void loadConfig(MXLabelConfig config, String ip) {
		// Example: width 40, height 30, gap 2 gives "SIZE 40 mm,30 mm" and "GAP 2 mm,0 mm". Each
		// line ends with a space and a newline, and the block ends with CLS.
		StringBuilder sbBuilder = new StringBuilder();
		sbBuilder.append("SIZE " + config.getWidth() + " mm," + config.getHeight() + " mm \n");
		sbBuilder.append("GAP " + config.getGap() + " mm,0 mm \n");
		sbBuilder.append("DIRECTION " + config.getDirection() + " \n");
		sbBuilder.append("REFERENCE " + config.getReferenceX() + "," + config.getReferenceY() + " \n");
		sbBuilder.append("CLS \n");
		try {
			// The text is sent as GBK bytes through the byte overload, and the send result is
			// ignored.
			printData(ip, sbBuilder.toString().getBytes("gbk"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
