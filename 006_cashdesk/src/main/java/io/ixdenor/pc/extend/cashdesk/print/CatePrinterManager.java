package io.ixdenor.pc.extend.cashdesk.print;

import com.alibaba.fastjson.JSON;
import com.drasatro.aspectj.annotation.MXRunOnCache;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.print.core.MXPrintEngine;
import com.drasatro.print.data.MXTranslateData;

import io.ixdenor.pc.extend.cashdesk.core.RestaurantWorker;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.extend.cashdesk.database.table.PrinterCacheTable;
import io.ixdenor.pc.extend.cashdesk.database.table.PrinterDeviceTable;
import io.ixdenor.pc.extend.cashdesk.model.data.Extra;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.extend.cashdesk.model.table.PrinterCacheData;
import io.ixdenor.pc.extend.cashdesk.model.table.PrinterDeviceData;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CatePrinterManager {
    private CateDatabaseManager cateTableManager = CateAppManager.getInstance().getCateTableManager();

    public final static String PRINT_ACTION_PRE_CHECKOUT = "pre_checkout";
    public final static String TYPE_NAME_CHECKOUT = "checkout";
    public final static String TYPE_NAME_TOTAL_ORDER = "total_order";
    public final static String TYPE_NAME_CUSTOMER_TOTAL_ORDER = "total_order2c";
    public final static String TYPE_NAME_CHANGE_PRODUCT_TOTAL = "change_product_total";
    public final static String PRINT_ACTION_CHANGE_TABLE = "change_table";
    public final static String TYPE_NAME_CANCEL_PRODUCT = "cancel_product";
    public final static String TYPE_NAME_SPLIT_ORDER = "split_order";
    public final static String TYPE_NAME_TAKE_OUT_TOTAL_ORDER = "take_out_total_order";
    public final static String TYPE_NAME_TAKE_OUT_SPLIT_ORDER = "take_out_split_order";
    public final static String TYPE_NAME_SELFTAKE_CHECKOUT = "self_take_checkout";
    public final static String TYPE_NAME_SELFTAKE_SPLIT_ORDER = "self_take_split_order";
    public final static String PRINT_ACTION_OPEN_TABLE = "open_table";
    public final static String PRINT_ACTION_QUEUE = "queue";
    public final static String PRINT_ACTION_RECHARGE = "recharge";
    public final static String PRINT_ACTION_SUBMIT_ORDER = "submit_order";

    public static final String TYPE_NAME_BUSINESS_STATS = "business_stats";
    public final static String TYPE_NAME_MS_SHIFT_RECORD = "shift_records";

    private CateSerializableManager cateSM;
    private RestaurantWorker restaurantWorker;

    private MXPrintEngine translator;
    private PrinterDeviceTable printerDeviceTable;
    private PrinterCacheTable printerCacheTable;

    /**
     * The field initializer for cateTableManager runs before this body, so CateAppManager must
     * already hold its table manager when this class is created.
     */
    public CatePrinterManager() {

        cateSM = CateSerializableManager.getInstance();
        restaurantWorker = CateAppManager.getInstance().getRestaurantWorker();
        translator = MXPrintEngine.createInstance();
        printerDeviceTable = cateTableManager.getPrinterDeviceTable();
        printerCacheTable = cateTableManager.getPrinterCacheTable();
    }

    /**
     * 按订单和打印机IP重新打印
     */
    @MXRunOnCache
    private void printAgainByCondition(String orderId, String typeName,String ip) {

        // A non-numeric orderId throws here, and an unknown id leaves orderInfoData null, which
        // throws on the next statement.
        OrderInfoData orderInfoData = cateTableManager.getOrderInfoTable().getOrderInfoById(
                Long.valueOf(orderId));
        List<OrderDetailData> orderDetailDatas = cateTableManager
                .getOrderDetailTable().getOrderDetailByIds(
                        orderInfoData.getOrderDetailIds(), "", "");

        PrinterDeviceData printerDeviceData = printerDeviceTable.getPrinterDevicesByIp(ip);

        List<PrinterCacheData> printerCacheDatas=new ArrayList<>();
        PrinterCacheData printerCacheData=new PrinterCacheData();
        printerCacheData.setOrderId(String.valueOf(orderInfoData.getId()));
        printerCacheData.setPrintData("");
        printerCacheData.setIp(ip);
        printerCacheData.setTypeName(printerDeviceData.getTypeName());
        printerCacheData.setPName(printerDeviceData.getPName());
        printerCacheData.setTableName(orderInfoData.getTableName());
        printerCacheData.setTimes("0");
        printerCacheData.setPrintCategory(printerDeviceData.getPrintCategory());
        printerCacheData.setPrintType((byte) 0);
        printerCacheData.setRemark("");
        printerCacheData.setCreateTime(new Date());

        printerCacheDatas.add(printerCacheData);

        // Each detail gets a translate data with no value map, and all of them share the single
        // cache entry built above.
        for (OrderDetailData orderDetailData : orderDetailDatas) {
            orderForeachData(typeName, orderDetailData, new MXTranslateData(
                    null, null), printerCacheDatas.get(0), orderInfoData);
        }

    }

    /**
     * 打印一组order(order list)
     */
    @MXRunOnCache
    public void printOrderDetail(List<OrderDetailData> printOrderDetailDatas,
            OrderInfoData updateOrderInfoData, boolean isAddOrder) {

        // A null or empty list returns without resetting the order's product count.
        if (printOrderDetailDatas == null || printOrderDetailDatas.size() == 0) {
            return;
        }

        // The total must be stored on the order before the per-item loop below, because every
        // ticket prints it as "allCount"; counts 2, 1 and 0.5 give 3.5.
        BigDecimal allCount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        for (OrderDetailData item : printOrderDetailDatas) {
            allCount = allCount.add(item.getCount());
        }

        updateOrderInfoData.setProductCount(allCount);

        for (OrderDetailData item : printOrderDetailDatas) {
            // Each item is printed with a split count of 0 and no type name or trade, so the
            // takeout title comes from the order id suffix.
            printOrderDetail(item, updateOrderInfoData, 0, null,
                    isAddOrder, null);
        }
    }

    /**
     * 组装单个菜品的打印数据并打印小票，套餐按子菜品分别打印
     *
     * @param orderDetailData
     * @param orderInfoData
     * @param splitPrintCount
     * @param typeName
     * @param isAddOrder
     * @param orderTradeData
     */
    public void printOrderDetail(OrderDetailData orderDetailData,
            OrderInfoData orderInfoData, int splitPrintCount, String typeName,
            boolean isAddOrder, OrderTradeData orderTradeData) {

        String _createTime = String.valueOf(orderDetailData.getCreateTime()
                .getTime());

        // The pattern has one space, so the split yields exactly two parts, e.g. "03-15 12:30"
        // becomes "03-15" for "date" and "12:30" for "time".
        String[] _time = MXUtilsDateTime.getCurrentDate("MM-dd HH:mm").split(
                " ");

        HashMap<String, String> valueHashTemp = new HashMap<String, String>();
        valueHashTemp.put("productName",orderDetailData.getProductName());
        valueHashTemp.put("thirdpartyTakeOutSort",orderDetailData.getMtOrderNumber());
        
        valueHashTemp.put("unit",orderDetailData.getUnit());
        
        //称重菜分两种情况。一种是点餐时称重，一种是取货称计重
        if(orderDetailData.getProductType() ==4) {
        	if(orderDetailData.getIsPickProduct()==0) {
        		// A count above 1 is appended in brackets with the unit, e.g. a count of 2 with
        		// unit "份" adds "【2份】"; a count of 0 or 1 prints the name alone.
        		valueHashTemp.put("dishName",splitPrintCount > 1 ?String.format("%s【%s%s】",orderDetailData.getSplitOrderTrueName(),splitPrintCount,orderDetailData.getUnit()):orderDetailData.getSplitOrderTrueName());
        		valueHashTemp.put("dishUnit",String.format("%s%s/%s", orderDetailData.getWeight(),orderDetailData.getWeightUnit(),orderDetailData.getUnit()));
        		
        		//truePrice字段实际为单价
        		valueHashTemp.put("truePrice",String.format("%s元/%s",MXUtilsBigDecimal.bigDecimal2String_2(orderDetailData.getTimePrice()),orderDetailData.getWeightUnit()));
        		//小计为单价乘以重量
        		if (orderDetailData.getTimePrice() != null) {
                    // Subtotal is time price times weight, e.g. 12.50 per unit of weight times 1.2
                    // gives "15.00元"; a null weight throws here.
                    valueHashTemp.put("trueAmount",String.format("%s元",MXUtilsBigDecimal.bigDecimal2String_2(orderDetailData.getTimePrice().multiply(orderDetailData.getWeight()))));
                }
        		valueHashTemp.put("productDetails",String.format("%s%s/%s", orderDetailData.getWeight(),orderDetailData.getWeightUnit(),orderDetailData.getUnit()));
        	}else {
        		valueHashTemp.put("dishName",splitPrintCount > 1 ?String.format("取货：%s【%s%s】",orderDetailData.getSplitOrderTrueName(),splitPrintCount,orderDetailData.getUnit()):String.format("取货：%s",orderDetailData.getSplitOrderTrueName()));
        		//取货时不需要显示单价及总价
        		valueHashTemp.put("dishUnit",String.format("约%s%s/%s", orderDetailData.getWeight(),orderDetailData.getWeightUnit(),orderDetailData.getUnit()));
        		// Price fields are set to empty strings rather than left out, so pickup tickets
        		// print them blank.
        		valueHashTemp.put("truePrice","");
        		valueHashTemp.put("trueAmount","");
        		valueHashTemp.put("productDetails",String.format("约%s%s/%s", orderDetailData.getWeight(),orderDetailData.getWeightUnit(),orderDetailData.getUnit()));
        	}
        }else {
        	valueHashTemp.put("dishName",orderDetailData.getSplitOrderTrueName());
        	valueHashTemp.put("dishUnit",orderDetailData.getUnit());
        	valueHashTemp.put("truePrice",String.format("%s元", MXUtilsBigDecimal.bigDecimal2String_2(orderDetailData.getTruePrice())));
        	valueHashTemp.put("trueAmount",String.format("%s元", MXUtilsBigDecimal.bigDecimal2String_2(orderDetailData.getTrueAmount())));
        	valueHashTemp.put("dishCount", String.valueOf(splitPrintCount));
        	
        	//1,时价菜都显示单价及重量
        	//2,非时价菜只显示总份数
        	if(orderDetailData.getProductType()==3 && orderDetailData.getTimePrice().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO)==1) {
        		valueHashTemp.put("productDetails",String.format("%s%s/%s", orderDetailData.getWeight(),orderDetailData.getWeightUnit(),orderDetailData.getUnit()));
        		valueHashTemp.put("dishUnit",String.format("%s%s/%s", orderDetailData.getWeight(),orderDetailData.getWeightUnit(),orderDetailData.getUnit()));
        		// The weight replaces the count on this line, but "showDishCount" below still
        		// carries the count.
        		valueHashTemp.put("dishCount", "");
        	}else {
        		valueHashTemp.put("productDetails",String.format("%s%s", splitPrintCount,orderDetailData.getUnit()));
        	}
        }
        valueHashTemp.put("showDishCount", String.valueOf(splitPrintCount));
        valueHashTemp.put("peopleCount", String.valueOf(orderInfoData.getPeopleCount()));
        String _tableName = orderInfoData.getTableName();

        if (isAddOrder) {
            valueHashTemp.put("tableName", String.format("%s【加单】", _tableName));
        } else {
            valueHashTemp.put("tableName", _tableName);
        }
        
        valueHashTemp.put("waiterName", orderInfoData.getUsername());
        valueHashTemp.put("orderNumber", String.valueOf(orderInfoData.getId()));

        // 预订时间无效时显示尽快送达
        valueHashTemp.put("bookTime", String.valueOf(orderInfoData.getBookingTime().getTime()));
        try {
            // A negative parsed time, or any failure while parsing or formatting, prints "as soon
            // as possible" instead of a booking time.
            if (MXUtilsDateTime.string2LongDate(orderInfoData.getBookingTime().toString())<0){

                valueHashTemp.put("bookTimeString","尽快送达");
            }else{
                valueHashTemp.put("bookTimeString",MXUtilsDateTime.date2String(orderInfoData.getBookingTime().getTime(),
                        "MM-dd HH:mm"));
            }
        }catch (Exception e){

            valueHashTemp.put("bookTimeString","尽快送达");

        }
        valueHashTemp.put("remark", orderDetailData.getRemark());
        valueHashTemp.put("createTime", _createTime);
        valueHashTemp.put("ip", "");

        String _takeOutNumber = "";
        String _orderNumber = String.valueOf(orderInfoData.getId());
        try {
            // Only ids longer than four digits get a suffix, e.g. 1234567 gives "4567"; an id of
            // four digits or fewer leaves the plain takeout title.
            if (_orderNumber.length() > 4) {
                _takeOutNumber = _orderNumber.substring(_orderNumber.length() - 4, _orderNumber.length());
            }
        } catch (Exception e) {
        }

        // 外卖标题，第三方外卖附带平台序号
        if (orderTradeData != null) {
            // Extras are parsed only when a trade is given; a null result just skips the day
            // sequence.
            Extra extra = JSON.parseObject(orderInfoData.getExtras(), Extra.class);
            // Meituan pay types are checked before Ele.me, so a trade listing both gets the
            // Meituan title.
            if (orderTradeData.getPayTypeList().contains("mt_wm_cash")
                    || orderTradeData.getPayTypeList().contains("mt_wm_online")) {
                StringBuilder takeoutType = new StringBuilder();
                takeoutType.append("美团外卖");
                if (extra!=null&&extra.getDaySeq()!=null&&!extra.getDaySeq().isEmpty()){
                    takeoutType.append(String.format(" #%s", extra.getDaySeq()));
                    // The platform day sequence overrides the Meituan order number stored under
                    // "thirdpartyTakeOutSort" above.
                    valueHashTemp.put("thirdpartyTakeOutSort",String.format("#%s",extra.getDaySeq()));
                }
                valueHashTemp.put("takeOutTitle", takeoutType.toString());
            }else if (orderTradeData.getPayTypeList().contains("elemepay")){
                StringBuilder takeoutType = new StringBuilder();
                takeoutType.append("饿了么");
                if (extra!=null&&extra.getDaySn()!=null&&!extra.getDaySn().isEmpty()){
                    takeoutType.append(String.format(" #%s", extra.getDaySn()));
                    valueHashTemp.put("thirdpartyTakeOutSort",String.format("#%s",extra.getDaySn()));
                }
                valueHashTemp.put("takeOutTitle",takeoutType.toString());
            }else {
                if (_takeOutNumber.isEmpty()) {
                    valueHashTemp.put("takeOutTitle", "外卖订单");
                } else {
                    valueHashTemp.put("takeOutTitle", String.format("外卖订单  #%s", _takeOutNumber));
                }
            }
        }else {
            if (_takeOutNumber.isEmpty()) {
                valueHashTemp.put("takeOutTitle", "外卖订单");
            } else {
                valueHashTemp.put("takeOutTitle", String.format("外卖订单  #%s", _takeOutNumber));
            }
        }

        // A null module key throws here; any key not listed is labelled as dine-in.
        if (orderInfoData.getModuleKey().equals("takeOut")) {
            valueHashTemp.put("lableType","外卖");
        }else if (orderInfoData.getModuleKey().equals("selfTake")){
            valueHashTemp.put("lableType","自取");
        }else if (orderInfoData.getModuleKey().equals("kill")){
            valueHashTemp.put("lableType","秒杀");
        }else {
            valueHashTemp.put("lableType","堂食");
        }
        valueHashTemp.put("sortTrade", orderInfoData.getDailySerialNumber());

        // The literal text "null" is treated as empty as well; a null property text throws.
        if (orderDetailData.getPropertyText().trim().isEmpty()
                || orderDetailData.getPropertyText().trim().equals("null")) {
            valueHashTemp.put("propertyText", "");
        } else {
            valueHashTemp.put("propertyText", String.format("[%s]", orderDetailData.getPropertyText()));
        }

        // This prints the raw decimal without two-place formatting, e.g. 12.5 prints "￥12.5".
        valueHashTemp.put("price", String.format("￥%s", orderDetailData.getTruePrice()));
        valueHashTemp.put("businessName", cateSM.getCurSubbranchData()
                .getBusinessName());
        valueHashTemp.put("date", _time[0]);
        valueHashTemp
                .put("phone", cateSM.getCurSubbranchData().getTelephone());
        valueHashTemp.put("time", _time[1]);
        valueHashTemp.put("allCount",
                String.valueOf(orderInfoData.getProductCount()));

        // Only a blank check is made here, so a null method text throws.
        if (orderDetailData.getMethodText().trim().isEmpty()) {
            valueHashTemp.put("methodText", "");
        } else {
            valueHashTemp.put("methodText", String.format("[%s]", orderDetailData.getMethodText()));
        }

        // One cache entry is shared by every child of a package.
        PrinterCacheData printerCacheData = new PrinterCacheData();
        printerCacheData.setTableName(orderInfoData.getTableName());

        if (orderDetailData.getIsPackage() != MixunTableData.FALSE) {

            // Iterating over a copy keeps changes made to the package's child list while printing
            // from disturbing this loop.
            ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<OrderDetailData>();
            orderDetailDatas.addAll(orderDetailData.getOrderDetailDatas());

            for (OrderDetailData orderDetailDataChild : orderDetailDatas) {

                // Each child is printed with both the package's print count and its own.
                printChildOrderDetail(orderDetailData, orderDetailDataChild, orderInfoData, valueHashTemp,
                        printerCacheData,
                        orderDetailData.getPrintCount(),
                        orderDetailDataChild.getPrintCount(), typeName);
            }
        } else {
            // "orderDetailId" is set only for items that are not packages.
            valueHashTemp.put("orderDetailId",
                    String.valueOf(orderDetailData.getId()));


            orderForeachData(typeName, orderDetailData, new MXTranslateData(
                    valueHashTemp, null), printerCacheData, orderInfoData);

        }

    }


}
