package io.ixdenor.pc.extend.cashdesk.print;
import com.drasatro.aspectj.annotation.MXRunOnCache;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.frame.utils.MXUtilsUuid;
import com.drasatro.print.core.MXPrintEngine;
import com.drasatro.print.data.MXTranslateData;

import io.ixdenor.pc.extend.cashdesk.MXAspectj;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.extend.cashdesk.database.table.PrinterCacheTable;
import io.ixdenor.pc.extend.cashdesk.database.table.PrinterDeviceTable;
import io.ixdenor.pc.extend.cashdesk.model.table.ExtentionPrintDetail;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.extend.cashdesk.model.table.PrinterCacheData;
import io.ixdenor.pc.extend.cashdesk.model.table.PrinterDeviceData;
import io.ixdenor.pc.extend.cashdesk.model.table.PrinterTemplateData;
import io.ixdenor.pc.extend.cashdesk.model.table.QueueOrderData;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchTableData;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.HashMap;

import javafx.application.Platform;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.xml.sax.SAXException;

/**
 * 打印管理者
 */

public class CatePrinterManager {

    private CateDatabaseManager cateTableManager = CateAppManager.getInstance().getCateTableManager(); //数据库管理者
    private MXPrintEngine translator; //翻译引擎
    private CateSerializableManager cateSM;  //序列化管理者


    private PrinterDeviceTable printerDeviceTable;
    private PrinterCacheTable printerCacheTable;

    private static JoinPoint.StaticPart ajc$tjp_10;
    private static Annotation ajc$anno$10;
    private static JoinPoint.StaticPart ajc$tjp_11;
    private static Annotation ajc$anno$11;
    private static JoinPoint.StaticPart ajc$tjp_12;
    private static Annotation ajc$anno$12;
    private static JoinPoint.StaticPart ajc$tjp_13;
    private static Annotation ajc$anno$13;
    private static JoinPoint.StaticPart ajc$tjp_14;
    private static Annotation ajc$anno$14;
    private static JoinPoint.StaticPart ajc$tjp_15;
    private static Annotation ajc$anno$15;
    private static JoinPoint.StaticPart ajc$tjp_16;
    private static Annotation ajc$anno$16;

