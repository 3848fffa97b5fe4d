package io.ixdenor.pc.extend.cashdesk.print;

import com.alibaba.fastjson.JSON;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.print.MXPrintManager;
import com.drasatro.print.data.MXTranslateData;
import com.drasatro.print.printer.MXDriverPrinter;
import com.drasatro.utils.MXPrintHelper;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.extend.cashdesk.model.ApplicationStatic;
import io.ixdenor.pc.extend.cashdesk.model.data.Extra;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.extend.cashdesk.model.table.PrinterCacheData;
import io.ixdenor.pc.extend.cashdesk.model.table.QueueOrderData;
import io.ixdenor.pc.extend.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchTableData;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.aspectj.lang.JoinPoint;

/**
 * Builds the receipt data for orders, takeout, table changes, queue tickets and the cash drawer.
 * Each print method fills a value map and a list map into MXTranslateData and passes it to the
 * print or cache path.
 */
public class CatePrinterManager {

    private CateSerializableManager cateSM;
    private CateDatabaseManager cateTableManager = CateAppManager.getInstance().getCateTableManager();

    /**
     * 打印客人总单
     * @param orderInfoDatas
     */
    static final void printCustomerTotalOrder_aroundBody20(CatePrinterManager printer, ArrayList orderInfoDatas, JoinPoint joinPoint) {
        for (OrderInfoData orderInfoData : (ArrayList<OrderInfoData>)orderInfoDatas){
            ArrayList orderDetailDatas = orderInfoData.getOrderDetailDatas();
            // The waiter name is filled only when the order has lines and no username yet. It is
            // the real name of the staff member who entered the first line, or the current
            // account's real name if that staff member is unknown or has a blank name.
            if (orderDetailDatas.size() > 0 && (orderInfoData.getUsername() == null || orderInfoData.getUsername().isEmpty())){
                StaffAccountData staffAccountData = (StaffAccountData)printer.cateSM.getStaffAccountDataMap().get(((OrderDetailData)orderDetailDatas.get(0)).getUserId());
                if (staffAccountData!=null && !staffAccountData.getRealName().isEmpty()){
                    orderInfoData.setUsername(staffAccountData.getRealName());
                }else {
                    orderInfoData.setUsername(printer.cateSM.getStaffAccount().getRealName());
                }
            }
            HashMap valueHash = new HashMap();
            HashMap valueListHash = new HashMap();
            // An order count above 1 marks this receipt as an add-on order in its title.
            if (orderInfoData.getOrderCount() > 1){
                valueHash.put("title", "客人总单【加单】");
            }else {
                valueHash.put("title", "客人总单");
            }
            valueHash.put("tableName", orderInfoData.getTableName());
            valueHash.put("sortTrade", ((OrderInfoData)orderInfoDatas.get(0)).getDailySerialNumber());
            valueHash.put("waiterName", orderInfoData.getUsername());
            valueHash.put("orderNumber", String.valueOf(orderInfoData.getId()));
            valueHash.put("peopleCount", String.valueOf(orderInfoData.getPeopleCount()));
            // Times are passed as epoch milliseconds in string form.
            valueHash.put("createTime", String.valueOf(orderInfoData.getUpdateTime().getTime()));
            valueHash.put("ip", "");
            int orderCount = 0;
            BigDecimal totalPrice = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
            BigDecimal couponTotalAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
            BigDecimal totalOriginPrice = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
            ArrayList totalOrder = new ArrayList();
            for (OrderDetailData orderDetailData : (ArrayList<OrderDetailData>)orderDetailDatas){
                orderCount += orderDetailData.getCount();
                totalPrice = totalPrice.add(orderDetailData.getTrueAmount());
                // Coupon and original-price totals skip package items (packageId not 0) and lines
                // whose count is not positive, while orderCount and totalPrice above add every
                // line, including negative counts. Example: privilege 2.50 with count 3 adds 7.50.
                if (orderDetailData.getCount() > 0 && orderDetailData.getPackageId() == 0L){
                    couponTotalAmount = couponTotalAmount.add(orderDetailData.getPrivilege().multiply(MXUtilsBigDecimal.getBigDecimal(String.valueOf(orderDetailData.getCount()))));
                    totalOriginPrice = totalOriginPrice.add(orderDetailData.getAmountWithoutPrivilege().multiply(MXUtilsBigDecimal.getBigDecimal(String.valueOf(orderDetailData.getCount()))));
                }
                // Only lines with a positive count reach the printed dish list.
                if (orderDetailData.getCount() > 0){
                    printer.doWithCheckoutOrderDetial(orderDetailData, totalOrder);
                }
            }
            valueHash.put("couponTotalAmount", MXUtilsBigDecimal.bigDecimal2String_2(couponTotalAmount));
            valueHash.put("totalOriginPrice", MXUtilsBigDecimal.bigDecimal2String_2(totalOriginPrice));
            valueHash.put("orderCount", String.valueOf(orderCount));
            valueHash.put("totalPrice", MXUtilsBigDecimal.bigDecimal2String_2(totalPrice));
            valueListHash.put("dishList", totalOrder);
            MXTranslateData translateDataTotal = new MXTranslateData(valueHash,valueListHash);
            PrinterCacheData cacheData = new PrinterCacheData();
            cacheData.setActionName("submit_order");
            cacheData.setTableName(orderInfoData.getTableName());
            // The order id is the cache key for this receipt.
            cacheData.setCacheKey(String.valueOf(orderInfoData.getId()));
            cacheData.setOnlyOnce(MixunTableData.TRUE);
            printer.doWithSettingData(translateDataTotal, "total_order2c", cacheData);
        }
    }

