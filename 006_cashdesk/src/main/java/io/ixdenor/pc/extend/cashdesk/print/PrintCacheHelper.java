/*
 * Turns a cached print job, whose content is a path to an XML file and which names a printer IP,
 * into a translator filled with printer output, and wraps that with the job id and the file text.
 * init must run first, because getCacheBytes uses the engine, the database manager and
 * translatorMap that it sets. The device record for each IP is memoized in typeMap, and one
 * translator per IP is kept in translatorMap. As a result, later jobs for the same IP reuse one
 * translator object.
 */
package io.ixdenor.pc.extend.cashdesk.print;

import com.drasatro.print.MXPrintManager;
import com.drasatro.print.core.MXBaseTranslator;
import com.drasatro.print.core.MXPrintEngine;
import com.drasatro.print.core.MXPrintTranslator;
import com.drasatro.print.data.MXPrintData;
import com.drasatro.print.translator.MXLabelTranslator;
import com.drasatro.print.translator.MXPinTranslator;
import com.drasatro.print.translator.MXPosTranslator;

import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.extend.cashdesk.model.table.PrinterCacheData;
import io.ixdenor.pc.extend.cashdesk.model.table.PrinterDeviceData;
import io.ixdenor.pc.extend.cashdesk.model.table.PrinterSettingData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import javafx.application.Platform;

public class PrintCacheHelper {

    /**
     * The value's concrete class depends on the device's print type, so the casts in getCacheBytes
     * assume an IP keeps one print type while the program runs.
     */
    private static HashMap<String, MXBaseTranslator> translatorMap; // 同一IP的打印机只需使用一个translator

    private static MXPrintEngine engine;

    private static CateDatabaseManager databaseManager;

    /**
     * A null device is cached too, so once an IP has no device, later jobs for it skip the
     * database and go straight to the dialog.
     */
    private static HashMap<String, PrinterDeviceData> typeMap = new HashMap<>();

    /**
     * Replaces translatorMap with an empty map on each call, but leaves typeMap as it is.
     */
    public static void init() {
        translatorMap = new HashMap<>();
        engine = MXPrintEngine.createInstance();
        databaseManager = CateAppManager.getInstance().getCateTableManager();
    }

