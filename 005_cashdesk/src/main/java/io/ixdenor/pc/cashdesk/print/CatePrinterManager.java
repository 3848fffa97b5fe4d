package io.ixdenor.pc.cashdesk.print;

import com.alibaba.fastjson.JSON;
import com.drasatro.aspectj.annotation.MXRunOnCache;
import com.drasatro.frame.utils.MXUtilsArray;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.frame.utils.MXUtilsMD5;
import com.drasatro.frame.utils.MXUtilsNetwork;
import com.drasatro.frame.utils.MXUtilsUuid;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.print.MXPrintManager;
import com.drasatro.print.MXPrinter;
import com.drasatro.print.core.MXPrintEngine;
import com.drasatro.print.data.MXTranslateData;
import com.drasatro.print.printer.MXDriverPrinter;
import com.drasatro.print.printer.MXNetworkPrinter;
import com.drasatro.utils.MXPrintHelper;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.database.table.PrinterCacheTable;
import io.ixdenor.pc.cashdesk.database.table.PrinterDeviceTable;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.ApplicationStatic;
import io.ixdenor.pc.cashdesk.model.data.ActionCalculatePayDetail;
import io.ixdenor.pc.cashdesk.model.data.ActionMemberCalculate;
import io.ixdenor.pc.cashdesk.model.data.PaySummaryPrintData;
import io.ixdenor.pc.cashdesk.model.data.PayTypeAmount;
import io.ixdenor.pc.cashdesk.model.data.js.Extra;
import io.ixdenor.pc.cashdesk.model.table.CreditUserData;
import io.ixdenor.pc.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.cashdesk.model.table.MemberRechargeSettingData;
import io.ixdenor.pc.cashdesk.model.table.NotifyData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeDetailData;
import io.ixdenor.pc.cashdesk.model.table.PayModelData;
import io.ixdenor.pc.cashdesk.model.table.PrinterCacheData;
import io.ixdenor.pc.cashdesk.model.table.PrinterDeviceData;
import io.ixdenor.pc.cashdesk.model.table.PrinterSettingData;
import io.ixdenor.pc.cashdesk.model.table.PrinterTemplateData;
import io.ixdenor.pc.cashdesk.model.table.ProductCategoryData;
import io.ixdenor.pc.cashdesk.model.table.ProductData;
import io.ixdenor.pc.cashdesk.model.table.QueueOrderData;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;
import io.ixdenor.pc.cashdesk.model.table.WorkDutyTimeData;
import io.ixdenor.pc.cashdesk.model.table.WorkRecordData;
import io.ixdenor.pc.cashdesk.model.table.WorkRecordDetailData;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javafx.application.Platform;

import org.xml.sax.SAXException;
/**
 * *** 后厨、前台汇总、结账单打印管理类  *******
 *
 * 打印管理者
 * 每种打印按类型名（printer_setting.typeName）找到打印设置：设置给出打印机（printer_device）和模板
 * （printer_template.styleXML），模板翻译成缓存文件后作为 printer_cache 行交给 MXPrintManager / CatePrintWorker。
 * 没有该类型打印设置的打印不出单。
 */
public class CatePrinterManager {
    /**
     * Read from CateAppManager when the instance is created, so the app manager and its table
     * manager must be ready before a CatePrinterManager is built; the constructor reads two tables
     * from it straight away.
     */
    private CateDatabaseManager cateTableManager = CateAppManager.getInstance().getCateTableManager();

    /**
     * These names are stored as printer_cache action or type names and passed to
     * getPrintSettingDataList as printer_setting type names. Several methods pass the same strings
     * as literals ("checkout", "cancel_product", "split_order", "open_table"), so a value changed
     * here is not changed in those calls.
     */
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

    /**
     * Report types: shift records, business statistics (also used for daily statements and
     * single-module statistics), notices, product labels, credit repayments, member settlements
     * and ranking lists each print through the settings of their type name.
     */
    public static final String TYPE_NAME_BUSINESS_STATS = "business_stats";
    public final static String TYPE_NAME_MS_SHIFT_RECORD = "shift_records";
    public final static String TYPE_NAME_NOTIFY = "notify";
    public final static String TYPE_NAME_PRODUCT_LABEL = "product_label";
    public final static String TYPE_NAME_CREDIT_BACK = "credit_back";
    public final static String TYPE_NAME_MEMBER_SETTLEMENT = "member_settlement";
    public final static String TYPE_NAME_RANKING_LIST = "ranking_list";

    /**
     * Session data read on every print: printer settings by type name, printer devices by id, the
     * current branch, the logged-in staff member and the product category map. TotalOrderRunnable
     * reaches it through the manager it holds.
     */
    private CateSerializableManager cateSM;

    /**
     * One template engine shared by every call on this manager; both doWithSettingData and the
     * collection print call translate2File on it.
     */
    private MXPrintEngine translator;
    private PrinterDeviceTable printerDeviceTable;
    private PrinterCacheTable printerCacheTable;

    public CatePrinterManager() {

        cateSM = CateSerializableManager.getInstance();
        translator = MXPrintEngine.createInstance();
        // Kept as fields for the collection print and the member printer lookup; other methods
        // reach the same tables through cateTableManager on each call.
        printerDeviceTable = cateTableManager.getPrinterDeviceTable();
        printerCacheTable = cateTableManager.getPrinterCacheTable();
    }

    /**
     * 重打缓存中的打印数据,ip不为空时改用该打印机
     */
    @MXRunOnCache
    private void printAgainByCondition(String key, String typeName,String ip) {
        // The row is looked up by type name and cache key, the pair doWithSettingData stored.
        // doWithSettingData stores the setting's type name, so the caller must pass that type
        // name, not the action name: a kitchen total saved under action submit_order is stored
        // under type total_order.
        PrinterCacheData printerCacheData = this.cateTableManager.getPrinterCacheTable().findDataByTypeNameKey(typeName, key);
        if (printerCacheData != null) {
            // Setting printed back to 0 and updating the row marks the job unprinted; startPrint
            // then starts the queue of the row's ip, which is the new ip when one was given. ip
            // must not be null, since isEmpty is called on it; an empty string keeps the stored
            // printer.
            printerCacheData.setPrinted(0);
            if (!ip.isEmpty()) {
                printerCacheData.setIp(ip);
            }
            this.cateTableManager.getPrinterCacheTable().update(printerCacheData);
            MXPrintManager.startPrint(printerCacheData.getIp());
        } else {
            // No stored row for this key and type means there is nothing to print again, so only a
            // toast is shown.
            CateDialogHelper.showToastDialog("您没有打印数据，不能重打", 1);
        }
    }

