/*
 * Supplies print jobs to the print framework for each printer address and marks finished jobs as
 * printed in the printer cache table. nextPrintCacheData sends addresses starting with "MXCP"
 * straight to normal; for other addresses it calls the @MXTag method whose intValue matches the
 * printer's current status. The offline and empty handlers wait and then call nextPrintCacheData
 * again, so a printer is re-checked until a job, null or removal ends the chain. The count field
 * is shared across these calls: offline raises it, while normal and empty reset it.
 */
package io.ixdenor.pc.extend.cashdesk.print;

import com.drasatro.aspectj.annotation.MXBindTag;
import com.drasatro.frame.tag.MXTag;
import com.drasatro.frame.tag.MXTagContext;
import com.drasatro.frame.tag.MXTagObject;
import com.drasatro.print.MXPrintManager;
import com.drasatro.print.MXPrinter;
import com.drasatro.print.core.MXPrintWorker;
import com.drasatro.print.data.MXPrintData;

import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.extend.cashdesk.database.table.PrinterCacheTable;
import io.ixdenor.pc.extend.cashdesk.model.table.PrinterCacheData;
import io.ixdenor.pc.extend.cashdesk.model.table.PrinterDeviceData;

import java.util.Base64;
import java.util.concurrent.TimeUnit;

@MXBindTag
public class CatePrintWorker implements MXPrintWorker {

    private CateAppManager app;
    private CateDatabaseManager db;
    private PrinterCacheTable printCacheDAO;
    private MXTagObject tagObject;
    /**
     * Consecutive offline waits since the last status 0 or 2 result; when it reaches 6 the printer
     * is removed.
     */
    private int count;

    public CatePrintWorker() {
        app = CateAppManager.getInstance();
        db = app.getCateTableManager();
        printCacheDAO = db.getPrinterCacheTable();
    }

    @Override
    public MXPrintData nextPrintCacheData(String ip) {
        // Resolved on first use and kept for later dispatches.
        if (tagObject==null) {
            tagObject = MXTagContext.getTagObject(this);
        }
        if (ip.startsWith("MXCP")) {
            return normal(ip);
        }
        // dispatch to the @MXTag method matching the printer status
        return (MXPrintData) tagObject.doMethod(MXPrinter.getPrinterStatus(ip), new Object[]{ip});
    }

    @MXTag(intValue = 0)
    private MXPrintData normal(String ip) {
        count = 0;
        PrinterCacheTable cacheTable = db.getPrinterCacheTable();
        // Gives null when the address has no cache entry waiting to print.
        PrinterCacheData cacheData = cacheTable.findFirstPrintingCacheByIp(ip);
        if (cacheData==null) return null;
        else return PrintCacheHelper.createPrintCacheData(cacheData);
    }

    @MXTag(intValue = 1)
    private MXPrintData offline(String ip) {
        if (ip==null||ip.isEmpty()) return null;
        PrinterDeviceData device = db.getPrinterDeviceTable().findDataByIp(ip);
        // Falls back to the raw address when no device row exists.
        String old = device==null?ip:device.getName();
        CateDialogHelper.showToastDialog("打印机"+old+"脱线，请检查网络，10分钟以后将会再次尝试打印，请在10分钟内恢复该打印机，或直接从后台删除该打印机", 7);
        // Each pass waits 10 minutes, so passes 1 to 5 retry and the sixth pass, about an hour in,
        // removes the printer.
        count++;
        try {
            TimeUnit.MINUTES.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag so callers can still see the interruption.
            Thread.currentThread().interrupt();
            return null;
        }
        // Re-read after the wait: a device deleted meanwhile removes the printer from the manager.
        device = db.getPrinterDeviceTable().findDataByIp(ip);
        if (device==null) {
            MXPrintManager.remove(ip);
            return null;
        }
        if (count>=6) {
            MXPrintManager.remove(ip);
            CateDialogHelper.showToastDialog("打印机"+old+"脱线，请检查网络，多次尝试失败已被暂时禁用", 5);
            return null;
        }
        CateDialogHelper.showToastDialog("打印机"+old+"脱线，请检查网络，请注意打印机脱机超过1小时程序会自动关闭该打印机的打印功能，需重启程序才能恢复", 7);
        return nextPrintCacheData(ip);
    }

    @MXTag(intValue = 2)
    private MXPrintData empty(String ip) {
        count = 0;
        String name = db.getPrinterDeviceTable().findNameByIp(ip);
        CateDialogHelper.showToastDialog("打印机"+name+"缺纸，请换纸", 4);
        try {
            // An interrupt here is only printed, so the wait is cut short and the status is
            // checked again.
            TimeUnit.MINUTES.sleep(1);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return nextPrintCacheData(ip);
    }

    @Override
    public void onPrintResult(boolean state, Object attachment) {
        // The attachment holds the cache row id as a Long; the row is marked printed only on
        // success.
        if (attachment!=null&&state) {
            printCacheDAO.updatePrinted((Long) attachment, true);
        }
    }

    @Override
    public boolean printData(String ip, MXPrintData data) {
        if (ip.startsWith("MXCP")) {
            // The XML bytes in the platform default charset are Base64-encoded and sent with the
            // cache row id.
            String md5Content = Base64.getEncoder().encodeToString(data.getXmlContent().getBytes());
            return app.getRestaurantWorker().sendPrintContent(md5Content, ip, (Long) data.getAttachment());
        }
        // Other addresses print through the framework using the data's translator.
        return MXPrintManager.printData(ip, data.getTranslator());
    }

}
