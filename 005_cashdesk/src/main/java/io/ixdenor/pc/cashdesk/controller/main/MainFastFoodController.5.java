package io.ixdenor.pc.cashdesk.controller.main;

import com.alibaba.fastjson.JSON;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.core.MXController;
import io.ixdenor.pc.cashdesk.controller.dialog.CheckoutOrderFreeController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.table.CouponsData;
import io.ixdenor.pc.cashdesk.model.table.DictReasonData;
import io.ixdenor.pc.cashdesk.model.table.MarketDiscountData;
import io.ixdenor.pc.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.PayModelData;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.function.Consumer;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;

public class MainFastFoodController extends MXController {
    @FXML
    private ListView<OrderDetailData> lvProduct;
    private CateSerializableManager cateSM;
    // 当前选择的支付方式
    private PayModelData curPayModelData = null;

    // 当前订单
    private OrderInfoData curOrderInfoData;
    @FXML
    private Label lbOrderNum;
    @FXML
    private Label lbOrderAmount;
    @FXML
    private Label lbOrderCoupon;
    private MemberInfoData payMember;// 结账时选择的会员

    /**
     * The key is the pay type string from getPayType and the value is the amount entered for it.
     */
    private HashMap<String, BigDecimal> paidDataMap;
    @FXML
    private Label labelPaidAmount, labelRefundAmount, labelPayableAmount, labelRule;

    @FXML
    private Label lbNeedPay;
    @FXML
    private Label lableChange;
    private BigDecimal allAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO, orderDiscountBaseAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO; // 订单总金额与计算规则的基础金额
    /**
     * This is a percentage where 100 means no discount. The member and card discounts below are
     * multipliers where 1 means none.
     */
    private BigDecimal curDiscount = MXUtilsBigDecimal.getBigDecimal("100"); // 当前整单折扣（百分比）
    private BigDecimal discountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO; // 总整单优惠
    private BigDecimal couponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO; // 总整单扣减金额
    private BigDecimal maLingPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO; // 抹零优惠
    private BigDecimal roundAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO; // 取整金额
    private BigDecimal shouldAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO; // 应收金额
    private BigDecimal changeAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;// 找零金额
    private BigDecimal allPayAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;   //所有支付方式的金额总数
    private BigDecimal serverAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO; // 服务费
    private BigDecimal memberDiscountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO; // 会员折扣优惠
    private BigDecimal cardDiscountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO; // 卡券折扣优惠
    private BigDecimal cardCouponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO; // 卡券总扣
    private BigDecimal curMemberDiscount = MXUtilsBigDecimal.getBigDecimal("1");//当前的会员折扣
    private BigDecimal curCardDiscount = MXUtilsBigDecimal.getBigDecimal("1");//当前的优惠卡的折扣
    private BigDecimal havePaid = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;  //已经支付的金额
    private BigDecimal shouldRefund = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;   //应该退款的金额

    private String fmtAllAmount,
            fmtCouponAmount,
            lbNeedPayText,
            lableChangeText,
            fmtPayableAmount,
            fmtPaidAmount,
            fmtRefundAmount;

    // 自动抹零按钮
    @FXML
    private Button buttonMoling;
    @FXML
    private CheckBox checkBoxPay;

