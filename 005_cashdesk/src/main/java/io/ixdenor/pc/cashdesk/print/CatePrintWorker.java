/*
 * Supplies the print engine with the next job for each printer address and sends each job out.
 * nextPrintCacheData picks a handler by printer status: addresses starting with MXCP use a stored
 * success flag, and other addresses use MXPrinter.getPrinterStatus, whose status code selects an
 * @MXTag method through the tag object. Jobs come from per-address queues that are refilled from
 * the printer cache table when empty. The offline and paper-empty handlers wait, may move a job to
 * a backup printer, then call nextPrintCacheData again. The seconds field is the offline wait
 * shared by all handlers.
 */
package io.ixdenor.pc.cashdesk.print;

import com.drasatro.aspectj.annotation.MXBindTag;
import com.drasatro.frame.tag.MXTag;
import com.drasatro.frame.tag.MXTagContext;
import com.drasatro.frame.tag.MXTagObject;
import com.drasatro.frame.utils.MXUtilsNetwork;
import com.drasatro.print.MXPrintManager;
import com.drasatro.print.MXPrinter;
import com.drasatro.print.core.MXPrintWorker;
import com.drasatro.print.data.MXPrintData;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.database.table.PrinterCacheTable;
import io.ixdenor.pc.cashdesk.database.table.PrinterDeviceTable;
import io.ixdenor.pc.cashdesk.model.table.PrinterCacheData;
import io.ixdenor.pc.cashdesk.model.table.PrinterDeviceData;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;


@MXBindTag
public class CatePrintWorker implements MXPrintWorker {
	/**
	 * Per-address job queues keyed by the address string, created on first use in getQueue.
	 */
	private HashMap<String, LinkedBlockingQueue<PrinterCacheData>> queues;
	private CateAppManager app;
	private CateDatabaseManager db;
	private PrinterCacheTable printCacheDAO;
	private PrinterDeviceTable printDeviceDAO;
	private MXTagObject tagObject;
	/**
	 * Offline wait in seconds; normal and empty reset it to 0.
	 */
	private int seconds;

	// The class-level @MXBindTag advice runs after construction
	public CatePrintWorker() {
		queues = new HashMap<String, LinkedBlockingQueue<PrinterCacheData>>();
		app = CateAppManager.getInstance();
		db = app.getCateTableManager();
		printCacheDAO = db.getPrinterCacheTable();
		printDeviceDAO = db.getPrinterDeviceTable();
	}

	@Override
	public MXPrintData nextPrintCacheData(String ip) {
		// Resolved on first call; it maps status codes to this class's @MXTag methods.
		if (tagObject == null)
			tagObject = MXTagContext.getTagObject(this);
		// MXCP addresses are never probed for status; only the success flag chooses normal or
		// offline.
		if (ip.startsWith("MXCP")) {
			if (CateSerializableManager.getInstance().isMXCPSucceed())
				return normal(ip);
			else
				return offline(ip);
		} else {
			int status = MXPrinter.getPrinterStatus(ip);
			// For example, PRINTER_STATUS_EMPTY_PAPER reaches empty(ip).
			return (MXPrintData) tagObject.doMethod(status, new Object[]{ip});
		}
	}

	private LinkedBlockingQueue<PrinterCacheData> getQueue(String ip) {
		LinkedBlockingQueue<PrinterCacheData> queue = null;
		if (queues.containsKey(ip))
			queue = queues.get(ip);
		else {
			queue = new LinkedBlockingQueue<PrinterCacheData>();
			queues.put(ip, queue);
		}
		// Only an empty queue is reloaded from the table, so queued jobs are not added twice.
		if (queue.isEmpty()) {
			PrinterCacheTable cacheTable = db.getPrinterCacheTable();
			List<PrinterCacheData> cacheDatas = cacheTable.findPrintingCacheListByIp(ip);
			if (cacheDatas != null && !cacheDatas.isEmpty())
				queue.addAll(cacheDatas);
		}
		return queue;
	}