    /**
     * 打印外卖分单菜品明细
     * @param orderInfoData
     */
    static final void printTakeOutOrderDetail_aroundBody22(CatePrinterManager printer, OrderInfoData orderInfoData, OrderTradeData orderTradeData, JoinPoint joinPoint) {
        for (int i = 0; i < orderInfoData.getOrderDetailDatas().size(); i++){
            OrderDetailData orderDetailData = (OrderDetailData) orderInfoData.getOrderDetailDatas().get(i);
            // Only lines flagged for split printing and with a positive print count are printed,
            // each as many times as its print count.
            if (orderDetailData.isPrintSplitOrder() && orderDetailData.getPrintCount() > 0){
                printer.printOrderDetail(orderDetailData, orderInfoData, orderDetailData.getPrintCount(), "take_out_split_order", false, orderTradeData);
            }
        }
    }

    /**
     * 打印外卖总订单
     * @param orderInfoData
     */
    static final void printTakeOutOrder_aroundBody24(CatePrinterManager printer, OrderInfoData orderInfoData, OrderTradeData orderTrade, JoinPoint joinPoint) {
        // The product count is recomputed here because it is read again for orderCount below.
        orderInfoData.setProductCount(OrderInfoData.getAllCount(orderInfoData.getOrderDetailDatas()));
        ArrayList totalOrder = new ArrayList();
        ArrayList detailDatas = new ArrayList();
        // The loop walks a copy of the list, so it is not affected if the order's own list changes
        // while it runs.
        detailDatas.addAll(orderInfoData.getOrderDetailDatas());
        for (OrderDetailData orderDetailData : (ArrayList<OrderDetailData>)detailDatas){
            // A package prints its name in 【】, followed by each of its items indented six spaces.
            if (orderDetailData.getIsPackage() == MixunTableData.TRUE){
                totalOrder.add(printer.doWithOrderDetailData(String.format("【%s】", orderDetailData.getTotalOrderTrueName()), orderDetailData));
                ArrayList datas = new ArrayList();
                datas.addAll(orderDetailData.getOrderDetailDatas());
                for (OrderDetailData orderDetailData_ : (ArrayList<OrderDetailData>)datas){
                    totalOrder.add(printer.doWithOrderDetailData(String.format("      %s", orderDetailData_.getTotalOrderTrueName()), orderDetailData_));
                }
            }else {
                totalOrder.add(printer.doWithOrderDetailData(orderDetailData.getTotalOrderTrueName(), orderDetailData));
            }
        }
        HashMap valueHash = new HashMap();
        HashMap valueListHash = new HashMap();
        valueHash.put("dailySerialNumber", orderInfoData.getDailySerialNumber());
        valueHash.put("tradeNumber", String.valueOf(orderTrade.getId()));
        valueHash.put("orderCount", String.valueOf(orderInfoData.getProductCount()));
        valueHash.put("totalPrice", MXUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.getAllAmountWithPrivilege(orderInfoData.getOrderDetailDatas()).add(orderInfoData.getPackageAmount().add(orderInfoData.getFreight()))));
        valueHash.put("packageAmount", MXUtilsBigDecimal.bigDecimal2String_2(orderTrade.getPackageAmount()));
        valueHash.put("freight",MXUtilsBigDecimal.bigDecimal2String_2(orderTrade.getFreight()));
        String takeNum = "";
        String orderNum = String.valueOf(orderInfoData.getId());
        try{
            // takeNum is the last four digits only when the order id has more than four digits,
            // e.g. 1234567 gives "4567". Ids of four digits or fewer leave it empty, and the title
            // becomes "#" followed by " #外卖#".
            if(orderNum.length() > 4){
                takeNum = orderNum.substring(orderNum.length()-4, orderNum.length());
            }
        }catch (Exception e){}