    /**
     * 打印一组order(order list)
     */
    @MXRunOnCache
    public void printOrderDetail(List<OrderDetailData> orderDetailDatas,
            OrderInfoData orderInfoData, boolean isAdd) {
        // Only lines marked for split printing with a positive print count get tickets, each with
        // its own print count as the split count: a dish with printCount 3 prints one kitchen
        // ticket counting 3, or three labels on a label printer. All of them go out under the
        // split_order type.
        for (int i = 0; i < orderDetailDatas.size(); i++) {
            final OrderDetailData orderDetailData = orderDetailDatas.get(i);
            if (orderDetailData.isPrintSplitOrder() && orderDetailData.getPrintCount() > 0) {
                this.printOrderDetail(orderDetailData, orderInfoData, orderDetailData.getPrintCount(), "split_order", isAdd, null);
            }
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

        // createTime is the line's own creation time as epoch milliseconds in string form, the way
        // most times are handed to templates in this class.
        String _createTime = String.valueOf(orderDetailData.getCreateTime()
                .getTime());

        // The current moment formatted as MM-dd HH:mm and split at its one space: _time[0] holds
        // the MM-dd part and _time[1] the HH:mm part, stored further down as date and time.
        String[] _time = MXUtilsDateTime.getCurrentDate("MM-dd HH:mm").split(
                " ");

        // One map gathers every key a split-ticket template may use. For a package the same map
        // object is handed to printChildOrderDetail for each child, which overwrites the dish keys
        // in place, so keys set here and not touched there reach every child ticket.
        HashMap<String, String> valueHashTemp = new HashMap<String, String>();
        valueHashTemp.put("productName",orderDetailData.getProductName());
        // thirdpartyTakeOutSort starts as the line's own platform number; a take-out trade further
        // down may replace it with the platform's day sequence.
        valueHashTemp.put("thirdpartyTakeOutSort",orderDetailData.getMtOrderNumber());
        
        valueHashTemp.put("unit",orderDetailData.getUnit());
        
        //称重菜分两种情况。一种是点餐时称重，一种是取货称计重
        if(orderDetailData.getProductType() == ApplicationConfig.PRODUCT_TYPE_WEIGHT_PRICE) {
        	// A weighed product ordered by weight shows weight per unit, the time price per weight
        	// unit and a subtotal of time price × weight: 1.5 kg at 20 per kg gives a trueAmount
        	// of 30 yuan. With splitPrintCount 2 and unit 份 the name becomes "name【2份】"; a split
        	// count of 1 leaves the plain name.
        	if(orderDetailData.getIsPickProduct()==MixunTableData.FALSE) {
        		valueHashTemp.put("dishName",splitPrintCount > 1 ?String.format("%s【%s%s】",orderDetailData.getSplitOrderTrueName(),splitPrintCount,orderDetailData.getUnit()):orderDetailData.getSplitOrderTrueName());
        		valueHashTemp.put("dishUnit",String.format("%s%s/%s", orderDetailData.getWeight(),orderDetailData.getWeightUnit(),orderDetailData.getUnit()));
        		
        		//truePrice字段实际为单价
        		valueHashTemp.put("truePrice",String.format("%s元/%s",MXUtilsBigDecimal.bigDecimal2String_2(orderDetailData.getTimePrice()),orderDetailData.getWeightUnit()));
        		//小计为单价乘以重量
        		if (orderDetailData.getTimePrice() != null) {
                    valueHashTemp.put("trueAmount",String.format("%s元",MXUtilsBigDecimal.bigDecimal2String_2(orderDetailData.getTimePrice().multiply(orderDetailData.getWeight()))));
                }
        		valueHashTemp.put("productDetails",String.format("%s%s/%s", orderDetailData.getWeight(),orderDetailData.getWeightUnit(),orderDetailData.getUnit()));
        	}else {
        		// A weighed pick-up item is marked 取货 in its name and 约 before its weight, and its
        		// price and amount stay empty; the same count suffix rule applies to the name.
        		valueHashTemp.put("dishName",splitPrintCount > 1 ?String.format("取货：%s【%s%s】",orderDetailData.getSplitOrderTrueName(),splitPrintCount,orderDetailData.getUnit()):String.format("取货：%s",orderDetailData.getSplitOrderTrueName()));
        		//取货时不需要显示单价及总价
        		valueHashTemp.put("dishUnit",String.format("约%s%s/%s", orderDetailData.getWeight(),orderDetailData.getWeightUnit(),orderDetailData.getUnit()));
        		valueHashTemp.put("truePrice","");
        		valueHashTemp.put("trueAmount","");
        		valueHashTemp.put("productDetails",String.format("约%s%s/%s", orderDetailData.getWeight(),orderDetailData.getWeightUnit(),orderDetailData.getUnit()));
        	}
        }else {
        	// Every other product type prints the split-ticket name, unit, true unit price, line
        	// amount and the split count as dishCount.
        	valueHashTemp.put("dishName",orderDetailData.getSplitOrderTrueName());
        	valueHashTemp.put("dishUnit",orderDetailData.getUnit());
        	valueHashTemp.put("truePrice",String.format("%s元", MXUtilsBigDecimal.bigDecimal2String_2(orderDetailData.getTruePrice())));
        	valueHashTemp.put("trueAmount",String.format("%s元", MXUtilsBigDecimal.bigDecimal2String_2(orderDetailData.getTrueAmount())));
        	valueHashTemp.put("dishCount", String.valueOf(splitPrintCount));
        	
        	//1,时价菜都显示单价及重量
        	//2,非时价菜只显示总份数
        	if(orderDetailData.getProductType()==3 && orderDetailData.getTimePrice().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO)==1) {
        		// For type 3 with a positive time price, weight per unit replaces the count and
        		// dishCount is blanked; otherwise productDetails is count plus unit, e.g. 2 and 份
        		// give "2份". For type 3 the time price must not be null, since compareTo is called
        		// on it.
        		valueHashTemp.put("productDetails",String.format("%s%s/%s", orderDetailData.getWeight(),orderDetailData.getWeightUnit(),orderDetailData.getUnit()));
        		valueHashTemp.put("dishUnit",String.format("%s%s/%s", orderDetailData.getWeight(),orderDetailData.getWeightUnit(),orderDetailData.getUnit()));
        		valueHashTemp.put("dishCount", "");
        	}else {
        		valueHashTemp.put("productDetails",String.format("%s%s", splitPrintCount,orderDetailData.getUnit()));
        	}
        }
        // showDishCount is set on every path here; orderForeachLabel parses it as the number of
        // labels, so it must hold an integer string before orderForeachData runs.
        valueHashTemp.put("showDishCount", String.valueOf(splitPrintCount));
        valueHashTemp.put("peopleCount", String.valueOf(orderInfoData.getPeopleCount()));
        String _tableName = orderInfoData.getTableName();

        // An add-on order gets 【加单】 after the table name, e.g. "A3" becomes "A3【加单】"; otherwise
        // the plain table name is used.
        if (isAddOrder) {
            valueHashTemp.put("tableName", String.format("%s【加单】", _tableName));
        } else {
            valueHashTemp.put("tableName", _tableName);
        }
        
        valueHashTemp.put("waiterName", orderInfoData.getUsername());
        valueHashTemp.put("orderNumber", String.valueOf(orderInfoData.getId()));

        // 预订时间无效时显示尽快送达
        valueHashTemp.put("bookTime", String.valueOf(orderInfoData.getBookingTime().getTime()));
        // string2LongDate is given the Timestamp's toString form, and any exception from it is
        // treated like a negative result. The booking time itself must not be null, since it is
        // read before the try.
        try {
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

        // _takeOutNumber keeps the last four digits of the order id only when the id has more than
        // four digits: 1234567 gives "4567", while 1234 gives an empty string and the title
        // without a number.
        String _takeOutNumber = "";
        String _orderNumber = String.valueOf(orderInfoData.getId());
        try {
            if (_orderNumber.length() > 4) {
                _takeOutNumber = _orderNumber.substring(_orderNumber.length() - 4, _orderNumber.length());
            }
        } catch (Exception e) {
        }

        // 外卖标题，第三方外卖附带平台序号
        if (orderTradeData != null) {
            // Extras are parsed with fastjson from the order's JSON extras. When the trade's pay
            // type list holds one of the platform pay types, the title and thirdpartyTakeOutSort
            // carry that platform's day sequence, e.g. "#12", if the extras have one; a null parse
            // result or an empty sequence leaves the plain platform title.
            Extra extra = JSON.parseObject(orderInfoData.getExtras(), Extra.class);
            if (orderTradeData.getPayTypeList().contains("mt_wm_cash")
                    || orderTradeData.getPayTypeList().contains("mt_wm_online")) {
                StringBuilder takeoutType = new StringBuilder();
                takeoutType.append("美团外卖");
                if (extra!=null&&extra.getDaySeq()!=null&&!extra.getDaySeq().isEmpty()){
                    takeoutType.append(String.format(" #%s", extra.getDaySeq()));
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
                // A trade without a platform pay type gets the order-number title: "外卖订单  #4567"
                // for order 1234567, or the bare title for short ids.
                if (_takeOutNumber.isEmpty()) {
                    valueHashTemp.put("takeOutTitle", "外卖订单");
                } else {
                    valueHashTemp.put("takeOutTitle", String.format("外卖订单  #%s", _takeOutNumber));
                }
            }
        }else {
            // Without a trade the same order-number title is used and thirdpartyTakeOutSort keeps
            // the line's own number.
            if (_takeOutNumber.isEmpty()) {
                valueHashTemp.put("takeOutTitle", "外卖订单");
            } else {
                valueHashTemp.put("takeOutTitle", String.format("外卖订单  #%s", _takeOutNumber));
            }
        }

        // moduleKey picks the label type: takeOut, selfTake and kill each have their own text and
        // any other key prints as 堂食. moduleKey must not be null, since equals is called on it.
        if (orderInfoData.getModuleKey().equals("takeOut")) {
            valueHashTemp.put("lableType","外卖");
        }else if (orderInfoData.getModuleKey().equals("selfTake")){
            valueHashTemp.put("lableType","自取");
        }else if (orderInfoData.getModuleKey().equals("kill")){
            valueHashTemp.put("lableType","秒杀");
        }else {
            valueHashTemp.put("lableType","堂食");
        }
        // sortTrade is the order's daily serial number; cancel slips, checkouts and kitchen totals
        // put the same key.
        valueHashTemp.put("sortTrade", orderInfoData.getDailySerialNumber());

        // A property text that is blank or the literal "null" prints as empty, anything else
        // inside square brackets, e.g. "少辣" gives "[少辣]". The method text below follows the same
        // rule but without the "null" check.
        if (orderDetailData.getPropertyText().trim().isEmpty()
                || orderDetailData.getPropertyText().trim().equals("null")) {
            valueHashTemp.put("propertyText", "");
        } else {
            valueHashTemp.put("propertyText", String.format("[%s]", orderDetailData.getPropertyText()));
        }

        // price is the true price's own toString after ￥, so it keeps the stored scale, unlike the
        // formatted truePrice.
        valueHashTemp.put("price", String.format("￥%s", orderDetailData.getTruePrice()));
        valueHashTemp.put("businessName", cateSM.getCurSubbranchData()
                .getBusinessName());
        // date and time are the moment these values were built, not the order's or the line's
        // creation time.
        valueHashTemp.put("date", _time[0]);
        valueHashTemp
                .put("phone", cateSM.getCurSubbranchData().getTelephone());
        valueHashTemp.put("time", _time[1]);
        valueHashTemp.put("allCount",
                String.valueOf(orderInfoData.getProductCount()));

        if (orderDetailData.getMethodText().trim().isEmpty()) {
            valueHashTemp.put("methodText", "");
        } else {
            valueHashTemp.put("methodText", String.format("[%s]", orderDetailData.getMethodText()));
        }

        // One cache object serves every ticket of this line, including all package children; only
        // the table name is set here, and orderForeachData adds the cache key.
        PrinterCacheData printerCacheData = new PrinterCacheData();
        printerCacheData.setTableName(orderInfoData.getTableName());

        // A package prints no ticket of its own: each child gets one through
        // printChildOrderDetail, with the package's print count as the multiplier. Only a plain
        // line sets orderDetailId here; children set their own.
        if (orderDetailData.getIsPackage() != MixunTableData.FALSE) {

            ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<OrderDetailData>();
            orderDetailDatas.addAll(orderDetailData.getOrderDetailDatas());

            for (OrderDetailData orderDetailDataChild : orderDetailDatas) {

                printChildOrderDetail(orderDetailData, orderDetailDataChild, orderInfoData, valueHashTemp,
                        printerCacheData,
                        orderDetailData.getPrintCount(),
                        orderDetailDataChild.getPrintCount(), typeName);
            }
        } else {
            valueHashTemp.put("orderDetailId",
                    String.valueOf(orderDetailData.getId()));

            // The order is passed so orderForeachData can apply floor filters and count allCount
            // across the whole order; the null list map means the template gets no repeating
            // blocks.
            orderForeachData(typeName, orderDetailData, new MXTranslateData(
                    valueHashTemp, null), printerCacheData, orderInfoData);

        }

    }

	/**
	 * Fills the parent's map with one package child's values and sends it through
	 * orderForeachData. dishCount and showDishCount are child count × parent count: a package
	 * printed twice with 3 of a child gives 6. truePrice is the child's true price minus its
	 * package price, while trueAmount is its full true price × dishCount: 12 with package price 2
	 * and count 6 shows 10 and 72. Keys not set here, such as productDetails or tableName, keep
	 * the parent's values.
	 */
	private void printChildOrderDetail(OrderDetailData orderDetailDataParent, OrderDetailData orderDetailDataChild,
			OrderInfoData orderInfoData, HashMap<String, String> valueHashTemp, PrinterCacheData printerCacheData,
			int parentCount, int childCount, String typeName) {
		// The name joins parent and child as "parent:child", both in their split-ticket form;
		// productName below joins the plain product names the same way.
		String productName = String.format("%s:%s", orderDetailDataParent.getSplitOrderTrueName(),
				orderDetailDataChild.getSplitOrderTrueName());
		valueHashTemp.put("dishName", productName);
		valueHashTemp.put("thirdpartyTakeOutSort", orderDetailDataParent.getMtOrderNumber());
		valueHashTemp.put("productName",
				new StringBuilder().append(orderDetailDataParent.getProductName()).append(":")
						.append(orderDetailDataChild.getProductName()).toString());
		valueHashTemp.put("price", String.format("￥%s", orderDetailDataChild.getTruePrice()));
		valueHashTemp.put("dishCount", String.valueOf(childCount * parentCount));
		valueHashTemp.put("showDishCount", String.valueOf(childCount * parentCount));
		valueHashTemp.put("dishUnit", String.format("%s", orderDetailDataChild.getUnit()));
		valueHashTemp.put("truePrice", String.format("%s元", MXUtilsBigDecimal.bigDecimal2String_2(
				orderDetailDataChild.getTruePrice().subtract(orderDetailDataChild.getPackagePrice()))));
		valueHashTemp.put("trueAmount",
				String.format("%s元",
						MXUtilsBigDecimal.bigDecimal2String_2(
								orderDetailDataChild.getTruePrice().multiply(MXUtilsBigDecimal.getBigDecimal(valueHashTemp.get("dishCount"))))));
		valueHashTemp.put("orderDetailId", String.valueOf(orderDetailDataChild.getId()));
		valueHashTemp.put("peopleCount", String.valueOf(orderInfoData.getPeopleCount()));
		if (orderDetailDataChild.getMethodText().trim().isEmpty()) {
			valueHashTemp.put("methodText", "");
		} else {
			valueHashTemp.put("methodText", String.format("[%s]", orderDetailDataChild.getMethodText()));
		}

		if (orderDetailDataChild.getPropertyText().trim().isEmpty() || orderDetailDataChild.getPropertyText().trim().equals("null")) {
			valueHashTemp.put("propertyText", "");
		} else {
			valueHashTemp.put("propertyText", String.format("[%s]", orderDetailDataChild.getPropertyText()));
		}

		// 备注
		valueHashTemp.put("remark", orderDetailDataChild.getRemark());
		// Each MXTranslateData wraps the same map; this holds only because orderForeachData
		// translates and stores the ticket before the next child overwrites the map.
		orderForeachData(typeName, orderDetailDataChild, new MXTranslateData(valueHashTemp, null), printerCacheData, orderInfoData);

	}

    /**
     * 打印退菜单
     */
    @MXRunOnCache
    public void printCancelProduct(ArrayList<OrderDetailData> cancelDetailDatas, String operateName) {
        // One cancel slip is built per detail. Each detail carries its cancelled count
        // (applyCancelCount) and its order (orderInfoData).
        for (Object obj : cancelDetailDatas) {
            final OrderDetailData orderDetailData = (OrderDetailData) obj;
            String dishName = orderDetailData.getSplitOrderTrueName();//菜品名字
            // A fresh map per detail, so one cancel slip's values do not carry into the next
            // detail; within a package the map is shared by all children.
            HashMap valueHashTemp = new HashMap();
            if (orderDetailData.getProductType() == ApplicationConfig.PRODUCT_TYPE_WEIGHT_PRICE) {
                // For type 4 the count is appended to the name only when it is
                // above 1, e.g. 3 with unit 份 gives "name【3份】". No applyCancelCount field is set
                // in this branch.
                valueHashTemp.put("dishName", (orderDetailData.getApplyCancelCount() > 1) ? String.format("%s【%s%s】", dishName, orderDetailData.getApplyCancelCount(), orderDetailData.getUnit()) : orderDetailData.getSplitOrderTrueName());
                // Weighed lines show weight and weight unit, the time price per weight unit, and,
                // when a time price exists, time price × weight as the amount: 0.8 kg at 50 gives
                // 40.
                valueHashTemp.put("dishUnit", String.format("%s%s", orderDetailData.getWeight(), orderDetailData.getWeightUnit()));//重量
                valueHashTemp.put("truePrice", String.format("%s元/%s", MXUtilsBigDecimal.bigDecimal2String_2(orderDetailData.getTimePrice()), orderDetailData.getWeightUnit()));
                if (orderDetailData.getTimePrice() != null) {
                    valueHashTemp.put("trueAmount", String.format("%s元", MXUtilsBigDecimal.bigDecimal2String_2(orderDetailData.getTimePrice().multiply(orderDetailData.getWeight()))));
                }
            } else {
                valueHashTemp.put("dishName", dishName);
                valueHashTemp.put("dishUnit", orderDetailData.getUnit());
                valueHashTemp.put("truePrice", String.format("%s元", MXUtilsBigDecimal.bigDecimal2String_2(orderDetailData.getTruePrice())));
                valueHashTemp.put("trueAmount", String.format("%s元", MXUtilsBigDecimal.bigDecimal2String_2(orderDetailData.getTrueAmount())));
                // applyCancelCount is the number being cancelled now, e.g. 2 of a line of 5;
                // weighed lines do not put it.
                valueHashTemp.put("applyCancelCount", String.valueOf(orderDetailData.getApplyCancelCount()));
            }
            // cancelReason is put only for a non-blank reason, so a template sees no value for it
            // otherwise.
            if (orderDetailData.getCancelReasonText() != null && !orderDetailData.getCancelReasonText().trim().isEmpty()) {
                valueHashTemp.put("cancelReason", orderDetailData.getCancelReasonText());
            }

            // An empty operateName falls back to the current staff member's real name; operateName
            // itself must not be null.
            valueHashTemp.put("waiterName", (operateName.isEmpty()) ? this.cateSM.getCurStaffAccountData().getRealName() : operateName);
            OrderInfoData orderInfoData = orderDetailData.getOrderInfoData();
            String tableName;
            if (orderInfoData == null) {
                return;
            } else {
                tableName = orderInfoData.getTableName();
            }
            valueHashTemp.put("tableName", tableName);
            // orderNumber is the detail's order id; orderForeachData stores it as the slip's cache
            // key.
            valueHashTemp.put("orderNumber", String.valueOf(orderDetailData.getOrderId()));
            valueHashTemp.put("remark", orderDetailData.getRemark());
            // Times are passed as epoch milliseconds in string form. A detail without a return
            // time prints the current time.
            valueHashTemp.put("createTime", String.valueOf(orderDetailData.getCreateTime().getTime()));
            valueHashTemp.put("returnTime", String.valueOf((orderDetailData.getReturnTime() == null ? MXUtilsDateTime.getCurrentTimestamp() : orderDetailData.getReturnTime()).getTime()));
            valueHashTemp.put("ip", "");
            valueHashTemp.put("sortTrade", orderInfoData.getDailySerialNumber());
            MXTranslateData translateDataSplit = new MXTranslateData(valueHashTemp, null);
            PrinterCacheData cacheData = new PrinterCacheData();
            // The action name is fixed before orderForeachData, so doWithSettingData keeps it
            // instead of taking the setting's type name.
            cacheData.setActionName("cancel_product");
            cacheData.setTableName(tableName);
            // A plain line goes through the overload without an order: no floor filter applies and
            // allCount stays 0.
            if (orderDetailData.getIsPackage() == MixunTableData.FALSE) {
                this.orderForeachData("cancel_product", orderDetailData, translateDataSplit, cacheData);
            } else {
                // For a package each child's cancelled count is the package's cancelled count ×
                // the child count, e.g. 2 packages with 3 of a child give 6. The map, the
                // translate object and the cache object are all reused for every child.
                dishName = dishName + ":";
                final ArrayList orderDetailDatas = new ArrayList();
                orderDetailDatas.addAll(orderDetailData.getOrderDetailDatas());
                for (final Object o : orderDetailDatas) {
                    final OrderDetailData orderDetailDataChild = (OrderDetailData) o;
                    valueHashTemp.put("dishName", dishName + orderDetailDataChild.getProductName());
                    int cacelCount = orderDetailData.getApplyCancelCount() * orderDetailDataChild.getCount();
                    valueHashTemp.put("applyCancelCount", String.valueOf(cacelCount));
                    valueHashTemp.put("dishUnit", orderDetailDataChild.getUnit());
                    this.orderForeachData("cancel_product", orderDetailDataChild, translateDataSplit, cacheData);
                }
            }
        }
    }

	/**
	 * Used for cancel slips. With a null order there is no floor check and allCount is 0; the
	 * label path, which needs the order, is skipped for cancel_product.
	 */
	private void orderForeachData(String type, OrderDetailData orderDetailData,
		MXTranslateData translateDataSplit, PrinterCacheData printerCacheData) {
		this.orderForeachData(type, orderDetailData, translateDataSplit, printerCacheData, null);
	}

	private void orderForeachData(String type, OrderDetailData orderDetailData,
			MXTranslateData translateDataSplit, PrinterCacheData printerCacheData, OrderInfoData orderInfoData) {
		// Every setting of this type whose make list holds the detail's make id prints it once on
		// its own printer, so one dish can go to several kitchens. A setting that lists floors
		// prints only orders of those floors.
		for (PrinterSettingData printDetail : cateSM.getPrintSettingDataList(type)) {
			// Settings whose type name differs from the requested type are skipped, so only an
			// exact match prints.
			if (!printDetail.getTypeName().equals(type)) {
				continue;
			}
			// A setting listing floors "1,2" skips an order on floor 3; an empty floor list, an
			// order floor of 0 or a missing order lets the setting print.
			if (orderInfoData != null && !printDetail.getFloorIdList().isEmpty() && orderInfoData.getSubbranchFloorId() != 0
					&& !printDetail.getFloorIdList().contains(String.valueOf(orderInfoData.getSubbranchFloorId()))) {
				continue;
			}
			// The setting's make ids are split at commas; a detail matches only when one of them
			// equals its make id as a string.
			String[] idSplit = printDetail.getPrintMakeList().split(",");
			// allSort counts, for every make id the setting handles, the print counts of all lines
			// of the order with that id; package children count child × package print count. Make
			// ids "1,2" with a make-1 dish printed 2 times and a package printed once holding a
			// make-2 child printed 3 times give 5.
			int allSort = 0;
			for (String id : idSplit) {
				if (!id.contentEquals(String.valueOf(orderDetailData.getProductMakeId()))) {
					continue;
				}
				// This loop runs over all ids of the setting again, so allSort covers every dish
				// the setting prints for this order, not only the current one; with no order it
				// stays 0.
				for (String id_ : idSplit) {
					if (orderInfoData != null) {
						ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<>();
						orderDetailDatas.addAll(orderInfoData.getOrderDetailDatas());
						for (OrderDetailData orderDetailData_ : orderDetailDatas) {
							if (orderDetailData_.getIsPackage() == MixunTableData.TRUE) {
								ArrayList<OrderDetailData> orderDetailDatas_ = new ArrayList<>();
								orderDetailDatas_.addAll(orderDetailData_.getOrderDetailDatas());
								for (OrderDetailData orderDetailData__ : orderDetailDatas_) {
									if (id_.contentEquals(String.valueOf(orderDetailData__.getProductMakeId()))) {
										allSort += orderDetailData__.getPrintCount() * orderDetailData_.getPrintCount();
									}
								}
							}else{
								if (id_.contentEquals(String.valueOf(orderDetailData_.getProductMakeId()))) {
									allSort += orderDetailData_.getPrintCount();
								}
							}
						}
					}

				}
				// allCount is overwritten in the shared map; printOrderDetail had stored the
				// order's product count under the same key.
				translateDataSplit.getValueHash().put("allCount", String.valueOf(allSort));
				// The cache key is the orderNumber value, which every caller of this method fills
				// with the order id.
				printerCacheData.setCacheKey(translateDataSplit.getValueHash().get("orderNumber"));
				PrinterDeviceData printerDeviceData = cateSM.getPrintDeviceData(printDetail.getDeviceId());
				// A setting whose printer is gone prints nothing. The toast goes through
				// Platform.runLater because dialogs must be shown on the JavaFX thread.
				if (printerDeviceData == null) {
					Platform.runLater(new Runnable() {
						@Override
						public void run() {
							CateDialogHelper.showToastDialog("\u6ca1\u627e\u5230\u672c\u5730\u6253\u5370\u673a", 2);
						}
					});
					// break leaves only the make-id loop; the next setting is still tried.
					break;
				}
				// The setting's printer type picks the path. Type 1 prints the whole ticket once,
				// and its values are kept as the cache source that split tickets print from. Any
				// other type prints one label per dish, but cancel tickets print nothing there.
				if (printerDeviceData.getPrintType() == ApplicationConfig.DEVICE_PRINT_TYPE_POS) {
					// The values are also stored as JSON in the row's cache source, before the
					// template is translated.
					printerCacheData.setCacheSource(JSON.toJSONString(translateDataSplit.getValueHash()));
					doWithSettingData(translateDataSplit, printDetail, printerCacheData);
					break;
				}
				if( !type.equals("cancel_product")){					
					orderForeachLabel(translateDataSplit, printDetail, orderDetailData, printerCacheData, orderInfoData);
				}
				// Once the matching id is handled the rest of the list is skipped, so a make id
				// listed twice in one setting still prints once.
				break;
			}
		}
	}

	/**
	 * Adds showDishCount cache rows, one per label, each with sortOrder "allCount-detailIndex":
	 * allCount 5 and detail index 2 put "5-2" on every label of the line. showDishCount must parse
	 * as an integer and the order must not be null, since its detail index is read. Calls are
	 * synchronized on this manager.
	 */
	private synchronized void orderForeachLabel(MXTranslateData translateDataSplit,
			PrinterSettingData printSetting, OrderDetailData orderDetailData, PrinterCacheData printerCacheData, OrderInfoData orderInfoData) {
		String allSort = translateDataSplit.getValueHash().get("allCount");
		int showDishCount = Integer.valueOf(translateDataSplit.getValueHash().get("showDishCount"));
		for(int index = 1;index < showDishCount + 1;index ++ ){
			translateDataSplit.getValueHash().put("sortOrder", String.format("%s-%d", allSort, orderInfoData.getDetailIndex()));
			// Each call translates a new file and adds a row, so a line of three items adds three
			// rows.
			doWithSettingData(translateDataSplit, printSetting, printerCacheData);
		}
	}

    /**
     * 打印自取订单：每个订单一张自取结账单
     */
    @MXRunOnCache
    public void printSelfTakeCheckout(OrderTradeData orderTradeData, ArrayList<OrderInfoData> orderInfoDatas, String ip) {
        // One self-take checkout per order, all with the same trade and ip.
        for (OrderInfoData orderInfoData : orderInfoDatas) {
            printSelfTakeCheckout(orderTradeData, orderInfoData, ip);
        }
    }

    /**
     * 打印自取订单接口
     *
     * @param orderTradeData 交易数据
     * @param orderInfoData 订单数据
     */
    private void printSelfTakeCheckout(OrderTradeData orderTradeData, OrderInfoData orderInfoData, String ip) {
        HashMap valueHash = new HashMap();
        HashMap valueListHash = new HashMap();
        // With a trade the cache key and trade number are the trade id and amounts come from the
        // trade. Without one, the trade number is a dash placeholder, the pay type is 到付, totals
        // come from the order lines without privileges and no cacheKey is put.
        if (orderTradeData != null) {
            valueHash.put("cacheKey", String.valueOf(orderTradeData.getId()));
            valueHash.put("orderNumber", String.valueOf(orderInfoData.getId()));
            valueHash.put("tradeNumber", String.valueOf(orderTradeData.getId()));
            valueHash.put("createTime", String.valueOf(orderTradeData.getCreateTime().getTime()));
            valueHash.put("orderCount", String.valueOf(orderTradeData.getProductCount()));
            valueHash.put("totalPrice", MXUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getIncomeAmount()));
            final StringBuffer sb = new StringBuffer();
            // Each pay type in the comma list is replaced by its pay name and the names joined
            // with commas; split always yields at least one element, so there is always one
            // trailing comma to delete: two types give "A,B".
            for (final String type : orderTradeData.getPayTypeList().split(",")) {
                sb.append(String.format("%s,", cateTableManager.getPayModelTable().getPayName(type)));
            }
            sb.deleteCharAt(sb.length() - 1);
            valueHash.put("payType", sb.toString());
            valueHash.put("payableAmount", MXUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getPayableAmount()));
            valueHash.put("packageAmount", MXUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getPackageAmount()));
        } else {
            valueHash.put("orderNumber", String.valueOf(orderInfoData.getId()));
            valueHash.put("tradeNumber", "————");
            valueHash.put("createTime", String.valueOf(orderInfoData.getCreateTime().getTime()));
            valueHash.put("orderCount", String.valueOf(orderInfoData.getProductCount()));
            valueHash.put("totalPrice", MXUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.getAllAmountWithoutPrivilege(orderInfoData.getOrderDetailDatas())));
            valueHash.put("payType", "到付");
            // Without a trade, payableAmount sums the order's coupon line list instead of its line
            // list.
            valueHash.put("payableAmount", MXUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.getAllAmountWithoutPrivilege(orderInfoData.getCouponOrderDetailDatas())));
            valueHash.put("packageAmount", MXUtilsBigDecimal.bigDecimal2String_2(orderInfoData.getPackageAmount()));
        }
        valueHash.put("bookingTime", MXUtilsDateTime.date2String(orderInfoData.getBookingTime().getTime(), "yyyy-MM-dd HH:mm"));
        // A remark stored as the literal "null" prints empty; the remark itself must not be null.
        valueHash.put("remark", orderInfoData.getRemark().equals("null") ? "" : orderInfoData.getRemark());
        valueHash.put("nickname", orderInfoData.getNickname());
        valueHash.put("selftakeTelephone", orderInfoData.getTelephone());
        valueHash.put("address", this.cateSM.getCurSubbranchData().getAddress());     //门店地址
        valueHash.put("telephone", this.cateSM.getCurSubbranchData().getTelephone()); //联系电话
        // A non-empty ip sends the ticket to that printer; an empty one falls back to the
        // setting's printer in doWithSettingData.
        valueHash.put("ip", ip);

        ArrayList valueList = new ArrayList();
        String dishName = "";   //菜品名字
        // Lines are combined for display first, and lines with no count left are skipped.
        for (final OrderDetailData orderDetailData : this.combineOrderDetailListForShow(orderInfoData.getOrderDetailDatas())) {
            if (orderDetailData.getCount() <= 0) {
                continue;
            }
            HashMap valueHashTemp = new HashMap();
            // A package row shows its name in 【】 followed by a colon, then one row per child
            // indented four spaces with blank price and amount.
            if (orderDetailData.getIsPackage() == MixunTableData.TRUE) {
                dishName = orderDetailData.getTotalOrderTrueName();
                dishName = "【" + dishName + "】:";
            } else {
                dishName = orderDetailData.getTotalOrderTrueName();
            }
            valueHashTemp.put("dishName", dishName);
            valueHashTemp.put("price", MXUtilsBigDecimal.bigDecimal2String_2(orderDetailData.getTruePrice()));
            valueHashTemp.put("count", String.valueOf(orderDetailData.getCount()));
            valueHashTemp.put("allPrice", MXUtilsBigDecimal.bigDecimal2String_2(orderDetailData.getTrueAmount()));
            MXTranslateData value = new MXTranslateData(valueHashTemp, null);
            valueList.add(value);

            //打印套餐下子订单
            if (orderDetailData.getIsPackage() == MixunTableData.TRUE) {
                final ArrayList orderDetailDatas = new ArrayList();
                orderDetailDatas.addAll(orderDetailData.getOrderDetailDatas());
                for (final Object o : orderDetailDatas) {
                    final OrderDetailData orderDetailData_ = (OrderDetailData) o;
                    valueHashTemp = new HashMap();
                    valueHashTemp.put("dishName", "    " + orderDetailData_.getTotalOrderTrueName());
                    valueHashTemp.put("price", "");
                    valueHashTemp.put("count", String.valueOf(orderDetailData_.getCount()));
                    valueHashTemp.put("allPrice", "");
                    value = new MXTranslateData(valueHashTemp, null);
                    valueList.add(value);
                }
            }
        }
        // The ticket is printed only when at least one row was listed; the cacheKey value becomes
        // the row's key, so without a trade the row has none.
        if (valueList.size() > 0) {
            valueListHash.put("dishList", valueList);
            MXTranslateData translateData = new MXTranslateData(valueHash, valueListHash);
            this.print(translateData, "self_take_checkout", false);
        }
    }

    /**
     * 打印自取分单接口
     * @param orderInfoData 订单数据
     * @param orderDetailDatas 订单分单的子订单数据列表
     */
    @MXRunOnCache
    public void printSelfTakeSplitOrder(OrderInfoData orderInfoData, ArrayList<OrderDetailData> orderDetailDatas, String ip) {
        // productCount is recomputed from every line of the order before any ticket is built, and
        // the tickets' allCount is later replaced per setting.
        orderInfoData.setProductCount(OrderInfoData.getAllCount(orderInfoData.getOrderDetailDatas()));
        for (int i = 0; i < orderDetailDatas.size(); i++) {
            final OrderDetailData orderDetailData = orderDetailDatas.get(i);
            if (orderDetailData.getCount() > 0) {
                final String createTime = String.valueOf(orderDetailData.getCreateTime().getTime());
                HashMap valueHashTemp = new HashMap();
                // dishCount and showDishCount are the line count, so a label printer prints one
                // label per item.
                valueHashTemp.put("dishCount", String.valueOf(orderDetailData.getCount()));
                valueHashTemp.put("showDishCount", String.valueOf(orderDetailData.getCount()));
                valueHashTemp.put("dishUnit", orderDetailData.getUnit());
                valueHashTemp.put("orderNumber", String.valueOf(orderInfoData.getId()));
                valueHashTemp.put("remark", (orderDetailData.getRemark() == null) ? "" : orderDetailData.getRemark());
                valueHashTemp.put("createTime", createTime);
                valueHashTemp.put("ip", ip);
                valueHashTemp.put("lableType", "自取");
                if (orderDetailData.getPropertyText().trim().isEmpty() || orderDetailData.getPropertyText().trim().equals("null")) {
                    valueHashTemp.put("propertyText", "");
                } else {
                    valueHashTemp.put("propertyText", String.format("[%s]", orderDetailData.getPropertyText()));
                }
                if (orderDetailData.getMethodText().trim().isEmpty()) {
                    valueHashTemp.put("methodText", "");
                } else {
                    valueHashTemp.put("methodText", String.format("[%s]", orderDetailData.getMethodText()));
                }
                // One cache object per line, reused for its package children.
                PrinterCacheData cacheData = new PrinterCacheData();
                cacheData.setActionName("self_take_split_order");
                cacheData.setTableName(orderInfoData.getTableName());

                // A package prints each child as "package:child" with the package's count; the map
                // is overwritten per child before orderForeachData reads it.
                if (orderDetailData.getIsPackage() != MixunTableData.FALSE) {
                    final String dishName = orderDetailData.getSplitOrderTrueName() + ":";
                    final ArrayList detailDatas = new ArrayList();
                    detailDatas.addAll(orderDetailData.getOrderDetailDatas());
                    for (final Object o : detailDatas) {
                        final OrderDetailData orderDetailDataChild = (OrderDetailData) o;
                        valueHashTemp.put("dishName", dishName + orderDetailDataChild.getProductName());
                        this.orderForeachData("self_take_split_order", orderDetailDataChild, new MXTranslateData(valueHashTemp, null), cacheData, orderInfoData);
                    }
                } else {
                    valueHashTemp.put("dishName", orderDetailData.getSplitOrderTrueName());
                    this.orderForeachData("self_take_split_order", orderDetailData, new MXTranslateData(valueHashTemp, null), cacheData, orderInfoData);
                }
            }
        }
    }

    /**
     * 打印订单关联桌台相关信息
     */
    @MXRunOnCache
    public void openTable(SubbranchTableData curTableData) {
        // The ticket prints only while a printer_switch row switches the open_table action on.
        if (cateSM.getPrintSwitchDataList(PRINT_ACTION_OPEN_TABLE).isEmpty()) {
            return;
        }
        // The row is stored with onlyOnce TRUE. The table's current order must exist, since its
        // creation time is read.
        HashMap valueHash = new HashMap();
        valueHash.put("tableCode", curTableData.getTableCode());
        valueHash.put("activeCode", curTableData.getActiveCode());
        valueHash.put("tableName", curTableData.getTableName());
        valueHash.put("peopleCount", String.valueOf(curTableData.getPeopleCount()));
        valueHash.put("createTime", String.valueOf(curTableData.getOrderInfoData().getCreateTime().getTime()));
        valueHash.put("key", curTableData.getActiveCode());
        valueHash.put("ip", "");
        MXTranslateData translateData = new MXTranslateData(valueHash, null);
        this.print(translateData, "open_table", true);
    }

    /**
     * 菜品转台
     */
    @MXRunOnCache
    public void changeProductTotal(String oldTableName, String newTableName, ArrayList<OrderDetailData> orderDetailDatas) {
        // Lines are combined for display and only those marked for split printing are listed, each
        // with its own count.
        final ArrayList totalOrder = new ArrayList();
        for (Iterator iterator = this.combineOrderDetailListForShow(orderDetailDatas).iterator(); iterator.hasNext();) {
            final OrderDetailData orderDetailData = (OrderDetailData) iterator.next();
            if (orderDetailData.isPrintSplitOrder()) {
                totalOrder.add(this.doWithOrderDetailData(orderDetailData.getTotalOrderTrueName(), orderDetailData));
            }
        }
        final HashMap valueHash = new HashMap();
        final HashMap valueListHash = new HashMap();
        valueHash.put("changeTime", String.valueOf(MXUtilsDateTime.getCurrentTimestamp().getTime()));
        valueHash.put("oldTableName", oldTableName);
        valueHash.put("newTableName", newTableName);
        // The waiter name is empty when no staff member is logged in.
        valueHash.put("waiterName", (this.cateSM.getCurStaffAccountData() == null) ? "" : this.cateSM.getCurStaffAccountData().getRealName());
        valueHash.put("ip", "");
        valueListHash.put("dishList", totalOrder);
        final MXTranslateData translateData = new MXTranslateData(valueHash, valueListHash);
        final PrinterCacheData printerCacheData = new PrinterCacheData();
        printerCacheData.setActionName("change_product_total");
        printerCacheData.setTableName(newTableName);
        // The cache key is the first line's order id; an empty list leaves the key unset and still
        // prints a ticket with an empty dish list.
        if (orderDetailDatas.size() > 0) {
            printerCacheData.setCacheKey(String.valueOf(orderDetailDatas.get(0).getOrderId()));
        }
        this.doWithSettingData(translateData, "change_product_total", printerCacheData);
    }

    /**
     * 打印机测试打印
     */
    @MXRunOnCache
    public void devicePrintTest(PrinterDeviceData deviceData) {
        // The test text; each double newline leaves a blank line between its three parts.
        final String test = String.format("打印机名字：%s\n\nIP：%s\n\n打印功能正常", deviceData.getName(), deviceData.getIp());
        try {
            // POS printers get the text as GBK bytes, a paper feed of 255 and a cut, sent at once
            // through MXPrintManager.printData with no cache row.
            if (deviceData.getPrintType() == ApplicationConfig.DEVICE_PRINT_TYPE_POS) {
                byte[] bs = MXUtilsArray.combineArray(test.getBytes("GBK"), MXPrintHelper.goPaper(255));
                bs = MXUtilsArray.combineArray(bs, MXPrintHelper.cutPaper());
                MXPrintManager.printData(deviceData.getIp(), bs);
            } else if (deviceData.getPrintType() == ApplicationConfig.DEVICE_PRINT_TYPE_LABEL) {
                final ArrayList strings = new ArrayList();
                strings.add("打印机名字：" + deviceData.getName());
                strings.add("IP：" + deviceData.getIp());
                strings.add("打印功能正常");
                // A label printer on IP gets the label bytes straight over the network through
                // MXNetworkPrinter; any other label printer goes through MXPrintManager.
                if (deviceData.getInType() == ApplicationConfig.PRINTER_INTYPE_IP) {
                    MXNetworkPrinter.getInstance().newSend2Printer(deviceData.getIp(), MXPrintHelper.printLabelTextBytes(strings));
                } else {
                    MXPrintManager.printData(deviceData.getIp(), MXPrintHelper.printLabelTextBytes(strings));
                }
            } else {
                // Any other printer type gets the same bytes as a POS printer.
                byte[] bs = MXUtilsArray.combineArray(test.getBytes("GBK"), MXPrintHelper.goPaper(255));
                bs = MXUtilsArray.combineArray(bs, MXPrintHelper.cutPaper());
                MXPrintManager.printData(deviceData.getIp(), bs);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }

    }

	@MXRunOnCache
	public void printCheckout(OrderTradeData orderTradeData, ArrayList<OrderInfoData> orderInfoDatas, BigDecimal refundAmount, ArrayList<OrderTradeDetailData> tradeDetailList, MemberInfoData payMember, String ip){
		// A trade already marked printed gets no second checkout; the flag is set at the end of
		// this method.
		if (orderTradeData.isPrinted()) {
			return;
		}

		HashMap valueHash=new HashMap();
		HashMap valueListHash=new HashMap();
		
		// The trade id is the cache key that printCheckoutAgain looks up under the checkout type.
		valueHash.put("cacheKey", String.valueOf(orderTradeData.getId()));
		valueHash.put("actionName", "checkout");
		
		// A non-empty table name is wrapped in full-width parentheses, e.g. "A3" becomes "（A3）";
		// an empty one stays empty.
		String tableName=orderTradeData.getTableName().isEmpty()?"":String.format("（%s）",orderTradeData.getTableName());
		valueHash.put("tableName", tableName);
		valueHash.put("tradeNumber", String.valueOf(orderTradeData.getId()));
		// orderNumber and sortTrade come from the first order, so the list must not be empty.
		valueHash.put("orderNumber", String.valueOf( orderInfoDatas.get(0).getId()));
		valueHash.put("createTime", String.valueOf(orderTradeData.getCreateTime().getTime()));
		valueHash.put("orderCount", String.valueOf(orderTradeData.getProductCount()));
		valueHash.put("peopleCount", String.valueOf(orderTradeData.getPeopleCount()));
		BigDecimal totalPrice=MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		for (OrderInfoData orderInfoData : orderInfoDatas) {
			if (orderInfoData.getOrderDetailDatas()!=null) {
				// totalPrice sums each order's amount with privileges; orders whose line list is
				// null are left out.
				totalPrice=totalPrice.add(OrderInfoData.getAllAmountWithPrivilege(orderInfoData.getOrderDetailDatas()));
			}
		}
		valueHash.put("totalPrice", MXUtilsBigDecimal.bigDecimal2String_2(totalPrice));
		valueHash.put("sortTrade", orderInfoDatas.get(0).getDailySerialNumber());
		valueHash.put("subbranchName", cateSM.getCurSubbranchData().getBusinessName());
		valueHash.put("peopleCount", String.valueOf(orderTradeData.getPeopleCount()));
		valueHash.put("serverAmount", MXUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getServerAmount()));
		valueHash.put("memberNumber", payMember==null?"":payMember.getCardNumber());
		valueHash.put("memberName", payMember==null?"":payMember.getName());
		// remainAmount is put only when a member paid.
		if (payMember!=null) {
			valueHash.put("remainAmount", MXUtilsBigDecimal.bigDecimal2String_2(payMember.getRemainAmount()));
		}
		if (orderTradeData.getOldTradeId()!=0) {
			valueHash.put("title", "重新结账清单");
		}else {
			valueHash.put("title","结账清单");
		}

			/**支付方式*/
			ArrayList payList=new ArrayList();
			StringBuilder sb=new StringBuilder();
		// Pay rows are merged by pay type: the first row of a type absorbs later amounts through
		// plusAmount, which changes that row object itself. Cash 30, card 20, cash 10 give cash 40
		// and card 20.
		if (tradeDetailList!=null) {
			HashMap dataList=new HashMap();
			for (OrderTradeDetailData orderTradeDetailData : tradeDetailList) {
				if (dataList.containsKey(orderTradeDetailData.getPayType())) {
					((OrderTradeDetailData)dataList.get(orderTradeDetailData.getPayType())).plusAmount(orderTradeDetailData.getAmount());
				}else {
					dataList.put(orderTradeDetailData.getPayType(), orderTradeDetailData);
				}
			}
			// HashMap value order decides the order of payList and payType, which may differ from
			// the order the payments were made in.
			for (OrderTradeDetailData tradeDetailData : (Collection<OrderTradeDetailData>) dataList.values()) {
				HashMap tradeDetailValueHashTemp=new HashMap();
				// A pay type without a pay model prints an empty name.
				String payName=cateTableManager.getPayModelTable().getPayName(tradeDetailData.getPayType());
				tradeDetailValueHashTemp.put("payName", payName);
				tradeDetailValueHashTemp.put("payAmount",MXUtilsBigDecimal.bigDecimal2String_2(tradeDetailData.getAmount()));
				payList.add(new MXTranslateData(tradeDetailValueHashTemp,null));
				sb.append(String.format("%s,", payName));
			}
		}
		// The trailing comma is removed only when at least one pay name was added.
		if (sb.length()>0) {
			sb.deleteCharAt(sb.length()-1);
		}
			valueHash.put("payType", sb.toString());
			valueHash.put("refundAmount", MXUtilsBigDecimal.bigDecimal2String_2(refundAmount));
		// couponAmount is coupon + discount + zeroing: 5, 10 and 0.5 give 15.5.
		valueHash.put("couponAmount", MXUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getOrderCouponAmount().add(orderTradeData.getOrderDiscountAmount()).add(orderTradeData.getOrderZeroAmount())));
		valueHash.put("payableAmount", MXUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getPayableAmount()));
		valueHash.put("takeAmount", MXUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getIncomeAmount()));
		valueHash.put("backAmount", MXUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getChangeAmount()));
		valueHash.put("waiterName", orderTradeData.getUserName());
		// receiveAmount is income + change: 86 kept with 14 given back gives 100 handed over.
		valueHash.put("receiveAmount", MXUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getIncomeAmount().add(orderTradeData.getChangeAmount())));
		valueHash.put("address", cateSM.getCurSubbranchData().getAddress());
		valueHash.put("telephone", cateSM.getCurSubbranchData().getTelephone());
		valueHash.put("ip", ip);
		
		HashMap productCategoryMap=cateSM.getProductCategoryDataMap();
		
		HashMap parentCateProdMap=new HashMap();
		HashMap childCateProdMap=new HashMap();
		
		ArrayList cancelList=new ArrayList();
		ArrayList dishList=new ArrayList();

		int allCancelCount=0;
		BigDecimal allCancelAmount=MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		BigDecimal totalOriginPrice=MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		BigDecimal couponTotalAmount=MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		for (OrderInfoData orderInfoData : orderInfoDatas) {
			// Lines are combined for display and sorted by OrderDetailData's natural order before
			// listing.
			ArrayList detailDatas=combineOrderDetailListForShow(orderInfoData.getOrderDetailDatas());
			Collections.sort(detailDatas);
			for (OrderDetailData orderDetailData : (ArrayList<OrderDetailData>)detailDatas) {
				// Cancelled and refunded counts go to the cancel list at true price × their sum:
				// 18 with 1 cancelled and 1 refunded gives 36, and both feed the cancel totals.
				if (orderDetailData.getCancelCount()+orderDetailData.getRefundCount()>0) {
					allCancelCount+=orderDetailData.getCancelCount()+orderDetailData.getRefundCount();
					BigDecimal cancelAMount=orderDetailData.getTruePrice().multiply(MXUtilsBigDecimal.getBigDecimal(String.valueOf(orderDetailData.getCancelCount()+orderDetailData.getRefundCount())));
					allCancelAmount=allCancelAmount.add(cancelAMount);
					doWithCancelOrderDetial(orderDetailData,cancelList,cancelAMount);
				}
				if (orderDetailData.getCount()>0) {
					doWithCheckoutOrderDetial(orderDetailData,dishList);
					// Only lines outside a package (packageId 0) count toward coupon total and
					// origin price: privilege 2 × count 3 adds 6.
					if (orderDetailData.getPackageId()==0) {
					couponTotalAmount=couponTotalAmount.add(orderDetailData.getPrivilege().multiply(MXUtilsBigDecimal.getBigDecimal(String.valueOf(orderDetailData.getCount()))));
					totalOriginPrice=totalOriginPrice.add(orderDetailData.getAmountWithoutPrivilege().multiply(MXUtilsBigDecimal.getBigDecimal(String.valueOf(orderDetailData.getCount()))));
					}
				}

				//统计菜品分类
				// temporary dishes are grouped under the fixed category id 3398788999
				if (orderDetailData.getProductType()==3) {
					if (parentCateProdMap.get(ApplicationConfig.TEMP_PRODUCT_CATEGORY)==null) {
						ArrayList orderDetailDatas=new ArrayList();
						orderDetailDatas.add(orderDetailData);
						parentCateProdMap.put(ApplicationConfig.TEMP_PRODUCT_CATEGORY, orderDetailDatas);
					}else {
						((ArrayList)parentCateProdMap.get(ApplicationConfig.TEMP_PRODUCT_CATEGORY)).add(orderDetailData);
					}
					
					if (childCateProdMap.get(ApplicationConfig.TEMP_PRODUCT_CATEGORY)==null) {
						ArrayList orderDetailDatas=new ArrayList();
						orderDetailDatas.add(orderDetailData);
						childCateProdMap.put(ApplicationConfig.TEMP_PRODUCT_CATEGORY, orderDetailDatas);
					}else {
						((ArrayList)childCateProdMap.get(ApplicationConfig.TEMP_PRODUCT_CATEGORY)).add(orderDetailData);
					}
					
					continue;
				}
				
				// A line whose category is not in the map joins neither category list but stays in
				// dishList.
				ProductCategoryData curCategory=(ProductCategoryData) productCategoryMap.get(orderDetailData.getCategoryId());
				if (curCategory!=null) {
					// A top-level category (parent id 0) groups under itself; a sub-category
					// groups under its parent in the big list and under itself in the small list.
					if (curCategory.getParentId()==0) {
						if (parentCateProdMap.get(curCategory.getId())==null) {
							ArrayList orderDetailDatas=new ArrayList();
							orderDetailDatas.add(orderDetailData);
							parentCateProdMap.put(curCategory.getId(), orderDetailDatas);
						}else {
							((ArrayList)parentCateProdMap.get(curCategory.getId())).add(orderDetailData);
						}
					}else {
						if (parentCateProdMap.get(curCategory.getParentId())==null) {
							ArrayList orderDetailDatas=new ArrayList();
							orderDetailDatas.add(orderDetailData);
							parentCateProdMap.put(curCategory.getParentId(), orderDetailDatas);
						}else {
							((ArrayList)parentCateProdMap.get(curCategory.getParentId())).add(orderDetailData);
						}
					}

					if (childCateProdMap.get(curCategory.getId())==null) {
						ArrayList orderDetailDatas=new ArrayList();
						orderDetailDatas.add(orderDetailData);
						childCateProdMap.put(curCategory.getId(), orderDetailDatas);
					}else {
						((ArrayList)childCateProdMap.get(curCategory.getId())).add(orderDetailData);
					}
				}
			}
		}
		valueHash.put("couponTotalAmount", MXUtilsBigDecimal.bigDecimal2String_2(couponTotalAmount));
		valueHash.put("totalOriginPrice", MXUtilsBigDecimal.bigDecimal2String_2(totalOriginPrice));
		// Cancel totals print with a leading minus: 2 items give "-2", and the amount gets a minus
		// before its formatted value.
		valueHash.put("cancelCount", String.format("-%s", String.valueOf(allCancelCount)));
		valueHash.put("cancelAmount", String.format("-%s", MXUtilsBigDecimal.bigDecimal2String_2(allCancelAmount)));

		ArrayList bigCategoryList=new ArrayList();
		// One block per big category, each with its own dishList and the sum of its lines' true
		// amounts. HashMap order decides block order, and a category with no listable rows is left
		// out.
		for (Map.Entry parentCateDetialEntry : (Set<Map.Entry>)parentCateProdMap.entrySet()) {
			HashMap bigCategoryMap=new HashMap();
			ArrayList bigCategoryDishList=new ArrayList();
			HashMap dishListByBigCategory=new HashMap();
			
			BigDecimal totalAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
			for (OrderDetailData parentDetail : (ArrayList<OrderDetailData>) parentCateDetialEntry.getValue()) {
				doWithCheckoutOrderDetial(parentDetail,bigCategoryDishList);
				totalAmount = totalAmount.add(parentDetail.getTrueAmount());
			}
			if (bigCategoryDishList.size()>0) {
				// The key is cast to long to compare with the temporary category id, whose block
				// is named 临时菜品; any other block takes its category's name.
				bigCategoryMap.put("categoryName",(long)parentCateDetialEntry.getKey()==ApplicationConfig.TEMP_PRODUCT_CATEGORY?"临时菜品":((ProductCategoryData)productCategoryMap.get(parentCateDetialEntry.getKey())).getName());
				bigCategoryMap.put("categoryTotalPrice",MXUtilsBigDecimal.bigDecimal2String_2(totalAmount));
				
				dishListByBigCategory.put("dishList", bigCategoryDishList);
				bigCategoryList.add(new MXTranslateData(bigCategoryMap, dishListByBigCategory));
			}
		}
		if (bigCategoryList.size()>0) {
			valueListHash.put("dishListByBigCategory", bigCategoryList);
		}
		
		ArrayList smallCategoryList=new ArrayList();
		// Small categories are built the same way from the child map.
		for (Map.Entry childCateDetialEntry : (Set<Map.Entry>)childCateProdMap.entrySet()) {
			HashMap smallCategoryMap=new HashMap();
			ArrayList smallCategoryDishList=new ArrayList();
			HashMap dishListByBigCategory=new HashMap();
			
			BigDecimal totalAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
			for (OrderDetailData childDetail : (ArrayList<OrderDetailData>) childCateDetialEntry.getValue()) {
				doWithCheckoutOrderDetial(childDetail,smallCategoryDishList);
				totalAmount = totalAmount.add(childDetail.getTrueAmount());
			}
			if (smallCategoryDishList.size()>0) {
				smallCategoryMap.put("categoryName", (long)childCateDetialEntry.getKey()==ApplicationConfig.TEMP_PRODUCT_CATEGORY?"临时菜品":((ProductCategoryData)productCategoryMap.get(childCateDetialEntry.getKey())).getName());
				smallCategoryMap.put("categoryTotalPrice",MXUtilsBigDecimal.bigDecimal2String_2(totalAmount));
				dishListByBigCategory.put("dishList", smallCategoryDishList);
				smallCategoryList.add(new MXTranslateData(smallCategoryMap, dishListByBigCategory));
			}
		}
		if (smallCategoryList.size()>0) {
			valueListHash.put("dishListBySmallCategory", smallCategoryList);
		}
		
		// These three lists are always put, even when empty.
		valueListHash.put("cancelProductList", cancelList);
		valueListHash.put("dishList", dishList);
		valueListHash.put("payList", payList);
		
		MXTranslateData translateData=new MXTranslateData(valueHash,valueListHash);
		// The checkout row gets action checkout and the trade id as key; table name and only-once
		// are not set here.
		PrinterCacheData printerCacheData=new PrinterCacheData();
		printerCacheData.setActionName("checkout");
		printerCacheData.setCacheKey(translateData.getValueHash().get("cacheKey"));
		doWithSettingData(translateData, "checkout", printerCacheData);
		
		// Marks the trade object in memory only; nothing in this method stores the flag.
		orderTradeData.setPrinted(true);
		
	}

	/**
	 * 打印结账单，支付明细从数据库读取
	 */
	public void printCheckout(OrderTradeData orderTradeData, ArrayList<OrderInfoData> orderInfoDatas, MemberInfoData payMember, String ip) {
		// Pay rows are read from the database by trade id, and the refund amount is zero.
		printCheckout(orderTradeData, orderInfoDatas, MXUtilsBigDecimal.BIG_DECIMAL_ZERO, getTradeDetailList(orderTradeData, null), payMember, ip);
	}

	/**
	 * 打印一个订单的结账单；tradeDetailList 为 null 时支付明细从数据库读取
	 */
	public void printCheckout(OrderTradeData orderTradeData, OrderInfoData orderInfoData, String ip, MemberInfoData payMember, ArrayList<OrderTradeDetailData> tradeDetailList) {
		ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
		orderInfoDatas.add(orderInfoData);
		// A single order is wrapped in a list; a null tradeDetailList reads the pay rows from the
		// database.
		printCheckout(orderTradeData, orderInfoDatas, MXUtilsBigDecimal.BIG_DECIMAL_ZERO, getTradeDetailList(orderTradeData, tradeDetailList), payMember, ip);
	}

	private ArrayList<OrderTradeDetailData> getTradeDetailList(OrderTradeData orderTradeData, ArrayList<OrderTradeDetailData> tradeDetailList) {
		// Given rows win; null falls back to the stored rows of the trade.
		return tradeDetailList != null ? tradeDetailList : cateTableManager.getOrderTradeDetailTable().findDataByTradeId(orderTradeData.getId());
	}

	@MXRunOnCache
	public void printTotalOrderWithoutCache(List<OrderInfoData> orderInfoDatas, String ip, String waiterName){
		for (OrderInfoData orderInfoData : (ArrayList<OrderInfoData>)orderInfoDatas) {
			ArrayList orderDetailDatas=orderInfoData.getOrderDetailDatas();
			if (orderDetailDatas.size()>0) {
				// A missing username falls back first to the staff of the first detail's user id,
				// then to the given waiter name.
				if (orderInfoData.getUsername()==null || orderInfoData.getUsername().isEmpty()) {
					// The staff member is looked up by the first line's user id, so only orders
					// with at least one line get a fallback name.
					StaffAccountData staffAccountData=cateTableManager.getStaffAccountTable().findDataById(((OrderDetailData)orderDetailDatas.get(0)).getUserId());
					if (staffAccountData==null || staffAccountData.getRealName().isEmpty()) {
						orderInfoData.setUsername(waiterName);
					}else {
						orderInfoData.setUsername(staffAccountData.getRealName());
					}
				}
			}
			HashMap valueHash=new HashMap();
			HashMap valueListHash=new HashMap();
			
			valueHash.put("tableName", orderInfoData.getTableName());
			// sortTrade comes from the first order in the list for every ticket.
			valueHash.put("sortTrade", orderInfoDatas.get(0).getDailySerialNumber());
			valueHash.put("waiterName", orderInfoData.getUsername());
			valueHash.put("orderNumber", String.valueOf(orderInfoData.getId()));
			valueHash.put("peopleCount", String.valueOf(orderInfoData.getPeopleCount()));
			// createTime here is the order's update time, not its creation time.
			valueHash.put("createTime", String.valueOf(orderInfoData.getUpdateTime().getTime()));
			valueHash.put("ip", ip);
			
			int orderCount=0;
			BigDecimal totalPrice=MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
			BigDecimal couponTotalAmount=MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
			BigDecimal totalOriginPrice=MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
			ArrayList totalOrder=new ArrayList();
			// Every line is listed, zero counts included, and orderCount and totalPrice sum all
			// lines; coupon totals below skip package children and empty lines.
			for (OrderDetailData orderDetailData : (ArrayList<OrderDetailData>)orderDetailDatas) {
				totalOrder.add(doWithOrderDetailData(orderDetailData.getTotalOrderTrueName(),orderDetailData));
				orderCount=orderCount+orderDetailData.getCount();
				totalPrice=totalPrice.add(orderDetailData.getTrueAmount());
				if (orderDetailData.getCount()>0 && orderDetailData.getPackageId()==0) {
					couponTotalAmount=couponTotalAmount.add(orderDetailData.getPrivilege().multiply(MXUtilsBigDecimal.getBigDecimal(String.valueOf(orderDetailData.getCount()))));
					totalOriginPrice=totalOriginPrice.add(orderDetailData.getAmountWithoutPrivilege().multiply(MXUtilsBigDecimal.getBigDecimal(String.valueOf(orderDetailData.getCount()))));
				}
			}
			valueHash.put("couponTotalAmount", MXUtilsBigDecimal.bigDecimal2String_2(couponTotalAmount));
			valueHash.put("totalOriginPrice", MXUtilsBigDecimal.bigDecimal2String_2(totalOriginPrice));
			valueHash.put("orderCount", String.valueOf(orderCount));
			valueHash.put("totalPrice", MXUtilsBigDecimal.bigDecimal2String_2(totalPrice));

			valueListHash.put("dishList", totalOrder);
			
			MXTranslateData translateDataTotal=new MXTranslateData(valueHash, valueListHash);
			
			// Each order's total gets its own cache row: action submit_order, the order id as key,
			// only-once TRUE, printed through the total_order settings.
			PrinterCacheData cacheData=new PrinterCacheData();
			cacheData.setActionName("submit_order");
			cacheData.setTableName(orderInfoData.getTableName());
			cacheData.setCacheKey(String.valueOf(orderInfoData.getId()));
			cacheData.setOnlyOnce(MixunTableData.TRUE);
			
			doWithSettingData(translateDataTotal, "total_order",cacheData);
		
		}
	}

    /**
     * 打印客户总单
     * @param orderInfoDatas
     */
    @MXRunOnCache
    public void printCustomerTotalOrder(ArrayList<OrderInfoData> orderInfoDatas, String ip){
        for (OrderInfoData orderInfoData : orderInfoDatas){
            ArrayList orderDetailDatas = orderInfoData.getOrderDetailDatas();
            if (orderDetailDatas.size() > 0 && (orderInfoData.getUsername() == null || orderInfoData.getUsername().isEmpty())){
                StaffAccountData staffAccountData = cateTableManager.getStaffAccountTable().findDataById(((OrderDetailData)orderDetailDatas.get(0)).getUserId());
                if (staffAccountData!=null && !staffAccountData.getRealName().isEmpty()){
                    orderInfoData.setUsername(staffAccountData.getRealName());
                }else {
                    // Without a staff member found by the first line's user id, the logged-in
                    // staff member's name is used.
                    orderInfoData.setUsername(this.cateSM.getCurStaffAccountData().getRealName());
                }
            }
            HashMap valueHash = new HashMap();
            HashMap valueListHash = new HashMap();
            // An order submitted more than once is titled as an add-on total.
            if (orderInfoData.getOrderCount() > 1){
                valueHash.put("title", "客人总单【加单】");
            }else {
                valueHash.put("title", "客人总单");
            }
            valueHash.put("tableName", orderInfoData.getTableName());
            valueHash.put("sortTrade", orderInfoDatas.get(0).getDailySerialNumber());
            valueHash.put("waiterName", orderInfoData.getUsername());
            valueHash.put("orderNumber", String.valueOf(orderInfoData.getId()));
            valueHash.put("peopleCount", String.valueOf(orderInfoData.getPeopleCount()));
            valueHash.put("createTime", String.valueOf(orderInfoData.getUpdateTime().getTime()));
            valueHash.put("ip", ip);
            int orderCount = 0;
            BigDecimal totalPrice = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
            BigDecimal couponTotalAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
            BigDecimal totalOriginPrice = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
            ArrayList totalOrder = new ArrayList();
            for (OrderDetailData orderDetailData : (ArrayList<OrderDetailData>)orderDetailDatas){
                orderCount += orderDetailData.getCount();
                totalPrice = totalPrice.add(orderDetailData.getTrueAmount());
                if (orderDetailData.getCount() > 0 && orderDetailData.getPackageId() == 0L){
                    couponTotalAmount = couponTotalAmount.add(orderDetailData.getPrivilege().multiply(MXUtilsBigDecimal.getBigDecimal(String.valueOf(orderDetailData.getCount()))));
                    totalOriginPrice = totalOriginPrice.add(orderDetailData.getAmountWithoutPrivilege().multiply(MXUtilsBigDecimal.getBigDecimal(String.valueOf(orderDetailData.getCount()))));
                }
                // Only lines with a count are listed, a package followed by its children.
                if (orderDetailData.getCount() > 0){
                    this.doWithCheckoutOrderDetial(orderDetailData, totalOrder);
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
            cacheData.setCacheKey(String.valueOf(orderInfoData.getId()));
            cacheData.setOnlyOnce(MixunTableData.TRUE);
            // Printed through the total_order2c settings under action submit_order with the order
            // id as key and only-once set.
            this.doWithSettingData(translateDataTotal, "total_order2c", cacheData);
        }
    }

    /**
     * 打印数据
     * @param typeName
     */
    private void print(MXTranslateData translateData,String typeName,boolean onlyOnce){
        //保存缓存
        PrinterCacheData printerCacheData = new PrinterCacheData();
        printerCacheData.setActionName(typeName);
        printerCacheData.setTypeName(typeName);
        // Cache key and table name come from the cacheKey and tableName values; either is null
        // when the caller did not put it.
        printerCacheData.setCacheKey(translateData.getValueHash().get("cacheKey"));
        printerCacheData.setTableName(translateData.getValueHash().get("tableName"));
        // onlyOnce is stored on the row as TRUE or FALSE.
        printerCacheData.setOnlyOnce(onlyOnce ? MixunTableData.TRUE : MixunTableData.FALSE);
        // Every printer_setting of the type prints it.
        doWithSettingData(translateData, typeName, printerCacheData);
    }

    /**
     * 打印外卖订单详情
     */
    @MXRunOnCache
    public void printTakeOutOrderDetail(OrderInfoData orderInfoData,OrderTradeData orderTradeData){
        for (int i = 0; i < orderInfoData.getOrderDetailDatas().size(); i++){
            OrderDetailData orderDetailData = orderInfoData.getOrderDetailDatas().get(i);
            // Same rule as the dine-in list: only split-printable lines with a positive print
            // count, sent as take_out_split_order with the trade so titles can show the platform
            // sequence.
            if (orderDetailData.isPrintSplitOrder() && orderDetailData.getPrintCount() > 0){
                this.printOrderDetail(orderDetailData, orderInfoData, orderDetailData.getPrintCount(), "take_out_split_order", false, orderTradeData);
            }
        }
    }

    /**
     * 打印外卖总订单
     * @param orderInfoData
     */
    @MXRunOnCache
    public void printTakeOutOrder(OrderInfoData orderInfoData,OrderTradeData orderTrade, String ip){
        // productCount is recomputed from all lines before the ticket is built.
        orderInfoData.setProductCount(OrderInfoData.getAllCount(orderInfoData.getOrderDetailDatas()));
        ArrayList totalOrder = new ArrayList();
        ArrayList detailDatas = new ArrayList();
        detailDatas.addAll(orderInfoData.getOrderDetailDatas());
        for (OrderDetailData orderDetailData : (ArrayList<OrderDetailData>)detailDatas){
            // A package row shows its name in 【】, then each child indented six spaces.
            if (orderDetailData.getIsPackage() == MixunTableData.TRUE){
                totalOrder.add(this.doWithOrderDetailData(String.format("【%s】", orderDetailData.getTotalOrderTrueName()), orderDetailData));
                ArrayList datas = new ArrayList();
                datas.addAll(orderDetailData.getOrderDetailDatas());
                for (OrderDetailData orderDetailData_ : (ArrayList<OrderDetailData>)datas){
                    totalOrder.add(this.doWithOrderDetailData(String.format("      %s", orderDetailData_.getTotalOrderTrueName()), orderDetailData_));
                }
            }else {
                totalOrder.add(this.doWithOrderDetailData(orderDetailData.getTotalOrderTrueName(), orderDetailData));
            }
        }
        HashMap valueHash = new HashMap();
        HashMap valueListHash = new HashMap();
        valueHash.put("dailySerialNumber", orderInfoData.getDailySerialNumber());
        valueHash.put("tradeNumber", String.valueOf(orderTrade.getId()));
        valueHash.put("orderCount", String.valueOf(orderInfoData.getProductCount()));
        // totalPrice is the lines' amount with privileges plus the order's package fee and
        // freight: 80 + 2 + 5 gives 87. The separate packageAmount and freight values come from
        // the trade instead.
        valueHash.put("totalPrice", MXUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.getAllAmountWithPrivilege(orderInfoData.getOrderDetailDatas()).add(orderInfoData.getPackageAmount().add(orderInfoData.getFreight()))));
        valueHash.put("packageAmount", MXUtilsBigDecimal.bigDecimal2String_2(orderTrade.getPackageAmount()));
        valueHash.put("freight",MXUtilsBigDecimal.bigDecimal2String_2(orderTrade.getFreight()));
        // takeNum is the last four digits of an order id longer than four digits.
        String takeNum = "";
        String orderNum = String.valueOf(orderInfoData.getId());
        try{
            if(orderNum.length() > 4){
                takeNum = orderNum.substring(orderNum.length()-4, orderNum.length());
            }
        }catch (Exception e){}

        // Any exception in this block is swallowed, leaving takeoutType, takeOutTitle and
        // couponList as far as they were built.
        try {
            Extra extra = JSON.parseObject(orderInfoData.getExtras(),Extra.class);
            // Platform trades start both titles with the extras' day sequence and end them with
            // the platform mark; other trades use takeNum, e.g. order 1234567 gives takeOutTitle
            // "#4567 #外卖#".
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
            // Every extras entry with a reduce_fee above zero becomes a coupon row named by its
            // remark; couponList is put only when the extras have entries.
            if (extra != null){
                List<Extra> extraList = extra.getExtras();
                if (extraList!=null && extraList.size() > 0) {
                    ArrayList couponDetailList = new ArrayList();
                    for (Extra data : extraList) {
                        if (data != null) {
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
        // The booking text follows the same rule as on split tickets: a negative or unparsable
        // booking time prints 尽快送达.
        valueHash.put("bookTime", String.valueOf(orderInfoData.getBookingTime().getTime()));
        try{
            if (MXUtilsDateTime.string2LongDate(orderInfoData.getBookingTime().toString()) < 0){
                valueHash.put("bookTimeString", "尽快送达");
            }else {
                valueHash.put("bookTimeString", MXUtilsDateTime.date2String(orderInfoData.getBookingTime().getTime(), "MM-dd HH:mm"));
            }
        }catch (Exception e){
            valueHash.put("bookTimeString", "尽快送达");
        }
        valueHash.put("subbranchName", this.cateSM.getCurSubbranchData().getBusinessName());
        // Pay names are joined with commas and the trailing comma removed, as on the self-take
        // checkout.
        StringBuffer sb = new StringBuffer();
        for (String type : orderTrade.getPayTypeList().split(",")){
            sb.append(String.format("%s,", cateTableManager.getPayModelTable().getPayName(type)));
        }
        sb.deleteCharAt(sb.length()-1);
        valueHash.put("payableAmount", MXUtilsBigDecimal.bigDecimal2String_2(orderTrade.getPayableAmount()));
        valueHash.put("payType", sb.toString());
        valueHash.put("remark", orderInfoData.getRemark());
        valueHash.put("nickname", orderInfoData.getNickname());
        valueHash.put("takeoutTelephone", orderInfoData.getTelephone());
        valueHash.put("takeoutAddress", orderInfoData.getAddress());
        valueHash.put("orderNumber", String.valueOf(orderInfoData.getId()));
        valueHash.put("createTime", String.valueOf(orderInfoData.getCreateTime().getTime()));
        valueHash.put("address", this.cateSM.getCurSubbranchData().getAddress());
        valueHash.put("telephone", this.cateSM.getCurSubbranchData().getTelephone());
        valueHash.put("ip", ip);
        valueListHash.put("dishList", totalOrder);
        MXTranslateData translateDataTotal = new MXTranslateData(valueHash,valueListHash);
        PrinterCacheData printerCacheData = new PrinterCacheData();
        printerCacheData.setActionName("take_out_total_order");
        printerCacheData.setTableName(orderInfoData.getTableName());
        // The key is the order id, which printOrderAgain uses with type take_out_total_order.
        printerCacheData.setCacheKey(String.valueOf(orderInfoData.getId()));
        this.doWithSettingData(translateDataTotal, "take_out_total_order", printerCacheData);
        // The dishes go to the kitchens as take-out split tickets.
        printTakeOutOrderDetail(orderInfoData, orderTrade);
    }

    /**
     * 处理配置信息
     * @param typeName
     */
    private void doWithSettingData(MXTranslateData translateData,String typeName,PrinterCacheData printerCacheData){
        // Every printer_setting of the type prints the data on its own printer with its own
        // template. A type without settings prints nothing.
        for (PrinterSettingData printSettingData : cateSM.getPrintSettingDataList(typeName)) {
            // Each setting gets the same translate data; doWithSettingData overwrites its amount
            // value per setting.
            doWithSettingData(translateData, printSettingData, printerCacheData);
        }
    }

    /**
     * 按打印设置保存打印数据：模板翻译成缓存文件，缓存行交给设置的打印机
     */
    private void doWithSettingData(MXTranslateData translateData, PrinterSettingData printSettingData, PrinterCacheData printerCacheData){
        // The cache object comes from the caller. The action name, cache key, table name,
        // only-once and printed flags stay as the caller set them.
        final PrinterDeviceData printDeviceData = cateSM.getPrintDeviceData(printSettingData.getDeviceId());
        // The template row is read by id on every print.
        PrinterTemplateData printTemplateData = cateTableManager.getPrinterTemplateTable().findDataById(printSettingData.getTemplateId());
        // A missing printer or template shows a toast and adds no cache row.
        if (printDeviceData == null || printTemplateData == null){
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
                printTemplateData.getStyleXML().getBytes(StandardCharsets.UTF_8));
        // The setting's print times give the number of copies.
        translateData.getValueHash().put("amount", String.valueOf(printSettingData.getPrintTimes()));

        //保存缓存
        printerCacheData.setPrinterName(printDeviceData.getName());
        // typeName always becomes the setting's type, which reprints look up; the action name is
        // kept when the caller set one.
        printerCacheData.setTypeName(printSettingData.getTypeName());
        // Rows without an action name (split tickets) are filed under the setting's type.
        if (printerCacheData.getActionName() == null) {
            printerCacheData.setActionName(printSettingData.getTypeName());
        }
        // A blank or missing "ip" value falls back to the setting's printer.
        String ip = translateData.getValueHash().get("ip");
        printerCacheData.setIp(ip == null || ip.trim().isEmpty() ? printDeviceData.getIp() : ip);
        // Content is a relative path of the form data/cache/print/<yyyyMMdd>/<32 hex digits>.xml,
        // one new file per row.
        printerCacheData.setContent(String.format("%s/%s/%s.xml",
                "data/cache/print",
                MXUtilsDateTime.getCurrentDate("yyyyMMdd"),
                MXUtilsUuid.getUUIDNoLine())
        );

        // Missing day folders are created before the file is written.
        File localFile = new File(printerCacheData.getContent());
        if (!localFile.getParentFile().exists()) {
            localFile.getParentFile().mkdirs();
        }
        try {
            // Translation errors are only printed; the row is still added and points at whatever
            // file was written.
            translator.translate2File(inputStream, translateData, localFile);
            inputStream.close();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        cateTableManager.getPrinterCacheTable().addData(printerCacheData);
    }

    private MXTranslateData doWithOrderDetailData(String tradeId,OrderDetailData orderDetailData){
        return doWithOrderDetailData(tradeId,orderDetailData.getCount(),orderDetailData);
    }

    /**
     * 菜品处理
     */
    private MXTranslateData doWithOrderDetailData(String tradeId,int count,OrderDetailData orderDetailData) {
        // tradeId is the display name of the row, not a trade id.
        HashMap<String, String> valueHashTemp = new HashMap<>();
        // A line without privilege prints the plain name; a line with privilege appends its base
        // price in brackets.
        if (orderDetailData.getPrivilege().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0){
            valueHashTemp.put("dishName", tradeId);
        }else{
            valueHashTemp.put("dishName", String.format("%s\u3010\u539f\u4ef7:%s\u3011",tradeId, orderDetailData.getBasePrice()));
        }

        // dishCount and count both hold the given count.
        valueHashTemp.put("dishCount", String.valueOf(count));
        valueHashTemp.put("dishUnit", orderDetailData.getUnit());
        valueHashTemp.put("productCoupon", MXUtilsBigDecimal.bigDecimal2String_2(orderDetailData.getPrivilege()));
        valueHashTemp.put("count", String.valueOf(count));
        //排菜直接不显示价格
        if (orderDetailData.getIsPickProduct() == MixunTableData.FALSE){
            valueHashTemp.put("price", orderDetailData.getPackageId() == 0 ? MXUtilsBigDecimal.bigDecimal2String_2( orderDetailData.getTruePrice()):"");
            valueHashTemp.put("allPrice", orderDetailData.getPackageId() == 0 ?  MXUtilsBigDecimal.bigDecimal2String_2(orderDetailData.getTrueAmount()):"");
        }else{
            valueHashTemp.put("price", "\u2014\u2014");
            valueHashTemp.put("allPrice", "\u2014\u2014");
        }

        // makeId lets TotalOrderRunnable group rows by make id.
        valueHashTemp.put("makeId", String.valueOf(orderDetailData.getProductMakeId()));
        StringBuilder sb = new StringBuilder();
        sb.append(orderDetailData.getRemark() == null || orderDetailData.getRemark().isEmpty() ? "" : orderDetailData.getRemark());
        // Weighed lines add their weight and the time price per weight unit to the remark; pick-up
        // lines add only the approximate weight.
        if (orderDetailData.getProductType() == ApplicationConfig.PRODUCT_TYPE_WEIGHT_PRICE) {
            if (orderDetailData.getIsPickProduct() == MixunTableData.FALSE) {
                sb.append(String.format(" \u3010%s%s\u3011\u3010%s\u5143/%s\u3011", orderDetailData.getWeight(), orderDetailData.getWeightUnit(), orderDetailData.getTimePrice(), orderDetailData.getWeightUnit()));
            } else {
                sb.append(String.format(" \u3010\u7ea6%s%s\u3011", orderDetailData.getWeight(), orderDetailData.getWeightUnit()));
            }

        }
        // Type-3 lines with a positive time price add the same weight and price note; their time
        // price must not be null.
        if (orderDetailData.getProductType() == 3) {
            //标准菜多规格的计时价格
            if (orderDetailData.getTimePrice().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                sb.append(String.format(" \u3010%s%s\u3011\u3010%s\u5143/%s\u3011", orderDetailData.getWeight(), orderDetailData.getWeightUnit(), orderDetailData.getTimePrice(), orderDetailData.getWeightUnit()));
            }
        }

        // The remark gets a fixed label prefix when anything was collected, otherwise it stays
        // empty.
        valueHashTemp.put("remark", sb.toString().isEmpty() ? "" : String.format("\u5907\u6ce8:%s", sb.toString()));
        valueHashTemp.put("", MXUtilsBigDecimal.bigDecimal2String_2(orderDetailData.getTrueAmount()));
        return new MXTranslateData(valueHashTemp,null);
    }

    public void openCashBox(){
        // Opens the cash box on the first printer device not marked deleted; with none, nothing
        // happens.
        ArrayList<PrinterDeviceData> printerDeviceDatas = cateTableManager.getPrinterDeviceTable().getAllDataListNotDelete();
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
            // The drawer command goes through MXPrintManager.printData at once, with no cache row.
            MXPrintManager.printData(ip, MXPrintHelper.openMoneyTank());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 打印重新结账
     * @param tradeId
     * @param ip
     */
    @MXRunOnCache
    public void printCheckoutAgain(String tradeId,String ip){
        // Finds the checkout row by trade id, marks it unprinted, moves it to a new ip when one is
        // given and starts that printer's queue; ip must not be null.
        PrinterCacheData printerCacheData = this.cateTableManager.getPrinterCacheTable().findDataByTypeNameKey("checkout", tradeId);
        if (printerCacheData != null){
            printerCacheData.setPrinted(0);
            if (!ip.isEmpty()){
                printerCacheData.setIp(ip);
            }
            this.cateTableManager.getPrinterCacheTable().update(printerCacheData);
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
    @MXRunOnCache
    public void changeTable(SubbranchTableData currentTable, SubbranchTableData targetTable, ArrayList<OrderDetailData> orderDetailDatas) {
        HashMap valueHash = new HashMap();
        HashMap valueListHash = new HashMap();
        // A null current table prints 未选餐台 as the old table.
        valueHash.put("oldTableName", currentTable == null ? "未选餐台" : currentTable.getTableName());
        valueHash.put("newTableName", targetTable.getTableName());
        // productCount is the number of lines, not the sum of their counts; productAmount sums
        // amounts with privileges.
        valueHash.put("productCount", String.valueOf(orderDetailDatas.size()));
        valueHash.put("productAmount", MXUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.getAllAmountWithPrivilege(orderDetailDatas)));
        valueHash.put("createTime", String.valueOf(System.currentTimeMillis()));
        valueHash.put("key", targetTable.getTableName());
        valueHash.put("ip", "");
        ArrayList totalOrder = new ArrayList();
        for (OrderDetailData orderDetailData : orderDetailDatas){
            totalOrder.add(this.doWithOrderDetailData(orderDetailData.getTotalOrderTrueName(), orderDetailData));
        }
        valueListHash.put("dishList", totalOrder);
        // Printed through the change_table settings with onlyOnce set.
        this.print(new MXTranslateData(valueHash,valueListHash), "change_table", true);
    }

    /**
     * 打印当前排队信息
     * @param data
     * @param ip
     */
    @MXRunOnCache
    public void startQueue(QueueOrderData data, String ip){
        // The waiting count is the number of orders of the same prefix still waiting before this one.
        int waitCount = cateTableManager.getQueueOrderTable().findWaitCount(data.getCreateTime(), data.getCodePrefix());
        HashMap valueHash = new HashMap();
        valueHash.put("subbranchName", this.cateSM.getCurSubbranchData().getBusinessName());
        // The queue code is prefix followed by number, e.g. "A" and "12" give "A12".
        valueHash.put("code",String.format("%s%s",data.getCodePrefix(),data.getCode()));
        valueHash.put("tableType", data.getTableType());
        valueHash.put("peopleCount", String.valueOf(data.getPeopleCount()));
        valueHash.put("phone", data.getPhone());
        valueHash.put("waiteCount", String.valueOf(waitCount));
        valueHash.put("createTime", String.valueOf(data.getCreateTime().getTime()));
        valueHash.put("remark", "");
        valueHash.put("address", this.cateSM.getCurSubbranchData().getAddress());
        valueHash.put("telephone", this.cateSM.getCurSubbranchData().getTelephone());
        String url = ApplicationStatic.BIND_QRCODE;
        // The QR link fills BIND_QRCODE with branch id, app id and queue order id, in that order.
        String format = String.format(url, this.cateSM.getCurSubbranchData().getId(), this.cateSM.getCurSubbranchSettingData().getAppid(), data.getId());
        valueHash.put("wxQueueUrl", format);
        valueHash.put("ip", ip);
        MXTranslateData translateData = new MXTranslateData(valueHash, null);
        // Printed through the queue settings with onlyOnce set.
        this.print(translateData, "queue", true);
    }

    /**
     * 打印会员充值
     */
    @MXRunOnCache
    public void printMemberRecharge(MemberInfoData memberInfoData, Timestamp createTime, MemberRechargeSettingData rechargeSettingData, String payType, String userName, String ip, int type) {
        // type: 0 recharge, 1 online recharge, 2 returned card, 3 cate city recharge, 4 refund. A
        // returned card has no recharge setting and prints zero amounts.
        BigDecimal baseCash = rechargeSettingData == null ? MXUtilsBigDecimal.BIG_DECIMAL_ZERO : rechargeSettingData.getBaseCash();
        BigDecimal giftCash = rechargeSettingData == null ? MXUtilsBigDecimal.BIG_DECIMAL_ZERO : rechargeSettingData.getGiftCash();
        // The cache key joins member id and creation time in milliseconds with an underscore, the
        // key printAgainByCondition later looks up.
        String cacheKey = String.format("%s_%s", memberInfoData.getId(), createTime.getTime());
        HashMap<String, String> valueHash = new HashMap<String, String>();
        valueHash.put("subbranchName", cateSM.getCurSubbranchData().getBusinessName());
        valueHash.put("cardNumber", memberInfoData.getCardNumber());
        valueHash.put("memberName", memberInfoData.getName());
        valueHash.put("baseAmount", MXUtilsBigDecimal.bigDecimal2String_2(baseCash));
        valueHash.put("giftAmount", MXUtilsBigDecimal.bigDecimal2String_2(giftCash));
        // payAmount is the base cash alone; gift cash prints separately, so base 100 and gift 20
        // show 100 paid.
        valueHash.put("payAmount", MXUtilsBigDecimal.bigDecimal2String_2(baseCash));
        valueHash.put("payType", payType);
        valueHash.put("createTime", String.valueOf(createTime.getTime()));
        // Only type 3 goes to the member printer from the member settings; other types use the
        // given ip.
        valueHash.put("ip", type == 3 ? getMemberPrinterIp(ip) : ip);
        valueHash.put("remainAmount", MXUtilsBigDecimal.bigDecimal2String_2(memberInfoData.getRemainAmount()));
        valueHash.put("waiterName", userName);
        // Title: type 2 prints 退卡, type 4 退款, any other 充值.
        valueHash.put("title", type == 2 ? "退卡" : (type == 4 ? "退款" : "充值"));
        valueHash.put("cacheKey", cacheKey);

        MXTranslateData translateData = new MXTranslateData(valueHash, null);
        PrinterCacheData printerCacheData = new PrinterCacheData();
        printerCacheData.setActionName(PRINT_ACTION_RECHARGE);
        printerCacheData.setCacheKey(cacheKey);
        printerCacheData.setOnlyOnce(MixunTableData.TRUE);
        if (type == 3) {
            // A cate city recharge can be printed again by its key (memberCardPrintAgain); with
            // auto print off it is only kept.
            cateSM.setCacheKey(cacheKey);
            // With cate_city_is_auto_print off the row is stored already marked printed.
            if (!CateXmlConfig.getUserConfig().getBoolean("cate_city_is_auto_print", true)) {
                printerCacheData.setPrinted(MixunTableData.TRUE);
            }
        }
        doWithSettingData(translateData, PRINT_ACTION_RECHARGE, printerCacheData);
    }

    public void printMemberRecharge(MemberInfoData memberInfoData, Timestamp createTime, MemberRechargeSettingData rechargeSettingData, String payType, String userName, String ip) {
        printMemberRecharge(memberInfoData, createTime, rechargeSettingData, payType, userName, ip, 0);
    }

    /**
     * The member printer chosen in the member print settings, or the given ip when none is chosen.
     */
    private String getMemberPrinterIp(String ip) {
        // An empty or unknown printer id keeps the given ip.
        String printerId = CateXmlConfig.getUserConfig().getString("cate_city_printer_id", "");
        PrinterDeviceData printerDeviceData = printerId.isEmpty() ? null : printerDeviceTable.findDataById(printerId);
        return printerDeviceData == null ? ip : printerDeviceData.getIp();
    }

    /**
     * 打印订单依据
     */
    @MXRunOnCache
    public void printPreCheckout(ArrayList<OrderInfoData> orderInfoDataArrayList, BigDecimal allAmount, BigDecimal couponAmount, BigDecimal discountAmount, BigDecimal endZeroAmount, BigDecimal shouldAmount, String discount, String sendDiscount, BigDecimal sendCounpon, BigDecimal serverAmount, String ip) {
        HashMap<String, ArrayList<MXTranslateData>> valueListHash = new HashMap<String, ArrayList<MXTranslateData>>();

        ArrayList<MXTranslateData> valueList = new ArrayList<MXTranslateData>();
        int orderCount = 0;

        // 菜品列表
        ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<OrderInfoData>();
        // orderInfoDatas is a copy of the given list, used to build the dish rows.
        orderInfoDatas.clear();
        orderInfoDatas.addAll(orderInfoDataArrayList);

        for (OrderInfoData orderInfoData : orderInfoDatas) {
            // Each order's lines are cloned into a new list, sorted, then combined for display;
            // sort failures are ignored and the unsorted order stays.
            ArrayList<OrderDetailData> arrayList = (ArrayList<OrderDetailData>) orderInfoData.getOrderDetailDatas().clone();

            try {
                java.util.Collections.sort(arrayList);
            } catch (Exception exception) {
            }

            ArrayList<OrderDetailData> showDetial = combineOrderDetailListForShow(arrayList);

            try {
                java.util.Collections.sort(showDetial);
            } catch (Exception exception) {
            }

            for (OrderDetailData orderDetailData : showDetial) {
                // Only lines with a count are listed and added to orderCount.
                if (orderDetailData.getCount() > 0) {
                    orderCount += orderDetailData.getCount();
                    HashMap<String, String> valueHashTemp = new HashMap<String, String>();

                    if (orderDetailData.getPrivilege().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) != 0) {
                        valueHashTemp.put("dishName", String.format("%s【原价:%s】", orderDetailData.getTotalOrderTrueName(), orderDetailData.getBasePrice()));
                    } else {
                        valueHashTemp.put("dishName", orderDetailData.getTotalOrderTrueName());
                    }
                    // Every row carries the logged-in staff member's name.
                    valueHashTemp.put("waiterName", cateSM.getCurStaffAccountData().getRealName());

                    valueHashTemp.put("price", MXUtilsBigDecimal.bigDecimal2String_2(orderDetailData.getTruePrice()));
                    valueHashTemp.put("count", String.valueOf(orderDetailData.getCount()));
                    // setTrueAmount recomputes the amount on the combined copy before it is
                    // printed.
                    orderDetailData.setTrueAmount();
                    valueHashTemp.put("allPrice", MXUtilsBigDecimal.bigDecimal2String_2(orderDetailData.getTrueAmount()));

                    StringBuilder sb = new StringBuilder();
                    // The remark must not be null, since isEmpty is called on it.
                    sb.append(orderDetailData.getRemark().isEmpty() ? "" : orderDetailData.getRemark());
                    // 计时/称重菜品
                    if (orderDetailData.getProductType() == ApplicationConfig.PRODUCT_TYPE_WEIGHT_PRICE) {
                        sb.append(String.format(" 【%s%s】【%s元/%s】", orderDetailData.getWeight(), orderDetailData.getWeightUnit(), orderDetailData.getTimePrice(), orderDetailData.getWeightUnit()));
                    }
                    valueHashTemp.put("remark", sb.toString().isEmpty() ? "" : String.format("备注:%s", sb.toString()));

                    final MXTranslateData value = new MXTranslateData(valueHashTemp, null);
                    valueList.add(value);

                    if (orderDetailData.getIsPackage() == MixunTableData.TRUE) {// 套餐代替原菜品
                        try {
                            java.util.Collections.sort(orderDetailData.getOrderDetailDatas());
                        } catch (Exception exception) {
                        }

                        ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<OrderDetailData>();
                        orderDetailDatas.addAll(orderDetailData.getOrderDetailDatas());

                        for (OrderDetailData orderDetailData_ : orderDetailDatas) {
                            valueHashTemp = new HashMap<String, String>();
                            valueHashTemp.put("dishName", new StringBuilder("    ").append(orderDetailData_.getTotalOrderTrueName()).toString());
                            valueHashTemp.put("dishCount", String.valueOf(orderDetailData_.getCount()));
                            valueHashTemp.put("dishUnit", "");
                            valueHashTemp.put("price", "");
                            valueHashTemp.put("productCoupon", "");
                            valueHashTemp.put("count", String.valueOf(orderDetailData_.getCount()));
                            valueHashTemp.put("allPrice", "");
                            // Package children repeat the package's remark.
                            valueHashTemp.put("remark", orderDetailData.getRemark().isEmpty() ? "" : String.format("备注:%s", orderDetailData.getRemark()));

                            final MXTranslateData value_ = new MXTranslateData(valueHashTemp, null);
                            valueList.add(value_);
                        }
                    }
                }
            }
        }
        // 菜品列表

        // 分类列表
        HashMap<Long, ProductCategoryData> productCategoryMap = cateSM.getProductCategoryDataMap();
        // <大类id,对应的菜品列表>
        HashMap<Long, ArrayList<OrderDetailData>> parentCateProdMap = new HashMap<Long, ArrayList<OrderDetailData>>();
        // <小类id,对应的菜品列表>
        HashMap<Long, ArrayList<OrderDetailData>> childCateProdMap = new HashMap<Long, ArrayList<OrderDetailData>>();
        // 查找出作废菜品
        ArrayList<MXTranslateData> cancelList = new ArrayList<MXTranslateData>();
        // 菜品列表
        ArrayList<MXTranslateData> dishList = new ArrayList<MXTranslateData>();
        BigDecimal couponTotalAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        BigDecimal totalOriginPrice = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        // The category and cancel lists come from a second pass over the given list of orders,
        // combined and sorted again.
        for (OrderInfoData orderInfoData : orderInfoDataArrayList) {
            ArrayList<OrderDetailData> detailDatas = combineOrderDetailListForShow(orderInfoData.getOrderDetailDatas());
            Collections.sort(detailDatas);
            for (OrderDetailData orderDetailData : detailDatas) {
                //作废列表
                if (orderDetailData.getCancelCount() + orderDetailData.getRefundCount() > 0) {
                    final BigDecimal cancelAMount = orderDetailData.getTruePrice().multiply(MXUtilsBigDecimal.getBigDecimal(String.valueOf(orderDetailData.getCancelCount() + orderDetailData.getRefundCount())));
                    doWithCancelOrderDetial(orderDetailData, cancelList, cancelAMount);
                }

                if (orderDetailData.getCount() > 0) {
                    this.doWithCheckoutOrderDetial(orderDetailData, dishList);
                    // 计算优惠,金额
                    if (orderDetailData.getPackageId() == 0) {
                        couponTotalAmount = couponTotalAmount.add(orderDetailData.getPrivilege()
                                .multiply(MXUtilsBigDecimal.getBigDecimal(String.valueOf(orderDetailData.getCount()))));
                        totalOriginPrice = totalOriginPrice.add(orderDetailData.getAmountWithoutPrivilege()
                                .multiply(MXUtilsBigDecimal.getBigDecimal(String.valueOf(orderDetailData.getCount()))));
                    }
                }
                // 对第一级菜品类型进行分析

                if (orderDetailData.getProductType() == 3) {// 临时菜品, 以 3398788999L 作为分类id
                    if (parentCateProdMap.get(ApplicationConfig.TEMP_PRODUCT_CATEGORY) == null) {
                        ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<OrderDetailData>();
                        orderDetailDatas.add(orderDetailData);
                        parentCateProdMap.put(ApplicationConfig.TEMP_PRODUCT_CATEGORY, orderDetailDatas);
                    } else {
                        parentCateProdMap.get(ApplicationConfig.TEMP_PRODUCT_CATEGORY).add(orderDetailData);
                    }

                    if (childCateProdMap.get(ApplicationConfig.TEMP_PRODUCT_CATEGORY) == null) {
                        ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<OrderDetailData>();
                        orderDetailDatas.add(orderDetailData);
                        childCateProdMap.put(ApplicationConfig.TEMP_PRODUCT_CATEGORY, orderDetailDatas);
                    } else {
                        childCateProdMap.get(ApplicationConfig.TEMP_PRODUCT_CATEGORY).add(orderDetailData);
                    }
                } else {
                    // Category grouping follows the same rules as in printCheckout.
                    ProductCategoryData curCategory = productCategoryMap.get(orderDetailData.getCategoryId());
                    if (curCategory != null) {
                        if (curCategory.getParentId() == 0) {// 是一级分类
                            if (parentCateProdMap.get(curCategory.getId()) == null) {
                                ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<OrderDetailData>();
                                orderDetailDatas.add(orderDetailData);
                                parentCateProdMap.put(curCategory.getId(), orderDetailDatas);
                            } else {
                                parentCateProdMap.get(curCategory.getId()).add(orderDetailData);
                            }
                        } else {// 是二级分类
                            if (parentCateProdMap.get(curCategory.getParentId()) == null) {
                                ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<OrderDetailData>();
                                orderDetailDatas.add(orderDetailData);
                                parentCateProdMap.put(curCategory.getParentId(), orderDetailDatas);
                            } else {
                                parentCateProdMap.get(curCategory.getParentId()).add(orderDetailData);
                            }
                        }

                        if (childCateProdMap.get(curCategory.getId()) == null) {
                            ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<OrderDetailData>();
                            orderDetailDatas.add(orderDetailData);
                            childCateProdMap.put(curCategory.getId(), orderDetailDatas);
                        } else {
                            childCateProdMap.get(curCategory.getId()).add(orderDetailData);
                        }
                    }
                }
            }
        }

        ArrayList<MXTranslateData> bigCategoryList = new ArrayList<MXTranslateData>();
        for (Map.Entry<Long, ArrayList<OrderDetailData>> parentCateDetialEntry : parentCateProdMap.entrySet()) {
            HashMap<String, String> bigCategoryMap = new HashMap<String, String>();
            ArrayList<MXTranslateData> bigCategoryDishList = new ArrayList<MXTranslateData>();
            HashMap<String, ArrayList<MXTranslateData>> dishListByBigCategory = new HashMap<String, ArrayList<MXTranslateData>>();

            BigDecimal totalAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
            for (OrderDetailData parentDetail : parentCateDetialEntry.getValue()) {
                doWithCheckoutOrderDetial(parentDetail, bigCategoryDishList);
                totalAmount = totalAmount.add(parentDetail.getTrueAmount());
            }

            if (bigCategoryDishList.size() > 0) {
                bigCategoryMap.put("categoryName", parentCateDetialEntry.getKey() == ApplicationConfig.TEMP_PRODUCT_CATEGORY ? "临时菜品" : productCategoryMap.get(parentCateDetialEntry.getKey()).getName());
                bigCategoryMap.put("categoryTotalPrice", MXUtilsBigDecimal.bigDecimal2String_2(totalAmount));

                dishListByBigCategory.put("dishList", bigCategoryDishList);
                bigCategoryList.add(new MXTranslateData(bigCategoryMap, dishListByBigCategory));
            }
        }

        if (bigCategoryList.size() > 0) {
            valueListHash.put("dishListByBigCategory", bigCategoryList);
        }

        ArrayList<MXTranslateData> smallCategoryList = new ArrayList<MXTranslateData>();
        for (Map.Entry<Long, ArrayList<OrderDetailData>> childCateDetialEntry : childCateProdMap.entrySet()) {
            HashMap<String, String> smallCategoryMap = new HashMap<String, String>();
            ArrayList<MXTranslateData> smallCategoryDishList = new ArrayList<MXTranslateData>();
            HashMap<String, ArrayList<MXTranslateData>> dishListByBigCategory = new HashMap<String, ArrayList<MXTranslateData>>();

            BigDecimal totalAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
            for (OrderDetailData childDetail : childCateDetialEntry.getValue()) {
                doWithCheckoutOrderDetial(childDetail, smallCategoryDishList);
                totalAmount = totalAmount.add(childDetail.getTrueAmount());
            }

            if (smallCategoryDishList.size() > 0) {
                smallCategoryMap.put("categoryName", childCateDetialEntry.getKey() == ApplicationConfig.TEMP_PRODUCT_CATEGORY ? "临时菜品" : productCategoryMap.get(childCateDetialEntry.getKey()).getName());
                smallCategoryMap.put("categoryTotalPrice", MXUtilsBigDecimal.bigDecimal2String_2(totalAmount));

                dishListByBigCategory.put("dishList", smallCategoryDishList);
                smallCategoryList.add(new MXTranslateData(smallCategoryMap, dishListByBigCategory));
            }
        }

        if (smallCategoryList.size() > 0) {
            valueListHash.put("dishListBySmallCategory", smallCategoryList);
        }
        // 按产品列表
        valueListHash.put("dishList", valueList);

        HashMap<String, String> valueHash = new HashMap<String, String>();
        // Header values come from the first order, so the list must not be empty.
        final OrderInfoData orderInfoData = orderInfoDataArrayList.get(0);
        valueHash.put("couponTotalAmount", MXUtilsBigDecimal.bigDecimal2String_2(couponTotalAmount));
        valueHash.put("totalOriginPrice", MXUtilsBigDecimal.bigDecimal2String_2(totalOriginPrice));
        valueHash.put("actionName", "pre_checkout");
        valueHash.put("tableName", orderInfoData.getTableName().isEmpty() ? "未选择餐桌" : orderInfoData.getTableName());
        valueHash.put("orderNumber", String.valueOf(orderInfoData.getId()));
        valueHash.put("createTime", String.valueOf(orderInfoData.getCreateTime().getTime()));
        valueHash.put("orderCount", String.valueOf(orderCount));
        valueHash.put("peopleCount", String.valueOf(orderInfoDataArrayList.get(0).getPeopleCount()));

        valueHash.put("totalPrice", MXUtilsBigDecimal.bigDecimal2String_2(allAmount));

        // orderCoupon is coupon + end-zero amount; couponAmount below also adds the discount.
        valueHash.put("orderCoupon", MXUtilsBigDecimal.bigDecimal2String_2(couponAmount.add(endZeroAmount)));

        String realDiscount;
        if (discount.isEmpty()) {
            realDiscount = "100";
        }
        // realDiscount is the discount run through bigDecimal2String_0. orderDiscount shows the
        // rate divided by ten before the amount, e.g. discount "88" gives "(8.8折)" plus the
        // amount; an empty discount or 100 gives "0.00", and a value that throws gives "0.00" and
        // resets realDiscount to "100".
        try {
            realDiscount = MXUtilsBigDecimal.bigDecimal2String_0(MXUtilsBigDecimal.getBigDecimal(discount));
            valueHash.put("orderDiscount",
                    (discount.isEmpty() ? false : (MXUtilsBigDecimal.getBigDecimal(discount).compareTo(MXUtilsBigDecimal.getBigDecimal("100")) == 0 ? false : true)) ?
                            String.format("(%s折)%s", Float.valueOf(discount) / 10, MXUtilsBigDecimal.bigDecimal2String_2(discountAmount)) : "0.00");
        } catch (Exception e) {
            realDiscount = "100";
            valueHash.put("orderDiscount", "0.00");
        }

        valueHash.put("couponAmount", MXUtilsBigDecimal.bigDecimal2String_2(couponAmount.add(discountAmount).add(endZeroAmount)));

        valueHash.put("payableAmount", MXUtilsBigDecimal.bigDecimal2String_2(shouldAmount));

        valueHash.put("serviceAmount", MXUtilsBigDecimal.bigDecimal2String_2(serverAmount));

        // The MD5 covers order id, realDiscount, coupon and end-zero joined by underscores, e.g.
        // "123_88_5_0.5"; the same values fill PAY_URL together with the app id and the hash.
        String md5Code = MXUtilsMD5.getMD5Code(new StringBuilder(String.valueOf(orderInfoData.getId())).append("_")
                .append(realDiscount).append("_").append(couponAmount).append("_")
                .append(endZeroAmount).toString());
        String payUrl = String.format(ApplicationStatic.PAY_URL, cateSM.getCurSubbranchSettingData().getAppid(),
                orderInfoData.getId(), realDiscount, couponAmount, endZeroAmount, md5Code);
        // The pay link is put only for a single order.
        if (orderInfoDatas.size() == 1) {// 单个订单时才出现二维码
            valueHash.put("payUrl", payUrl);
        }

        valueHash.put("ip", ip);

        final MXTranslateData translateData = new MXTranslateData(valueHash, valueListHash);
        print(translateData, "pre_checkout", false);
    }

    /**
     * A cancel row: a cancel reason goes in parentheses after the product name, count is cancelled
     * + refunded and the amount is the caller's total.
     */
    protected void doWithCancelOrderDetial(OrderDetailData sourceOrderDetailData, ArrayList<MXTranslateData> valueList, BigDecimal allPrice) {
        HashMap<String, String> valueHashTemp = new HashMap<>();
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

    protected void doWithCheckoutOrderDetial(OrderDetailData sourceOrderDetailData, ArrayList<MXTranslateData> valueList) {
        // Lines with no count produce no row.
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

        if(sourceOrderDetailData.getProductType() == ApplicationConfig.PRODUCT_TYPE_WEIGHT_PRICE) { // 称重产品
            // Weighed lines show unit and weight, e.g. 份 and 1.5 kg give "份【1.5kg】".
            valueHashTemp.put("dishUnit", String.format("%s【%s%s】", sourceOrderDetailData.getUnit() , sourceOrderDetailData.getWeight(), sourceOrderDetailData.getWeightUnit()));
        } else {
            valueHashTemp.put("dishUnit", sourceOrderDetailData.getUnit());
        }
        valueHashTemp.put("price", MXUtilsBigDecimal.bigDecimal2String_2(sourceOrderDetailData.getTruePrice()));
        valueHashTemp.put("productCoupon", MXUtilsBigDecimal.bigDecimal2String_2(sourceOrderDetailData.getPrivilege()));
        valueHashTemp.put("count", String.valueOf(sourceOrderDetailData.getCount()));
        // allPrice is true price × count, computed here rather than read from the line's amount:
        // 18 × 3 gives 54.
        valueHashTemp.put("allPrice", MXUtilsBigDecimal.bigDecimal2String_2(sourceOrderDetailData.getTruePrice().multiply(MXUtilsBigDecimal.getBigDecimal(String.valueOf(sourceOrderDetailData.getCount())))));

        StringBuilder str = new StringBuilder();

        if (!sourceOrderDetailData.getRemark().isEmpty()) {
            str.append(sourceOrderDetailData.getRemark());
        }

        if(sourceOrderDetailData.getProductType() == ApplicationConfig.PRODUCT_TYPE_WEIGHT_PRICE) { // 称重产品
            str.append(String.format(" 【%s%s】【%s元/%s】", sourceOrderDetailData.getWeight(), sourceOrderDetailData.getWeightUnit(), sourceOrderDetailData.getTimePrice(), sourceOrderDetailData.getWeightUnit()));
        }

        valueHashTemp.put("remark", str.toString().isEmpty() ? "":String.format("备注:%s", str.toString()));

        valueList.add(new MXTranslateData(valueHashTemp, null));

        // Package children follow, sorted, indented four spaces, blank in price and amount, each
        // repeating the package remark.
        if(sourceOrderDetailData.getIsPackage() == MixunTableData.TRUE ) {

            try {
                Collections.sort(sourceOrderDetailData.getOrderDetailDatas());
            }catch (Exception ex){}

            ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<>();
            orderDetailDatas.addAll(sourceOrderDetailData.getOrderDetailDatas());
            for(OrderDetailData orderDetailData : orderDetailDatas) {
                valueHashTemp = new HashMap<>();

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

    public int getPrinterStatus(String ip) {
        // A string that is an IP address is asked over the network: no answer means offline,
        // status byte 2 equal to 12 means empty paper, anything else normal. Any other name is a
        // driver printer, which reports only normal or offline.
        if(MXUtilsNetwork.isIp(ip)) {
            byte[] status = MXNetworkPrinter.getInstance().getPrinterStatus(ip);
            if(status == null) {
                return MXPrinter.PRINTER_STATUS_OFF_LINE;
            } else if(status[2] == 12) {
                return MXPrinter.PRINTER_STATUS_EMPTY_PAPER;
            } else {
                return MXPrinter.PRINTER_STATUS_NORMAL;
            }
        } else {
            return MXDriverPrinter.getInstance().isPrinterConnect(ip) ? MXPrinter.PRINTER_STATUS_NORMAL : MXPrinter.PRINTER_STATUS_OFF_LINE;
        }
    }

    /**
     * 打印客户下班交接记录
     */
    @MXRunOnCache
    public void printMSClientOffDuty(WorkRecordData showRecordData) {
        // Shift record: totals from the branch detail, a module list of dine-in, take-out and
        // self-take, and the record id as key.
        MXTranslateData translateData = createWorkRecordData(showRecordData, showRecordData.getSubbranchWorkRecordDetailData());
        translateData.getValueListHash().put("moduleList", createModuleList(showRecordData.getEatInWorkRecordDetailData(),
                showRecordData.getTakeOutWorkRecordDetailData(), showRecordData.getSelfTakeWorkRecordDetailData()));
        translateData.getValueHash().put("cacheKey", String.valueOf(showRecordData.getId()));
        print(translateData, TYPE_NAME_MS_SHIFT_RECORD, false);
    }

    /**
     * 交接记录的打印数据：各支付方式的单数与金额、充值、优惠和应交现金
     */
    private MXTranslateData createWorkRecordData(WorkRecordData showRecordData, WorkRecordDetailData showWorkRecordDetail) {
        // totalCount and totalAmount start from the seven fixed pay kinds and grow with each
        // third-party pay type below.
        int totalCount = showWorkRecordDetail.getCashCount()
                + showWorkRecordDetail.getUnionCount()
                + showWorkRecordDetail.getWxCount()
                + showWorkRecordDetail.getAliCount()
                + showWorkRecordDetail.getWalletCount()
                + showWorkRecordDetail.getFreeCount()
                + showWorkRecordDetail.getCreditCount();
        BigDecimal totalAmount = showWorkRecordDetail.getCashAmount()
                .add(showWorkRecordDetail.getUnionAmount())
                .add(showWorkRecordDetail.getWxPayAmount())
                .add(showWorkRecordDetail.getAlipayAmount())
                .add(showWorkRecordDetail.getMemberAmount())
                .add(showWorkRecordDetail.getFreeAmount())
                .add(showWorkRecordDetail.getCreditAmount());

        // The order total is order amount minus zeroing, coupons and free amount: 500 − 0.5 − 20 −
        // 30 gives 449.5.
        BigDecimal allAmount = showWorkRecordDetail.getOrderAmount()
                .subtract(showWorkRecordDetail.getZeroAmount())
                .subtract(showWorkRecordDetail.getCouponAmount())
                .subtract(showWorkRecordDetail.getFreeAmount());

        BigDecimal avePrice = null;
        if (showRecordData.getOrderCount() > 0) {
            // The second argument 4 is BigDecimal's ROUND_HALF_UP rounding mode, so the average
            // keeps the total's scale: 100.00 over 3 orders gives 33.33. With no orders the total
            // itself is printed.
            avePrice = allAmount.divide(MXUtilsBigDecimal.getBigDecimal(String.valueOf(showRecordData.getOrderCount())), 4);
        } else {
            avePrice = allAmount;
        }
        HashMap valueHash = new HashMap();
        HashMap valueListHash = new HashMap();

        valueHash.put("waiterName", showRecordData.getHandoverUsername());
        valueHash.put("orderTotalCount", String.valueOf(showRecordData.getOrderCount()));
        valueHash.put("orderTotalAmount", MXUtilsBigDecimal.bigDecimal2String_2(allAmount));
        valueHash.put("orderAveragePrice", MXUtilsBigDecimal.bigDecimal2String_2(avePrice));
        valueHash.put("productCount", String.valueOf(showRecordData.getProductCount()));
        valueHash.put("startTime", String.valueOf(showRecordData.getStartTime().getTime()));
        valueHash.put("endTime", String.valueOf(showRecordData.getEndTime().getTime()));

        valueHash.put("cashOrderCount", String.valueOf(showWorkRecordDetail.getCashCount()));
        valueHash.put("cashReceipts", MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecordDetail.getCashAmount()));
        valueHash.put("unionOrderCount", String.valueOf(showWorkRecordDetail.getUnionCount()));
        valueHash.put("unionReceipts", MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecordDetail.getUnionAmount()));
        valueHash.put("wxOrderCount", String.valueOf(showWorkRecordDetail.getWxCount()));
        valueHash.put("wxReceipts", MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecordDetail.getWxPayAmount()));
        valueHash.put("alipayOrderCount", String.valueOf(showWorkRecordDetail.getAliCount()));
        valueHash.put("alipayReceipts", MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecordDetail.getAlipayAmount()));
        valueHash.put("memberWalletOrderCount", String.valueOf(showWorkRecordDetail.getWalletCount()));
        valueHash.put("memberWalletReceipts", MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecordDetail.getMemberAmount()));
        valueHash.put("freeOrderCount", String.valueOf(showWorkRecordDetail.getFreeCount()));
        valueHash.put("freeReceipts", MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecordDetail.getFreeAmount()));
        valueHash.put("creditOrderCount", String.valueOf(showWorkRecordDetail.getCreditCount()));
        valueHash.put("creditReceipts", MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecordDetail.getCreditAmount()));

        //第三方支付
        ArrayList otherPayTranslateDataList = new ArrayList();
        // Each third-party pay type adds its count and amount to the totals and prints its pay
        // name, empty when no pay model matches.
        if (showWorkRecordDetail.getPayTypeAmounts() != null) {
            for (PayTypeAmount payTypeAmount : showWorkRecordDetail.getPayTypeAmounts()) {
                totalCount += payTypeAmount.getCount();
                totalAmount = totalAmount.add(payTypeAmount.getAmount());
                HashMap valueHashOtherPay = new HashMap();
                PayModelData payModel = cateTableManager.getPayModelTable().findPayModeByPayType(payTypeAmount.getType());
                if (payModel != null) {
                    valueHashOtherPay.put("thirdpartyPayName", payModel.getPayName());
                } else {
                    valueHashOtherPay.put("thirdpartyPayName", "");
                }
                valueHashOtherPay.put("relevanceOrderCount", String.valueOf(payTypeAmount.getCount()));
                valueHashOtherPay.put("receipts", MXUtilsBigDecimal.bigDecimal2String_2(payTypeAmount.getAmount()));
                otherPayTranslateDataList.add(new MXTranslateData(valueHashOtherPay, null));
            }
        }
        valueListHash.put("thirdpartyStatistics", otherPayTranslateDataList);
        valueHash.put("totalOrderCount", String.valueOf(totalCount));
        valueHash.put("totalReceipts", MXUtilsBigDecimal.bigDecimal2String_2(totalAmount));

        // Recharge times sum the four fixed kinds and then each third-party recharge type; the
        // recharge amount is the record's income, not a sum of these.
        int totalRechargeCount = showRecordData.getRechargeCashCount()
                + showRecordData.getRechargeUnionCount()
                + showRecordData.getRechargeWxpayCount()
                + showRecordData.getRechargeAlipayCount();

        valueHash.put("cashRecharge", MXUtilsBigDecimal.bigDecimal2String_2(showRecordData.getRechargeCashAmount()));
        valueHash.put("cashRechargeTimes", String.valueOf(showRecordData.getRechargeCashCount()));
        valueHash.put("unionRecharge", MXUtilsBigDecimal.bigDecimal2String_2(showRecordData.getRechargeUnionAmount()));
        valueHash.put("unionRechargeTimes", String.valueOf(showRecordData.getRechargeUnionCount()));
        valueHash.put("wxRecharge", MXUtilsBigDecimal.bigDecimal2String_2(showRecordData.getRechargeWxpayAmount()));
        valueHash.put("wxRechargeTimes", String.valueOf(showRecordData.getRechargeWxpayCount()));
        valueHash.put("alipayRecharge", MXUtilsBigDecimal.bigDecimal2String_2(showRecordData.getRechargeAlipayAmount()));
        valueHash.put("alipayRechargeTimes", String.valueOf(showRecordData.getRechargeAlipayCount()));

        valueHash.put("rechargeAmount", MXUtilsBigDecimal.bigDecimal2String_2(showRecordData.getRechargeIncome()));

        ArrayList rechargeOtherPayTranslateDataList = new ArrayList();
        if (showRecordData.getRechargePayTypeAmounts() != null) {
            for (PayTypeAmount payTypeAmount : showRecordData.getRechargePayTypeAmounts()) {
                totalRechargeCount += payTypeAmount.getCount();
                HashMap valueHashRechargeOtherPay = new HashMap();
                // Recharge pay names are looked up in the pay model table. When no pay model is found,
                // the raw type is printed, whereas the order list above prints an empty name.
                PayModelData payModelData = cateTableManager.getPayModelTable().findPayModeByPayType(payTypeAmount.getType());
                if (payModelData != null) {
                    valueHashRechargeOtherPay.put("thirdpartyRechargePayName", payModelData.getPayName());
                } else {
                    valueHashRechargeOtherPay.put("thirdpartyRechargePayName", payTypeAmount.getType());
                }
                valueHashRechargeOtherPay.put("thirdpartyRechargeTimes", String.valueOf(payTypeAmount.getCount()));
                valueHashRechargeOtherPay.put("thirdpartyRechargeAmount", MXUtilsBigDecimal.bigDecimal2String_2(payTypeAmount.getAmount()));
                rechargeOtherPayTranslateDataList.add(new MXTranslateData(valueHashRechargeOtherPay, null));
            }
        }
        valueHash.put("rechargeTimes", String.valueOf(totalRechargeCount));

        valueListHash.put("thirdpartyRecharge", rechargeOtherPayTranslateDataList);
        valueHash.put("couponAmount", MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecordDetail.getOnlyCouponAmount()));
        valueHash.put("discountAmount", MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecordDetail.getOnlyDiscountAmount()));
        valueHash.put("giftAmount", MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecordDetail.getGiftAmount()));
        valueHash.put("freeAmount", MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecordDetail.getFreeAmount()));
        // The zeroing amount prints negated: 0.5 becomes -0.5.
        valueHash.put("zeroAmount", MXUtilsBigDecimal.bigDecimal2String_2(MXUtilsBigDecimal.BIG_DECIMAL_ZERO.subtract(showWorkRecordDetail.getZeroAmount())));

        valueHash.put("serviceAmount", MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecordDetail.getServerAmount()));
        valueHash.put("couponCardAmount", MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecordDetail.getRealCouponAmount()));

        // needHandInRMB is passed through as the record gives it, without formatting.
        valueHash.put("needHandInRMB", showRecordData.getShouldHandCashAmount());
        valueHash.put("realHandInRMB", MXUtilsBigDecimal.bigDecimal2String_2(showRecordData.getHandInAmount()));

        MXTranslateData translateData = new MXTranslateData(valueHash, valueListHash);
        // ip is put after the translate data is built; the map is shared, so the value is still
        // seen, and an empty ip sends the job to the setting's printer.
        valueHash.put("ip", "");
        return translateData;
    }

    /**
     * 打印收银台账单
     */
    @MXRunOnCache
    public void printCollectionCheckout(OrderTradeData orderTradeData, ArrayList<OrderInfoData> orderInfoDatas, BigDecimal refundAmount, String remainAmount, String ip, MemberInfoData payMember, CreditUserData creditUserData, int collectionType) {
        // A collection-counter checkout with header values only and no dish lists; cacheKey is
        // put, but the collection print makes its own random key.
        HashMap valueHash = new HashMap();
        HashMap valueListHash = new HashMap();

        valueHash.put("cacheKey", String.valueOf(orderTradeData.getId()));
        valueHash.put("actionName", "checkout");
        valueHash.put("tradeNumber", String.valueOf(orderTradeData.getId()));
        valueHash.put("createTime", String.valueOf(orderTradeData.getCreateTime().getTime()));
        BigDecimal totalPrice = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        for (OrderInfoData orderInfoData : orderInfoDatas) {
            totalPrice = totalPrice.add(OrderInfoData.getAllAmountWithPrivilege(orderInfoData.getOrderDetailDatas()));
        }
        valueHash.put("totalPrice", MXUtilsBigDecimal.bigDecimal2String_2(totalPrice));
        valueHash.put("memberNumber", payMember == null ? "" : payMember.getCardNumber());
        valueHash.put("memberName", payMember == null ? "" : payMember.getName());
        if (payMember != null) {
            valueHash.put("remainAmount", remainAmount);
        }
        // Pay rows are always read from the database for this trade.
        ArrayList<OrderTradeDetailData> tradeDetailList = getTradeDetailList(orderTradeData, null);
        StringBuilder sb = new StringBuilder();
        if (tradeDetailList != null) {
            // Merges detail rows by pay type: later rows of a type are added to the first row's
            // amount instead of being listed again.
            HashMap dataList = new HashMap<>();
            for (OrderTradeDetailData orderTradeDetailData : tradeDetailList) {
                if (dataList.containsKey(orderTradeDetailData.getPayType())) {
                    ((OrderTradeDetailData) dataList.get(orderTradeDetailData.getPayType())).plusAmount(orderTradeDetailData.getAmount());
                } else {
                    dataList.put(orderTradeDetailData.getPayType(), orderTradeDetailData);
                }
            }
            for (OrderTradeDetailData tradeDetailData : (Collection<OrderTradeDetailData>) dataList.values()) {
                String payName = cateTableManager.getPayModelTable().getPayName(tradeDetailData.getPayType());
                sb.append(String.format("%s,", payName));
            }
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        valueHash.put("payType", sb.toString());
        valueHash.put("couponAmount", MXUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getOrderCouponAmount()
                .add(orderTradeData.getOrderDiscountAmount()).add(orderTradeData.getOrderZeroAmount())));
        valueHash.put("payableAmount", MXUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getPayableAmount()));
        valueHash.put("waiterName", orderTradeData.getUserName());
        valueHash.put("receiveAmount", MXUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getIncomeAmount()
                .add(orderTradeData.getChangeAmount())));

        valueHash.put("refundAmount", MXUtilsBigDecimal.bigDecimal2String_2(refundAmount));
        valueHash.put("creditName", creditUserData == null ? "" : creditUserData.getUsername());
        valueHash.put("ip", ip);
        MXTranslateData translateData = new MXTranslateData(valueHash, valueListHash);
        // Goes to the collection printer path, not through printer settings.
        this.print(translateData, "checkout", collectionType);
    }

    /**
     * Returns silently when printing is switched off, no collection printer is set or found, the
     * type is not checkout, the paper width is neither 58 nor 80, or the template file is missing.
     * collectionType 2 prints with the quick pay settings, any other with the collection settings.
     */
    private void print(MXTranslateData translateData, String type, int collectionType) {
        // switch_un_print turns all collection printing off.
        if(CateXmlConfig.getUserConfig().getBoolean("switch_un_print", false)) { // 不打印
            return;
        }

        // collectionType 2 reads the quick-pay printer keys, any other type the collection keys.
        String collectionPrinterId = CateXmlConfig.getUserConfig().getString(collectionType == 2 ? "collection_quick_pay_printer_id" : "collection_printer_id", "");

        if (collectionPrinterId.isEmpty()) return;

        PrinterDeviceData printerDeviceData = cateTableManager.getPrinterDeviceTable().findDataById(collectionPrinterId);
        if(printerDeviceData == null) return;  // 找不到打印机

        File fXSL = null;
        if(type.equals("checkout")) {
            // Paper width defaults to 58 when unset.
            int paperType = CateXmlConfig.getUserConfig().getInt(collectionType == 2 ? "collection_quick_pay_paper_type" : "collection_paper_type", 58);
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
            // The template file is read whole into memory; a read error leaves the buffer empty
            // and printing goes on with it.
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

        if(buffer == null) {
            buffer = new byte[0];
        }

        InputStream xslStream = new ByteArrayInputStream(buffer);
        // 打印模板参数:amount,打印量(默认为1)
        translateData.getValueHash().put("amount", "1");

        PrinterCacheData printerCacheData = new PrinterCacheData();
        printerCacheData.setActionName(type);
        printerCacheData.setTypeName(type);
        // The key is the MD5 of a random UUID, so a reprint by trade id does not find this row.
        printerCacheData.setCacheKey(MXUtilsMD5.getMD5Code(UUID.randomUUID().toString()));
        // The row goes to the configured printer's ip; the values' ip is not read here.
        printerCacheData.setIp(printerDeviceData.getIp());
        printerCacheData.setContent(String.format("%s/%s/%s.xml", "data/cache/print", MXUtilsDateTime.getCurrentDate("yyyyMMdd"), MXUtilsUuid.getUUIDNoLine()));
        printerCacheData.setPrinterName(printerDeviceData.getName());
        printerCacheData.setOnlyOnce(MixunTableData.TRUE);

        // With auto print off the row is stored already marked printed.
        if(!CateXmlConfig.getUserConfig().getBoolean(collectionType == 2 ? "collection_quick_pay_is_auto_print" : "collection_is_auto_print", true)) { // 生成数据库但不自动打印
            printerCacheData.setPrinted(MixunTableData.TRUE);
        }

        // 创建目录
        File file = new File(printerCacheData.getContent());
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        try {
            translator.translate2File(xslStream, translateData, file);
            xslStream.close();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The row is added even when translation failed.
        printerCacheTable.addData(printerCacheData);
    }

    /**
     * 打印下单：分单（每个菜品按它的打印份数）和厨房总单（TotalOrderRunnable 按出品部门、楼层分给各总单设置）
     *
     * @param isAdd      加单时台号后标【加单】
     * @param waiterName 总单上的服务员
     * @param ip         非空时总单改用该打印机，"local_printer" 只打公共设置
     */
    @MXRunOnCache
    private void printOrder(OrderInfoData orderInfoData, ArrayList<OrderDetailData> orderDetailDatas, boolean isAdd, String waiterName, String ip) {
        // Split tickets go first, then the total-order rows are built: each line through
        // doWithOrderDetailData, a package followed by its children indented six spaces.
        printOrderDetail(orderDetailDatas, orderInfoData, isAdd);
        ArrayList<MXTranslateData> totalOrder = new ArrayList<>();
        for (OrderDetailData orderDetailData : orderDetailDatas) {
            totalOrder.add(doWithOrderDetailData(orderDetailData.getTotalOrderTrueName(), orderDetailData));
            if (orderDetailData.getIsPackage() == MixunTableData.TRUE) {
                for (OrderDetailData orderDetailDataChild : orderDetailData.getOrderDetailDatas()) {
                    totalOrder.add(doWithOrderDetailData(String.format("      %s", orderDetailDataChild.getTotalOrderTrueName()), orderDetailDataChild));
                }
            }
        }
        // Only total_order settings are passed; run() executes on this thread, not a new one.
        HashMap<String, ArrayList<PrinterSettingData>> settingDatas = new HashMap<>();
        settingDatas.put(TYPE_NAME_TOTAL_ORDER, cateSM.getPrintSettingDataList(TYPE_NAME_TOTAL_ORDER));
        new TotalOrderRunnable(this, settingDatas, ip, orderInfoData, totalOrder, isAdd, waiterName, orderDetailDatas).run();
    }

    /**
     * 打印单个菜品（如赠菜）
     */
    public void printOrder(OrderInfoData orderInfoData, OrderDetailData orderDetailData, boolean isAdd) {
        // A single line, printed with the order's own username and no ip.
        ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<>();
        orderDetailDatas.add(orderDetailData);
        printOrder(orderInfoData, orderDetailDatas, isAdd, orderInfoData.getUsername(), "");
    }

    public void printOrder(OrderInfoData orderInfoData, ArrayList<OrderDetailData> orderDetailDatas, boolean isAdd, String ip) {
        printOrder(orderInfoData, orderDetailDatas, isAdd, orderInfoData.getUsername(), ip);
    }

    /**
     * 打印下单，订单的第二次及以后的下单是加单
     */
    public void printOrder(OrderInfoData orderInfoData, ArrayList<OrderDetailData> orderDetailDatas, String waiterName, String ip) {
        // An order submitted more than once prints as an add-on.
        printOrder(orderInfoData, orderDetailDatas, orderInfoData.getOrderCount() > 1, waiterName, ip);
    }

    /**
     * 打印线上订单：厨房的分单和总单（总单打到 ip，空时打到各设置的打印机），客人总单打到 customerIp
     */
    public void printOrder(OrderInfoData orderInfoData, ArrayList<OrderDetailData> orderDetailDatas, String ip, String customerIp,
            boolean isPrintOrder, boolean isPrintCustomerOrder) {
        // Kitchen tickets and the customer total are chosen by the two flags; either may print
        // without the other.
        if (isPrintOrder) {
            printOrder(orderInfoData, orderDetailDatas, orderInfoData.getOrderCount() > 1, orderInfoData.getUsername(), ip);
        }
        if (isPrintCustomerOrder) {
            ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
            orderInfoDatas.add(orderInfoData);
            printCustomerTotalOrder(orderInfoDatas, customerIp);
        }
    }

    /**
     * 重打外卖订单
     */
    public void printOrderAgain(ArrayList<OrderInfoData> orderInfoDatas, String ip) {
        for (OrderInfoData orderInfoData : orderInfoDatas) {
            // Reprints each order's take-out total by order id; an empty ip keeps the stored
            // printer.
            printAgainByCondition(String.valueOf(orderInfoData.getId()), TYPE_NAME_TAKE_OUT_TOTAL_ORDER, ip);
        }
    }

    /**
     * 打印秒杀订单核销后的分单
     */
    @MXRunOnCache
    public void printKillSplitOrder(OrderInfoData orderInfoData, ArrayList<OrderDetailData> orderDetailDatas, String ip) {
        // The order's lines are replaced by the given list and its product count recomputed, so
        // split tickets count only these; each line with a count prints that count.
        orderInfoData.setOrderDetailDatas(orderDetailDatas);
        orderInfoData.setProductCount(OrderInfoData.getAllCount(orderDetailDatas));
        for (OrderDetailData orderDetailData : orderDetailDatas) {
            if (orderDetailData.getCount() > 0) {
                printOrderDetail(orderDetailData, orderInfoData, orderDetailData.getCount(), TYPE_NAME_SPLIT_ORDER, false, null);
            }
        }
    }

    /**
     * 打印知会单。内容在调用时取出，调用方随后会清空它的选择。
     */
    public void printNotify(List<NotifyData> notifyDatas, OrderInfoData orderInfoData) {
        HashMap<String, String> valueHash = new HashMap<>();
        ArrayList<MXTranslateData> notifyList = new ArrayList<>();
        // One row per notice, holding its content.
        for (NotifyData notifyData : notifyDatas) {
            HashMap<String, String> valueHashTemp = new HashMap<>();
            valueHashTemp.put("content", notifyData.getContent());
            notifyList.add(new MXTranslateData(valueHashTemp, null));
        }
        valueHash.put("tableName", orderInfoData.getTableName());
        valueHash.put("orderNumber", String.valueOf(orderInfoData.getId()));
        valueHash.put("cacheKey", String.valueOf(orderInfoData.getId()));
        valueHash.put("waiterName", cateSM.getCurStaffAccountData().getRealName());
        valueHash.put("createTime", String.valueOf(System.currentTimeMillis()));
        valueHash.put("ip", "");
        HashMap<String, ArrayList<MXTranslateData>> valueListHash = new HashMap<>();
        valueListHash.put("notifyList", notifyList);
        // Printed through printOnCache, so the annotated method gets values already gathered.
        printOnCache(new MXTranslateData(valueHash, valueListHash), TYPE_NAME_NOTIFY);
    }

    @MXRunOnCache
    private void printOnCache(MXTranslateData translateData, String typeName) {
        print(translateData, typeName, false);
    }

    /**
     * 打印挂账还款单
     */
    @MXRunOnCache
    public void printCreditBack(CreditUserData creditUserData, String userName, BigDecimal payAmount, BigDecimal creditAmount, String discount, String payType) {
        HashMap<String, String> valueHash = new HashMap<>();
        // An unknown pay type prints its raw code.
        String payName = cateTableManager.getPayModelTable().getPayName(payType);
        valueHash.put("subbranchName", cateSM.getCurSubbranchData().getBusinessName());
        valueHash.put("creditName", creditUserData.getUsername());
        valueHash.put("cellphone", creditUserData.getCellphone());
        valueHash.put("creditAmount", MXUtilsBigDecimal.bigDecimal2String_2(creditAmount));
        valueHash.put("payAmount", MXUtilsBigDecimal.bigDecimal2String_2(payAmount));
        valueHash.put("discount", discount);
        valueHash.put("payType", payName.isEmpty() ? payType : payName);
        // What the debtor still owes after this repayment.
        valueHash.put("remainAmount", MXUtilsBigDecimal.bigDecimal2String_2(creditUserData.getCreditPayAmount().subtract(creditUserData.getCreditBackAmount())));
        valueHash.put("waiterName", userName);
        valueHash.put("createTime", String.valueOf(System.currentTimeMillis()));
        valueHash.put("cacheKey", String.valueOf(creditUserData.getId()));
        valueHash.put("ip", "");
        print(new MXTranslateData(valueHash, null), TYPE_NAME_CREDIT_BACK, false);
    }

    /**
     * 打印会员结算单（开卡、充值、退卡汇总），打到会员打印设置选的打印机
     */
    @MXRunOnCache
    public void printSettlement(ActionMemberCalculate actionMemberCalculate, String userName) {
        HashMap<String, String> valueHash = new HashMap<>();
        valueHash.put("subbranchName", cateSM.getCurSubbranchData().getBusinessName());
        valueHash.put("waiterName", userName);
        valueHash.put("startTime", actionMemberCalculate.getStartTime());
        valueHash.put("endTime", actionMemberCalculate.getEndTime());
        valueHash.put("openNumber", actionMemberCalculate.getOpenNumber());
        valueHash.put("openAmount", actionMemberCalculate.getOpenAmount());
        valueHash.put("rechargeNumber", actionMemberCalculate.getRechargeNumber());
        valueHash.put("rechargeAmount", actionMemberCalculate.getRechargeAmount());
        valueHash.put("returnNumber", actionMemberCalculate.getReturnNumber());
        valueHash.put("returnAmount", actionMemberCalculate.getReturnAmount());
        valueHash.put("openCardDeposit", actionMemberCalculate.getOpenCardDeposit());
        valueHash.put("returnCardDeposit", actionMemberCalculate.getReturnCardDeposit());
        valueHash.put("createTime", String.valueOf(System.currentTimeMillis()));
        // The member printer from the member print settings; empty falls back to the setting's
        // printer.
        valueHash.put("ip", getMemberPrinterIp(""));
        HashMap<String, ArrayList<MXTranslateData>> valueListHash = new HashMap<>();
        valueListHash.put("payTypeList", createPayDetailList(actionMemberCalculate.getPayTypeDetail()));
        valueListHash.put("openPayTypeList", createPayDetailList(actionMemberCalculate.getOpenPayTypeDetail()));
        print(new MXTranslateData(valueHash, valueListHash), TYPE_NAME_MEMBER_SETTLEMENT, false);
    }

    /**
     * Pay names and recharge amounts are passed through as the given strings.
     */
    private ArrayList<MXTranslateData> createPayDetailList(ArrayList<ActionCalculatePayDetail> payDetails) {
        ArrayList<MXTranslateData> payList = new ArrayList<>();
        if (payDetails != null) {
            for (ActionCalculatePayDetail payDetail : payDetails) {
                // Entries without a pay type are left out, as on the settlement pane.
                if (payDetail != null && payDetail.getPayType() != null && !payDetail.getPayType().isEmpty()) {
                    HashMap<String, String> valueHash = new HashMap<>();
                    valueHash.put("payName", payDetail.getPayName());
                    valueHash.put("payAmount", payDetail.getRechargeAmount());
                    payList.add(new MXTranslateData(valueHash, null));
                }
            }
        }
        return payList;
    }

    /**
     * 重打会员小票（智慧点餐的充值小票按 cacheKey 找到）
     */
    public void memberCardPrintAgain(String cacheKey, String typeName) {
        // Reprints through the member printer, or the stored printer when none is set.
        printAgainByCondition(cacheKey, typeName, getMemberPrinterIp(""));
    }

    /**
     * 打印商品标签，每个商品 count 张
     */
    @MXRunOnCache
    public void printProductLabel(ArrayList<ProductData> productDatas, String productionDate, String shelfLife, int count) {
        // Each product gets count rows of the same values; a count of 0 prints none.
        for (ProductData productData : productDatas) {
            HashMap<String, String> valueHash = new HashMap<>();
            valueHash.put("productName", productData.getName());
            valueHash.put("code", productData.getCode());
            valueHash.put("barCode", productData.getBarCode());
            valueHash.put("unit", productData.getUnit());
            valueHash.put("price", MXUtilsBigDecimal.bigDecimal2String_2(productData.getRealPrice()));
            valueHash.put("productionDate", productionDate);
            valueHash.put("shelfLife", shelfLife);
            valueHash.put("ip", "");
            MXTranslateData translateData = new MXTranslateData(valueHash, null);
            // One cache row per label, as on the label path of the split tickets.
            for (int index = 0; index < count; index++) {
                print(translateData, TYPE_NAME_PRODUCT_LABEL, false);
            }
        }
    }

    /**
     * 标签打印机回到起始位置
     */
    @MXRunOnCache
    public void homeLabel(PrinterDeviceData deviceData) {
        // The home command is sent at once through MXPrintManager.printData, with no cache row.
        MXPrintManager.printData(deviceData.getIp(), MXPrintHelper.homeLabel());
    }

    /**
     * 标签打印机正向出纸
     */
    @MXRunOnCache
    public void normalDirectionLabel(PrinterDeviceData deviceData) {
        MXPrintManager.printData(deviceData.getIp(), MXPrintHelper.normalDirectionLabel());
    }

    /**
     * 标签打印机反向出纸
     */
    @MXRunOnCache
    public void reverseDirectionLabel(PrinterDeviceData deviceData) {
        MXPrintManager.printData(deviceData.getIp(), MXPrintHelper.reverseDirectionLabel());
    }

    /**
     * 打印下班交接单（单班次）：交接记录加上各模块的营业额
     */
    @MXRunOnCache
    public void printOffDuty(WorkRecordData workRecordData, WorkRecordDetailData subbranchWorkRecordDetailData, WorkRecordDetailData eatInWorkRecordDetailData,
            WorkRecordDetailData takeOutWorkRecordDetailData, WorkRecordDetailData selfTakeWorkRecordDetailData, WorkRecordDetailData bookWorkRecordDetailData) {
        // Like the shift record, with the booking module added to the module list.
        MXTranslateData translateData = createWorkRecordData(workRecordData, subbranchWorkRecordDetailData);
        translateData.getValueListHash().put("moduleList", createModuleList(eatInWorkRecordDetailData, takeOutWorkRecordDetailData,
                selfTakeWorkRecordDetailData, bookWorkRecordDetailData));
        translateData.getValueHash().put("cacheKey", String.valueOf(workRecordData.getId()));
        print(translateData, TYPE_NAME_MS_SHIFT_RECORD, false);
    }

    /**
     * 打印下班的营业统计
     */
    @MXRunOnCache
    public void printV3OffDuty(WorkRecordData workRecordData) {
        // Business statistics with the three module rows, keyed by record id.
        MXTranslateData translateData = createWorkRecordData(workRecordData, workRecordData.getSubbranchWorkRecordDetailData());
        translateData.getValueListHash().put("moduleList", createModuleList(workRecordData.getEatInWorkRecordDetailData(),
                workRecordData.getTakeOutWorkRecordDetailData(), workRecordData.getSelfTakeWorkRecordDetailData()));
        translateData.getValueHash().put("cacheKey", String.valueOf(workRecordData.getId()));
        print(translateData, TYPE_NAME_BUSINESS_STATS, false);
    }

    /**
     * 打印一个模块（eatIn 堂食、takeOut 外卖、selfTake 自取）的营业统计
     */
    @MXRunOnCache
    public void printMSBusiness(WorkRecordData workRecordData, String moduleKey) {
        // Unknown module keys fall back to the dine-in figures.
        WorkRecordDetailData workRecordDetailData;
        if (moduleKey.equals("takeOut")) {
            workRecordDetailData = workRecordData.getTakeOutWorkRecordDetailData();
        } else if (moduleKey.equals("selfTake")) {
            workRecordDetailData = workRecordData.getSelfTakeWorkRecordDetailData();
        } else {
            workRecordDetailData = workRecordData.getEatInWorkRecordDetailData();
        }
        MXTranslateData translateData = createWorkRecordData(workRecordData, workRecordDetailData);
        translateData.getValueHash().put("title", getModuleName(moduleKey));
        // The key joins record id and module, e.g. "15_takeOut", so each module's statistic is its
        // own row.
        translateData.getValueHash().put("cacheKey", String.format("%s_%s", workRecordData.getId(), moduleKey));
        print(translateData, TYPE_NAME_BUSINESS_STATS, false);
    }

    private ArrayList<MXTranslateData> createModuleList(WorkRecordDetailData... workRecordDetailDatas) {
        ArrayList<MXTranslateData> moduleList = new ArrayList<>();
        // Null details are skipped, so a missing module prints no row.
        for (WorkRecordDetailData workRecordDetailData : workRecordDetailDatas) {
            if (workRecordDetailData == null) {
                continue;
            }
            HashMap<String, String> valueHash = new HashMap<>();
            valueHash.put("moduleName", getModuleName(workRecordDetailData.getModuleKey()));
            valueHash.put("orderCount", String.valueOf(workRecordDetailData.getOrderCount()));
            valueHash.put("orderAmount", MXUtilsBigDecimal.bigDecimal2String_2(workRecordDetailData.getOrderAmount()));
            valueHash.put("incomeAmount", MXUtilsBigDecimal.bigDecimal2String_2(workRecordDetailData.getIncomeAmount()));
            moduleList.add(new MXTranslateData(valueHash, null));
        }
        return moduleList;
    }

    private String getModuleName(String moduleKey) {
        // Unknown keys print as given; a null key returns null.
        switch (moduleKey == null ? "" : moduleKey) {
            case "eatIn":
                return "堂食";
            case "takeOut":
                return "外卖";
            case "selfTake":
                return "自取";
            case "appoint":
                return "预订";
            default:
                return moduleKey;
        }
    }

    /**
     * 打印门店日结单（多班次）：当天每个班次的单数、营业额和交款
     */
    @MXRunOnCache
    public void printMSDailyStatement(WorkDutyTimeData workDutyTimeData) {
        HashMap<String, String> valueHash = new HashMap<>();
        ArrayList<MXTranslateData> workRecordList = new ArrayList<>();
        int orderCount = 0;
        BigDecimal orderAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        BigDecimal handInAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        // Each shift adds a row and its figures to the totals; a null list prints no rows.
        if (workDutyTimeData.getWorkRecordDatas() != null) {
            for (WorkRecordData workRecordData : workDutyTimeData.getWorkRecordDatas()) {
                HashMap<String, String> valueHashTemp = new HashMap<>();
                valueHashTemp.put("waiterName", workRecordData.getUsername());
                valueHashTemp.put("orderCount", String.valueOf(workRecordData.getOrderCount()));
                valueHashTemp.put("orderAmount", MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getOrderAmount()));
                valueHashTemp.put("handInAmount", MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getHandInAmount()));
                workRecordList.add(new MXTranslateData(valueHashTemp, null));
                orderCount += workRecordData.getOrderCount();
                orderAmount = orderAmount.add(workRecordData.getOrderAmount());
                handInAmount = handInAmount.add(workRecordData.getHandInAmount());
            }
        }
        valueHash.put("title", "门店日结单");
        valueHash.put("subbranchName", cateSM.getCurSubbranchData().getBusinessName());
        valueHash.put("waiterName", workDutyTimeData.getUsername());
        valueHash.put("startTime", String.valueOf(workDutyTimeData.getStartTime().getTime()));
        // The statement may be printed before the duty ends; it then runs until now.
        valueHash.put("endTime", String.valueOf((workDutyTimeData.getEndTime() == null ? MXUtilsDateTime.getCurrentTimestamp() : workDutyTimeData.getEndTime()).getTime()));
        valueHash.put("orderTotalCount", String.valueOf(orderCount));
        valueHash.put("orderTotalAmount", MXUtilsBigDecimal.bigDecimal2String_2(orderAmount));
        valueHash.put("realHandInRMB", MXUtilsBigDecimal.bigDecimal2String_2(handInAmount));
        valueHash.put("cacheKey", String.valueOf(workDutyTimeData.getId()));
        valueHash.put("ip", "");
        HashMap<String, ArrayList<MXTranslateData>> valueListHash = new HashMap<>();
        valueListHash.put("workRecordList", workRecordList);
        print(new MXTranslateData(valueHash, valueListHash), TYPE_NAME_BUSINESS_STATS, false);
    }

    /**
     * 重打下班的营业统计
     */
    public void printV3OffDutyAgain(long workRecordId) {
        // Reprints the business statistics keyed by record id; module statistics use a different
        // key.
        printAgainByCondition(String.valueOf(workRecordId), TYPE_NAME_BUSINESS_STATS, "");
    }

    /**
     * 重打交接记录
     */
    public void printMSClientOffDutyAgain(long workRecordId) {
        printAgainByCondition(String.valueOf(workRecordId), TYPE_NAME_MS_SHIFT_RECORD, "");
    }

    /**
     * Reprint with an optional new ip; an empty ip keeps the stored printer.
     */
    public void printShiftRecordAgain(String workRecordId, String ip) {
        printAgainByCondition(workRecordId, TYPE_NAME_MS_SHIFT_RECORD, ip);
    }

    public void printDailyStatementAgain(String workRecordId, String ip) {
        printAgainByCondition(workRecordId, TYPE_NAME_BUSINESS_STATS, ip);
    }

    /**
     * 打印菜品销量排行
     */
    @MXRunOnCache
    public void printMSProductRankingList(ArrayList<OrderDetailData> orderDetailDatas, String cacheKey) {
        ArrayList<MXTranslateData> rankingList = new ArrayList<>();
        for (OrderDetailData orderDetailData : orderDetailDatas) {
            // One row per line: product name, count and total amount.
            rankingList.add(createRankingData(orderDetailData.getProductName(), orderDetailData.getCount(), orderDetailData.getTotalAmount()));
        }
        printRankingList("菜品销量排行", rankingList, cacheKey);
    }

    /**
     * 打印分类销量排行
     */
    @MXRunOnCache
    public void printMSCateRankingList(ArrayList<ProductCategoryData> productCategoryDatas, String cacheKey) {
        ArrayList<MXTranslateData> rankingList = new ArrayList<>();
        for (ProductCategoryData productCategoryData : productCategoryDatas) {
            rankingList.add(createRankingData(productCategoryData.getName(), productCategoryData.getSaleCount(), productCategoryData.getSaleAmount()));
        }
        printRankingList("分类销量排行", rankingList, cacheKey);
    }

    /**
     * 打印退菜排行，数量为作废与退款之和
     */
    @MXRunOnCache
    public void printMSCancelRankingList(ArrayList<OrderDetailData> orderDetailDatas, String cacheKey) {
        ArrayList<MXTranslateData> rankingList = new ArrayList<>();
        for (OrderDetailData orderDetailData : orderDetailDatas) {
            // The count is cancelled + refunded: 1 and 2 give 3.
            rankingList.add(createRankingData(orderDetailData.getProductName(), orderDetailData.getCancelCount() + orderDetailData.getRefundCount(),
                    orderDetailData.getTotalAmount()));
        }
        printRankingList("退菜排行", rankingList, cacheKey);
    }

    /**
     * 打印支付方式汇总
     */
    @MXRunOnCache
    public void printMSPaySumarry(ArrayList<PaySummaryPrintData> paySummaryPrintDatas, String cacheKey) {
        ArrayList<MXTranslateData> rankingList = new ArrayList<>();
        for (PaySummaryPrintData paySummaryPrintData : paySummaryPrintDatas) {
            rankingList.add(createRankingData(paySummaryPrintData.getName(), paySummaryPrintData.getCount(), paySummaryPrintData.getAmount()));
        }
        printRankingList("支付方式汇总", rankingList, cacheKey);
    }

    private MXTranslateData createRankingData(String name, int count, BigDecimal amount) {
        HashMap<String, String> valueHash = new HashMap<>();
        valueHash.put("name", name);
        valueHash.put("count", String.valueOf(count));
        valueHash.put("amount", MXUtilsBigDecimal.bigDecimal2String_2(amount));
        return new MXTranslateData(valueHash, null);
    }

    /**
     * Rows are numbered from 1 in the order given.
     */
    private void printRankingList(String title, ArrayList<MXTranslateData> rankingList, String cacheKey) {
        // The index is written into each row's own map, so the given rows are changed.
        for (int index = 0; index < rankingList.size(); index++) {
            rankingList.get(index).getValueHash().put("index", String.valueOf(index + 1));
        }
        HashMap<String, String> valueHash = new HashMap<>();
        valueHash.put("title", title);
        valueHash.put("subbranchName", cateSM.getCurSubbranchData().getBusinessName());
        valueHash.put("waiterName", cateSM.getCurStaffAccountData().getRealName());
        valueHash.put("createTime", String.valueOf(System.currentTimeMillis()));
        valueHash.put("cacheKey", cacheKey);
        valueHash.put("ip", "");
        HashMap<String, ArrayList<MXTranslateData>> valueListHash = new HashMap<>();
        valueListHash.put("rankingList", rankingList);
        print(new MXTranslateData(valueHash, valueListHash), TYPE_NAME_RANKING_LIST, false);
    }

    /**
     * 显示用的菜品列表：同一菜品、同价、同备注的非套餐行合并为一行（数量、作废、退款和金额相加）。
     * 合并在副本上进行，传入的菜品不变。
     */
    private ArrayList<OrderDetailData> combineOrderDetailListForShow(List<OrderDetailData> orderDetailDatas) {
        // Rows merge on product id, display name, true price and remark joined with underscores.
        // Two rows of a dish with counts 1 and 2 and amounts 18 and 36 become one row of 3 and 54.
        // Packages are never merged into and never take merges.
        ArrayList<OrderDetailData> showList = new ArrayList<>();
        HashMap<String, OrderDetailData> lineMap = new HashMap<>();
        for (OrderDetailData orderDetailData : orderDetailDatas) {
            String key = String.format("%s_%s_%s_%s", orderDetailData.getProductId(), orderDetailData.getTotalOrderTrueName(),
                    orderDetailData.getTruePrice(), orderDetailData.getRemark());
            OrderDetailData line = lineMap.get(key);
            if (line != null && orderDetailData.getIsPackage() != MixunTableData.TRUE) {
                line.plusCount(orderDetailData.getCount());
                line.plusCancelCount(orderDetailData.getCancelCount());
                line.plusRefundCount(orderDetailData.getRefundCount());
                line.plusTrueAmount(orderDetailData.getTrueAmount());
                continue;
            }
            try {
                // The first row of a key is cloned so the plus calls change the copy; if cloning
                // is refused the original row is used and would be changed.
                line = orderDetailData.clone();
            } catch (CloneNotSupportedException e) {
                line = orderDetailData;
            }
            showList.add(line);
            if (orderDetailData.getIsPackage() != MixunTableData.TRUE) {
                lineMap.put(key, line);
            }
        }
        return showList;
    }

    /**
     * Builds kitchen total-order tickets for each total_order setting, holding the manager to
     * reach its session data and doWithSettingData.
     */
    static class TotalOrderRunnable implements Runnable{
	final CatePrinterManager manager;
 
    private final HashMap settingDatas;
    private final String ip;
    private final OrderInfoData orderInfoData;
    /**
     * Rows prepared by printOrder, shared by every setting.
     */
    private final ArrayList totalOrder;
    private final boolean isAdd;
    private final String waiterName;
    private final ArrayList orderDetailDatas;

  TotalOrderRunnable(CatePrinterManager catePrinterManager , HashMap settingDatas, String ip, OrderInfoData orderInfoData, ArrayList totalOrder,
		boolean isAdd, String waiterName, ArrayList orderDetailDatas) {
   manager = catePrinterManager;
		this.settingDatas = settingDatas;
		this.ip = ip;
		this.orderInfoData = orderInfoData;
		this.totalOrder = totalOrder;
		this.isAdd = isAdd;
		this.waiterName = waiterName;
		this.orderDetailDatas = orderDetailDatas;
	}

	@Override
	public void run() {
		// Settings come from the map under total_order; a missing list would fail here.
		for (PrinterSettingData printSettingData : (ArrayList<PrinterSettingData>) settingDatas.get("total_order")) {
			String curIp = ip;
			// "local_printer" prints only public settings, each on its own printer. Any other ip
			// sends public settings to their own printer and non-public ones to the given ip,
			// where an empty ip later falls back to the setting's printer.
			if(ip.equals("local_printer") ){
				if(printSettingData.getIsPublic() == MixunTableData.FALSE){
					continue;
				}else{
					PrinterDeviceData printer = manager.cateSM.getPrintDeviceData(printSettingData.getDeviceId());
					curIp = printer == null ? "" : printer.getIp();
				}
			}else if(printSettingData.getIsPublic() == MixunTableData.TRUE){
				PrinterDeviceData printer = manager.cateSM.getPrintDeviceData(printSettingData.getDeviceId());
				curIp = printer == null ? "" : printer.getIp();
			}
			
			// Same floor rule as for split tickets.
			if(!printSettingData.getFloorIdList().isEmpty() && orderInfoData.getSubbranchFloorId() != 0){
				if (!printSettingData.getFloorIdList().contains(String.valueOf(orderInfoData.getSubbranchFloorId()))) continue;// 验证楼层
			}
			
			// A setting with no make list prints the whole order.
			if(   printSettingData.getPrintMakeList() == null ||  printSettingData.getPrintMakeList().isEmpty()){
				// 整单打印
				HashMap<String, String> valueHash = new HashMap<String, String>();
				StringBuffer sb = new StringBuffer();
				
				if (isAdd) {
					valueHash.put("tableName", String.format("%s\u3010\u52a0\u5355\u3011", orderInfoData.getTableName()));
					sb.append(String.format("%s\u3010\u52a0\u5355\u3011", orderInfoData.getTableName()));
				} else {
					valueHash.put("tableName", orderInfoData.getTableName());
					sb.append(orderInfoData.getTableName());
				}
				orderInfoData.getTradeId();
				
				valueHash.put("tableName", sb.toString());
				valueHash.put("waiterName",  waiterName);
				valueHash.put("orderNumber",String.valueOf(orderInfoData.getId()));
				valueHash.put("createTime",String.valueOf( String.valueOf(orderInfoData.getCreateTime().getTime()) ));
				valueHash.put("ip",ip);
				valueHash.put("sortTrade",orderInfoData.getDailySerialNumber());
				// Count and price sum every line, a package line once at its own count.
				int orderCount = 0; BigDecimal totalPrice = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
				for(OrderDetailData orderDetailData : (ArrayList<OrderDetailData>)orderDetailDatas ){
					orderCount += orderDetailData.getCount();
					totalPrice = totalPrice.add( orderDetailData.getTrueAmount() );
				}
				valueHash.put("orderCount",String.valueOf(orderCount) );// 菜品总数
				valueHash.put("totalPrice",MXUtilsBigDecimal.bigDecimal2String_2(totalPrice));// 菜品总价
				HashMap<String, ArrayList<MXTranslateData>> valueListHash = new HashMap<String, ArrayList<MXTranslateData>>();
				valueListHash.put("dishList", totalOrder);
				MXTranslateData translateDataTotal = new MXTranslateData(valueHash, valueListHash);
				PrinterCacheData printerCacheData = new PrinterCacheData();
				printerCacheData.setActionName("submit_order");
				printerCacheData.setTableName(orderInfoData.getTableName());
				printerCacheData.setCacheKey(String.valueOf(orderInfoData.getId()));
				
				//////////////// 保存打印信息
				manager.doWithSettingData(translateDataTotal,  printSettingData, printerCacheData);
			} else {
				// 按制作项分单打印
				String make =  printSettingData.getPrintMakeList();
				String[] makelist = make.split(",");
				if (makelist.length>0) {
					// 将菜品信息按照每个制作项分组
					HashMap<String, ArrayList<MXTranslateData>> translateDataMap = new HashMap<String, ArrayList<MXTranslateData>>();
					// Rows are grouped by their makeId value; package children carry their own
					// make id.
					for (MXTranslateData data : (ArrayList<MXTranslateData>)totalOrder) {
						String id = data.getValueHash().get("makeId");
						if (translateDataMap.containsKey(id)) {
							translateDataMap.get(id).add(data);
						} else {
							ArrayList<MXTranslateData> translateDataList = new ArrayList<MXTranslateData>();
							translateDataList.add(data);
							translateDataMap.put(id, translateDataList);
						}
					}
					
					// 所有的数据是订单数据
					HashMap<String, String> valueHash = new HashMap<String, String>();
					valueHash.put("ip", curIp);
					StringBuffer sb = new StringBuffer();
					if (isAdd) {
						sb.append(String.format("%s\u3010\u52a0\u5355\u3011", orderInfoData.getTableName()));
					} else {
						sb.append(orderInfoData.getTableName());
					}
					orderInfoData.getTradeId();
					
					valueHash.put("tableName", sb.toString());
					valueHash.put("waiterName",  waiterName);
					valueHash.put("peopleCount","" + orderInfoData.getPeopleCount());
					valueHash.put("orderNumber",String.valueOf(orderInfoData.getId()));
					valueHash.put("createTime",String.valueOf( String.valueOf(orderInfoData.getCreateTime().getTime()) ));
					valueHash.put("sortTrade",orderInfoData.getDailySerialNumber());
					
					HashMap<String, ArrayList<MXTranslateData>> valueListHash = new HashMap<String, ArrayList<MXTranslateData>>();
					
					// 所有的数据是订单数据
					ArrayList<MXTranslateData> mixunTranslateDatas = new ArrayList<MXTranslateData>();
					int orderCount = 0;BigDecimal totalPrice = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
					// Rows are collected in the setting's make-id order. A plain line adds its
					// count and amount, a package child adds package count × child count and no
					// amount: make ids "2,5", a make-2 dish of 2 for 36 and one package with 2 of
					// a make-5 child give count 4 and price 36.
					for (String makeId : makelist) {
						if (translateDataMap.containsKey(makeId)) {
							mixunTranslateDatas.addAll(translateDataMap.get(makeId));
							
							// 拆分制作项统计数量
							for (OrderDetailData orderDetailData : (ArrayList<OrderDetailData>) orderDetailDatas) {
								if (orderDetailData.getIsPackage() == MixunTableData.TRUE) {
									ArrayList<OrderDetailData> detailDatas = new ArrayList<OrderDetailData>();
									detailDatas.addAll(orderDetailData.getOrderDetailDatas());
									for (OrderDetailData packageDetailData : detailDatas) {
										if (String.valueOf(packageDetailData.getProductMakeId()).equals(makeId)) {
											orderCount += orderDetailData.getCount() * packageDetailData.getCount();
										}
									}
								} else {
									if (String.valueOf(orderDetailData.getProductMakeId()).equals(makeId)){
										orderCount += orderDetailData.getCount();
										totalPrice = totalPrice.add( orderDetailData.getTrueAmount() );
									}
								}
							}
						}
					}
					
					// 制作项总数大于0，才打印
					if(orderCount > 0) {
						valueHash.put("orderCount",String.valueOf(orderCount) );// 菜品总数
						valueHash.put("totalPrice",MXUtilsBigDecimal.bigDecimal2String_2(totalPrice));// 菜品总价
						valueListHash.put("dishList", mixunTranslateDatas);
						MXTranslateData translateDataTotal = new MXTranslateData(valueHash, valueListHash);
						PrinterCacheData printerCacheData = new PrinterCacheData();
						printerCacheData.setActionName("submit_order");
						printerCacheData.setTableName(orderInfoData.getTableName());
						printerCacheData.setCacheKey(String.valueOf(orderInfoData.getId()));
						
						//////////////// 保存打印信息
						manager.doWithSettingData(translateDataTotal,  printSettingData, printerCacheData);
					}
				}
			}
		}
	
	}

}
}
