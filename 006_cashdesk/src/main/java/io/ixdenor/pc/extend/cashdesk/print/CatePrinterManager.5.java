package io.ixdenor.pc.extend.cashdesk.print;
import com.drasatro.frame.utils.MXUtilsArray;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.print.MXPrintManager;
import com.drasatro.print.data.MXTranslateData;
import com.drasatro.print.printer.MXNetworkPrinter;
import com.drasatro.utils.MXPrintHelper;
import io.ixdenor.pc.extend.cashdesk.core.RestaurantWorker;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.extend.cashdesk.model.table.PrinterCacheData;
import io.ixdenor.pc.extend.cashdesk.model.table.PrinterDeviceData;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchTableData;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.aspectj.lang.JoinPoint;

/**
 * Builds the values for each kind of slip (split orders, cancelled dishes, self-take receipts and
 * labels, table opening, table transfer, device test). Each static method takes the manager as its
 * first argument and reads its staff, branch and worker state.
 */
public class CatePrinterManager {

    private CateSerializableManager cateSM;
    private RestaurantWorker restaurantWorker;

    /**
     * 分单打印
     */
    static final void printOrderDetail_aroundBody2(CatePrinterManager manager, List orderDetailDatas, OrderInfoData orderInfoData, boolean isAdd, JoinPoint joinPoint) {
        for (int i = 0; i < orderDetailDatas.size(); i++) {
            final OrderDetailData orderDetailData = (OrderDetailData) orderDetailDatas.get(i);
            // Only lines flagged for split printing and with a positive print count are sent. The
            // print count is passed through unchanged.
            if (orderDetailData.isPrintSplitOrder() && orderDetailData.getPrintCount() > 0) {
                manager.printOrderDetail(orderDetailData, orderInfoData, orderDetailData.getPrintCount(), "split_order", isAdd, null);
            }
        }
    }

    /**
     * 打印退菜单
     */
    static final void printCancelProduct_aroundBody4(CatePrinterManager manager,List cancelDetailDatas, HashMap applyCancelCountMap, String operateName, OrderInfoData orderInfoData, JoinPoint joinPoint) {
        // One cancel slip is built per detail. applyCancelCountMap is keyed by the detail id, not
        // by the child ids of a package.
        for (Object obj : cancelDetailDatas) {
            final OrderDetailData orderDetailData = (OrderDetailData) obj;
            String dishName = orderDetailData.getSplitOrderTrueName();//菜品名字
            HashMap valueHashTemp = new HashMap();
            if (orderDetailData.getProductType() == 4) {
                // The map value is unboxed straight to int, so every cancelled detail id must have
                // an Integer entry. For type 4 the count is appended to the name only when it is
                // above 1, e.g. 3 with unit 份 gives "name【3份】". No applyCancelCount field is set
                // in this branch.
                valueHashTemp.put("dishName", ((int) applyCancelCountMap.get(orderDetailData.getId()) > 1) ? String.format("%s【%s%s】", dishName, applyCancelCountMap.get(orderDetailData.getId()), orderDetailData.getUnit()) : orderDetailData.getSplitOrderTrueName());
                valueHashTemp.put("dishUnit", String.format("%s%s", orderDetailData.getWeight(), orderDetailData.getWeightUnit()));//重量
                valueHashTemp.put("truePrice", String.format("%s元/%s", MXUtilsBigDecimal.bigDecimal2String_2(orderDetailData.getTimePrice()), orderDetailData.getWeightUnit()));
                if (orderDetailData.getTimePrice() != null) {
                    // Amount is the time price times the weight, e.g. 12.50 × 2 gives "25.00元". It
                    // is only written when a time price exists.
                    valueHashTemp.put("trueAmount", String.format("%s元", MXUtilsBigDecimal.bigDecimal2String_2(orderDetailData.getTimePrice().multiply(orderDetailData.getWeight()))));
                }
            } else {
                valueHashTemp.put("dishName", dishName);
                valueHashTemp.put("dishUnit", orderDetailData.getUnit());
                valueHashTemp.put("truePrice", String.format("%s元", MXUtilsBigDecimal.bigDecimal2String_2(orderDetailData.getTruePrice())));
                valueHashTemp.put("trueAmount", String.format("%s元", MXUtilsBigDecimal.bigDecimal2String_2(orderDetailData.getTrueAmount())));
                valueHashTemp.put("applyCancelCount", String.valueOf(applyCancelCountMap.get(orderDetailData.getId())));
            }
            if (orderDetailData.getCancelReasonText() != null && !orderDetailData.getCancelReasonText().trim().isEmpty()) {
                valueHashTemp.put("cancelReason", orderDetailData.getCancelReasonText());
            }

            // An empty operator name falls back to the real name of the logged-in staff account.
            valueHashTemp.put("waiterName", (operateName.isEmpty()) ? manager.cateSM.getStaffAccount().getRealName() : operateName);
            String tableName;
            if (orderInfoData == null) {
                return;
            } else {
                tableName = orderInfoData.getTableName();
            }
            valueHashTemp.put("tableName", tableName);
            valueHashTemp.put("orderNumber", String.valueOf(orderDetailData.getOrderId()));
            valueHashTemp.put("remark", orderDetailData.getRemark());
            // Times are passed as epoch milliseconds in string form. Return time must be set on
            // every cancelled detail.
            valueHashTemp.put("createTime", String.valueOf(orderDetailData.getCreateTime().getTime()));
            valueHashTemp.put("returnTime", String.valueOf(orderDetailData.getReturnTime().getTime()));
            valueHashTemp.put("ip", "");
            valueHashTemp.put("sortTrade", orderInfoData.getDailySerialNumber());
            MXTranslateData translateDataSplit = new MXTranslateData(valueHashTemp, null);
            PrinterCacheData cacheData = new PrinterCacheData();
            cacheData.setActionName("cancel_product");
            cacheData.setTableName(tableName);
            if (orderDetailData.getIsPackage() == MixunTableData.FALSE) {
                manager.orderForeachData("cancel_product", orderDetailData, translateDataSplit, cacheData);
            } else {
                // The same value map is reused for every child of the package. The name, count and
                // unit are overwritten before each call, so the fields from the parent line stay
                // as they are.
                dishName = dishName + ":";
                final ArrayList orderDetailDatas = new ArrayList();
                orderDetailDatas.addAll(orderDetailData.getOrderDetailDatas());
                for (final Object o : orderDetailDatas) {
                    final OrderDetailData orderDetailDataChild = (OrderDetailData) o;
                    valueHashTemp.put("dishName", dishName + orderDetailDataChild.getProductName());
                    // Cancelled quantity for a package child is the number of packages being
                    // cancelled times the child's count per package. For example, cancelling 2
                    // packages that each hold 3 of the item gives 6.
                    int cacelCount = (int) applyCancelCountMap.get(orderDetailData.getId()) * orderDetailDataChild.getCount();
                    valueHashTemp.put("applyCancelCount", String.valueOf(cacelCount));
                    valueHashTemp.put("dishUnit", orderDetailDataChild.getUnit());
                    manager.orderForeachData("cancel_product", orderDetailDataChild, translateDataSplit, cacheData);
                }
            }
        }
    }

