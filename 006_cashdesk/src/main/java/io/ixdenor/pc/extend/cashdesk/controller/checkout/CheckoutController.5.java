/*
 * Computes and displays the checkout totals for the orders in currOrderInfoDataList. aboutPrice
 * collects every order detail and has prices recomputed. It then sums the original amount and
 * layers order, member, card and coupon discounts, rounding, service fee and extra charges into
 * shouldAmount. From that it derives the refund, change and payable figures, updates the labels
 * and the earlier-payment grid, and sends the amounts to the customer display and dual panel.
 * Order-level values such as module key, fees and coupon cards come from the first order only, and
 * the fields the method reads must be set before each call.
 */
package io.ixdenor.pc.extend.cashdesk.controller.checkout;

import static com.drasatro.frame.utils.MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
import static com.drasatro.frame.utils.MXUtilsBigDecimal.bigDecimal2String_2;
import static com.drasatro.frame.utils.MXUtilsBigDecimal.getBigDecimal;

import com.alibaba.fastjson.JSON;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.core.MXController;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.table.CouponsData;
import io.ixdenor.pc.extend.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.PayModelData;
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

/**
 * Totals live in fields so that each aboutPrice call can rebuild every derived amount. Fields the
 * method reads but never assigns itself, such as couponPrivilege, maLingPrivilege, curDiscount,
 * payMember, havePaid and paidDataMap, must be set before it runs.
 */
public class CheckoutController extends MXController {

    @FXML
    private Label labelAllAmount, labelServer, labelCouponAmount;
    /**
     * Format string with one %s, filled with the amount still payable after havePaid, clamped at
     * 0.00.
     */
    private String fmtPayableAmount;
    @FXML
    private Label labelPayableAmount;
    @FXML
    private Label labelRule;
    @FXML
    private Label lbNeedPay;
    @FXML
    private Label lableChange;
    /**
     * Format string with one %s, filled with the amount still needed after every payment counted
     * in allPayAmount.
     */
    private String lbNeedPayText;

    // 刚刚处理的支付的类型
    private PayModelData curPayModelData = null;
    /**
     * Source of stored trades, trade details and pay models, read when showing an earlier payment.
     */
    private CateSerializableManager cateSM;

    private ArrayList<OrderInfoData> currOrderInfoDataList;

    @FXML
    private Button buttonMoling;
    // 原价
    private BigDecimal allAmount = BIG_DECIMAL_ZERO;
    // 参与折扣的金额
    private BigDecimal orderDiscountBaseAmount = BIG_DECIMAL_ZERO;
    /**
     * Percentage scale: 100 means no order discount, and 90 takes 10 percent off the discount
     * base.
     */
    private BigDecimal curDiscount = getBigDecimal("100");
    // 折扣优惠
    private BigDecimal discountPrivilege = BIG_DECIMAL_ZERO;
    // 代金券金额
    private BigDecimal couponPrivilege = BIG_DECIMAL_ZERO;
    // 抹零
    private BigDecimal maLingPrivilege = BIG_DECIMAL_ZERO;
    // 获得抹零零头
    private BigDecimal roundAmount = BIG_DECIMAL_ZERO;
    // 应收
    private BigDecimal shouldAmount = BIG_DECIMAL_ZERO;
    // 找零
    private BigDecimal changeAmount = BIG_DECIMAL_ZERO;
    // 实付
    private BigDecimal allPayAmount = BIG_DECIMAL_ZERO;
    // 服务费
    private BigDecimal serverAmount = BIG_DECIMAL_ZERO;
    // 会员已优惠
    private BigDecimal memberDiscountPrivilege = BIG_DECIMAL_ZERO;
    // 会员卡 / 储值卡优惠
    private BigDecimal cardDiscountPrivilege = BIG_DECIMAL_ZERO;
    // 会员卡 / 储值卡代金券优惠
    private BigDecimal cardCouponPrivilege = BIG_DECIMAL_ZERO;
    // 当前会员卡折扣
    private BigDecimal curCardDiscount = getBigDecimal("1");
    // 当前已支付
    private BigDecimal havePaid = BIG_DECIMAL_ZERO;
    // 应退
    private BigDecimal shouldRefund = BIG_DECIMAL_ZERO;

    /**
     * Passed to the price recomputation together with the pay types; may be null, as its initial
     * value is.
     */
    private MemberInfoData payMember = null;
    // 已支付数据
    private HashMap<String, BigDecimal> paidDataMap;