	@MXTag(intValue = MXPrinter.PRINTER_STATUS_NORMAL)
	private MXPrintData normal(String ip) {
		seconds = 0;
		LinkedBlockingQueue<PrinterCacheData> queue = getQueue(ip);
		// Null means neither the queue nor the table has a job for this address.
		if (queue.isEmpty())
			return null;
		try {
			PrinterCacheData data = queue.take();
			return PrintCacheHelper.createPrintCacheData(data);
		} catch (InterruptedException e) {
			// After an interrupt, waits one second and retries the same address.
			try {
				Thread.sleep(1000l);
				return normal(ip);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}
		return normal(ip);
	}

	@MXTag(intValue = MXPrinter.PRINTER_STATUS_OFF_LINE)
	private MXPrintData offline(String ip) {
		if (ip == null || ip.isEmpty())
			return null;
		PrinterDeviceData device = db.getPrinterDeviceTable().findDataByIp(ip);
		// Name shown in toasts; it falls back to the address when no device row exists.
		String old = (device == null ? ip : device.getName());
		if (CateXmlConfig.getUserConfig().getBoolean("switch_use_backup_printer",
				false)) {
			// The device becomes the backup found by its back id, or null if there is none.
			if (device != null)
				device = printDeviceDAO.findDataById(device.getBackId());

			boolean moved = false;
			if (device != null) {
				PrinterCacheTable cacheTable = db.getPrinterCacheTable();
				// Only the first cached job is readdressed to the backup. Clearing the old queue
				// makes getQueue reload the rest from the table.
				PrinterCacheData cacheData = cacheTable.findFirstPrintingCacheByIp(ip);
				if (cacheData != null) {
					cacheData.setIp(device.getIp());
					cacheTable.justUpdateOnly(cacheData);
					LinkedBlockingQueue<PrinterCacheData> queue = queues.get(ip);
					if (queue != null)
						queue.clear();
					moved = true;
				}
				if (MXPrintManager.isAvailable())
					MXPrintManager.startPrint(device.getIp());
				CateDialogHelper.showToastDialog(
						"打印机" + old + "脱线，请检查网络，订单已被转移到备用打印机" + "打印机" + device.getName(), 3);
			}
			// With no backup or no job to move, the wait grows by 10 seconds before retrying.
			if (!moved) {
				seconds += 10;
				try {
					TimeUnit.SECONDS.sleep(seconds);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} else {
			// Without the backup switch, MXCP waits a fixed 30 seconds, and other addresses wait
			// 10, 20, 30 seconds and so on over consecutive offline passes.
			if (ip.startsWith("MXCP")) {
				seconds = 30;
				CateDialogHelper.showToastDialog("打印机" + old + "连接异常，请检查网络，" + seconds + "秒以后将会再次尝试打印，请在时间内恢复该打印机，或直接从后台删除该打印机", 7);
				try {
					TimeUnit.SECONDS.sleep(seconds);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				seconds += 10;
				CateDialogHelper.showToastDialog("打印机" + old + "脱线，请检查网络，" + seconds + "秒以后将会再次尝试打印，请在时间内恢复该打印机，或直接从后台删除该打印机",
						7);
				try {
					TimeUnit.SECONDS.sleep(seconds);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// A device row deleted during the wait drops the address from the print manager. MXCP
			// is first marked succeeded, so the retry goes to normal.
			device = db.getPrinterDeviceTable().findDataByIp(ip);
			if (ip.startsWith("MXCP")) {
				CateSerializableManager.getInstance().setMXCPSucceed(true);
			}
			if (device == null) {
				MXPrintManager.remove(ip);
				return null;
			}
		}
		// Dispatches again, which can repeat offline until the printer recovers.
		return nextPrintCacheData(ip);
	}

	@MXTag(intValue = MXPrinter.PRINTER_STATUS_EMPTY_PAPER)
	private MXPrintData empty(String ip) {
		seconds = 0;
		String name = db.getPrinterDeviceTable().findNameByIp(ip);
		CateDialogHelper.showToastDialog("打印机" + name + "缺纸，请换纸", 4);
		try {
			// Waits one minute for a paper change before checking status again.
			TimeUnit.MINUTES.sleep(1);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return nextPrintCacheData(ip);
	}

	@Override
	public void onPrintResult(boolean success, Object printCacheId) {
		// Only a successful result with an id marks its cache row printed.
		if (printCacheId != null && success)
			printCacheDAO.updatePrinted((Long) printCacheId, true);

	}

	@Override
	public boolean printData(String ip, MXPrintData mixunPrintData) {
		if (ip.startsWith("MXCP")){
			// For MXCP, the XML content is a file path. Its lines are joined without separators,
			// Base64-encoded and sent with the attachment as a Long.
			File file = new File(mixunPrintData.getXmlContent());
			if (file.exists()) {
				try {
					String content = "";
					StringBuilder sb = new StringBuilder();
					InputStreamReader read = new InputStreamReader(new FileInputStream(file), "utf-8");// 考虑到编码格式
					BufferedReader bufferedReader = new BufferedReader(read);
					String lineTxt = null;
					while ((lineTxt = bufferedReader.readLine()) != null) {
						sb.append(lineTxt);
					}
					read.close();
					content = sb.toString();
					// Encoded with the same UTF-8 used for reading.
					String md5Content = Base64.getEncoder().encodeToString(content.getBytes("utf-8"));
					return app.getRestaurantWorker().sendPrintContent(md5Content,ip,(Long) mixunPrintData.getAttachment());
				} catch (Exception e) {
					e.printStackTrace();
					throw new RuntimeException(e);
				}
			}
			// A missing file is reported as printed.
			return true;
		}else{
			// The three-argument printData is used only when the global switch, the per-address
			// flag and a valid IP all hold.
			if (CateXmlConfig.getUserConfig().getBoolean("switch_xinye_printer_prevent_lose_order", false)) {
				if (CateXmlConfig.getUserConfig().getBoolean(getIp_(ip), false)) {
					if (MXUtilsNetwork.isIp(ip)) {
						return MXPrintManager.printData(ip, mixunPrintData.getTranslator(), true);
					}
				}
			}
			return MXPrintManager.printData(ip, mixunPrintData.getTranslator());
		}
	}

	private String getIp_(String ip) {
		String ip_ = ip.replaceAll(" ", "");
		return String.format("avoid_lost_doc_%s", ip_.replaceAll("\\.", "_"));
	}
}
