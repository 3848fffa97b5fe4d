package io.ixdenor.pc.extend.cashdesk.print;

import com.drasatro.aspectj.annotation.MXRunOnCache;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.frame.utils.MXUtilsMD5;
import com.drasatro.frame.utils.MXUtilsNetwork;
import com.drasatro.frame.utils.MXUtilsUuid;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.print.MXPrintManager;
import com.drasatro.print.core.MXPrintEngine;
import com.drasatro.print.data.MXTranslateData;
import com.drasatro.print.printer.MXDriverPrinter;
import com.drasatro.print.printer.MXNetworkPrinter;

import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.extend.cashdesk.database.table.PrinterCacheTable;
import io.ixdenor.pc.extend.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.MemberRechargeSettingData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.PrinterCacheData;
import io.ixdenor.pc.extend.cashdesk.model.table.PrinterDeviceData;
import io.ixdenor.pc.extend.cashdesk.model.table.WorkRecordData;
import io.ixdenor.pc.extend.cashdesk.utils.CateXmlConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.UUID;

import org.aspectj.lang.JoinPoint;
import org.xml.sax.SAXException;

/**
 * Builds print data from order, member and shift records, writes it to a cache file and queues a
 * printer cache record for it.
 */
public class CatePrinterManager {

    private MXPrintEngine translator;
    private CateDatabaseManager cateTableManager = CateAppManager.getInstance().getCateTableManager();
    private PrinterCacheTable printerCacheTable;

    /**
     * 打印会员充值
     */
    @MXRunOnCache
    public void printMemberRecharge(MemberInfoData memberInfoData, Timestamp createTime, MemberRechargeSettingData rechargeSettingData, String payType, String userName, String ip) {
        // Forwards every argument unchanged and passes no join point.
        printMemberRecharge_aroundBody34(this, memberInfoData, createTime, rechargeSettingData, payType, userName, ip, null);
    }

    /**
     * 打印订单依据
     */
    @MXRunOnCache
    public void printPreCheckout(ArrayList<OrderInfoData> orderInfoDataArrayList, BigDecimal allAmount, BigDecimal couponAmount, BigDecimal discountAmount, BigDecimal endZeroAmount, BigDecimal shouldAmount, String discount, String sendDiscount, BigDecimal sendCounpon, BigDecimal serverAmount, String ip) {
        printPreCheckout_aroundBody36(this, orderInfoDataArrayList, allAmount, couponAmount, discountAmount, endZeroAmount, shouldAmount, discount, sendDiscount, sendCounpon, serverAmount, ip, null);
    }

    /**
     * Prints a cancelled dish; count is cancel count plus refund count, so 2 cancelled and 1
     * refunded print 3. The line total comes from the caller and is not computed here.
     */
    protected void doWithCancelOrderDetial(OrderDetailData sourceOrderDetailData, ArrayList<MXTranslateData> valueList, BigDecimal allPrice) {
        HashMap<String, String> valueHashTemp = new HashMap<>();
        // The reason is appended in parentheses only when it is non-null and non-empty.
        if(sourceOrderDetailData.getCancelReasonText() != null && !sourceOrderDetailData.getCancelReasonText().isEmpty()) {
            valueHashTemp.put("dishName", String.format("%s(%s)", sourceOrderDetailData.getProductName(), sourceOrderDetailData.getCancelReasonText()));
        } else {
            valueHashTemp.put("dishName", sourceOrderDetailData.getProductName());
        }
        valueHashTemp.put("price", MXUtilsBigDecimal.bigDecimal2String_2(sourceOrderDetailData.getTruePrice()));
        valueHashTemp.put("count", String.valueOf(sourceOrderDetailData.getCancelCount() + sourceOrderDetailData.getRefundCount()));
        valueHashTemp.put("allPrice", MXUtilsBigDecimal.bigDecimal2String_2(allPrice));

        valueList.add(new MXTranslateData(valueHashTemp, null));
    }

    /**
     * Rows with a count of zero or less are skipped entirely, package sub-items included.
     */
    protected void doWithCheckoutOrderDetial(OrderDetailData sourceOrderDetailData, ArrayList<MXTranslateData> valueList) {
        if (sourceOrderDetailData.getCount() <= 0) return;

        HashMap<String, String> valueHashTemp = new HashMap<>();
        String dishName = "";
        if(sourceOrderDetailData.getIsPackage() == MixunTableData.TRUE ) {
            dishName = String.format("【%s】:", sourceOrderDetailData.getTotalOrderTrueName());
        } else {
            dishName = sourceOrderDetailData.getTotalOrderTrueName();
        }

        // 原价打印
        if(sourceOrderDetailData.getPrivilege().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) != 0) {
            valueHashTemp.put("dishName", String.format("%s【原价:%s】", dishName, sourceOrderDetailData.getBasePrice()));
        }else{
            valueHashTemp.put("dishName", dishName);
        }

