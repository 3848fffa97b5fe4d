package io.ixdenor.pc.cashdesk.controller.checkout;

import com.alibaba.fastjson.JSON;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.core.MXController;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.table.CouponsData;
import io.ixdenor.pc.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeDetailData;
import io.ixdenor.pc.cashdesk.model.table.PayModelData;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import javafx.fxml.FXML;
import javafx.geometry.HPos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

public class CheckoutController extends MXController {

    @FXML
    ListView<OrderDetailData> listViewProduct;
    @FXML
    private Label labelServer;
    @FXML
    private Label labelPayableAmount;
    //    抹零优惠
    @FXML
    private Button buttonMoling;
    @FXML
    private Label lbNeedPay;
    @FXML
    private Label lableChange;
    /**
     * Amounts by pay type, added on top of havePaid to form the paid total.
     */
    HashMap<String, BigDecimal> paidDataMap;
    private PayModelData curPayModelData = null;
    /**
     * The first element carries the order-wide fields (module key, fees, coupons, trade id, table
     * name), so it must exist.
     */
    ArrayList<OrderInfoData> currOrderInfoDataList;
    private CateDatabaseManager db;
    //    所有菜品原价总价。
    private BigDecimal allAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    //    参与折扣的基数
    private BigDecimal orderDiscountBaseAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    //    折扣折扣优惠额(优惠券+菜品)
    private BigDecimal discountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    //    折扣提示
    @FXML
    private Label labelRule;
    //    优惠券优惠
    private BigDecimal couponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    //    抹零优惠
    private BigDecimal maLingPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    //    尾数抹零
    private BigDecimal roundAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    //    应收金额 =所有菜品总价-优惠券优惠+服务费(或者包装费)+台位费+最低消费差额+杂费+包装费-抹零费用(抹零)
    private BigDecimal shouldAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    //    找零
    private BigDecimal changeAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    //    实收金额
    private BigDecimal allPayAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    //    服务费
    private BigDecimal serverAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    //    会员优惠
    private BigDecimal memberDiscountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    //    会员卡打折优惠折扣
    private BigDecimal cardDiscountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    //   会员卡折扣优惠
    private BigDecimal cardCouponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    //    现在券包折扣
    private BigDecimal curCardDiscount = MXUtilsBigDecimal.getBigDecimal("1");
    //    已付金额
    private BigDecimal havePaid = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    //    应退金额
    private BigDecimal shouldRefund = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    //     优惠信息
    @FXML
    private Label labelAllAmount;
    @FXML
    private Label labelCouponAmount;
    private int peopleCount = 0;
    @FXML
    private Label lbPaidTime;
    @FXML
    private Label labelPaidAmount;
    @FXML
    private GridPane gpPaidDetails;
    private MemberInfoData payMember;
    private String lbNeedPayText;
    private String fmtPayableAmount;