    /**
     * Resolves the device, then picks the translator by print type: 1 gives a POS translator, 2 a
     * label translator, and any other value a pin translator. It returns null when no device can
     * be found.
     */
    public static MXBaseTranslator getCacheBytes(PrinterCacheData printCacheData) throws Exception {
        PrinterDeviceData printDeviceData;
        if (typeMap.containsKey(printCacheData.getIp())) {
            printDeviceData = typeMap.get(printCacheData.getIp());
        } else {
            printDeviceData = databaseManager.getPrinterDeviceTable().findDataByIp(printCacheData.getIp());
            if (printDeviceData == null) {
                // Fallback: takes the first printer setting with type name "business_stats" and
                // looks up that setting's device.
                ArrayList<PrinterSettingData> printerSettingDatas = databaseManager.getPrinterSettingTable()
                        .findDataListByTypeName("business_stats");
                if (printerSettingDatas.size() > 0) {
                    printDeviceData = databaseManager.getPrinterDeviceTable()
                            .findDataById(printerSettingDatas.get(0).getDeviceId());
                    if (printDeviceData != null) {
                        // The job's IP is rewritten and saved, so later lookups for this job find
                        // the fallback device by IP directly.
                        printCacheData.setIp(printDeviceData.getIp());
                        databaseManager.getPrinterCacheTable().update(printCacheData);
                    }
                }
            }
            // The key is the current IP: the new one if the fallback succeeded, or the original
            // one, mapped to null, if nothing was found.
            typeMap.put(printCacheData.getIp(), printDeviceData);
        }
        if (printDeviceData == null) {
            // The dialog saying the configured printer was deleted is posted to the JavaFX
            // application thread with Platform.runLater, because this method may run on another
            // thread.
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    CateDialogHelper.showToastDialog("您的配置的打印机已经被删除了，请检查后台打印机是否正常？", 1);
                }
            });

            return null;
        }
        if (printDeviceData.getPrintType() == 1) {
            MXPrintTranslator posTranslator;
            if (translatorMap.containsKey(printCacheData.getIp())) {
                posTranslator = (MXPrintTranslator) translatorMap.get(printCacheData.getIp());
            } else {
                posTranslator = new MXPosTranslator();
                translatorMap.put(printCacheData.getIp(), posTranslator);
            }
            File file = new File(printCacheData.getContent());
            if (file.exists()) {
                // The engine reads the XML file and writes its output into the translator, which
                // may be the shared instance for this IP.
                engine.printXmlFile(printCacheData.getContent(), posTranslator);
            } else {
                // When the cache file is gone, a fixed line saying it was deleted is printed, so
                // the job still produces output.
                posTranslator.addStringLn("l", 24, "您误删了一个打印缓存文件");
            }
            if (printDeviceData.getPageType() == 2) {
                posTranslator.sing();
            }
            return posTranslator;
        } else if (printDeviceData.getPrintType() == 2) {
            MXLabelTranslator labelTranslator;
            if (translatorMap.containsKey(printCacheData.getIp())) {
                labelTranslator = (MXLabelTranslator) translatorMap.get(printCacheData.getIp());
            } else {
                labelTranslator = new MXLabelTranslator();
                translatorMap.put(printCacheData.getIp(), labelTranslator);
            }
            File file = new File(printCacheData.getContent());
            if (file.exists()) {
                engine.printXmlFile(printCacheData.getContent(), labelTranslator);
            } else {
                // Label printers get the same notice, placed as text at position 0,0 instead of a
                // text line.
                labelTranslator.text(0, 0, "TSS24.BF2", 0, "1,1", "您误删了一个打印缓存文件");
            }
            return labelTranslator;
        } else {
            MXPinTranslator pinTranslator;
            if (translatorMap.containsKey(printCacheData.getIp())) {
                pinTranslator = (MXPinTranslator) translatorMap.get(printCacheData.getIp());
            } else {
                pinTranslator = new MXPinTranslator();
                translatorMap.put(printCacheData.getIp(), pinTranslator);
            }
            File file = new File(printCacheData.getContent());
            if (file.exists()) {
                engine.printXmlFile(printCacheData.getContent(), pinTranslator);
            } else {
                pinTranslator.addStringLn("l", 24, "您误删了一个打印缓存文件");
            }
            if (printDeviceData.getPageType() == 2) {
                pinTranslator.sing();
            }
            return pinTranslator;
        }
    }

    /**
     * Returns null when MXPrintManager is unavailable, when no device is found, or when any
     * exception occurs; in the last case the stack trace is printed.
     */
    public static MXPrintData createPrintCacheData(PrinterCacheData data) {
        if (MXPrintManager.isAvailable()) {
            try {
                MXBaseTranslator result = getCacheBytes(data);
                if (result == null)
                    return null;
                // Stays empty when the file does not exist, which matches the fallback text added
                // by getCacheBytes.
                String content = "";
                File file = new File(data.getContent());
                if (file.exists()) {

                    StringBuilder sb = new StringBuilder();
                    InputStreamReader read = new InputStreamReader(new FileInputStream(file), "utf-8");
                    BufferedReader bufferedReader = new BufferedReader(read);
                    String lineTxt = null;
                    // readLine drops line terminators, so lines are joined with no separator: the
                    // lines "<a>" and "</a>" become "<a></a>".
                    while ((lineTxt = bufferedReader.readLine()) != null) {
                        sb.append(lineTxt);
                    }
                    read.close();
                    content = sb.toString();
                }
                return new MXPrintData(result, data.getId(), content);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }



}