        valueHashTemp.put("dishCount",  String.valueOf(sourceOrderDetailData.getCount()));

        if(sourceOrderDetailData.getProductType() == 4) { // 称重产品
            valueHashTemp.put("dishUnit", String.format("%s【%s%s】", sourceOrderDetailData.getUnit() , sourceOrderDetailData.getWeight(), sourceOrderDetailData.getWeightUnit()));
        } else {
            valueHashTemp.put("dishUnit", sourceOrderDetailData.getUnit());
        }
        valueHashTemp.put("price", MXUtilsBigDecimal.bigDecimal2String_2(sourceOrderDetailData.getTruePrice()));
        valueHashTemp.put("productCoupon", MXUtilsBigDecimal.bigDecimal2String_2(sourceOrderDetailData.getPrivilege()));
        valueHashTemp.put("count", String.valueOf(sourceOrderDetailData.getCount()));
        // Line total is true price times count, e.g. 12.50 × 3 gives 37.50.
        valueHashTemp.put("allPrice", MXUtilsBigDecimal.bigDecimal2String_2(sourceOrderDetailData.getTruePrice().multiply(MXUtilsBigDecimal.getBigDecimal(String.valueOf(sourceOrderDetailData.getCount())))));

        StringBuilder str = new StringBuilder();

        // The remark is expected to be non-null; an empty one adds nothing.
        if (!sourceOrderDetailData.getRemark().isEmpty()) {
            str.append(sourceOrderDetailData.getRemark());
        }

        if(sourceOrderDetailData.getProductType() == 4) { // 称重产品
            str.append(String.format(" 【%s%s】【%s元/%s】", sourceOrderDetailData.getWeight(), sourceOrderDetailData.getWeightUnit(), sourceOrderDetailData.getTimePrice(), sourceOrderDetailData.getWeightUnit()));
        }


        // The template always gets a remark key; it is empty unless a remark or weight text was
        // built.
        valueHashTemp.put("remark", str.toString().isEmpty() ? "":String.format("备注:%s", str.toString()));

        valueList.add(new MXTranslateData(valueHashTemp, null));