    /**
     * Passed to the dual panel together with the orders and table name.
     */
    private int peopleCount = 0;
    private boolean isRefreshProductPrice = false;

    @FXML
    private Label lbPaidTime;
    @FXML
    private Label labelPaidAmount;
    @FXML
    private GridPane gpPaidDetails;


    @FXML
    ListView<OrderDetailData> listViewProduct;

    /**
     * 重新计算金额并刷新界面与客显
     */
    public void aboutPrice() {
        // Flattens the details of every non-null order, so later per-item sums cover the whole
        // list.
        ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<>();
        for(OrderInfoData data : currOrderInfoDataList) {
            if(data != null && data.getOrderDetailDatas() != null) {
                orderDetailDatas.addAll(data.getOrderDetailDatas());
            }
        }
        ArrayList<String> payTypes = new ArrayList<>();
        for(Map.Entry<String, BigDecimal> entry : paidDataMap.entrySet()) {
            if(entry != null) {
                payTypes.add(entry.getKey());
            }
        }

        // The pay type being handled joins the list only when it is not already a key of
        // paidDataMap, so no type appears twice.
        if (curPayModelData != null && !paidDataMap.containsKey(curPayModelData.getPayType())) {
            payTypes.add(curPayModelData.getPayType());
        }

        // Runs before any sum, so the totals below read the detail data as this call leaves it.
        // The list view is then refreshed to redraw those rows.
        CateAppManager.getInstance().getRestaurantWorker().productPriceData(currOrderInfoDataList, payMember, payTypes);

        if (isRefreshProductPrice) {
            isRefreshProductPrice = false;
        }
        listViewProduct.refresh();


        // Both sums restart from zero on every call, so repeated calls never accumulate.
        orderDiscountBaseAmount = BIG_DECIMAL_ZERO;
        allAmount = BIG_DECIMAL_ZERO;
        for(OrderInfoData orderInfoDataF : currOrderInfoDataList) {
            allAmount = allAmount.add(OrderInfoData.getAllAmountWithPrivilege(orderInfoDataF.getOrderDetailDatas()));
            orderDiscountBaseAmount = orderDiscountBaseAmount.add(orderInfoDataF.getOrderDiscountBaseAmount());
        }

        // 【单品优惠金额】 【代金券优惠金额】区分

        BigDecimal  productCouponAmount = OrderInfoData.getAllCouponAmount(orderDetailDatas);
        BigDecimal  productDiscountAmount = OrderInfoData.getAllDiscountAmount(orderDetailDatas);

        // Item-level coupon and discount totals for all orders are stored on the first order only.
        // The list must hold at least one order, since get(0) throws on an empty list.
        currOrderInfoDataList.get(0).setProductCouponAmount(productCouponAmount);
        currOrderInfoDataList.get(0).setProductDiscountAmount(productDiscountAmount);

        allAmount = OrderInfoData.getAllAmountWithPrivilege(orderDetailDatas);

        labelAllAmount.setText(String.format("￥%s", allAmount));

        // Starts from havePaid and adds every amount in paidDataMap; e.g. havePaid 0 and cash 100
        // gives 100.
        allPayAmount = havePaid;
        for(BigDecimal payAmount : paidDataMap.values()) {
            allPayAmount = allPayAmount.add(payAmount);
        }

        memberDiscountCalculate();

        // Order discount applied to the base minus the member privilege, on the percent scale,
        // rounded half up to cents. For example, curDiscount 90, base 200 and member 20 give 10 ×
        // 180 / 100 = 18.00.
        discountPrivilege = MXUtilsBigDecimal.getBigDecimal("100").subtract(curDiscount).multiply(orderDiscountBaseAmount.subtract(memberDiscountPrivilege)).divide(MXUtilsBigDecimal.getBigDecimal("100"), 2, BigDecimal.ROUND_HALF_UP);

        // 会员卡 / 储值卡折扣优惠：依次按每个折扣叠加计算
        cardDiscountPrivilege = BIG_DECIMAL_ZERO;
        curCardDiscount = getBigDecimal("1");
        CouponsData couponsDataNow = JSON.parseObject(currOrderInfoDataList.get(0).getCouponCardInfo(), CouponsData.class );
        if (couponsDataNow != null) {
            if (couponsDataNow.getDiscountList() != null) {
                // Each card discount applies to what remains after the earlier privileges, so they
                // compound. With list [0.9, 0.8], base 200, discountPrivilege 18 and member 20,
                // the first step takes 162 × 0.1 = 16.20 and the second 145.80 × 0.2 = 29.16,
                // giving 45.36, while curCardDiscount becomes 0.90 and then 0.72.
                for (BigDecimal hasDiscount : couponsDataNow.getDiscountList()) {
                    BigDecimal hasAmount = orderDiscountBaseAmount.subtract(discountPrivilege).subtract(memberDiscountPrivilege).subtract(cardDiscountPrivilege);
                    cardDiscountPrivilege = cardDiscountPrivilege.add(hasAmount.multiply(MXUtilsBigDecimal.getBigDecimal("1").subtract(hasDiscount)).setScale(2, BigDecimal.ROUND_HALF_UP));
                    curCardDiscount = curCardDiscount.multiply(hasDiscount).setScale(2, BigDecimal.ROUND_HALF_UP);
                }
            }
        }

        //代金券已选的卡
        if (currOrderInfoDataList.get(0).getCouponsData() != null) {
            CouponsData coupons = currOrderInfoDataList.get(0).getCouponsData();
            if (coupons.getDiscountList() != null) {
                // Selected coupon cards continue the same compounding. cardDiscountPrivilege is
                // not reset between the two loops, so these discounts apply to what the card info
                // list left.
                for (BigDecimal hasDiscount : coupons.getDiscountList()) {
                    BigDecimal hasAmount = orderDiscountBaseAmount.subtract(discountPrivilege).subtract(memberDiscountPrivilege).subtract(cardDiscountPrivilege);
                    cardDiscountPrivilege = cardDiscountPrivilege.add(hasAmount.multiply(MXUtilsBigDecimal.getBigDecimal("1").subtract(hasDiscount)).setScale(2, BigDecimal.ROUND_HALF_UP));
                    curCardDiscount = curCardDiscount.multiply(hasDiscount).setScale(2, BigDecimal.ROUND_HALF_UP);
                }
            }
        }

        // From here discountPrivilege holds the member, order and card discounts together;
        // continuing the example, 20 + 18 + 45.36 = 83.36.
        discountPrivilege = memberDiscountPrivilege.add(discountPrivilege).add(cardDiscountPrivilege);


        // The service fee takes the whole privilege total, coupons included, as an input along
        // with the first order's tea-seat amount.
        serverAmount = OrderInfoData.getRealServerAmount(allAmount, OrderInfoData.getTeaSeatAmount(currOrderInfoDataList.get(0).getOrderDetailDatas()), couponPrivilege.add(discountPrivilege).add(cardCouponPrivilege));

        // Only "eatIn" and "selfTake" assign shouldAmount; any other module key keeps the value
        // from the previous call. Dividing by one only sets scale 2, rounding half up.
        if (currOrderInfoDataList.get(0).getModuleKey().equals("eatIn")) {

            shouldAmount = allAmount.subtract(discountPrivilege).subtract(couponPrivilege.add(cardCouponPrivilege)).subtract(maLingPrivilege).add(serverAmount).add(currOrderInfoDataList.get(0).getFreight()).add(currOrderInfoDataList.get(0).getBookingAmount()).add(currOrderInfoDataList.get(0).getLowestDifference()).divide(MXUtilsBigDecimal.getBigDecimal("1"), 2, BigDecimal.ROUND_HALF_UP);
        } else if (currOrderInfoDataList.get(0).getModuleKey().equals("selfTake")) {

            serverAmount = BIG_DECIMAL_ZERO;
            // Self-take zeroes the computed service fee and instead adds the first order's own
            // stored service amount plus its package amount.
            shouldAmount = allAmount.subtract(discountPrivilege).subtract(couponPrivilege.add(cardCouponPrivilege)).subtract(maLingPrivilege).add(currOrderInfoDataList.get(0).getFreight()).add(currOrderInfoDataList.get(0).getServerAmount()).add(currOrderInfoDataList.get(0).getBookingAmount()).add(currOrderInfoDataList.get(0).getLowestDifference()).add(currOrderInfoDataList.get(0).getPackageAmount()).divide(MXUtilsBigDecimal.getBigDecimal("1"), 2, BigDecimal.ROUND_HALF_UP);
        }

        //  抹角计算
        String ruleEnd = calculateShouldAmountByAccuracyType();

        // A negative total is taken out of the card coupon, and any part the coupon cannot absorb
        // out of the card discount. For
        // example, -5 with a coupon of 30 leaves a coupon of 25 and shouldAmount 0.
        if(shouldAmount.compareTo(BIG_DECIMAL_ZERO) == -1) {
            if(cardCouponPrivilege.add(shouldAmount).compareTo(BIG_DECIMAL_ZERO) > -1) {
                cardCouponPrivilege = cardCouponPrivilege.add(shouldAmount);
            } else {
                // When the coupon cannot absorb the overshoot, the leftover negative part lowers
                // cardDiscountPrivilege. For example, -40 with a coupon of 30 leaves -10, sets the
                // coupon to 0 and reduces the card discount by 10.
                shouldAmount = cardCouponPrivilege.add(shouldAmount);
                cardCouponPrivilege = BIG_DECIMAL_ZERO;
                cardDiscountPrivilege = cardDiscountPrivilege.add(shouldAmount);
            }

            shouldAmount = BIG_DECIMAL_ZERO;
        }

        // The coupon label and the dual panel show the same total of coupon, card coupon, discount
        // and rounding privileges.
        labelCouponAmount.setText(String.format("￥%s", bigDecimal2String_2(couponPrivilege.add(cardCouponPrivilege).add(discountPrivilege).add(maLingPrivilege))));

        // 应退
        shouldRefund = shouldAmount.subtract(havePaid);
        // Capped at zero from above, so it is negative only when havePaid exceeds shouldAmount;
        // e.g. 80 due with 100 already paid gives -20, shown as 应退 20.00.
        if (shouldRefund.compareTo(BIG_DECIMAL_ZERO) > 0) {
            shouldRefund = BIG_DECIMAL_ZERO;
        }
        // 需要找零钱
        if (shouldRefund.compareTo(BIG_DECIMAL_ZERO) == 0) {
            // With no refund, change is every payment minus the amount due; e.g. 80 due, havePaid
            // 0 and cash 100 give 20. With a refund pending, change counts only the paidDataMap
            // amounts, since allPayAmount minus havePaid is their sum.
            changeAmount = allPayAmount.subtract(shouldAmount);
        } else {
            changeAmount = allPayAmount.subtract(havePaid);
        }

        if(changeAmount.compareTo(BIG_DECIMAL_ZERO) < 0) {
            changeAmount = BIG_DECIMAL_ZERO;
        }

        // 有会员优惠时在规则后显示“（会员已优惠￥XX）”
        boolean flag = false;
        if(memberDiscountPrivilege.compareTo(BIG_DECIMAL_ZERO) == 1) {
            flag = true;
        }
        String couponEnd = flag ? String.format("(会员已优惠￥%s)", memberDiscountPrivilege) : "";
        // The payable label subtracts only havePaid, while lbNeedPay subtracts allPayAmount, which
        // also counts the paidDataMap payments. Both show 0.00 instead of a negative figure.
        labelPayableAmount.setText(String.format(fmtPayableAmount, shouldAmount.subtract(havePaid).compareTo(BIG_DECIMAL_ZERO) == -1 ? "0.00" : bigDecimal2String_2(shouldAmount.subtract(havePaid))));
        labelRule.setText(String.format("%s%s", ruleEnd, couponEnd));
        lbNeedPay.setText(String.format(lbNeedPayText, shouldAmount.subtract(allPayAmount).compareTo(BIG_DECIMAL_ZERO) == -1 ? "0.00" : bigDecimal2String_2(shouldAmount.subtract(allPayAmount))));
        // A pending refund replaces the change line, so the two never show at once.
        if (shouldRefund.compareTo(BIG_DECIMAL_ZERO) == -1) {
            lableChange.setText(String.format("应退：￥%s", bigDecimal2String_2(shouldRefund.abs())));
        } else {
            lableChange.setText(String.format("找零：￥%s", bigDecimal2String_2(changeAmount)));
        }

        // The style class is added again on each call that has rounding, and removeAll clears
        // every copy. The button text adds roundAmount to maLingPrivilege.
        if (maLingPrivilege.compareTo(BIG_DECIMAL_ZERO) == 0) {
            buttonMoling.setText("自动抹零");
            buttonMoling.getStyleClass().removeAll("button-moling");
        } else {
            buttonMoling.setText(String.format("自动抹零\n(-%s元)", maLingPrivilege.add(roundAmount)));
            buttonMoling.getStyleClass().add("button-moling");
        }

        labelServer.setText(String.format("￥%s", bigDecimal2String_2(serverAmount)));

        labelPaidAmount.setText(String.format("￥%s", bigDecimal2String_2(havePaid)));

        // A nonzero tradeId on the first order points to a stored trade, whose creation time and
        // per-payment lines are read from cateSM.
        if (currOrderInfoDataList.get(0).getTradeId() != 0) {
            OrderTradeData orderTradeDataOld = (OrderTradeData) cateSM.getOrderTradeDataHashMap().get(currOrderInfoDataList.get(0).getTradeId());
            if (orderTradeDataOld != null) {
                lbPaidTime.setText(MXUtilsDateTime.date2String(orderTradeDataOld.getCreateTime().getTime(), "yyyy-MM-dd HH:mm"));

                ArrayList<OrderTradeDetailData> orderTradeDetailDatas = cateSM.getTradeDetailDataByTradeId(orderTradeDataOld.getId());
                // Cleared before refilling, so rows from earlier calls do not stack up.
                gpPaidDetails.getChildren().clear();
                if (orderTradeDetailDatas != null) {
                    for (int i = 0; i < orderTradeDetailDatas.size(); i++) {
                        // A null entry still uses up its row index i, leaving an empty grid row.
                        if (orderTradeDetailDatas.get(i) == null) {
                            continue;
                        }
                        Label label = new Label(String.format("￥%s", orderTradeDetailDatas.get(i).getAmount()));
                        label.getStyleClass().add("label-paid-info");

                        Label labelType = new Label();
                        labelType.getStyleClass().add("label-paid-info");

                        HashMap<String, PayModelData> hashMap = new HashMap<>();

                        // Pay models are indexed by pay type to give each detail line its name;
                        // "——" marks a type with no model.
                        for (PayModelData payModelData : cateSM.getPayModelDataHashMap().values()) {
                            hashMap.put(payModelData.getPayType(), payModelData);
                        }

                        PayModelData payModelData = hashMap.get(orderTradeDetailDatas.get(i).getPayType());
                        if (payModelData != null) {
                            labelType.setText(payModelData.getPayName());
                        } else {
                            labelType.setText("——");
                        }
                        // The amount column takes the spare width and the type name is
                        // right-aligned.
                        GridPane.setHgrow(label, Priority.ALWAYS);
                        GridPane.setHalignment(labelType, HPos.RIGHT);
                        gpPaidDetails.add(label, 0, i);
                        gpPaidDetails.add(labelType, 1, i);
                    }
                }
            }
        }

        // The customer display gets the still-payable amount floored to two decimals, with a
        // negative amount sent as zero.
        CateAppManager.getInstance().getRestaurantWorker().writeCustomerDisplay(3, String.valueOf(MXUtilsBigDecimal.bigDecimalFloor_2(shouldAmount.subtract(havePaid).compareTo(BIG_DECIMAL_ZERO) == -1 ? BIG_DECIMAL_ZERO : shouldAmount.subtract(havePaid))));


        ArrayList<OrderDetailData> dualOrderDetailDatas = new ArrayList<>();
        currOrderInfoDataList.forEach(new Consumer<OrderInfoData>() {
            @Override
            public void accept(OrderInfoData orderInfoData) {
                if (orderInfoData == null || orderInfoData.getOrderDetailDatas() == null) {
                    return;
                }

                for (OrderDetailData orderDetailData : orderInfoData.getOrderDetailDatas()) {
                    // Only items with a positive count and packageId 0 go to the dual panel. The
                    // list is re-sorted by its elements' natural order after each addition.
                    if (orderDetailData.getCount() <= 0 || orderDetailData.getPackageId() != 0) {
                        continue;
                    }

                    if (orderDetailData.getPropertyText() != null && !orderDetailData.getPropertyText().isEmpty()) {
                        if (orderDetailData.getPropertyText().equals("null")) {

                        }
                    }
                    dualOrderDetailDatas.add(orderDetailData);
                    Collections.sort(dualOrderDetailDatas);
                }
            }
        });
        CateAppManager.getInstance().getRestaurantWorker().dualPanelOrder(currOrderInfoDataList, currOrderInfoDataList.get(0).getTableName(), peopleCount, dualOrderDetailDatas);
        // Same clamped payable amount as labelPayableAmount, sent with the paid, privilege and
        // change totals.
        final BigDecimal payableAmount =  shouldAmount.subtract(havePaid).compareTo(BIG_DECIMAL_ZERO) == -1 ? BIG_DECIMAL_ZERO : shouldAmount.subtract(havePaid);
        CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckout(bigDecimal2String_2(payableAmount), bigDecimal2String_2(allPayAmount), bigDecimal2String_2(couponPrivilege.add(cardCouponPrivilege).add(discountPrivilege).add(maLingPrivilege)), bigDecimal2String_2(changeAmount));
    }
}