    /**
     * A percentage where 100 means no discount.
     */
    private BigDecimal curDiscount = MXUtilsBigDecimal.getBigDecimal("100");
    /**
     * Recomputes prices, discounts, amount due, refund and change, then updates the labels,
     * customer display and second screen. Call it again after any change to payments, member or
     * discounts.
     */
    private void aboutPrice() {
        ArrayList<OrderDetailData> detailDatas = new ArrayList<>();
        for (OrderInfoData data : currOrderInfoDataList) {
            if (data != null) {
                if (data.getOrderDetailDatas() != null) {
                    detailDatas.addAll(data.getOrderDetailDatas());
                }
            }
        }

        ArrayList<String> payList = new ArrayList<>();
        for (Map.Entry<String, BigDecimal> value : paidDataMap.entrySet()) {
            if (value != null) {
                payList.add(value.getKey());
            }
        }

        // The selected pay type is added before it holds an amount, so repricing already reflects
        // it.
        if (curPayModelData != null && !paidDataMap.containsKey(curPayModelData.getPayType())) {
            payList.add(curPayModelData.getPayType());
        }

        // This runs before the totals below, so they read the repriced details for this member and
        // these pay types.
        CateAppManager.getInstance().getRestaurantWorker().productPriceData(currOrderInfoDataList, payMember, payList);
        listViewProduct.refresh();

        orderDiscountBaseAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        allAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        for (OrderInfoData data : currOrderInfoDataList) {
            allAmount = allAmount.add(OrderInfoData.getAllAmountWithPrivilege(data.getOrderDetailDatas()));
            orderDiscountBaseAmount = orderDiscountBaseAmount.add(data.getOrderDiscountBaseAmount());
        }
        BigDecimal productCouponAmount = OrderInfoData.getAllCouponAmount(detailDatas);
        BigDecimal productDiscountAmount = OrderInfoData.getAllDiscountAmount(detailDatas);
        // Product coupon and discount totals are stored on the first order only. Throughout, the
        // list must not be empty.
        currOrderInfoDataList.get(0).setProductCouponAmount(productCouponAmount);
        currOrderInfoDataList.get(0).setProductDiscountAmount(productDiscountAmount);
        // This replaces the per-order sum from the loop above with a total over all flattened
        // details. The loop still supplies orderDiscountBaseAmount.
        allAmount = OrderInfoData.getAllAmountWithPrivilege(detailDatas);
        labelAllAmount.setText(String.format("￥%s", allAmount));
        // Paid total = earlier paid amount + every amount in paidDataMap.
        allPayAmount = havePaid;
        for (BigDecimal payAmount : paidDataMap.values()) {
            allPayAmount = allPayAmount.add(payAmount);
        }

//                    会员折扣
        memberDiscountCalculate();
//                    中台优惠计算
        discountPrivilege = MXUtilsBigDecimal.getBigDecimal("100").subtract(curDiscount).multiply(orderDiscountBaseAmount.subtract(memberDiscountPrivilege)).divide(MXUtilsBigDecimal.getBigDecimal("100"), 2, BigDecimal.ROUND_HALF_UP);
//                    会员卡优惠计算
        cardDiscountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        //                  中台会员卡优惠计算
        curCardDiscount = MXUtilsBigDecimal.getBigDecimal("1");
        CouponsData couponsData  = JSON.parseObject(currOrderInfoDataList.get(0).getCouponCardInfo(), CouponsData.class);
        if (couponsData != null && couponsData.getDiscountList() != null) {
            for (BigDecimal discount : couponsData.getDiscountList()) {
                // Each card discount applies to what is left after the earlier discounts, so they
                // compound. With a base of 100 and discounts 0.9 then 0.8, the privilege is 10 +
                // 18 = 28, and curCardDiscount becomes 0.72. Values are fractions, where 1 means
                // no discount.
                BigDecimal newDiscountBaseAmount = orderDiscountBaseAmount.subtract(discountPrivilege).subtract(memberDiscountPrivilege).subtract(cardDiscountPrivilege);
                cardDiscountPrivilege = cardDiscountPrivilege.add(newDiscountBaseAmount.multiply((MXUtilsBigDecimal.getBigDecimal("1").subtract(discount))).setScale(2, BigDecimal.ROUND_HALF_UP));
                curCardDiscount = curCardDiscount.multiply(discount).setScale(2, BigDecimal.ROUND_HALF_UP);
            }
        }
        //                会员卡优惠券折扣计算
        if (currOrderInfoDataList.get(0).getCouponsData() != null) {
            CouponsData coupons = currOrderInfoDataList.get(0).getCouponsData();
            if (coupons.getDiscountList() != null) {
                for (BigDecimal discount : coupons.getDiscountList()) {
                    // Discounts from the order's coupons continue compounding on top of the card
                    // discounts above, because cardDiscountPrivilege keeps accumulating.
                    BigDecimal newDiscountBaseAmount = orderDiscountBaseAmount.subtract(discountPrivilege).subtract(memberDiscountPrivilege).subtract(cardDiscountPrivilege);
                    cardDiscountPrivilege = cardDiscountPrivilege.add(newDiscountBaseAmount.multiply((MXUtilsBigDecimal.getBigDecimal("1").subtract(discount))).setScale(2, BigDecimal.ROUND_HALF_UP));
                    curCardDiscount = curCardDiscount.multiply(discount).setScale(2, BigDecimal.ROUND_HALF_UP);
                }
            }
        }

        // From here on, discountPrivilege holds the member, percentage and card discounts
        // together. The loops above must run before this merge.
        discountPrivilege = memberDiscountPrivilege.add(discountPrivilege).add(cardDiscountPrivilege);
        serverAmount = OrderInfoData.getRealServerAmount(allAmount, OrderInfoData.getTeaSeatAmount(currOrderInfoDataList.get(0).getOrderDetailDatas()), couponPrivilege.add(discountPrivilege).add(cardCouponPrivilege));

        // eatIn adds the computed service fee. selfTake uses the order's stored service amount
        // plus the package amount. Any other module key leaves shouldAmount from the previous
        // call. Dividing by 1 at scale 2 rounds half-up to cents.
        if (currOrderInfoDataList.get(0).getModuleKey().equals("eatIn")) {
            shouldAmount = allAmount
                    .subtract(discountPrivilege)
                    .subtract(couponPrivilege.add(cardCouponPrivilege))
                    .subtract(maLingPrivilege).add(serverAmount).add(currOrderInfoDataList.get(0).getFreight())
                    .add(currOrderInfoDataList.get(0).getBookingAmount())
                    .add(currOrderInfoDataList.get(0).getLowestDifference())
                    .divide(MXUtilsBigDecimal.getBigDecimal("1"), 2, BigDecimal.ROUND_HALF_UP);
        } else if (currOrderInfoDataList.get(0).getModuleKey().equals("selfTake")) {
            // The computed fee is zeroed so the service label shows 0 for self-take.
            serverAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
            shouldAmount = allAmount
                    .subtract(discountPrivilege)
                    .subtract(couponPrivilege.add(cardCouponPrivilege))
                    .subtract(maLingPrivilege)
                    .add(currOrderInfoDataList.get(0).getFreight())
                    .add(currOrderInfoDataList.get(0).getServerAmount())
                    .add(currOrderInfoDataList.get(0).getBookingAmount())
                    .add(currOrderInfoDataList.get(0).getLowestDifference())
                    .add(currOrderInfoDataList.get(0).getPackageAmount())
                    .divide(MXUtilsBigDecimal.getBigDecimal("1"), 2, BigDecimal.ROUND_HALF_UP);
        }

        String ruleEnd=calculateShouldAmountByAccuracyType();
        // When the total goes below zero but the card coupon covers the overshoot, the overshoot
        // is taken off cardCouponPrivilege and the total is set to zero. For example, -3.00 with a
        // card coupon of 10.00 leaves a coupon of 7.00 and a total of 0. An overshoot larger than
        // the coupon leaves the total negative.
        if (shouldAmount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 && shouldAmount.add(cardCouponPrivilege).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) > -1) {
            if (cardCouponPrivilege.add(shouldAmount).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) > -1) {
                cardCouponPrivilege = cardCouponPrivilege.add(shouldAmount);
            } else {
                shouldAmount = cardCouponPrivilege.add(shouldAmount);
                cardCouponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
                cardDiscountPrivilege = cardDiscountPrivilege.add(shouldAmount);
            }
            shouldAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        }
        labelCouponAmount.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(couponPrivilege.add(cardCouponPrivilege).add(discountPrivilege).add(maLingPrivilege))));
        // shouldRefund is never positive. A negative value means more was paid earlier than is now
        // due. For example, with 50 paid and 40 due, it is -10 and the label shows 应退 10.
        shouldRefund = shouldAmount.subtract(havePaid);
        if (shouldRefund.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) > 0) {
            shouldRefund = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        }
        // With nothing to refund, change is all payments minus the amount due. Otherwise, only the
        // amounts entered on top of havePaid are returned as change.
        if (shouldRefund.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0) {
            changeAmount = allPayAmount.subtract(shouldAmount);
        } else {
            changeAmount = allPayAmount.subtract(havePaid);
        }
        if (changeAmount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {
            changeAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        }
//        把可应享受的会员优惠提到ruleEnd
        String couponEnd= memberDiscountPrivilege.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1 ? String.format("(会员已优惠￥%s)", memberDiscountPrivilege) : "";
        // Both labels clamp at 0.00. This one subtracts only earlier payments; lbNeedPay also
        // subtracts the amounts entered now.
        labelPayableAmount.setText(String.format(fmtPayableAmount, shouldAmount.subtract(havePaid).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? "0.00" : MXUtilsBigDecimal.bigDecimal2String_2(shouldAmount.subtract(havePaid))));
        labelRule.setText(String.format("%s%s",ruleEnd,couponEnd));
        lbNeedPay.setText(String.format(lbNeedPayText, shouldAmount.subtract(allPayAmount).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? "0.00" : MXUtilsBigDecimal.bigDecimal2String_2(shouldAmount.subtract(allPayAmount))));
        if (shouldRefund.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1) {
            lableChange.setText(String.format("应退：￥%s", MXUtilsBigDecimal.bigDecimal2String_2(shouldRefund.abs())));
        } else {
            lableChange.setText(String.format("找零：￥%s", MXUtilsBigDecimal.bigDecimal2String_2(changeAmount)));
        }
//        抹零添加金额转换
        if (maLingPrivilege.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0) {
            buttonMoling.setText("自动抹零");
            buttonMoling.getStyleClass().removeAll("button-moling");
        } else {
            // The button shows the wipe-off privilege plus roundAmount as the amount taken off.
            buttonMoling.setText(String.format("自动抹零\n(-%s元)", maLingPrivilege.add(roundAmount)));
            buttonMoling.getStyleClass().add("button-moling");
        }

        labelServer.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(serverAmount)));
        labelPaidAmount.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(havePaid)));
        // A tradeId of 0 means there is no earlier trade, so the paid-detail grid is left as it
        // is.
        if (currOrderInfoDataList.get(0).getTradeId() != 0) {
            OrderTradeData orderTradeDataOld = db.getOrderTradeTable().findDataById(currOrderInfoDataList.get(0).getTradeId());
            if (orderTradeDataOld != null) {
                lbPaidTime.setText(MXUtilsDateTime.date2String(orderTradeDataOld.getCreateTime().getTime(), "yyyy-MM-dd HH:mm"));
                ArrayList<OrderTradeDetailData> tradeDetailDatas = db.getOrderTradeDetailTable().findDataByTradeId(orderTradeDataOld.getId());
                // The grid is cleared so repeated calls don't stack rows.
                gpPaidDetails.getChildren().clear();
                if (tradeDetailDatas != null) {
                    for (int i = 0; i < tradeDetailDatas.size(); i++) {
                        if (tradeDetailDatas.get(i) != null) {
                            Label amount = new Label(String.format("￥%s", tradeDetailDatas.get(i).getAmount()));
                            amount.getStyleClass().add("label-paid-info");
                            Label type = new Label();
                            type.getStyleClass().add("label-paid-info");
                            PayModelData payModelData = db.getPayModelTable().findPayModeByPayType(tradeDetailDatas.get(i).getPayType());
                            if (payModelData != null) {
                                type.setText(payModelData.getPayName());
                            } else {
                                type.setText("——");
                            }
                            GridPane.setHgrow(amount, Priority.ALWAYS);
                            GridPane.setHalignment(type, HPos.RIGHT);
                            // The row follows the list index, so a null entry leaves its row
                            // empty.
                            gpPaidDetails.add(amount, 0, i);
                            gpPaidDetails.add(type, 1, i);
                        }
                    }
                }
            }
        }

