/*
 * Turns a stored print-cache record into a print job ready to send. init must run first to set up
 * the engine, the database manager and the parser. createPrintCacheData then asks getCacheBytes to
 * find the record's printer by IP, caching it in typeMap and falling back to the business_stats
 * printer if needed. getCacheBytes picks or reuses the translator for that IP by printer type:
 * POS, label, or otherwise pin. It fills the translator from the record's cache source via
 * PrintDataParse or from the XML file at the record's content path, and the result is wrapped in
 * MXPrintData, with null on any failure.
 */
package io.ixdenor.pc.cashdesk.print;

import com.drasatro.print.MXPrintManager;
import com.drasatro.print.core.MXBaseTranslator;
import com.drasatro.print.core.MXPrintEngine;
import com.drasatro.print.core.MXPrintTranslator;
import com.drasatro.print.data.MXPrintData;
import com.drasatro.print.translator.MXLabelTranslator;
import com.drasatro.print.translator.MXPinTranslator;
import com.drasatro.print.translator.MXPosTranslator;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.table.PrinterCacheData;
import io.ixdenor.pc.cashdesk.model.table.PrinterDeviceData;
import io.ixdenor.pc.cashdesk.model.table.PrinterSettingData;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.SAXException;

public class PrintCacheHelper {

    /**
     * Holds one translator per printer IP, reused across jobs; set only by init, so before init it
     * is null and any lookup throws, which createPrintCacheData turns into null.
     */
    private static HashMap<String, MXBaseTranslator> translatorMap;

    private static MXPrintEngine engine;

    /**
     * Device lookups keyed by IP; it is created at declaration and init does not clear it, and no
     * shown code removes entries, so a device stays cached once found.
     */
    private static HashMap<String, PrinterDeviceData> typeMap = new HashMap<>();

    private static CateDatabaseManager databaseManager;

    private static PrintDataParse printDataParse;


    /**
     * Each call replaces translatorMap, dropping every reused translator, while typeMap keeps its
     * entries.
     */
    public static void init() {
        translatorMap = new HashMap<>();
        engine = MXPrintEngine.createInstance();
        databaseManager = CateAppManager.getInstance().getCateTableManager();
        printDataParse = PrintDataParse.getInstance();
    }