    /**
     * 打印客户总单
     * @param orderInfoDatas
     */
    @MXRunOnCache
    public void printCustomerTotalOrder(ArrayList<OrderInfoData> orderInfoDatas){
        try {
            // The body is not run on the calling thread. The arguments and the join point go into
            // a closure, and the aspect's runOnCachedThread decides where and when it runs, so
            // callers get no result and no exceptions from the print itself.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_10, this, this, orderInfoDatas);
            MXAspectj aspectj = MXAspectj.aspectOf();
            Object[] closureArgs = new Object[3];
            closureArgs[0] = this;
            closureArgs[1] = orderInfoDatas;
            closureArgs[2] = joinPoint;
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) new CatePrinterManager$AjcClosure21(closureArgs))
                    .linkClosureAndJoinPoint(69648);
            // The MXRunOnCache annotation is looked up by reflection once and kept in a static
            // field. Concurrent first calls may each look it up, but they all store the same
            // annotation.
            Annotation annotation = ajc$anno$10;
            if (annotation == null) {
                // The name and parameter types must match this method's signature exactly. If
                // either changes, getDeclaredMethod throws NoSuchMethodException, which goes to
                // the catch below.
                annotation = CatePrinterManager.class.getDeclaredMethod("printCustomerTotalOrder", ArrayList.class)
                        .getAnnotation(MXRunOnCache.class);
                ajc$anno$10 = annotation;
            }
            //交由切面在缓存线程中执行
            aspectj.runOnCachedThread(proceedingJoinPoint, (MXRunOnCache) annotation);
        } catch (Throwable throwable) {
            // Every Throwable, checked or not, is passed through rethrow$, so this method declares
            // no checked exceptions.
            throw rethrow$(throwable);
        }
    }



    /**
     * 打印数据
     * @param typeName
     */
    private void print(MXTranslateData translateData,String typeName,boolean onlyOnce){
        ArrayList<PrinterDeviceData> printerDeviceDatas = printerDeviceTable.getAllDataListNotDelete();
        //查看本地打印机
        if (printerDeviceDatas.size() > 0){
            // Only the first non-deleted printer is used, and any others are ignored. A null first
            // entry makes the method do nothing, with no toast.
            final PrinterDeviceData printDeviceData = printerDeviceDatas.get(0);
            if (printDeviceData != null){
                //查询模板
                PrinterTemplateData printTemplateData = null;
                ArrayList<ExtentionPrintDetail> extentionPrintDetails = cateSM.getCurEextentionPrintSetting().getPrintSetting();
                for (ExtentionPrintDetail detail : extentionPrintDetails){
                    // The first enabled entry (status 1) whose type name matches wins. Later
                    // matches are never consulted.
                    if (detail.getTypeName().equals(typeName) && detail.getStatus() == 1){
                        // A template id that is missing from the map leaves the template null, so
                        // it is handled the same as having no matching setting.
                        printTemplateData = cateSM.getPrinterTemplateDataHsahMap().get(detail.getTempLateId());
                        break;
                    }
                }

                if (printTemplateData == null){
                    // The toast is posted with Platform.runLater because JavaFX UI may only be
                    // touched on the FX application thread. The return means nothing is written
                    // and no cache row is added.
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            CateDialogHelper.showToastDialog("\u6253\u5370\u6a21\u677f\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u6253\u5370\u6a21\u677f\uff01",2);
                        }
                    });

                    return;
                }

                //翻译模板
                InputStream inputStream = new ByteArrayInputStream(
                        printTemplateData.getStyleXML().getBytes());
                // The amount is always forced to "1", overwriting any value the caller put in the
                // value hash.
                translateData.getValueHash().put("amount", String.valueOf(1));

                //保存缓存
                PrinterCacheData printerCacheData = new PrinterCacheData();
                printerCacheData.setActionName(typeName);
                printerCacheData.setTypeName(typeName);
                printerCacheData.setCacheKey(translateData.getValueHash().get("cacheKey"));
                // The value hash must contain an "ip" entry. A blank one falls back to the
                // printer's own IP.
                printerCacheData.setIp(translateData.getValueHash().get("ip").trim().isEmpty() ? printDeviceData.getIp() : translateData.getValueHash().get("ip"));
                // The file path is relative to the working directory, laid out as
                // data/cache/print/<yyyyMMdd>/<uuid without dashes>.xml. This gives one folder per
                // day and a unique file per job.
                printerCacheData.setContent(String.format("%s/%s/%s.xml",
                        "data/cache/print",
                        MXUtilsDateTime.getCurrentDate("yyyyMMdd"),
                        MXUtilsUuid.getUUIDNoLine())
                );
                printerCacheData.setTableName(translateData.getValueHash().get("tableName"));
                printerCacheData.setPrinterName(printDeviceData.getName());
                // onlyOnce is stored as 1 or 0.
                printerCacheData.setOnlyOnce(onlyOnce ? 1 : 0);

                File localFile = new File(printerCacheData.getContent());
                // The day folder has to exist before translate2File writes into it.
                if (!localFile.getParentFile().exists()) {
                    localFile.getParentFile().mkdirs();
                }

                // On a parse or I/O failure the stack trace is only printed. The cache row below
                // is still added.
                try {
                    translator.translate2File(inputStream, translateData, localFile);
                    inputStream.close();
                } catch (SAXException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The cache row is added only after the file has been written, so the row's
                // content path is added last.
                printerCacheTable.addData(printerCacheData);
            }
        }else{
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    CateDialogHelper.showToastDialog("\u6ca1\u627e\u5230\u672c\u5730\u6253\u5370\u673a",2);
                }
            });

        }
    }
    /**
     * 打印外卖订单详情
     */
    @MXRunOnCache
    public void printTakeOutOrderDetail(OrderInfoData orderInfoData,OrderTradeData orderTradeData){
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_11, this, this, orderInfoData, orderTradeData);
            MXAspectj aspectj = MXAspectj.aspectOf();
            Object[] closureArgs = new Object[4];
            closureArgs[0] = this;
            closureArgs[1] = orderInfoData;
            closureArgs[2] = orderTradeData;
            closureArgs[3] = joinPoint;
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) new CatePrinterManager$AjcClosure23(closureArgs))
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$11;
            if (annotation == null) {
                annotation = CatePrinterManager.class
                        .getDeclaredMethod("printTakeOutOrderDetail", OrderInfoData.class, OrderTradeData.class)
                        .getAnnotation(MXRunOnCache.class);
                ajc$anno$11 = annotation;
            }
            aspectj.runOnCachedThread(proceedingJoinPoint, (MXRunOnCache) annotation);
        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }
    }

    /**
     * 打印外卖订单
     */
    @MXRunOnCache
    public void printTakeOutOrder(OrderInfoData orderInfoData,OrderTradeData orderTradeData){
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_12, this, this, orderInfoData, orderTradeData);
            MXAspectj aspectj = MXAspectj.aspectOf();
            Object[] closureArgs = new Object[4];
            closureArgs[0] = this;
            closureArgs[1] = orderInfoData;
            closureArgs[2] = orderTradeData;
            closureArgs[3] = joinPoint;
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) new CatePrinterManager$AjcClosure25(closureArgs))
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$12;
            if (annotation == null) {
                annotation = CatePrinterManager.class
                        .getDeclaredMethod("printTakeOutOrder", OrderInfoData.class, OrderTradeData.class)
                        .getAnnotation(MXRunOnCache.class);
                ajc$anno$12 = annotation;
            }
            aspectj.runOnCachedThread(proceedingJoinPoint, (MXRunOnCache) annotation);
        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }
    }

    /**
     * 处理配置信息
     * @param typeName
     */
    private void doWithSettingData(MXTranslateData translateData,String typeName,PrinterCacheData printerCacheData){
        // Unlike print, this fills in a cache object supplied by the caller. The action name,
        // cache key and only-once flag stay as the caller set them.
        if (printerDeviceTable.getAllDataListNotDelete().size() > 0){

            // The first non-deleted printer is used, as in print.
            final PrinterDeviceData printDeviceData = printerDeviceTable.getAllDataListNotDelete().get(0);
            PrinterTemplateData printTemplateData = null;
            ArrayList<ExtentionPrintDetail> extentionPrintDetails = cateSM.getCurEextentionPrintSetting().getPrintSetting();
            for (ExtentionPrintDetail detail : extentionPrintDetails){
                // The first enabled entry with a matching type name wins.
                if (detail.getTypeName().equals(typeName) && detail.getStatus() == 1){
                    printTemplateData = cateSM.getPrinterTemplateDataHsahMap().get(detail.getTempLateId());
                    break;
                }
            }

            // A missing template shows a toast and adds no cache row.
            if (printTemplateData == null){
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        CateDialogHelper.showToastDialog("\u6253\u5370\u6a21\u677f\u6570\u636e\u5f02\u5e38", 1);
                    }
                });
                return;
            }
            //翻译模板
            InputStream inputStream = new ByteArrayInputStream(
                    printTemplateData.getStyleXML().getBytes());
            // The amount is always forced to "1".
            translateData.getValueHash().put("amount", String.valueOf(1));

            //保存缓存
            printerCacheData.setPrinterName(printDeviceData.getName());
            printerCacheData.setTypeName(typeName);
            // The table name is always cleared here.
            printerCacheData.setTableName("");
            // The value hash must contain an "ip" entry. A blank one falls back to the printer's
            // IP.
            printerCacheData.setIp(translateData.getValueHash().get("ip").trim().isEmpty()? printDeviceData.getIp():translateData.getValueHash().get("ip"));
            printerCacheData.setContent(String.format("%s/%s/%s.xml",
                    "data/cache/print",
                    MXUtilsDateTime.getCurrentDate("yyyyMMdd"),
                    MXUtilsUuid.getUUIDNoLine())
            );
            // The printed flag is reset to 0 on the caller's object before it is stored.
            printerCacheData.setPrinted(0);

            File localFile = new File(printerCacheData.getContent());
            // The day folder must exist before the file is written.
            if (!localFile.getParentFile().exists()) {
                localFile.getParentFile().mkdirs();
            }
            // Translation failures are only printed. The row is still added.
            try {
                translator.translate2File(inputStream, translateData, localFile);
                inputStream.close();
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            cateTableManager.getPrinterCacheTable().addData(printerCacheData);
        }else{
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    CateDialogHelper.showToastDialog("\u6ca1\u627e\u5230\u672c\u5730\u6253\u5370\u673a",2);
                }
            });

        }
    }


    private MXTranslateData doWithOrderDetailData(String tradeId,OrderDetailData orderDetailData){
        // This uses the detail's own count. Call the three-argument form to print a different
        // quantity.
        return doWithOrderDetailData(tradeId,orderDetailData.getCount(),orderDetailData);
    }
    /**
     * 菜品处理
     */
    private MXTranslateData doWithOrderDetailData(String tradeId,int count,OrderDetailData orderDetailData) {
        HashMap<String, String> valueHashTemp = new HashMap<>();
        // The tradeId argument is used as the dish name. When the privilege is non-zero, the base
        // price is appended to it in brackets.
        if (orderDetailData.getPrivilege().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0){
            valueHashTemp.put("dishName", tradeId);
        }else{
            valueHashTemp.put("dishName", String.format("%s\u3010\u539f\u4ef7:%s\u3011",tradeId, orderDetailData.getBasePrice()));
        }

        valueHashTemp.put("dishCount", String.valueOf(count));
        valueHashTemp.put("dishUnit", orderDetailData.getUnit());
        valueHashTemp.put("productCoupon", MXUtilsBigDecimal.bigDecimal2String_2(orderDetailData.getPrivilege()));
        valueHashTemp.put("count", String.valueOf(count));
        //排菜直接不显示价格
        if (orderDetailData.getIsPickProduct() == 0){
            // Items inside a package (packageId not 0) print empty prices. Pick products print a
            // dash placeholder instead of any price.
            valueHashTemp.put("price", orderDetailData.getPackageId() == 0 ? MXUtilsBigDecimal.bigDecimal2String_2( orderDetailData.getTruePrice()):"");
            valueHashTemp.put("allPrice", orderDetailData.getPackageId() == 0 ?  MXUtilsBigDecimal.bigDecimal2String_2(orderDetailData.getTrueAmount()):"");
        }else{
            valueHashTemp.put("price", "\u2014\u2014");
            valueHashTemp.put("allPrice", "\u2014\u2014");
        }

        valueHashTemp.put("makeId", String.valueOf(orderDetailData.getProductMakeId()));
        StringBuilder sb = new StringBuilder();
        // A null remark is treated the same as an empty one.
        sb.append(orderDetailData.getRemark() == null || orderDetailData.getRemark().isEmpty() ? "" : orderDetailData.getRemark());
        // Product type 4 appends a bracketed weight segment. When it is not a pick product, the
        // unit price is added too.
        if (orderDetailData.getProductType() == 4) {
            if (orderDetailData.getIsPickProduct() == 0) {
                sb.append(String.format(" \u3010%s%s\u3011\u3010%s\u5143/%s\u3011", orderDetailData.getWeight(), orderDetailData.getWeightUnit(), orderDetailData.getTimePrice(), orderDetailData.getWeightUnit()));
            } else {
                sb.append(String.format(" \u3010\u7ea6%s%s\u3011", orderDetailData.getWeight(), orderDetailData.getWeightUnit()));
            }

        }
        if (orderDetailData.getProductType() == 3) {
            //标准菜多规格的计时价格
            if (orderDetailData.getTimePrice().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                sb.append(String.format(" \u3010%s%s\u3011\u3010%s\u5143/%s\u3011", orderDetailData.getWeight(), orderDetailData.getWeightUnit(), orderDetailData.getTimePrice(), orderDetailData.getWeightUnit()));
            }
        }

        // The prefix is added only when there is some remark text, so an empty remark stays "".
        valueHashTemp.put("remark", sb.toString().isEmpty() ? "" : String.format("\u5907\u6ce8:%s", sb.toString()));
        valueHashTemp.put("", MXUtilsBigDecimal.bigDecimal2String_2(orderDetailData.getTrueAmount()));
        return new MXTranslateData(valueHashTemp,null);
    }

    public void openCashBox(){
        ArrayList<PrinterDeviceData> printerDeviceDatas = cateTableManager.getPrinterDeviceTable().getAllDataListNotDelete();
        // With no printer configured, this silently does nothing, unlike print, which shows a
        // toast.
        if (printerDeviceDatas.size() >0 ){
            PrinterDeviceData printerDeviceData = printerDeviceDatas.get(0);
            openCashBox(printerDeviceData.getIp());
        }
    }

    /**
     * 打开钱箱
     */
    @MXRunOnCache
    public void openCashBox(final String ip){
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_13, this, this, ip);
            MXAspectj aspectj = MXAspectj.aspectOf();
            Object[] closureArgs = new Object[3];
            closureArgs[0] = this;
            closureArgs[1] = ip;
            closureArgs[2] = joinPoint;
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) new CatePrinterManager$AjcClosure27(closureArgs))
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$13;
            if (annotation == null) {
                annotation = CatePrinterManager.class.getDeclaredMethod("openCashBox", String.class)
                        .getAnnotation(MXRunOnCache.class);
                ajc$anno$13 = annotation;
            }
            aspectj.runOnCachedThread(proceedingJoinPoint, (MXRunOnCache) annotation);
        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }
    }

    /**
     * 打印重新结账
     * @param tradeId
     * @param ip
     */
    @MXRunOnCache
    public void printCheckoutAgain(String tradeId,String ip){
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_14, this, this, tradeId, ip);
            MXAspectj aspectj = MXAspectj.aspectOf();
            Object[] closureArgs = new Object[4];
            closureArgs[0] = this;
            closureArgs[1] = tradeId;
            closureArgs[2] = ip;
            closureArgs[3] = joinPoint;
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) new CatePrinterManager$AjcClosure29(closureArgs))
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$14;
            if (annotation == null) {
                annotation = CatePrinterManager.class
                        .getDeclaredMethod("printCheckoutAgain", String.class, String.class)
                        .getAnnotation(MXRunOnCache.class);
                ajc$anno$14 = annotation;
            }
            aspectj.runOnCachedThread(proceedingJoinPoint, (MXRunOnCache) annotation);
        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }
    }

    /**
     * 换桌打印
     * @param oldTable
     * @param newTable
     * @param orderDetailDatas
     */
    @MXRunOnCache
    public void changeTable(final SubbranchTableData oldTable,final SubbranchTableData newTable,ArrayList<OrderDetailData> orderDetailDatas) {
        try {
            // With three arguments, the join point takes them as an array rather than one by one.
            Object[] args = new Object[3];
            args[0] = oldTable;
            args[1] = newTable;
            args[2] = orderDetailDatas;
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_15, this, this, args);
            MXAspectj aspectj = MXAspectj.aspectOf();
            Object[] closureArgs = new Object[5];
            closureArgs[0] = this;
            closureArgs[1] = oldTable;
            closureArgs[2] = newTable;
            closureArgs[3] = orderDetailDatas;
            closureArgs[4] = joinPoint;
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) new CatePrinterManager$AjcClosure31(closureArgs))
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$15;
            if (annotation == null) {
                annotation = CatePrinterManager.class
                        .getDeclaredMethod("changeTable", SubbranchTableData.class, SubbranchTableData.class,
                        ArrayList.class).getAnnotation(MXRunOnCache.class);
                ajc$anno$15 = annotation;
            }
            aspectj.runOnCachedThread(proceedingJoinPoint, (MXRunOnCache) annotation);
        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }
    }



    /**
     * 启动排号
     * @param newQueueData
     * @param waittingCount
     */
    @MXRunOnCache
    public void startQueue(final QueueOrderData newQueueData, int waittingCount){
        try {
            // The int is boxed with Conversions.intObject for both the join point and the closure.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_16, this, this, newQueueData, Conversions.intObject(waittingCount));
            MXAspectj aspectj = MXAspectj.aspectOf();
            Object[] closureArgs = new Object[4];
            closureArgs[0] = this;
            closureArgs[1] = newQueueData;
            closureArgs[2] = Conversions.intObject(waittingCount);
            closureArgs[3] = joinPoint;
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) new CatePrinterManager$AjcClosure33(closureArgs))
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$16;
            if (annotation == null) {
                annotation = CatePrinterManager.class.getDeclaredMethod("startQueue", QueueOrderData.class, int.class)
                        .getAnnotation(MXRunOnCache.class);
                ajc$anno$16 = annotation;
            }
            aspectj.runOnCachedThread(proceedingJoinPoint, (MXRunOnCache) annotation);
        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }
    }





}