    /**
     * 打印自取订单接口
     *
     * @param orderTradeData 交易数据
     * @param orderInfoData 订单数据
     */
    static final void printSelfTakeCheckout_aroundBody6(CatePrinterManager manager, OrderTradeData orderTradeData, OrderInfoData orderInfoData, JoinPoint joinPoint) {
        HashMap valueHash = new HashMap();
        HashMap valueListHash = new HashMap();
        // With a trade record, the id, count and money come from the trade, and pay names come
        // from the listed pay types. Without one, the order is shown as pay on arrival with a dash
        // for the trade number. The totals are then recomputed without privileges, and the payable
        // amount comes from the coupon detail list.
        if (orderTradeData != null) {
            valueHash.put("cacheKey", String.valueOf(orderTradeData.getId()));
            valueHash.put("orderNumber", String.valueOf(orderInfoData.getId()));
            valueHash.put("tradeNumber", String.valueOf(orderTradeData.getId()));
            valueHash.put("createTime", String.valueOf(orderTradeData.getCreateTime().getTime()));
            valueHash.put("orderCount", String.valueOf(orderTradeData.getProductCount()));
            valueHash.put("totalPrice", MXUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getIncomeAmount()));
            final StringBuffer sb = new StringBuffer();
            for (final String type : orderTradeData.getPayTypeList().split(",")) {
                sb.append(String.format("%s,", CateAppManager.getInstance().getRestaurantWorker().findPayModelByType(type).getPayName()));
            }
            // Drops the trailing comma left by the loop, so "A,B," becomes "A,B". split always
            // returns at least one element, so the buffer is never empty here.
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
            valueHash.put("payableAmount", MXUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.getAllAmountWithoutPrivilege(orderInfoData.getCouponOrderDetailDatas())));
            valueHash.put("packageAmount", MXUtilsBigDecimal.bigDecimal2String_2(orderInfoData.getPackageAmount()));
        }
        valueHash.put("bookingTime", MXUtilsDateTime.date2String(orderInfoData.getBookingTime().getTime(), "yyyy-MM-dd HH:mm"));
        // A remark stored as the literal string "null" prints as empty. getRemark must not return
        // null here, since equals is called on it.
        valueHash.put("remark", orderInfoData.getRemark().equals("null") ? "" : orderInfoData.getRemark());
        valueHash.put("nickname", orderInfoData.getNickname());
        valueHash.put("selftakeTelephone", orderInfoData.getTelephone());
        valueHash.put("address", manager.cateSM.getCurSubbranchData().getAddress());     //门店地址
        valueHash.put("telephone", manager.cateSM.getCurSubbranchData().getTelephone()); //联系电话
        valueHash.put("ip", "");

        ArrayList valueList = new ArrayList();
        String dishName = "";   //菜品名字
        for (final OrderDetailData orderDetailData : manager.restaurantWorker.combineOrderDetailListForShow(orderInfoData.getOrderDetailDatas())) {
            // Lines whose combined count is zero or less are left off the receipt.
            if (orderDetailData.getCount() <= 0) {
                continue;
            }
            HashMap valueHashTemp = new HashMap();
            // Package lines are wrapped in 【】 and end with a colon, so the indented children below
            // read as their contents.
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
                    // Children are indented four spaces with blank price and total, so only the
                    // package line carries money.
                    valueHashTemp.put("dishName", "    " + orderDetailData_.getTotalOrderTrueName());
                    valueHashTemp.put("price", "");
                    valueHashTemp.put("count", String.valueOf(orderDetailData_.getCount()));
                    valueHashTemp.put("allPrice", "");
                    value = new MXTranslateData(valueHashTemp, null);
                    valueList.add(value);
                }
            }
        }
        // The checkout slip is sent only when at least one line has a positive count. A fully
        // returned order prints nothing.
        if (valueList.size() > 0) {
            valueListHash.put("dishList", valueList);
            MXTranslateData translateData = new MXTranslateData(valueHash, valueListHash);
            manager.print(translateData, "self_take_checkout", false);
        }
    }

    /**
     * 打印自取分单接口
     * @param orderInfoData 订单数据
     * @param orderDetailDatas 订单分单的子订单数据列表
     */
    static final void printSelfTakeSplitOrder_aroundBody8(CatePrinterManager manager,OrderInfoData orderInfoData, ArrayList orderDetailDatas, JoinPoint joinPoint) {
        // Refreshes the order's product count from all of its details before any slip is built,
        // because orderInfoData is passed along with every slip.
        orderInfoData.setProductCount(OrderInfoData.getAllCount(orderInfoData.getOrderDetailDatas()));
        for (int i = 0; i < orderDetailDatas.size(); i++) {
            final OrderDetailData orderDetailData = (OrderDetailData) orderDetailDatas.get(i);
            if (orderDetailData.getCount() > 0) {
                final String createTime = String.valueOf(orderDetailData.getCreateTime().getTime());
                HashMap valueHashTemp = new HashMap();
                valueHashTemp.put("dishCount", String.valueOf(orderDetailData.getCount()));
                valueHashTemp.put("showDishCount", String.valueOf(orderDetailData.getCount()));
                valueHashTemp.put("dishUnit", orderDetailData.getUnit());
                valueHashTemp.put("orderNumber", String.valueOf(orderInfoData.getId()));
                valueHashTemp.put("remark", (orderDetailData.getRemark() == null) ? "" : orderDetailData.getRemark());
                valueHashTemp.put("createTime", createTime);
                valueHashTemp.put("ip", "");
                valueHashTemp.put("lableType", "自取");
                // Blank text or the literal string "null" prints nothing. Otherwise the text is
                // wrapped in brackets as "[text]". Method text is only checked for blank.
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
                PrinterCacheData cacheData = new PrinterCacheData();
                cacheData.setActionName("self_take_split_order");
                cacheData.setTableName(orderInfoData.getTableName());

                // Any value other than FALSE is handled as a package. Each child gets its own slip
                // named "package:child", and all of them carry the parent's count, unit, remark
                // and cache data.
                if (orderDetailData.getIsPackage() != MixunTableData.FALSE) {
                    final String dishName = orderDetailData.getSplitOrderTrueName() + ":";
                    final ArrayList detailDatas = new ArrayList();
                    detailDatas.addAll(orderDetailData.getOrderDetailDatas());
                    for (final Object o : detailDatas) {
                        final OrderDetailData orderDetailDataChild = (OrderDetailData) o;
                        valueHashTemp.put("dishName", dishName + orderDetailDataChild.getProductName());
                        manager.orderForeachData("self_take_split_order", orderDetailDataChild, new MXTranslateData(valueHashTemp, null), cacheData, orderInfoData);
                    }
                } else {
                    valueHashTemp.put("dishName", orderDetailData.getSplitOrderTrueName());
                    manager.orderForeachData("self_take_split_order", orderDetailData, new MXTranslateData(valueHashTemp, null), cacheData, orderInfoData);
                }
            }
        }
    }

    /**
     * 打印订单关联桌台相关信息
     */
    static final void openTable_aroundBody10(CatePrinterManager manager, SubbranchTableData curTableData, JoinPoint joinPoint) {
        // Table opening reads its create time from the table's current order, so that order must
        // be set.
        HashMap valueHash = new HashMap();
        valueHash.put("tableCode", curTableData.getTableCode());
        valueHash.put("activeCode", curTableData.getActiveCode());
        valueHash.put("tableName", curTableData.getTableName());
        valueHash.put("peopleCount", String.valueOf(curTableData.getPeopleCount()));
        valueHash.put("createTime", String.valueOf(curTableData.getOrderInfoData().getCreateTime().getTime()));
        // The active code is used both as a field and as the slip key.
        valueHash.put("key", curTableData.getActiveCode());
        valueHash.put("ip", "");
        MXTranslateData translateData = new MXTranslateData(valueHash, null);
        manager.print(translateData, "open_table", true);
    }

    /**
     * 菜品转台
     */
    static final void changeProductTotal_aroundBody12(CatePrinterManager manager,String oldTableName, String newTableName, ArrayList orderDetailDatas, JoinPoint joinPoint) {
        final ArrayList totalOrder = new ArrayList();
        for (Iterator iterator = manager.restaurantWorker.combineOrderDetailListForShow(orderDetailDatas).iterator(); iterator.hasNext();) {
            final OrderDetailData orderDetailData = (OrderDetailData) iterator.next();
            // Only items flagged for split printing appear on the transfer slip, after lines are
            // combined for display.
            if (orderDetailData.isPrintSplitOrder()) {
                totalOrder.add(manager.doWithOrderDetailData(orderDetailData.getTotalOrderTrueName(), orderDetailData));
            }
        }
        final HashMap valueHash = new HashMap();
        final HashMap valueListHash = new HashMap();
        valueHash.put("changeTime", String.valueOf(MXUtilsDateTime.getCurrentTimestamp().getTime()));
        valueHash.put("oldTableName", oldTableName);
        valueHash.put("newTableName", newTableName);
        // With no staff account, the waiter name prints as empty instead of calling getRealName.
        valueHash.put("waiterName", (manager.cateSM.getStaffAccount() == null) ? "" : manager.cateSM.getStaffAccount().getRealName());
        valueHash.put("ip", "");
        valueListHash.put("dishList", totalOrder);
        final MXTranslateData translateData = new MXTranslateData(valueHash, valueListHash);
        final PrinterCacheData printerCacheData = new PrinterCacheData();
        printerCacheData.setActionName("change_product_total");
        printerCacheData.setTableName(newTableName);
        // The first detail's order id becomes the cache key. With an empty list the cache key
        // stays unset, and the slip is still handed on.
        if (orderDetailDatas.size() > 0) {
            printerCacheData.setCacheKey(String.valueOf(((OrderDetailData) orderDetailDatas.get(0)).getOrderId()));
        }
        manager.doWithSettingData(translateData, "change_product_total", printerCacheData);
    }

    /**
     * 打印机测试打印
     */
    static final void devicePrintTest_aroundBody14(CatePrinterManager manager, PrinterDeviceData deviceData, JoinPoint joinPoint) {
        final String test = String.format("打印机名字：%s\n\nIP：%s\n\n打印功能正常", deviceData.getName(), deviceData.getIp());
        try {
            // Type 1 and any type other than 2 take the same path: GBK text, then goPaper(255),
            // then a paper cut. GBK is needed for the Chinese text. The checked
            // UnsupportedEncodingException comes from getBytes.
            if (deviceData.getPrintType() == 1) {
                byte[] bs = MXUtilsArray.combineArray(test.getBytes("GBK"), MXPrintHelper.goPaper(255));
                bs = MXUtilsArray.combineArray(bs, MXPrintHelper.cutPaper());
                MXPrintManager.printData(deviceData.getIp(), bs);
            } else if (deviceData.getPrintType() == 2) {
                final ArrayList strings = new ArrayList();
                strings.add("打印机名字：" + deviceData.getName());
                strings.add("IP：" + deviceData.getIp());
                strings.add("打印功能正常");
                // Label printers with in-type 1 go through MXNetworkPrinter. All others go through
                // MXPrintManager with the same label bytes.
                if (deviceData.getInType() == 1) {
                    MXNetworkPrinter.getInstance().newSend2Printer(deviceData.getIp(), MXPrintHelper.printLabelTextBytes(strings));
                } else {
                    MXPrintManager.printData(deviceData.getIp(), MXPrintHelper.printLabelTextBytes(strings));
                }
            } else {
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


}