    /**
     * Returns a filled translator, or null after a toast when no device is found; SAXException
     * from XML parsing is logged and rethrown, and other exceptions propagate to the caller.
     */
    private static MXBaseTranslator getCacheBytes(PrinterCacheData printCacheData) throws Exception {

        PrinterDeviceData printDeviceData;
        if(typeMap.containsKey(printCacheData.getIp())){
            printDeviceData=typeMap.get(printCacheData.getIp());
        }else{
            // On a typeMap miss the device table is queried by the record's IP.
            printDeviceData= databaseManager.getPrinterDeviceTable().findDataByIp(printCacheData.getIp());
            if(printDeviceData==null){
                // Fall back to the printer configured for business stats and re-point the cache entry to it
                ArrayList<PrinterSettingData> printerSettingDatas=databaseManager.getPrinterSettingTable().findDataListByTypeName("business_stats");
                // Only the first business_stats setting is used; the record's IP is rewritten to
                // that device and saved, so later reads of this record go straight to it.
                if(printerSettingDatas.size()>0){
                    printDeviceData= databaseManager.getPrinterDeviceTable().findDataById(printerSettingDatas.get(0).getDeviceId());
                    if(printDeviceData!=null){
                        printCacheData.setIp(printDeviceData.getIp());
                        databaseManager.getPrinterCacheTable().update(printCacheData);
                    }
                }
            }
            // The key is the IP after any rewrite, so a fallback device is cached under its own
            // IP; another record still holding the missing IP goes through the fallback again.
            if(printDeviceData!=null){
                typeMap.put(printCacheData.getIp(),printDeviceData);
            }
        }
        if(printDeviceData==null){
            CateDialogHelper.showToastDialog("您的配置的打印机已经被删除了，请检查后台打印机是否正常？",1);
            return null;
        }

        // The cast assumes the translator stored for this IP is a POS one; if that IP was first
        // used with another printer type, the cast throws and the job ends as null.
        if (printDeviceData.getPrintType()==ApplicationConfig.DEVICE_PRINT_TYPE_POS) {
            MXPrintTranslator translator;
            if (translatorMap.containsKey(printCacheData.getIp())) {
                translator = (MXPrintTranslator) translatorMap.get(printCacheData.getIp());
            } else {
                translator = new MXPosTranslator();
                translatorMap.put(printCacheData.getIp(), translator);
            }
            if(printCacheData.getTypeName().equals("split_order")){
                // Settings 0, 1 and 2 render split orders from the cache source in mode 0; any
                // other value, e.g. 4, reads the XML file instead.
                int k = CateXmlConfig.getUserConfig().getInt("spit_order_setting", 0);
                if(k==0||k==1||k==2){
                    if(printCacheData.getCacheSource()==null||printCacheData.getCacheSource().isEmpty()){
                        translator.addStringLn("l", -1, "打印缓存数据已经被删除，打印失败");
                    }else{
                        printDataParse.DATAParse(translator,printCacheData.getCacheSource(),printDeviceData.getPageType(),0);
                    }
                }else{
                    File file = new File(printCacheData.getContent());
                    // POS printing needs the file to exist and be non-empty; an empty file gets
                    // the placeholder line.
                    if (file.exists()&&file.length()>0) {
                        try {
                            engine.printXmlFile(printCacheData.getContent(), translator);
                        } catch (SAXException e) {
                            e.printStackTrace();
                            // Rethrowing lets createPrintCacheData log it again and return null
                            // instead of sending a partly filled translator.
                            throw e;
                        }
                    } else {
                        translator.addStringLn("l", 24, "您误删了一个打印缓存文件");
                    }
                }
            }else if(printCacheData.getTypeName().equals("take_out_split_order")){
                if(printCacheData.getCacheSource()==null||printCacheData.getCacheSource().isEmpty()){
                    translator.addStringLn("l", -1, "打印缓存数据已经被删除，打印失败");
                }else{
                    // Take-out split orders always use the cache source, with mode 1 instead of 0.
                    printDataParse.DATAParse(translator,printCacheData.getCacheSource(),printDeviceData.getPageType(),1);
                }
            }else{
                File file = new File(printCacheData.getContent());
                if (file.exists()&&file.length()>0) {
                    try {
                        engine.printXmlFile(printCacheData.getContent(), translator);
                    } catch (SAXException e) {
                        e.printStackTrace();
                        throw e;
                    }
                } else {
                    translator.addStringLn("l", 24, "您误删了一个打印缓存文件");
                }

            }
            // With page type 2 and print voice enabled, a sing command is appended after the
            // content.
            if (printDeviceData.getPageType()==2&&CateAppManager.getInstance().isUsePrintVoice()) {
                translator.sing();
            }
            return translator;

        }else if (printDeviceData.getPrintType()==ApplicationConfig.DEVICE_PRINT_TYPE_LABEL) {
            MXLabelTranslator translator;
            if (translatorMap.containsKey(printCacheData.getIp())) {
                translator = (MXLabelTranslator) translatorMap.get(printCacheData.getIp());
            } else {
                translator = new MXLabelTranslator();
                translatorMap.put(printCacheData.getIp(), translator);
            }
            // Label printers only check that the file exists, with no length check.
            File file = new File(printCacheData.getContent());
            if (file.exists()) {
                try {
                    engine.printXmlFile(printCacheData.getContent(), translator);
                } catch (SAXException e) {
                    e.printStackTrace();
                    throw e;
                }
            } else {
                // A missing label file still yields a job with one text line at the origin.
                translator.text(0,0,"TSS24.BF2",0,"1,1","您误删了一个打印缓存文件");

            }
            return translator;
        }else {
            MXPinTranslator translator;
            if (translatorMap.containsKey(printCacheData.getIp())) {
                translator = (MXPinTranslator) translatorMap.get(printCacheData.getIp());
            } else {
                translator = new MXPinTranslator();
                translatorMap.put(printCacheData.getIp(), translator);
            }
            // Pin printers use the cache source only for split orders with setting 4, 5 or 6; e.g.
            // setting 1 falls to the XML file path.
            if(printCacheData.getTypeName().equals("split_order")&&(CateXmlConfig.getUserConfig().getInt("spit_order_setting", 0)==4||
                    CateXmlConfig.getUserConfig().getInt("spit_order_setting", 0)==5||CateXmlConfig.getUserConfig().getInt("spit_order_setting", 0)==6)){
                if(printCacheData.getCacheSource()==null||printCacheData.getCacheSource().isEmpty()){
                    translator.addStringLn("l", 24, "打印缓存数据已经被删除，打印失败");
                }else{
                    // DATAPinParse is called with mode 0, as for POS split orders.
                    printDataParse.DATAPinParse(translator,printCacheData.getCacheSource(),printDeviceData.getPageType(),0);
                }

            }else{
                File file = new File(printCacheData.getContent());
                if (file.exists()) {
                    try {
                        engine.printXmlFile(printCacheData.getContent(), translator);
                    } catch (SAXException e) {
                        e.printStackTrace();
                        throw e;
                    }
                } else {
                    translator.addStringLn("l", 24, "您误删了一个打印缓存文件");
                }

            }

            if (printDeviceData.getPageType()==2&&CateAppManager.getInstance().isUsePrintVoice()) {
                translator.sing();
            }
            return translator;
        }

    }


    /**
     * Returns null when MXPrintManager is unavailable, no device is found, or any exception
     * occurs.
     */
    public static MXPrintData createPrintCacheData(PrinterCacheData printCacheData) {
        if (MXPrintManager.isAvailable() ) {
            try {
                MXBaseTranslator translator = getCacheBytes(printCacheData);
                if(translator==null){
                    return null;
                }
                // The job carries the record id and content path next to the translator.
                return new MXPrintData(translator, printCacheData.getId(), printCacheData.getContent());
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

}
