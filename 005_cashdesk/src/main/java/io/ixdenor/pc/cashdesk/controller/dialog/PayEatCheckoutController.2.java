package io.ixdenor.pc.cashdesk.controller.dialog;

import com.alibaba.fastjson.JSON;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.view.dialog.MXDialogController;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.table.CouponsData;
import io.ixdenor.pc.cashdesk.model.table.MarketDiscountData;
import io.ixdenor.pc.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.PayModelData;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;

public class PayEatCheckoutController extends MXDialogController{
    // Data
    CateSerializableManager cateSM;
    // 当前支付方式
    private PayModelData curPayModelData = null;
    // 已支付的支付方式和支付金额
    HashMap<String, BigDecimal> paidDataMap;
    @FXML
    CheckBox checkBoxPay;
    private BigDecimal allAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal orderDiscountBaseAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    // 整单折扣
    private BigDecimal curDiscount = MXUtilsBigDecimal.getBigDecimal("100");
    private BigDecimal discountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal couponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    // 抹零金额
    private BigDecimal maLingPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal roundAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    // 应收金额
    private BigDecimal shouldAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    // 找零
    private BigDecimal changeAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal allPayAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal serverAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal memberDiscountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    // 卡(券)折扣计算结果
    private BigDecimal cardDiscountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    // 卡抵现金抵消金额
    private BigDecimal cardCouponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    /**
     * A factor of 1 means no discount.
     */
    private BigDecimal curMemberDiscount = MXUtilsBigDecimal.getBigDecimal("1");
    private BigDecimal curCardDiscount = MXUtilsBigDecimal.getBigDecimal("1");
    private BigDecimal productDiscountAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal productCouponAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal havePaid = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal shouldRefund = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private MemberInfoData payMember;
    // 当前订单
    ArrayList<OrderInfoData> currOrderInfoDataList;
    /** 就餐人数 */
    private int peopleCount = 0;

    @FXML
    Label lbOrderAmount;
    @FXML
    Label lbOrderDiscount;
    @FXML
    Label lbOrderCoupon;
    @FXML
    Label lbServer;
    @FXML
    Label lbPayableAmount;
    @FXML
    Label lbRule;
    @FXML
    Label lbNeedPay;
    @FXML
    Label lableChange;
    @FXML
    Button buttonMoling;

    private boolean isSpecialLevel = false;

    // 按比例扣款
    private int deductionPercentage = 100;
    private String memberLevelName = "";
    private BigDecimal deductionPercentageAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    @FXML
    Label lbDeductionPercentageAmount;

