package io.ixdenor.pc.extend.cashdesk.print;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.print.data.MXTranslateData;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.data.PayTypeAmount;
import io.ixdenor.pc.extend.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.PayModelData;
import io.ixdenor.pc.extend.cashdesk.model.table.WorkRecordData;
import io.ixdenor.pc.extend.cashdesk.model.table.WorkRecordDetailData;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.aspectj.lang.JoinPoint;

public class CatePrinterManager {

    /**
     * 打印客户下班交接记录
     * @param point
     */
    static final void printMSClientOffDuty_aroundBody38(CatePrinterManager printerManager, WorkRecordData showRecordData,
            JoinPoint point) {
        WorkRecordDetailData showWorkRecordDetail = showRecordData.getSubbranchWorkRecordDetailData();
        // This only counts the built-in pay types. The loop below adds third-party counts, so
        // totalOrderCount must not be put before that loop ends.
        int totalCount = showWorkRecordDetail.getCashCount()
                + showWorkRecordDetail.getUnionCount()
                + showWorkRecordDetail.getWxCount()
                + showWorkRecordDetail.getAliCount()
                + showWorkRecordDetail.getWalletCount()
                + showWorkRecordDetail.getFreeCount()
                + showWorkRecordDetail.getCreditCount();
        // Receipts per built-in pay type, including the member wallet and free amounts.
        // Third-party amounts are added below before totalReceipts is written.
        BigDecimal totalAmount = showWorkRecordDetail.getCashAmount()
                .add(showWorkRecordDetail.getUnionAmount())
                .add(showWorkRecordDetail.getWxPayAmount())
                .add(showWorkRecordDetail.getAlipayAmount())
                .add(showWorkRecordDetail.getMemberAmount())
                .add(showWorkRecordDetail.getFreeAmount())
                .add(showWorkRecordDetail.getCreditAmount());

        // This is the net order total: order amount minus zero amount, coupon and free amounts.
        // For example, 100.00 - 0.50 - 10.00 - 5.00 = 84.50. Unlike totalAmount, it does not
        // include the free amount.
        BigDecimal allAmount = showWorkRecordDetail.getOrderAmount()
                .subtract(showWorkRecordDetail.getZeroAmount())
                .subtract(showWorkRecordDetail.getCouponAmount())
                .subtract(showWorkRecordDetail.getFreeAmount());

        BigDecimal avePrice = null;
        if (showRecordData.getOrderCount() > 0) {
            // The 4 is BigDecimal's ROUND_HALF_UP mode, and the result keeps allAmount's scale.
            // For example, 84.50 over 3 orders gives 28.17.
            avePrice = allAmount.divide(MXUtilsBigDecimal.getBigDecimal(String.valueOf(showRecordData.getOrderCount())), 4);
        } else {
            // With no orders, the average shows the whole net amount instead of dividing by zero.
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
        // A null list leaves the third-party rows empty, and the totals stay at the built-in sums.
        if (showWorkRecordDetail.getPayTypeAmounts() != null) {
            for (PayTypeAmount payTypeAmount : showWorkRecordDetail.getPayTypeAmounts()) {
                totalCount += payTypeAmount.getCount();
                totalAmount = totalAmount.add(payTypeAmount.getAmount());
                HashMap valueHashOtherPay = new HashMap();
                // A type with no pay model still gets a row, with an empty name, so its count and
                // amount stay in the list and in the totals.
                PayModelData payModel = CateAppManager.getInstance().getRestaurantWorker().findPayModelByType(payTypeAmount.getType());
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
                // Third-party recharge counts go into rechargeTimes, but their amounts are not
                // summed here. rechargeAmount comes only from getRechargeIncome.
                totalRechargeCount += payTypeAmount.getCount();
                HashMap valueHashRechargeOtherPay = new HashMap();
                // Recharge pay names are looked up in cateSM's map. When no pay model is found,
                // the raw type is printed, whereas the order list above prints an empty name.
                PayModelData payModelData = (PayModelData) printerManager.cateSM.getPayTypeDataHashMap().get(payTypeAmount.getType());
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
        // The zero amount is printed negated. For example, 0.50 prints as -0.50.
        valueHash.put("zeroAmount", MXUtilsBigDecimal.bigDecimal2String_2(MXUtilsBigDecimal.BIG_DECIMAL_ZERO.subtract(showWorkRecordDetail.getZeroAmount())));

        valueHash.put("serviceAmount", MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecordDetail.getServerAmount()));
        valueHash.put("couponCardAmount", MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecordDetail.getRealCouponAmount()));

        valueHash.put("needHandInRMB", showRecordData.getShouldHandCashAmount());
        valueHash.put("realHandInRMB", MXUtilsBigDecimal.bigDecimal2String_2(showRecordData.getHandInAmount()));

        MXTranslateData translateData = new MXTranslateData(valueHash, valueListHash);
        valueHash.put("ip", "");
        printerManager.print(translateData, "shift_records", false);
    }

    /**
     * 打印收银台账单
     * @param point
     */
    static final void printCollectionCheckout_aroundBody40(CatePrinterManager printerManager, OrderTradeData orderTradeData,
            OrderInfoData orderInfoData, BigDecimal refundAmount, ArrayList tradeDetailList, MemberInfoData payMember,
            JoinPoint point) {
        HashMap valueHash = new HashMap();
        HashMap valueListHash = new HashMap();


        // Both the cache key and the printed trade number are the trade id.
        valueHash.put("cacheKey", String.valueOf(orderTradeData.getId()));
        valueHash.put("actionName", "checkout");
        valueHash.put("tradeNumber", String.valueOf(orderTradeData.getId()));
        valueHash.put("createTime", String.valueOf(orderTradeData.getCreateTime().getTime()));
        BigDecimal totalPrice = OrderInfoData.getAllAmountWithPrivilege(orderInfoData.getOrderDetailDatas());
        valueHash.put("totalPrice", MXUtilsBigDecimal.bigDecimal2String_2(totalPrice));
        valueHash.put("memberNumber", payMember == null ? "" : payMember.getCardNumber());
        valueHash.put("memberName", payMember == null ? "" : payMember.getName());
        // remainAmount is only set for member payments. Without a member the key is absent, not
        // empty.
        if (payMember != null) {
            valueHash.put("remainAmount", MXUtilsBigDecimal.bigDecimal2String_2(payMember.getRemainAmount()));
        }
        StringBuilder sb = new StringBuilder();
        if (tradeDetailList != null) {
            // Merges detail rows by pay type. The first row of each type is the caller's own
            // object, and later rows of that type are passed to its plusAmount instead of being
            // listed again.
            HashMap dataList = new HashMap<>();
            for (OrderTradeDetailData orderTradeDetailData : (ArrayList<OrderTradeDetailData>) tradeDetailList) {
                if (dataList.containsKey(orderTradeDetailData.getPayType())) {
                    ((OrderTradeDetailData) dataList.get(orderTradeDetailData.getPayType())).plusAmount(orderTradeDetailData.getAmount());
                } else {
                    dataList.put(orderTradeDetailData.getPayType(), orderTradeDetailData);
                }
            }
            // One name per distinct pay type. HashMap order decides the order of the names.
            for (OrderTradeDetailData tradeDetailData : (Collection<OrderTradeDetailData>) dataList.values()) {
                String payName = CateAppManager.getInstance().getRestaurantWorker().findPayModelByType(tradeDetailData.getPayType()).getPayName();
                sb.append(String.format("%s,", payName));
            }
        }
        // Removes the trailing comma. A null or empty list leaves payType as an empty string.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        valueHash.put("payType", sb.toString());
        // Here couponAmount is coupon plus discount plus zero amount, unlike the shift record,
        // which prints these separately.
        valueHash.put("couponAmount", MXUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getOrderCouponAmount()
                .add(orderTradeData.getOrderDiscountAmount()).add(orderTradeData.getOrderZeroAmount())));
        valueHash.put("payableAmount", MXUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getPayableAmount()));
        valueHash.put("waiterName", orderTradeData.getUserName());
        // Income plus change. For example, 95.00 + 5.00 prints 100.00.
        valueHash.put("receiveAmount", MXUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getIncomeAmount()
                .add(orderTradeData.getChangeAmount())));

        valueHash.put("ip", "");
        MXTranslateData translateData = new MXTranslateData(valueHash, valueListHash);
        printerManager.print(translateData, "checkout");
    }

    /**
     * Source of the pay model map used for recharge pay names.
     */
    private CateSerializableManager cateSM;
}