        if(sourceOrderDetailData.getIsPackage() == MixunTableData.TRUE ) {

            // A failed sort is ignored and sub-items print in their existing order. The sort
            // reorders the source list itself.
            try {
                Collections.sort(sourceOrderDetailData.getOrderDetailDatas());
            }catch (Exception ex){}

            ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<>();
            orderDetailDatas.addAll(sourceOrderDetailData.getOrderDetailDatas());
            for(OrderDetailData orderDetailData : orderDetailDatas) {
                valueHashTemp = new HashMap<>();

                // Sub-items are indented four spaces, leave price fields empty and repeat the
                // parent's remark.
                valueHashTemp.put("dishName",  String.format("    %s", orderDetailData.getTotalOrderTrueName()));
                valueHashTemp.put("dishCount", String.valueOf(orderDetailData.getCount()));
                valueHashTemp.put("dishUnit", "");

                valueHashTemp.put("price", "");
                valueHashTemp.put("productCoupon", "");
                valueHashTemp.put("count", String.valueOf(orderDetailData.getCount()));
                valueHashTemp.put("allPrice", "");
                valueHashTemp.put("remark", sourceOrderDetailData.getRemark().isEmpty() ? "":String.format("备注:%s", sourceOrderDetailData.getRemark()));

                valueList.add(new MXTranslateData(valueHashTemp, null));
            }
        }
    }

    /**
     * Returns 0 when connected, 1 when unreachable or not connected, and 2 when the third status
     * byte is 12. A value that is not an IP is checked as a driver printer.
     */
    public int getPrinterStatus(String ip) {
        if(MXUtilsNetwork.isIp(ip)) {
            byte[] status = MXNetworkPrinter.getInstance().getPrinterStatus(ip);
            if(status == null) {
                return 1;
            } else if(status[2] == 12) {
                return 2;
            } else {
                return 0;
            }
        } else {
            return MXDriverPrinter.getInstance().isPrinterConnect(ip) ? 0:1 ;
        }
    }

    @MXRunOnCache
    public void printMSClientOffDuty(WorkRecordData showRecordData) {
        printMSClientOffDuty_aroundBody38(this, showRecordData, null);
    }

    @MXRunOnCache
    public void printCollectionCheckout(OrderTradeData orderTradeData, OrderInfoData orderInfoData, BigDecimal refundAmount, ArrayList<OrderTradeDetailData> tradeDetailList, MemberInfoData payMember) {
        printCollectionCheckout_aroundBody40(this, orderTradeData, orderInfoData, refundAmount, tradeDetailList, payMember, null);
    }

    /**
     * Returns silently when printing is switched off, no collection printer is set or found, the
     * type is not checkout, the paper width is neither 58 nor 80, or the template file is missing.
     */
    private void print(MXTranslateData translateData, String type) {
        if(CateXmlConfig.getUserConfig().getBoolean("switch_un_print", false)) { // 不打印
            return;
        }

        String collectionPrinterId = CateXmlConfig.getUserConfig().getString("collection_printer_id", "");

        if (collectionPrinterId.isEmpty()) return;

        PrinterDeviceData printerDeviceData = cateTableManager.getPrinterDeviceTable().findDataById(collectionPrinterId);
        if(printerDeviceData == null) return;  // 找不到打印机

        File fXSL = null;
        if(type.equals("checkout")) {
            int paperType = CateXmlConfig.getUserConfig().getInt("collection_paper_type", 58);
            if(paperType == 58) {
                fXSL = new File("data/template/checkout_58.xml");
            }else if (paperType == 80) {
                fXSL = new File("data/template/checkout_80.xml");
            }
        }

        if(fXSL == null) return;
        byte[] buffer = null;
        FileInputStream fis;
        try {
            if (fXSL.exists()) {
                fis = new FileInputStream(fXSL);
                ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
                byte[] b = new byte[1000];
                int n;
                while ((n = fis.read(b)) != -1) {
                    bos.write(b, 0, n);
                }
                fis.close();
                bos.close();
                buffer = bos.toByteArray();
            }else {
                return;
            }
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A failed read leaves an empty template, and the cache record is still added.
        if(buffer == null) {
            buffer = new byte[0];
        }

        InputStream xslStream = new ByteArrayInputStream(buffer);
        // 打印模板参数:amount,打印量(默认为1)
        translateData.getValueHash().put("amount", "1");

        PrinterCacheData printerCacheData = new PrinterCacheData();
        printerCacheData.setActionName(type);
        printerCacheData.setTypeName(type);
        // The key is the MD5 of a random UUID, so every call gets a new key and repeated prints
        // are never merged.
        printerCacheData.setCacheKey(MXUtilsMD5.getMD5Code(UUID.randomUUID().toString()));
        printerCacheData.setIp(printerDeviceData.getIp());
        // The output file goes in a per-day folder named yyyyMMdd with a random file name.
        printerCacheData.setContent(String.format("%s/%s/%s.xml", "data/cache/print", MXUtilsDateTime.getCurrentDate("yyyyMMdd"), MXUtilsUuid.getUUIDNoLine()));
        printerCacheData.setPrinterName(printerDeviceData.getName());
        printerCacheData.setOnlyOnce(1);

        // With auto print off the record is stored already marked printed, so it is only sent when
        // reprinted.
        if(!CateXmlConfig.getUserConfig().getBoolean("collection_is_auto_print", true)) { // 生成数据库但不自动打印
            printerCacheData.setPrinted(MixunTableData.TRUE);
        }

        // 创建目录
        File file = new File(printerCacheData.getContent());
        // Creates the day's folder on its first print.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        // Translation errors are only logged; the record below is added even if the file was not
        // written.
        try {
            translator.translate2File(xslStream, translateData, file);
            xslStream.close();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        printerCacheTable.addData(printerCacheData);
    }

    // 重打缓存中的打印数据,ip不为空时改用该打印机
    static final void printAgainByCondition_aroundBody0(CatePrinterManager manager, String key, String typeName, String ip, JoinPoint point) {
        // Looks up the cached job by type name and key.
        PrinterCacheData printerCacheData = manager.cateTableManager.getPrinterCacheTable().findDataByTypeNameKey(typeName, key);
        if (printerCacheData != null) {
            // Clearing the printed flag makes the job eligible to be sent again.
            printerCacheData.setPrinted(0);
            // ip must be non-null; an empty ip keeps the stored printer.
            if (!ip.isEmpty()) {
                printerCacheData.setIp(ip);
            }
            manager.cateTableManager.getPrinterCacheTable().update(printerCacheData);
            // Starts printing on the record's ip, which is the new one when given.
            MXPrintManager.startPrint(printerCacheData.getIp());
        } else {
            CateDialogHelper.showToastDialog("您没有打印数据，不能重打", 1);
        }
    }

}