    // 计算订单金额、优惠（包括会员）与支付信息并刷新界面
    private void aboutPrice() {
        ArrayList<OrderInfoData> currOrderInfoDataList = new ArrayList<>();
        currOrderInfoDataList.add(curOrderInfoData);
        ArrayList<OrderDetailData> detailDatas = new ArrayList<>();
        for (OrderInfoData data : currOrderInfoDataList) {
            if (data.getOrderDetailDatas() != null)
                detailDatas.addAll(data.getOrderDetailDatas());
        }
        lvProduct.refresh();
        BigDecimal productCouponAmount = OrderInfoData.getAllCouponAmount(detailDatas);
        BigDecimal productDiscountAmount = OrderInfoData.getAllDiscountAmount(detailDatas);
        // Product-level coupon and discount totals are written back to the order on every
        // recalculation.
        currOrderInfoDataList.get(0).setProductCouponAmount(productCouponAmount);
        currOrderInfoDataList.get(0).setProductDiscountAmount(productDiscountAmount);

        allAmount = OrderInfoData.getAllAmountWithPrivilege(detailDatas);
        lbOrderAmount.setText(String.format(fmtAllAmount, MXUtilsBigDecimal.bigDecimal2String_2(allAmount)));
        final String orderTitle = "单号：%s";
        lbOrderNum.setText(String.format(orderTitle, curOrderInfoData == null ? "——" : String.valueOf(curOrderInfoData.getId())));
        // allPayAmount is the earlier paid amount plus every amount entered per pay type.
        allPayAmount = havePaid;// 已支付金额加上各支付方式的金额
        for (BigDecimal payAmount : paidDataMap.values()) {
            allPayAmount = allPayAmount.add(payAmount);
        }

        // 计算会员的折扣
        memberDiscountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        curMemberDiscount = MXUtilsBigDecimal.getBigDecimal("1");//会员折扣清零
        // 支付方式不是免单，且存在会员，且未勾选免会员折扣，则计算会员优惠
        if (payMember != null && !checkBoxPay.isSelected() && curPayModelData != null && !curPayModelData.getPayType().equals("free")) {
            // 订单还没有支付金额，或者只有当前支付方式的支付金额
            if (paidDataMap.size() == 0 || (paidDataMap.size() < 2 && paidDataMap.get(curPayModelData.getPayType()) != null)) {
                ArrayList<OrderDetailData> odData = new ArrayList<>();
                for (OrderInfoData data : currOrderInfoDataList) {
                    if (data.getOrderDetailDatas() != null)
                        odData.addAll(data.getOrderDetailDatas());
                }

                // 现金、支付宝（已启用时）、微信、会员钱包、信用卡支付可查询会员折扣
                if (curPayModelData != null) {
                    // Only these pay types can get a member discount, and alipay qualifies only
                    // when the branch setting is 1.
                    if (curPayModelData.getPayType().equals("cash") || (curPayModelData.getPayType()
                            .equals("alipay") && cateSM.getCurSubbranchSettingData().getIsUseAlipay() == 1) ||
                            curPayModelData.getPayType().equals("wx") || curPayModelData.getPayType().equals("member_wallet") ||
                            curPayModelData.getPayType().equals("credit")) {
                        // The rule is looked up against orderDiscountBaseAmount rather than
                        // allAmount, and the module key comes from the first order only.
                        MarketDiscountData md = CateAppManager.getInstance().getRestaurantWorker().findUsefulMarketDiscount(
                                orderDiscountBaseAmount,
                                payMember.getMemberLevelId(),
                                currOrderInfoDataList.get(0).getModuleKey(), // 目前只以第一个订单作为标准
                                curPayModelData.getPayType(),
                                odData);
                        if (md != null) {
                            // The member discount is floored to two decimals, so it never rounds
                            // up in the customer's favour.
                            memberDiscountPrivilege = MXUtilsBigDecimal.bigDecimalFloor_2(md.getRealDiscountAmount());
                            curMemberDiscount = md.getDiscount();
                        } else
                            memberDiscountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
                    }
                }
            }
        }
        // 计算订单整单打折
        discountPrivilege = MXUtilsBigDecimal.getBigDecimal("100").subtract(curDiscount).multiply(orderDiscountBaseAmount.subtract(memberDiscountPrivilege)).divide(
                MXUtilsBigDecimal.getBigDecimal("100"), 2, BigDecimal.ROUND_HALF_UP);
        // This is reset on every call so repeated recalculation does not add the card discount
        // twice.
        cardDiscountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

        // 根据订单保存的优惠卡信息计算卡券折扣
        CouponsData couponsData = JSON.parseObject(currOrderInfoDataList.get(0).getCouponCardInfo(), CouponsData.class);
        if (couponsData != null) {
            if (couponsData.getDiscountList() != null) {
                cardDiscountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
                curCardDiscount = MXUtilsBigDecimal.getBigDecimal("1");
                for (BigDecimal discountData : couponsData.getDiscountList()) {
                    BigDecimal newAmount = orderDiscountBaseAmount.subtract(discountPrivilege).subtract(memberDiscountPrivilege).subtract(cardDiscountPrivilege);
                    // Card discounts stack, so each rate applies to what is left after the earlier
                    // ones. With base 100 and rates 0.9 then 0.8, the privilege is 10 and then 10
                    // + 90 × 0.2 = 28, and curCardDiscount becomes 0.72.
                    cardDiscountPrivilege = cardDiscountPrivilege.add((newAmount.multiply(MXUtilsBigDecimal.getBigDecimal("1").subtract(discountData))));// 叠加着算
                    curCardDiscount = curCardDiscount.multiply(discountData).setScale(2, BigDecimal.ROUND_HALF_UP);
                }
            }
        }

        // 当前选择的卡券优惠
        if (cateSM.getCurCouponsData() != null) {
            CouponsData coupons = cateSM.getCurCouponsData();
            if (coupons.getCouponList() != null) {
                for (BigDecimal couponData : coupons.getCouponList()) {
                    cardDiscountPrivilege = cardDiscountPrivilege.add(couponData);
                }
            }
            if (coupons.getDiscountList() != null) {
                for (BigDecimal discountData : coupons.getDiscountList()) {
                    // Flat coupon amounts are already in cardDiscountPrivilege, so the rate
                    // applies after them. With base 100, coupon 10 and rate 0.9, the remainder is
                    // 90 and the privilege becomes 19.
                    BigDecimal newAmount = orderDiscountBaseAmount.subtract(discountPrivilege).subtract(memberDiscountPrivilege).subtract(cardDiscountPrivilege);
                    cardDiscountPrivilege = cardDiscountPrivilege.add((newAmount.multiply(MXUtilsBigDecimal.getBigDecimal("1").subtract(discountData))));// 叠加着算
                }
            }
        }
        // 设置最终的优惠
        discountPrivilege = memberDiscountPrivilege.add(discountPrivilege).add(cardDiscountPrivilege);
        // 计算订单总服务费
        serverAmount = OrderInfoData.getRealServerAmount(allAmount, OrderInfoData.getTeaSeatAmount(currOrderInfoDataList.get(0).
                getOrderDetailDatas()), couponPrivilege.add(discountPrivilege).add(cardCouponPrivilege));
        // 计算应收金额
        shouldAmount = allAmount.subtract(discountPrivilege).subtract(couponPrivilege.add(cardCouponPrivilege)).subtract(maLingPrivilege).add(serverAmount)
                .add(currOrderInfoDataList.get(0).getFreight()).add(currOrderInfoDataList.get(0).getBookingAmount()). // 订单运费以及预订费加入到实收
                add(currOrderInfoDataList.get(0).getLowestDifference()). // 加上低价差额
                divide(MXUtilsBigDecimal.getBigDecimal("1"), 2, BigDecimal.ROUND_HALF_UP);// 保留两位小数
        // 按门店设置的精度处理应收金额
        String ruleEnd = calculateShouldAmountByAccuracyType();
        // 判断整单抵扣后卡券抵扣金额是否满足  若不满足，需要将套餐优惠卡券剩余部分直接抹零
        if (shouldAmount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 && shouldAmount.add(cardCouponPrivilege).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) > -1) {
            // A negative amount due that the card coupon deduction can absorb is taken out of
            // cardCouponPrivilege, so the amount due ends at zero. For example, shouldAmount -3.00
            // and cardCouponPrivilege 5.00 give cardCouponPrivilege 2.00 and shouldAmount 0.
            if (cardCouponPrivilege.add(shouldAmount).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) > -1) {
                cardCouponPrivilege = cardCouponPrivilege.add(shouldAmount);
            } else {
                shouldAmount = cardCouponPrivilege.add(shouldAmount);
                cardCouponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
                cardDiscountPrivilege = cardDiscountPrivilege.add(shouldAmount);
            }
            shouldAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        }
        // 所有优惠的金额
        lbOrderCoupon.setText(String.format(fmtCouponAmount, MXUtilsBigDecimal.bigDecimal2String_2(couponPrivilege.add(cardCouponPrivilege).add(discountPrivilege).add(maLingPrivilege))));

        // 计算应退金额与找零
        shouldRefund = shouldAmount.subtract(havePaid);
        // shouldRefund is kept at zero or below. A negative value means earlier payments exceed
        // the amount due, for example due 80 and paid 100 give -20.
        if (shouldRefund.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) > 0)
            shouldRefund = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        // When nothing is owed back, change is everything entered minus the amount due. For
        // example, due 45.00 with cash 50.00 gives 5.00. Otherwise change is only the amounts
        // entered this time, since allPayAmount minus havePaid is the sum of paidDataMap.
        if (shouldRefund.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0) // 如果应当退款为 0 计算找零，否则找零为本次各支付方式的金额
            changeAmount = allPayAmount.subtract(shouldAmount);
        else
            changeAmount = allPayAmount.subtract(havePaid);
        // Change is never shown as negative.
        if (changeAmount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0)
            changeAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

        labelRefundAmount.setText(String.format(fmtRefundAmount, MXUtilsBigDecimal.bigDecimal2String_2(shouldRefund)));

        // 显示会员优惠
        String couponEnd = "";
        if (memberDiscountPrivilege.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1)
            couponEnd = String.format("(会员已优惠￥%s)", memberDiscountPrivilege);

        // When payments exceed the amount due, the payable amount shows 0.00 instead of a negative
        // figure.
        labelPayableAmount.setText(String.format(fmtPayableAmount, shouldAmount.subtract(havePaid).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ?
                "0.00" : MXUtilsBigDecimal.bigDecimal2String_2(shouldAmount.subtract(havePaid))));
        labelRule.setText(String.format("%s%s", ruleEnd, couponEnd));// 精度规则与会员优惠
        lbNeedPay.setText(String.format(lbNeedPayText, shouldAmount.subtract(allPayAmount).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? "0.00" :
                MXUtilsBigDecimal.bigDecimal2String_2(shouldAmount.subtract(allPayAmount))));
        lableChange.setText(String.format(lableChangeText, MXUtilsBigDecimal.bigDecimal2String_2(changeAmount)));
        // The button shows the zeroing discount together with the rounding adjustment.
        buttonMoling.setText((maLingPrivilege.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0) ? "自动抹零" : String.format("自动抹零\n(-%s元)", maLingPrivilege.add(roundAmount)));
        labelPaidAmount.setText(String.format(fmtPaidAmount, MXUtilsBigDecimal.bigDecimal2String_2(havePaid)));

        // 更新客显
        CateAppManager.getInstance().getRestaurantWorker().writeCustomerDisplay(3, String.valueOf(MXUtilsBigDecimal.bigDecimalFloor_2((shouldAmount.subtract(havePaid).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ?
                MXUtilsBigDecimal.BIG_DECIMAL_ZERO : shouldAmount.subtract(havePaid)))));

        {
            //向副屏发送商品数据
            final ArrayList<OrderDetailData> dualOrderDetailDatas = new ArrayList<>();
            currOrderInfoDataList.forEach(new Consumer<OrderInfoData>() {
                @Override
                public void accept(OrderInfoData orderInfoData) {
                    // Only items with a count above zero that are not part of a package (packageId
                    // 0) go to the second screen.
                    for (OrderDetailData orderDetailData : orderInfoData.getOrderDetailDatas()) {
                        // 只发送数量大于0且不属于套餐的菜品
                        if (orderDetailData.getCount() > 0 && orderDetailData.getPackageId() == 0L) {
                            if (orderDetailData.getPropertyText() != null && !orderDetailData.getPropertyText().isEmpty()) {
                                orderDetailData.getPropertyText().equals("null");
                            }

                            dualOrderDetailDatas.add(orderDetailData);
                            Collections.sort(dualOrderDetailDatas);
                        }
                    }
                }
            });

            // 向副屏发送订单菜品
            CateAppManager.getInstance().getRestaurantWorker().dualPanelOrder(currOrderInfoDataList, currOrderInfoDataList.get(0).getTableName(), 0, dualOrderDetailDatas);
        }

        //向副屏更新结账数据
        BigDecimal payableAmount = shouldAmount.subtract(havePaid).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? MXUtilsBigDecimal.BIG_DECIMAL_ZERO : shouldAmount.subtract(havePaid);
        // The second screen gets the same payable amount clamped at zero as the labels.
        CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckout(
                MXUtilsBigDecimal.bigDecimal2String_2(payableAmount),
                MXUtilsBigDecimal.bigDecimal2String_2(allPayAmount),
                MXUtilsBigDecimal.bigDecimal2String_2(couponPrivilege.add(cardCouponPrivilege).add(discountPrivilege).add(maLingPrivilege)),
                MXUtilsBigDecimal.bigDecimal2String_2(changeAmount));
    }

    // 按门店设置的精度处理应收金额，返回精度规则的说明文本
    public String calculateShouldAmountByAccuracyType() {
        //00-不处理，01~03-保留1位小数（四舍五入/进位/舍去），04~06-取整（四舍五入/进位/舍去）
        BigDecimal oldShouldAmount = shouldAmount;
        String rule = "";
        // Codes 01-03 keep one decimal and 04-06 keep none. Any other code leaves shouldAmount
        // unchanged, sets roundAmount to 0 and returns an empty rule. This method overwrites
        // shouldAmount and roundAmount, so it must run after shouldAmount is summed and before the
        // negative check.
        switch (cateSM.getCurSubbranchSettingData().getAccuracyType()) {
            case "01":
                shouldAmount = shouldAmount.divide(MXUtilsBigDecimal.getBigDecimal("1"), 1, BigDecimal.ROUND_HALF_UP);
                rule = "(四舍五入 %s元)";
                break;
            case "02":
                shouldAmount = shouldAmount.divide(MXUtilsBigDecimal.getBigDecimal("1"), 1, BigDecimal.ROUND_UP);
                rule = "(近位取整 %s元)";
                break;
            case "03":
                shouldAmount = shouldAmount.divide(MXUtilsBigDecimal.getBigDecimal("1"), 1, BigDecimal.ROUND_DOWN);
                rule = "(舍尾取整 %s元)";
                break;
            case "04":
                shouldAmount = shouldAmount.divide(MXUtilsBigDecimal.getBigDecimal("1"), 0, BigDecimal.ROUND_HALF_UP);
                rule = "(四舍五入 %s元)";
                break;
            case "05":
                shouldAmount = shouldAmount.divide(MXUtilsBigDecimal.getBigDecimal("1"), 0, BigDecimal.ROUND_UP);
                rule = "(近位取整 %s元)";
                break;
            case "06":
                shouldAmount = shouldAmount.divide(MXUtilsBigDecimal.getBigDecimal("1"), 0, BigDecimal.ROUND_DOWN);
                rule = "(舍尾取整 %s元)";
                break;
            default:
                rule = "";
        }
        // roundAmount is positive when the rule lowered the amount and negative when it raised it.
        // With "05", 12.31 becomes 13 and roundAmount is -0.69. With "06", it becomes 12 and
        // roundAmount is 0.31.
        roundAmount = oldShouldAmount.subtract(shouldAmount);
        if (rule.isEmpty()) return rule;
        // The sign is flipped so the text shows the change to the customer, with an explicit "+"
        // when the amount went up. The examples above show "+0.69" and "-0.31".
        BigDecimal amount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO.subtract(roundAmount);
        if (amount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1)
            return String.format(rule, String.format("+%s", amount));
        else
            return String.format(rule, amount);
    }

    // 从paidDataMap中获取该支付方式已录入的金额文本
    protected String getCurPayAmount(PayModelData selectPayModelData) {
        // A missing or zero amount returns an empty string so the input field shows blank.
        if (paidDataMap.containsKey(selectPayModelData.getPayType()))
            return paidDataMap.get(selectPayModelData.getPayType()).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 ? ""
                    : MXUtilsBigDecimal.bigDecimal2String_2(paidDataMap.get(selectPayModelData.getPayType()));
        return "";
    }

    // 设置免单
    protected void free() {
        // Totals are refreshed before the free-order dialog opens so it works on current amounts.
        aboutPrice();
        CateDialogHelper.showDialog(CheckoutOrderFreeController.class).setOrderFreeSelectListener(new CheckoutOrderFreeController.OrderFreeSelectListener() {

            // Confirming without a reason only shows a prompt. Cancelling restores the previous
            // pay type selection.
            @Override
            public void onConfirm(DictReasonData dictReasonData, boolean isFree) {
                // 确定
                if (isFree) {
                    // 选择了理由
                    if (dictReasonData != null)
                        MainFastFoodController.this.freeOrder(dictReasonData);
                        // 没有选择理由
                    else
                        CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_choice_free_order_reason"), 1);
                } else {
                    // 点击了取消，重新恢复结账的支付方式状态
                    MainFastFoodController.this.selectOLdPayModel();
                }
            }
        });
    }
}