    /**
     * Recomputes every amount and refreshes the labels, the customer display and the dual panel.
     * currOrderInfoDataList must be non-empty, because order-level values are read from its first
     * element only.
     */
    private void aboutPrice() {
        // 所有商品
        ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<OrderDetailData>();
        for (OrderInfoData data : currOrderInfoDataList) {
            if (data != null && data.getOrderDetailDatas() != null) {
                orderDetailDatas.addAll(data.getOrderDetailDatas());
            }
        }
        // 组装已有的支付方式和当前选择的支付方式
        ArrayList<String> PayTypeList = new ArrayList<String>();

        // 加以前已支付的支付方式
        for (Map.Entry<String, BigDecimal> item : paidDataMap.entrySet()) {
            if (item != null) {
                PayTypeList.add(item.getKey());
            }
        }

        // 加本次支付的支付方式
        if (curPayModelData != null && !paidDataMap.containsKey(curPayModelData.getPayType())) {
            PayTypeList.add(curPayModelData.getPayType());
        }

        // Special levels skip member and pay-type pricing and get their product prices reset
        // instead.
        if (!isSpecialLevel) {
            CateAppManager.getInstance().getRestaurantWorker().productPriceData(currOrderInfoDataList, payMember, PayTypeList);
        } else {
            CateAppManager.getInstance().getRestaurantWorker().productPriceDataReset(currOrderInfoDataList);
        }

        // Reset before accumulating, so repeated calls do not stack totals.
        orderDiscountBaseAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        allAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

        for (OrderInfoData data : currOrderInfoDataList) {
            allAmount = allAmount.add(OrderInfoData.getAllAmountWithPrivilege(data.getOrderDetailDatas()));
            orderDiscountBaseAmount = orderDiscountBaseAmount.add(data.getOrderDiscountBaseAmount());
        }

        BigDecimal productCouponAmount = OrderInfoData.getAllCouponAmount(orderDetailDatas);
        BigDecimal productDiscountAmount = OrderInfoData.getAllDiscountAmount(orderDetailDatas);
        // The totals for all orders are stored on the first order only.
        currOrderInfoDataList.get(0).setProductCouponAmount(productCouponAmount);
        currOrderInfoDataList.get(0).setProductDiscountAmount(productDiscountAmount);

        allAmount = OrderInfoData.getAllAmountWithPrivilege(orderDetailDatas);

        lbOrderAmount.setText(String.format("订单金额:￥%s", allAmount));

        // The total paid is havePaid plus every amount recorded per pay type.
        allPayAmount = havePaid;
        for (BigDecimal payAmount : paidDataMap.values()) {
            allPayAmount = allPayAmount.add(payAmount);
        }

        // Reset on every call, so a removed member or a changed pay type drops the earlier
        // discount.
        memberDiscountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO; // 会员折扣
        // 会员折扣等级
        curMemberDiscount = MXUtilsBigDecimal.getBigDecimal("1");
        if (!isSpecialLevel) {
            // Selecting checkBoxPay turns off the member discount.
            if (payMember != null && !checkBoxPay.isSelected()) {
                if (curPayModelData != null && !curPayModelData.getPayType().equals("free")) {
                    // 尚无已付方式，或唯一的已付方式就是当前方式
                    if (paidDataMap.size() == 0 || (paidDataMap.size() < 2 && paidDataMap.get(curPayModelData.getPayType()) != null)) {
                        ArrayList<OrderDetailData> orderDeitalList = new ArrayList<>();
                        for (OrderInfoData data : currOrderInfoDataList) {
                            if (data.getOrderDetailDatas() != null) {
                                orderDeitalList.addAll(data.getOrderDetailDatas());
                            }
                        }
                        // Alipay qualifies only when the subbranch setting getIsUseAlipay()
                        // returns 1. The "free" type was already excluded above.
                        if (curPayModelData != null && (curPayModelData.getPayType().equals("cash") || (curPayModelData.getPayType().equals("alipay") && cateSM.getCurSubbranchSettingData().getIsUseAlipay() == 1)
                                || (curPayModelData.getPayType().equals("wx"))
                                || (curPayModelData.getPayType().equals("member_wallet"))
                                || curPayModelData.getPayType().equals("union")
                                || curPayModelData.getPayType().equals("credit")
                        )) {

                            MarketDiscountData marketDiscount = CateAppManager.getInstance().getRestaurantWorker().findUsefulMarketDiscount(orderDiscountBaseAmount, payMember.getMemberLevelId(), currOrderInfoDataList.get(0).getModuleKey(), curPayModelData.getPayType(),
                                    orderDeitalList);

                            if (marketDiscount != null) {
                                // Floored to cents, so the discount is never rounded up.
                                memberDiscountPrivilege = MXUtilsBigDecimal.bigDecimalFloor_2(marketDiscount.getRealDiscountAmount());
                                curMemberDiscount = marketDiscount.getDiscount();
                            } else {
                                memberDiscountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
                            }
                        }
                    }
                }

            }
        }
        // curDiscount is a percentage, where 100 means no discount, and the member discount is
        // taken off first. For example, with curDiscount 90, base 200 and member discount 20: 10 ×
        // 180 / 100 = 18.00.
        discountPrivilege = MXUtilsBigDecimal.getBigDecimal("100").subtract(curDiscount).multiply(orderDiscountBaseAmount.subtract(memberDiscountPrivilege)).divide(MXUtilsBigDecimal.getBigDecimal("100"), 2, BigDecimal.ROUND_HALF_UP);

        // 卡(券)新折扣计算结果
        cardDiscountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        curCardDiscount = MXUtilsBigDecimal.getBigDecimal("1");
        CouponsData couponsData = JSON.parseObject(currOrderInfoDataList.get(0).getCouponCardInfo(), CouponsData.class);
        if (!isSpecialLevel) {
            if (couponsData != null && couponsData.getDiscountList() != null) {
                for (BigDecimal discount : couponsData.getDiscountList()) {
                    // This local shadows the field. Each pass takes what is left of the base after
                    // the order, member and earlier card discounts, so stacked discounts compound.
                    // For example, base 100 with rates 0.9 then 0.8 gives 10 + 18 = 28.
                    BigDecimal orderDiscountBaseAmount = this.orderDiscountBaseAmount.subtract(discountPrivilege).subtract(memberDiscountPrivilege).subtract(cardDiscountPrivilege);
                    cardDiscountPrivilege = cardDiscountPrivilege.add(orderDiscountBaseAmount.multiply((MXUtilsBigDecimal.getBigDecimal("1").subtract(discount))).setScale(2, BigDecimal.ROUND_HALF_UP));
                    // The factor is rounded to 2 places at every step. For example, 0.9 × 0.85 =
                    // 0.765, which becomes 0.77.
                    curCardDiscount = curCardDiscount.multiply(discount).setScale(2, BigDecimal.ROUND_HALF_UP);
                }
            }
        }

        // These coupon rates continue from cardDiscountPrivilege, so they apply after the rates
        // read from the coupon card info.
        if (!isSpecialLevel) {
            if (currOrderInfoDataList.get(0).getCouponsData() != null) {
                CouponsData coupons = currOrderInfoDataList.get(0).getCouponsData();
                if (coupons.getDiscountList() != null) {
                    for (BigDecimal discount : coupons.getDiscountList()) {
                        BigDecimal orderDiscountBaseAmount = this.orderDiscountBaseAmount.subtract(discountPrivilege).subtract(memberDiscountPrivilege).subtract(cardDiscountPrivilege);
                        cardDiscountPrivilege = cardDiscountPrivilege.add(orderDiscountBaseAmount.multiply((MXUtilsBigDecimal.getBigDecimal("1").subtract(discount))).setScale(2, BigDecimal.ROUND_HALF_UP));
                        curCardDiscount = curCardDiscount.multiply(discount).setScale(2, BigDecimal.ROUND_HALF_UP);
                    }
                }
            }
        }

        // From here on discountPrivilege is the sum of the member, whole-order and card discounts.
        // This sum is what the order discount label and the dual panel show.
        discountPrivilege = memberDiscountPrivilege.add(discountPrivilege).add(cardDiscountPrivilege);

        serverAmount = OrderInfoData.getRealServerAmount(allAmount, OrderInfoData.getTeaSeatAmount(currOrderInfoDataList.get(0).getOrderDetailDatas()), couponPrivilege.add(discountPrivilege).add(cardCouponPrivilege));

        // Only "eatIn" and "selfTake" recompute shouldAmount. Any other module key keeps the value
        // from the previous call. Dividing by 1 at scale 2 rounds the result to cents, half up.
        if (currOrderInfoDataList.get(0).getModuleKey().equals("eatIn")) {
            shouldAmount = allAmount.subtract(discountPrivilege).subtract(couponPrivilege.add(cardCouponPrivilege)).subtract(maLingPrivilege).add(serverAmount).add(currOrderInfoDataList.get(0).getFreight()).add(currOrderInfoDataList.get(0).getBookingAmount())
                    .add(currOrderInfoDataList.get(0).getLowestDifference()).divide(MXUtilsBigDecimal.getBigDecimal("1"), 2, BigDecimal.ROUND_HALF_UP);
        } else if (currOrderInfoDataList.get(0).getModuleKey().equals("selfTake")) {
            // Self-take ignores the computed service fee. It uses the order's stored server and
            // package amounts instead.
            serverAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
            shouldAmount = allAmount.subtract(discountPrivilege).subtract(couponPrivilege.add(cardCouponPrivilege)).subtract(maLingPrivilege).add(currOrderInfoDataList.get(0).getFreight()).add(currOrderInfoDataList.get(0).getServerAmount())
                    .add(currOrderInfoDataList.get(0).getBookingAmount()).add(currOrderInfoDataList.get(0).getLowestDifference()).add(currOrderInfoDataList.get(0).getPackageAmount()).divide(MXUtilsBigDecimal.getBigDecimal("1"), 2, BigDecimal.ROUND_HALF_UP);
        }

        // The returned text is shown in lbRule, ahead of the member discount note.
        String ruleEnd = calculateShouldAmountByAccuracyType();

        // 应收为负但可由卡抵现金额抵消时，缩减卡抵现金额，应收归零
        if (shouldAmount.compareTo(BigDecimal.ZERO) == -1 && shouldAmount.add(cardCouponPrivilege).compareTo(BigDecimal.ZERO) > -1) {
            if (cardCouponPrivilege.add(shouldAmount).compareTo(BigDecimal.ZERO) > -1) {
                cardCouponPrivilege = cardCouponPrivilege.add(shouldAmount);
            } else {
                shouldAmount = cardCouponPrivilege.add(shouldAmount);
                cardCouponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
                cardDiscountPrivilege = cardDiscountPrivilege.add(shouldAmount);
            }
            shouldAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        }

        // 按比例扣款
        if (payMember != null) {
            // The 4 is BigDecimal's rounding-mode argument (ROUND_HALF_UP), not a scale, so the
            // result keeps the product's scale. For example, 88.85 × 50 = 4442.50, and 4442.50 /
            // 100 = 44.425, which rounds to 44.43.
            deductionPercentageAmount = shouldAmount.multiply(MXUtilsBigDecimal.getBigDecimal(String.valueOf(deductionPercentage))).divide(MXUtilsBigDecimal.getBigDecimal("100"), 4);
            // 按比例扣款为负或不小于应付款时不抵扣
            if (deductionPercentageAmount.compareTo(BigDecimal.ZERO) == -1 || deductionPercentageAmount.compareTo(shouldAmount) != -1) {
                deductionPercentageAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
            }
            lbDeductionPercentageAmount.setVisible(deductionPercentageAmount.compareTo(BigDecimal.ZERO) == 1);
            lbDeductionPercentageAmount.setManaged(deductionPercentageAmount.compareTo(BigDecimal.ZERO) == 1);
            lbDeductionPercentageAmount.setText(String.format("(【%s】等级会员可抵扣￥%s)", memberLevelName, MXUtilsBigDecimal.bigDecimal2String_2(deductionPercentageAmount)));
        } else {
            deductionPercentageAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
            lbDeductionPercentageAmount.setVisible(false);
            lbDeductionPercentageAmount.setManaged(false);
        }
        // Every later figure (refund, change, labels, displays) uses the amount after the
        // member-level deduction.
        shouldAmount = shouldAmount.subtract(deductionPercentageAmount);

        lbOrderCoupon.setText(String.format("整单优惠:￥%s", MXUtilsBigDecimal.bigDecimal2String_2(couponPrivilege.add(cardCouponPrivilege).add(maLingPrivilege))));
        lbOrderDiscount.setText(String.format("整单折扣:￥%s", MXUtilsBigDecimal.bigDecimal2String_2(discountPrivilege)));


        // The refund is negative only when the amount already paid exceeds the amount due. For
        // example, due 80 and paid 100 gives a refund of -20, shown as 20.
        shouldRefund = shouldAmount.subtract(havePaid);
        if (shouldRefund.compareTo(BigDecimal.ZERO) > 0) {
            shouldRefund = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        }
        if (shouldRefund.compareTo(BigDecimal.ZERO) == 0) {
            changeAmount = allPayAmount.subtract(shouldAmount);
        } else {
            // While a refund is pending, change counts only the amounts in paidDataMap and
            // excludes havePaid.
            changeAmount = allPayAmount.subtract(havePaid);
        }
        if (changeAmount.compareTo(BigDecimal.ZERO) < 0) {
            changeAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        }

        String couponEnd = memberDiscountPrivilege.compareTo(BigDecimal.ZERO) == 1 ? String.format("(会员已优惠￥%s)", memberDiscountPrivilege) : "";

        // Shows what is still owed after havePaid, never below 0.00.
        lbPayableAmount.setText(String.format("应收: ￥%s", shouldAmount.subtract(havePaid).compareTo(BigDecimal.ZERO) == -1 ? "0.00" : MXUtilsBigDecimal.bigDecimal2String_2(shouldAmount.subtract(havePaid))));

        StringBuilder sb = new StringBuilder();
        if (!ruleEnd.isEmpty()) {
            sb.append(ruleEnd);
        }
        if (!couponEnd.isEmpty()) {
            if (sb.toString().isEmpty()) {
                sb.append(couponEnd);
            } else {
                sb.append(String.format("\n%s", couponEnd));
            }
        }

        lbRule.setText(sb.toString());
        lbRule.setManaged(!sb.toString().isEmpty());
        lbRule.setVisible(!sb.toString().isEmpty());

        // Unlike the line above, this subtracts havePaid plus the per-type payments.
        lbNeedPay.setText(String.format("剩余应收: ￥%s", shouldAmount.subtract(allPayAmount).compareTo(BigDecimal.ZERO) == -1 ? "0.00" : MXUtilsBigDecimal.bigDecimal2String_2(shouldAmount.subtract(allPayAmount))));
        if (shouldRefund.compareTo(BigDecimal.ZERO) == -1) {
            lableChange.setText(String.format("应退：￥%s", MXUtilsBigDecimal.bigDecimal2String_2(shouldRefund.abs())));
        } else {
            lableChange.setText(String.format("找零：￥%s", MXUtilsBigDecimal.bigDecimal2String_2(changeAmount)));
        }
        if (BigDecimal.ZERO.compareTo(maLingPrivilege) == 0) {
            buttonMoling.setText("自动抹零");
            buttonMoling.getStyleClass().removeAll("button-moling");
        } else {
            // The button shows maLingPrivilege plus roundAmount. Only maLingPrivilege enters
            // shouldAmount here.
            buttonMoling.setText(String.format("自动抹零\n(-%s元)", maLingPrivilege.add(roundAmount)));
            buttonMoling.getStyleClass().add("button-moling");
        }
        lbServer.setText(String.format("服  务 费:￥%s", MXUtilsBigDecimal.bigDecimal2String_2(serverAmount)));
        // 调用显示屏
        CateAppManager.getInstance().getRestaurantWorker().writeCustomerDisplay(3, String.valueOf(MXUtilsBigDecimal.bigDecimalFloor_2(shouldAmount.subtract(havePaid).compareTo(BigDecimal.ZERO) == -1 ? MXUtilsBigDecimal.BIG_DECIMAL_ZERO : shouldAmount.subtract(havePaid))));

        // 调用双联屏
        ArrayList<OrderDetailData> dualOrderDetailDatas = new ArrayList<OrderDetailData>();
        currOrderInfoDataList.forEach(new Consumer<OrderInfoData>() {
            @Override
            public void accept(OrderInfoData data) {
                if (data == null || data.getOrderDetailDatas() == null) {
                    return;
                }
                for (OrderDetailData orderDetailData : data.getOrderDetailDatas()) {
                    // Only items with a positive count and packageId 0 reach the dual panel, kept
                    // in OrderDetailData's natural order.
                    if (orderDetailData.getCount() > 0) {
                        if (orderDetailData.getPackageId() == 0) {
                            if (orderDetailData.getPropertyText() != null && !orderDetailData.getPropertyText().isEmpty()) {
                                orderDetailData.getPropertyText().equals("null");
                            }
                            dualOrderDetailDatas.add(orderDetailData);
                            Collections.sort(dualOrderDetailDatas);
                        }
                    }
                }
            }
        });

        CateAppManager.getInstance().getRestaurantWorker().dualPanelOrder(currOrderInfoDataList, currOrderInfoDataList.get(0).getTableName(), peopleCount, dualOrderDetailDatas);
        BigDecimal payableAmount = shouldAmount.subtract(havePaid).compareTo(BigDecimal.ZERO) == -1 ? MXUtilsBigDecimal.BIG_DECIMAL_ZERO : shouldAmount.subtract(havePaid);
        // The discount shown on the dual panel combines the coupons, the card cash offset, all
        // discounts and the rounding-off amount.
        CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckout(MXUtilsBigDecimal.bigDecimal2String_2(payableAmount), MXUtilsBigDecimal.bigDecimal2String_2(allPayAmount), MXUtilsBigDecimal.bigDecimal2String_2(couponPrivilege.add(cardCouponPrivilege).add(discountPrivilege).add(maLingPrivilege)), MXUtilsBigDecimal.bigDecimal2String_2(changeAmount));
    }


}