        try {
            Extra extra = JSON.parseObject(orderInfoData.getExtras(),Extra.class);
            // Meituan pay types take the number from daySeq and Ele.me from daySn. Any other
            // takeout falls back to takeNum from the order id. A null extra leaves only the "#"
            // prefix before the platform tag.
            if (orderTrade.getPayTypeList().contains("mt_wm_cash") || orderTrade.getPayTypeList().contains("mt_wm_online")){
                StringBuilder takeoutType = new StringBuilder();
                StringBuilder takeOutTitle = new StringBuilder("#");
                StringBuilder takeOutDetialTitle = new StringBuilder("#");
                if (extra != null){
                    takeoutType.append(String.valueOf(extra.getDaySeq()));
                    takeOutTitle.append(String.valueOf(extra.getDaySeq()));
                    takeOutDetialTitle.append(String.valueOf(extra.getDaySeq()));
                }
                takeoutType.append("  #美团外卖#");
                takeOutTitle.append(" #美团外卖#");
                takeOutDetialTitle.append(" #美团外卖");
                valueHash.put("takeoutType", takeoutType.toString());
                valueHash.put("takeOutTitle", takeOutTitle.toString());
            }else if (orderTrade.getPayTypeList().contains("elemepay")){
                StringBuilder takeoutType = new StringBuilder();
                StringBuilder takeOutTitle = new StringBuilder("#");
                StringBuilder takeOutDetialTitle = new StringBuilder("#");
                if (extra != null){
                    takeoutType.append(String.valueOf(extra.getDaySn()));
                    takeOutTitle.append(String.valueOf(extra.getDaySn()));
                    takeOutDetialTitle.append(String.valueOf(extra.getDaySn()));
                }
                takeoutType.append("  #饿了么#");
                takeOutTitle.append(" #饿了么外卖#");
                takeOutDetialTitle.append(" #饿了么外卖");
                valueHash.put("takeoutType", takeoutType.toString());
                valueHash.put("takeOutTitle", takeOutTitle.toString());
            }else {
                StringBuilder takeoutType = new StringBuilder();
                StringBuilder takeOutTitle = new StringBuilder("#");
                if (!takeNum.isEmpty()){
                    takeoutType.append(takeNum);
                    takeOutTitle.append(takeNum);
                }
                takeoutType.append("  #外卖#");
                takeOutTitle.append(" #外卖#");
                valueHash.put("takeoutType", takeoutType.toString());
                valueHash.put("takeOutTitle", takeOutTitle.toString());
            }
            if (extra != null){
                List<Extra> extraList = extra.getExtras();
                if (extraList!=null && extraList.size() > 0) {
                    ArrayList couponDetailList = new ArrayList();
                    for (Extra data : extraList) {
                        if (data != null) {
                            // BigDecimal.compareTo returns -1, 0 or 1, so only strictly positive
                            // reductions are listed. If every entry is zero, an empty couponList
                            // is still stored.
                            if (data.getReduce_fee().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                                HashMap couponValueHash = new HashMap();
                                couponValueHash.put("couponName", data.getRemark());
                                couponValueHash.put("couponListAmount", MXUtilsBigDecimal.bigDecimal2String_2(MXUtilsBigDecimal.getBigDecimal(String.valueOf(data.getReduce_fee()))));
                                couponDetailList.add(new MXTranslateData(couponValueHash, null));
                            }
                        }
                    }
                    valueListHash.put("couponList", couponDetailList);
                }
            }
        }catch (Exception e){}
        valueHash.put("bookTime", String.valueOf(orderInfoData.getBookingTime().getTime()));
        try{
            // A booking time that parses to a negative value, or that fails to parse, prints as
            // "尽快送达". Otherwise it prints as month-day hour:minute.
            if (MXUtilsDateTime.string2LongDate(orderInfoData.getBookingTime().toString()) < 0){
                valueHash.put("bookTimeString", "尽快送达");
            }else {
                valueHash.put("bookTimeString", MXUtilsDateTime.date2String(orderInfoData.getBookingTime().getTime(), "MM-dd HH:mm"));
            }
        }catch (Exception e){
            valueHash.put("bookTimeString", "尽快送达");
        }
        valueHash.put("subbranchName", printer.cateSM.getCurSubbranchData().getBusinessName());
        StringBuffer sb = new StringBuffer();
        for (String type : orderTrade.getPayTypeList().split(",")){
            sb.append(String.format("%s,", CateAppManager.getInstance().getRestaurantWorker().findPayModelByType(type).getPayName()));
        }
        // split always returns at least one element, so sb always ends with a comma here and the
        // last character can be removed.
        sb.deleteCharAt(sb.length()-1);
        valueHash.put("payableAmount", MXUtilsBigDecimal.bigDecimal2String_2(orderTrade.getPayableAmount()));
        valueHash.put("payType", sb.toString());
        valueHash.put("remark", orderInfoData.getRemark());
        valueHash.put("nickname", orderInfoData.getNickname());
        valueHash.put("takeoutTelephone", orderInfoData.getTelephone());
        valueHash.put("takeoutAddress", orderInfoData.getAddress());
        valueHash.put("orderNumber", String.valueOf(orderInfoData.getId()));
        valueHash.put("createTime", String.valueOf(orderInfoData.getCreateTime().getTime()));
        valueHash.put("address", printer.cateSM.getCurSubbranchData().getAddress());
        valueHash.put("telephone", printer.cateSM.getCurSubbranchData().getTelephone());
        valueHash.put("ip", "");
        valueListHash.put("dishList", totalOrder);
        MXTranslateData translateDataTotal = new MXTranslateData(valueHash,valueListHash);
        PrinterCacheData printerCacheData = new PrinterCacheData();
        printerCacheData.setActionName("take_out_total_order");
        printerCacheData.setTableName(orderInfoData.getTableName());
        printerCacheData.setCacheKey(String.valueOf(orderInfoData.getId()));
        printer.doWithSettingData(translateDataTotal, "take_out_total_order", printerCacheData);
    }

    /**
     * 打开钱箱
     * @param ip
     */
    static final void openCashBox_aroundBody26(CatePrinterManager printer, String ip,JoinPoint joinPoint) {
        try {
            // Failures are only logged, so a drawer that will not open never stops the caller.
            MXDriverPrinter.getInstance().send2Printer(ip, MXPrintHelper.openMoneyTank());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 重打结账单
     * @param tradeId
     * @param ip
     */
    static final void printCheckoutAgain_aroundBody28(CatePrinterManager printer, String tradeId, String ip, JoinPoint joinPoint) {
        PrinterCacheData printerCacheData = printer.cateTableManager.getPrinterCacheTable().findDataByTypeNameKey("checkout", tradeId);
        // A reprint clears the printed flag and stores the record before printing starts. An empty
        // ip keeps the ip already cached, and printing is started on the record's stored ip.
        if (printerCacheData != null){
            printerCacheData.setPrinted(0);
            if (!ip.isEmpty()){
                printerCacheData.setIp(ip);
            }
            printer.cateTableManager.getPrinterCacheTable().update(printerCacheData);
            MXPrintManager.startPrint(printerCacheData.getIp());
        }else {
            CateDialogHelper.showToastDialog("您没有打印数据，不能重打",1);
        }
    }

    /**
     * 打印换台单
     * @param currentTable
     * @param targetTable
     * @param orderDetailDatas
     */
    static final void changeTable_aroundBody30(CatePrinterManager printer, SubbranchTableData currentTable, SubbranchTableData targetTable, ArrayList orderDetailDatas, JoinPoint joinPoint) {
        HashMap valueHash = new HashMap();
        HashMap valueListHash = new HashMap();
        // A null current table prints as "未选餐台". targetTable is dereferenced without a check, so
        // it must not be null.
        valueHash.put("oldTableName", currentTable == null ? "未选餐台" : currentTable.getTableName());
        valueHash.put("newTableName", targetTable.getTableName());
        // productCount is the number of detail lines, not the sum of their quantities.
        valueHash.put("productCount", String.valueOf(orderDetailDatas.size()));
        valueHash.put("productAmount", MXUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.getAllAmountWithPrivilege(orderDetailDatas)));
        valueHash.put("createTime", String.valueOf(System.currentTimeMillis()));
        valueHash.put("key", targetTable.getTableName());
        valueHash.put("ip", "");
        ArrayList totalOrder = new ArrayList();
        for (OrderDetailData orderDetailData : (ArrayList<OrderDetailData>)orderDetailDatas){
            totalOrder.add(printer.doWithOrderDetailData(orderDetailData.getTotalOrderTrueName(), orderDetailData));
        }
        valueListHash.put("dishList", totalOrder);
        printer.print(new MXTranslateData(valueHash,valueListHash), "change_table", true);
    }

    /**
     * 打印当前排队信息
     * @param data
     * @param waitCount
     */
    static final void startQueue_aroundBody32(CatePrinterManager printer, QueueOrderData data, int waitCount, JoinPoint joinPoint) {
        HashMap valueHash = new HashMap();
        valueHash.put("subbranchName", printer.cateSM.getCurSubbranchData().getBusinessName());
        // The queue code is the prefix joined to the number, e.g. "A" and 12 give "A12".
        valueHash.put("code",String.format("%s%s",data.getCodePrefix(),data.getCode()));
        valueHash.put("tableType", data.getTableType());
        valueHash.put("peopleCount", String.valueOf(data.getPeopleCount()));
        valueHash.put("phone", data.getPhone());
        valueHash.put("waiteCount", String.valueOf(waitCount));
        valueHash.put("createTime", String.valueOf(data.getCreateTime().getTime()));
        valueHash.put("remark", "");
        valueHash.put("address", printer.cateSM.getCurSubbranchData().getAddress());
        valueHash.put("telephone", printer.cateSM.getCurSubbranchData().getTelephone());
        String url = ApplicationStatic.BIND_QRCODE;
        // The QR link template is filled with the subbranch id, the app id and the queue record
        // id, in that order.
        String format = String.format(url, printer.cateSM.getCurSubbranchData().getId(), printer.cateSM.getSubbranchSettingData().getAppid(), data.getId());
        valueHash.put("wxQueueUrl", format);
        valueHash.put("ip", "");
        MXTranslateData translateData = new MXTranslateData(valueHash, null);
        printer.print(translateData, "queue", true);
    }
}