//                    应收金额交易金额显示
        CateAppManager.getInstance().getRestaurantWorker().writeCustomerDisplay(3, String.valueOf(MXUtilsBigDecimal.bigDecimalFloor_2(shouldAmount.subtract(havePaid).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? MXUtilsBigDecimal.BIG_DECIMAL_ZERO : shouldAmount.subtract(havePaid))));

        ArrayList<OrderDetailData> dualOrderDetailDatas = new ArrayList<>();
        currOrderInfoDataList.forEach(new Consumer<OrderInfoData>() {
            @Override
            public void accept(OrderInfoData orderInfoData) {
                if (orderInfoData != null) {
                    if (orderInfoData.getOrderDetailDatas() != null) {
                        for (OrderDetailData orderDetailData : orderInfoData.getOrderDetailDatas()) {
                            // Only items with a positive count and no package id go to the second
                            // screen.
                            if (orderDetailData.getCount() > 0) {
                                if (orderDetailData.getPackageId() == 0) {
                                    if (orderDetailData.getPropertyText() == null || orderDetailData.getPropertyText().isEmpty() || orderDetailData.getPropertyText().equals("null")) {

                                    }
                                    dualOrderDetailDatas.add(orderDetailData);
                                    // The list is re-sorted after each add, so it stays ordered by
                                    // OrderDetailData's natural order.
                                    Collections.sort(dualOrderDetailDatas);
                                }
                            }
                        }
                    }
                }
            }
        });
        CateAppManager.getInstance().getRestaurantWorker().dualPanelOrder(currOrderInfoDataList, currOrderInfoDataList.get(0).getTableName(), peopleCount, dualOrderDetailDatas);

        //双屏显示信息
        BigDecimal payableAmount= shouldAmount.subtract(havePaid).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? MXUtilsBigDecimal.BIG_DECIMAL_ZERO : shouldAmount.subtract(havePaid);
        CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckout(MXUtilsBigDecimal.bigDecimal2String_2(payableAmount), MXUtilsBigDecimal.bigDecimal2String_2(allPayAmount), MXUtilsBigDecimal.bigDecimal2String_2(couponPrivilege.add(cardCouponPrivilege).add(discountPrivilege).add(maLingPrivilege)), MXUtilsBigDecimal.bigDecimal2String_2(changeAmount));
    }
}
