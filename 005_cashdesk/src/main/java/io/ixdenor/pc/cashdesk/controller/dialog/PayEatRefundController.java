/*
 * Shows a dialog for refunding items from a paid order: it lists the items, computes the refund,
 * offers refund methods as radio buttons, and on confirm either voids the whole order or checks it
 * out again with fewer items. onCreate fetches the managers, and each initData call then loads the
 * order's trade record and rebuilds both grids. For a partial refund, initData calls checkout,
 * which takes the pending cancel counts off the order lines and builds the VoidCheckoutData that
 * onSure passes to fastCheckout. onCancel adds those counts back. The fields carry state from
 * initData to whichever of onSure or onCancel ends the dialog.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.data.VoidCheckoutData;
import io.ixdenor.pc.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.cashdesk.model.table.MemberPointLog;
import io.ixdenor.pc.cashdesk.model.table.MemberPointRule;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeDetailData;
import io.ixdenor.pc.cashdesk.model.table.PayModelData;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;

import java.math.BigDecimal;
import java.util.ArrayList;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

public class PayEatRefundController extends MXDialogController {
    public static String PANE_NAME = "dialog/pay_eat_refund";
    @FXML
    Label lbRefundCount;
    @FXML
    Label lbRefundAmount;
    @FXML
    Label lbShouldRefundAmount;
    @FXML
    GridPane gpOrderDetails;
    @FXML
    GridPane gpRefundPayType;
    /**
     * The single toggle group for every refund-method radio button, so at most one is selected.
     * onSure reads its selection, and initData deselects and empties it before rebuilding.
     */
    private ToggleGroup group;
    private CateDatabaseManager cateDB;
    private CateAppManager cateApp;
    private CateSerializableManager cateSM;
    /**
     * Set only when an original-route button was added, otherwise null. onSure compares the
     * selection to it by reference, and because it has no user data, selecting it gives a null
     * PayModelData.
     */
    private RadioButton rbOriginalRefund;
    private OrderInfoData orderInfoData;
    private OrderTradeData orderTradeData;//原订单的交易信息
    /**
     * In void mode this is the trade's income amount. In partial mode it is the new amount due
     * minus the amount paid, so a refund is negative: paid 120.00 and new due 87.40 gives -32.60.
     * The labels show its absolute value.
     */
    private BigDecimal shouldRefund = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;//应退金额
    /**
     * Used only to compare against the absolute value of shouldRefund, so the refund label can
     * note a cashier discount or surcharge.
     */
    private BigDecimal shouldRefundTemp = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;//按菜品单价计算的退单金额，忽略优惠减免
    /**
     * True when the whole order is voided. It selects the branch taken in initData, onSure and
     * onCancel.
     */
    private boolean isCancel = false;
    /**
     * Payment lines offered for refund, with cash first. In partial mode a blank cash entry with
     * id 0 may be placed at the front.
     */
    private ArrayList<OrderTradeDetailData> tradeDetailDatas;
    /**
     * Built by checkout only in partial mode and null in void mode. onSure fills in the refund
     * amount and method before passing it to fastCheckout.
     */
    private VoidCheckoutData checkoutData;


    @Override
    protected void onCreate() {
        super.onCreate();
        // The managers are singletons fetched once per dialog. tradeDetailDatas is allocated here
        // and only cleared on later initData calls.
        group = new ToggleGroup();
        cateDB = CateAppManager.getInstance().getCateTableManager();
        cateApp = CateAppManager.getInstance();
        cateSM = CateSerializableManager.getInstance();
        tradeDetailDatas = new ArrayList<>();
    }

    /**
     * Must run after onCreate, since it uses cateDB, group and tradeDetailDatas. In partial mode
     * it mutates the order lines through checkout, so each call must end in onSure or onCancel.
     */
    public void initData(OrderInfoData orderInfoData, ArrayList<OrderDetailData> refundOrderDetails, boolean isCancel) {
        // Clears the previous call's button and checkout data so a reused dialog cannot act on
        // stale state.
        this.isCancel = isCancel;
        rbOriginalRefund = null;
        checkoutData = null;

        // On missing order or trade data, a toast is shown and onCancel closes the dialog before
        // any grid is touched.
        if (orderInfoData == null) {
            CateDialogHelper.showToastDialog("订单数据异常", 1);
            onCancel();
            return;
        }
        OrderTradeData orderTradeData = cateDB.getOrderTradeTable().findDataById(orderInfoData.getTradeId());
        if (orderTradeData == null) {
            CateDialogHelper.showToastDialog("订单流水数据异常", 1);
            onCancel();
            return;
        }

        this.orderInfoData = orderInfoData;
        this.orderTradeData = orderTradeData;

        // Both grids are emptied and the toggle group is deselected, then cleared, so old buttons
        // cannot stay selected or grouped.
        gpOrderDetails.getChildren().clear();
        gpRefundPayType.getChildren().clear();
        group.selectToggle(null);
        group.getToggles().clear();
        // The list index is used as the grid row and as the shown number. Null entries are skipped
        // but still use up an index.
        for (int i = 0; i < refundOrderDetails.size(); i++) {
            if (refundOrderDetails.get(i) != null) {
                initDetail(gpOrderDetails, refundOrderDetails.get(i), i);
            }
        }

        // Adds up truePrice × applyCancelCount over lines with a positive count. Lines at 12.50×2
        // and 8.00×1 give a count of 3 and a total of 33.00.
        int applyCancelCount = 0;
        shouldRefund = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        for (OrderDetailData orderDetailData : refundOrderDetails) {
            if (orderDetailData != null && orderDetailData.getApplyCancelCount() > 0) {
                applyCancelCount += orderDetailData.getApplyCancelCount();
                shouldRefund = shouldRefund.add(orderDetailData.getTruePrice().multiply(MXUtilsBigDecimal.getBigDecimal(String.valueOf(orderDetailData.getApplyCancelCount()))));
            }
        }
        // Keeps the undiscounted sum before shouldRefund is replaced below.
        shouldRefundTemp = shouldRefund;

        // Voiding refunds the full income. Otherwise checkout sets shouldRefund as a side effect
        // and also lowers the line counts.
        if (isCancel) {
            shouldRefund = orderTradeData.getIncomeAmount();
        } else {
            checkoutData = checkout();
        }

        lbRefundCount.setText(String.format("退单数量:%d项", applyCancelCount));

        String refundStr = "";
        // BigDecimal.compareTo returns -1, 0 or 1. With an undiscounted 33.00 and an actual refund
        // of 30.00 the result is -1, so the label adds a discount note of 3.00. When they are
        // equal, no note is added.
        int refund = shouldRefund.abs().compareTo(shouldRefundTemp);
        switch (refund) {
            case -1:
                refundStr = String.format("(收银优惠￥%s)", MXUtilsBigDecimal.bigDecimal2String_2(shouldRefundTemp.subtract(shouldRefund.abs())));
                break;
            case 1:
                refundStr = String.format("(收银加价￥%s)", MXUtilsBigDecimal.bigDecimal2String_2(shouldRefund.abs().subtract(shouldRefundTemp)));
                break;
        }

        if (refundStr.isEmpty()) {
            lbRefundAmount.setText(String.format("退单金额:￥%s", MXUtilsBigDecimal.bigDecimal2String_2(shouldRefund.abs())));
        } else {
            lbRefundAmount.setText(String.format("退单金额:￥%s%s", MXUtilsBigDecimal.bigDecimal2String_2(shouldRefund.abs()), refundStr));
        }
        // The amount is always shown with a leading minus sign, whatever the sign of shouldRefund.
        lbShouldRefundAmount.setText(String.format("-￥%s", MXUtilsBigDecimal.bigDecimal2String_2(shouldRefund.abs())));

        tradeDetailDatas.clear();
        if (isCancel) {     //作废全单
            ArrayList<OrderTradeDetailData> orderTradeDetailDatas = cateDB.getOrderTradeDetailTable().findDataByTradeId(orderInfoData.getTradeId());

            // A free order, or any nonzero income, lists payment lines. A non-free order with zero
            // income lists none, so no original-route button appears.
            if (orderTradeData.getPayTypeList().equals("free") || shouldRefund.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) != 0) {

                for (OrderTradeDetailData data : orderTradeDetailDatas) {//支付明细里的实收金额
                    // Keeps only cashier lines with a positive amount that getRefundMethod allows.
                    // Cash goes to the front so it is listed first.
                    if (data != null
                            && data.getCashType() == ApplicationConfig.CASH_TYPE_CASHIER
                            && getRefundMethod(data)
                            && data.getAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                        if (data.getPayType().equals("cash")) {
                            tradeDetailDatas.add(0, data);
                        } else {
                            tradeDetailDatas.add(data);
                        }
                    }
                }
            }

            // Builds "name:￥amount," for each line with a known pay model. Lines with an unknown
            // pay type are left out of the text.
            StringBuilder payTypeList = new StringBuilder();
            for (OrderTradeDetailData tradeDetailData : tradeDetailDatas) {
                if (tradeDetailData != null) {
                    PayModelData payModelData = CateAppManager.getInstance().getCateTableManager().getPayModelTable().findPayModeByPayType(tradeDetailData.getPayType());
                    if (payModelData != null) {
                        payTypeList.append(String.format("%s:￥%s,", payModelData.getPayName(), MXUtilsBigDecimal.bigDecimal2String_2(tradeDetailData.getAmount())));
                    }
                }
            }

            // trimToSize only frees capacity; deleteCharAt drops the trailing comma.
            if (payTypeList.length() > 0) {
                payTypeList.trimToSize();
                payTypeList.deleteCharAt(payTypeList.length() - 1);
            }

            // The button spans two columns of row 0 and starts selected. Since it has no user
            // data, onSure treats it as the original-route choice.
            if (isCancel && tradeDetailDatas.size() > 0) {
                RadioButton radioButton = new RadioButton(String.format("原路退款(%s)", payTypeList.toString()));
                radioButton.setToggleGroup(group);
                radioButton.setSelected(true);
                rbOriginalRefund = radioButton;
                gpRefundPayType.add(radioButton, 0, 0, 2, 1);
            }

        } else {            //结账状态下获取原路退款
            // When the branch setting allows original-route refunds, the order's own payment
            // methods are offered. Otherwise only cash is offered.
            if (cateSM.getCurSubbranchSettingData().getIsRefundOrigin() != ApplicationConfig.IS_REFUND_ORIGIN_FALSE) {
                ArrayList<OrderTradeDetailData> orderTradeDetailDatas = cateDB.getOrderTradeDetailTable().findDataByTradeId(orderInfoData.getTradeId());

                boolean hasCash = false;
                // With a zero refund no payment lines are gathered, so only the cash entry added
                // below is offered.
                if (shouldRefund.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) != 0) {
                    for (OrderTradeDetailData data : orderTradeDetailDatas) {//支付明细里的实收金额
                        if (data != null
                                && data.getCashType() == ApplicationConfig.CASH_TYPE_CASHIER
                                && getRefundMethod(data)
                                && data.getAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                            if (data.getPayType().equals("cash")) {
                                hasCash = true;
                                tradeDetailDatas.add(0, data);
                            } else {
                                tradeDetailDatas.add(data);
                            }
                        }
                    }
                }

                // The placeholder has only a pay type, so its id stays 0 and it is left out of the
                // text by the id check below.
                if (!hasCash) {//没有现金支付明细时补一个现金退款方式
                    OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
                    orderTradeDetailData.setPayType("cash");
                    tradeDetailDatas.add(0, orderTradeDetailData);
                }

                StringBuilder payTypeList = new StringBuilder();
                for (int i = 0; i < tradeDetailDatas.size(); i++) {
                    if (tradeDetailDatas.get(i) != null) {
                        // isCancel is false in this branch, so each entry is placed at index i and
                        // not as hybrid, and the button at index 0 (cash) is preselected.
                        String payName = initRefundPayType(gpRefundPayType, tradeDetailDatas.get(i).getPayType(), (isCancel && tradeDetailDatas.size() > 1) ? i + 2 : i, isCancel && tradeDetailDatas.size() > 1);
                        if (!payName.isEmpty() && tradeDetailDatas.get(i).getId() != 0) {
                            payTypeList.append(String.format("%s:￥%s,", payName, MXUtilsBigDecimal.bigDecimal2String_2(tradeDetailDatas.get(i).getAmount())));
                        }
                    }
                }

                if (payTypeList.length() > 0) {
                    payTypeList.trimToSize();
                    payTypeList.deleteCharAt(payTypeList.length() - 1);
                }

                if (isCancel && tradeDetailDatas.size() > 1) {
                    RadioButton radioButton = new RadioButton(String.format("原路退款(%s)", payTypeList.toString()));
                    radioButton.setToggleGroup(group);
                    radioButton.setSelected(true);
                    rbOriginalRefund = radioButton;
                    gpRefundPayType.add(radioButton, 0, 0, 2, 1);
                }

            } else {
                // Only a cash button is offered, at index 0, so it starts selected if a cash pay
                // model exists.
                initRefundPayType(gpRefundPayType, "cash", 0, false);
            }
        }

    }

    /**
     * Returns false for union, alipay and wx payments when the app runs as a union POS, so those
     * lines are not offered for an original-route refund. All other lines are allowed.
     */
    private boolean getRefundMethod(OrderTradeDetailData data) {
        if (CateSerializableManager.getInstance().isUnionPos() &&
                (data.getPayType().equals("union") || data.getPayType().equals("alipay") || data.getPayType().equals("wx"))) {
            return false;
        }
        return true;
    }

    /**
     * Fills one row with four labels: a 1-based number, the product name, the cancel count and the
     * line's true amount. Every label is set to grow horizontally.
     */
    private static void initDetail(GridPane gridPane, OrderDetailData orderDetailData, int index) {
        Label lbIndex = new Label(String.valueOf(index + 1));
        lbIndex.getStyleClass().add("label-detail-style-center");
        gridPane.add(lbIndex, 0, index);
        GridPane.setHgrow(lbIndex, Priority.ALWAYS);

        Label lbName = new Label(orderDetailData.getProductName());
        lbName.getStyleClass().add("label-detail-style-left");
        gridPane.add(lbName, 1, index);
        GridPane.setHgrow(lbName, Priority.ALWAYS);

        Label lbCount = new Label(String.valueOf(orderDetailData.getApplyCancelCount()));
        lbCount.getStyleClass().add("label-detail-style-center");
        gridPane.add(lbCount, 2, index);
        GridPane.setHgrow(lbCount, Priority.ALWAYS);

        Label lbAmount = new Label(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(orderDetailData.getTrueAmount())));
        lbAmount.getStyleClass().add("label-detail-style-center");
        gridPane.add(lbAmount, 3, index);
        GridPane.setHgrow(lbAmount, Priority.ALWAYS);
    }

    /**
     * Returns the pay name, or an empty string when the pay type is empty or has no pay model, and
     * then adds no button. The PayModelData goes into the user data for onSure. Buttons fill two
     * columns by index, so index 3 lands in column 1, row 1.
     */
    private String initRefundPayType(GridPane gridPane, String payType, int index, boolean isHybirdPay) {
        if (!payType.isEmpty()) {
            PayModelData payModelData = CateAppManager.getInstance().getCateTableManager().getPayModelTable().findPayModeByPayType(payType);
            if (payModelData != null) {
                RadioButton radioButton = new RadioButton(payModelData.getPayName());
                radioButton.setUserData(payModelData);
                radioButton.setToggleGroup(group);
                if (!isHybirdPay) {
                    if (index == 0) {                                   //混合退款时，应该不选中
                        radioButton.setSelected(true);
                    }
                }
                gridPane.add(radioButton, index % 2, index / 2);
                return payModelData.getPayName();
            }
        }
        return "";
    }

    @FXML
    public void onSure() {
        // Without a selection the dialog stays open.
        if (group.getSelectedToggle() == null) {
            CateDialogHelper.showToastDialog("请选择一个退款方式", 1);
            return;
        }
        RadioButton selectRB = (RadioButton) group.getSelectedToggle();
        // The user data is null for the original-route button.
        PayModelData curPayModelData = (PayModelData) (group.getSelectedToggle().getUserData());
        if (isCancel) {     //作废全单
            // Checked only for a specific method. For wx, alipay, member_wallet or union_online,
            // it blocks a refund larger than that method's payment line, so refunding 50.00 when
            // wx paid 30.00 shows a toast and stops.
            if (!(selectRB == rbOriginalRefund || curPayModelData == null)) {//非原路退款的时候需要判断退款金额是不是大于第三方支付金额
                for (OrderTradeDetailData orderTradeDetailData : tradeDetailDatas) {
                    if (orderTradeDetailData.getPayType().equals(curPayModelData.getPayType())) {
                        if (curPayModelData.getPayType().equals("wx")
                                || curPayModelData.getPayType().equals("alipay")
                                || curPayModelData.getPayType().equals("member_wallet")
                                || curPayModelData.getPayType().equals("union_online")) {
                            if (shouldRefund.abs().compareTo(orderTradeDetailData.getAmount()) == 1) {
                                CateDialogHelper.showToastDialog(String.format("退款金额大于%s支付金额,请重新选择退款方式!", curPayModelData.getPayName()), 5);
                                return;
                            }
                        }
                    }
                }
            }

            // Pending cancel counts are cleared on every line before the whole order is cancelled.
            for (OrderDetailData orderDetailData : orderInfoData.getOrderDetailDatas()) {
                if (orderDetailData != null) {
                    orderDetailData.setApplyCancelCount(0);
                }
            }

            // A specific method is passed to cancelOrder, while the original route uses the
            // overload without one. Either way the current view is synced afterwards.
            if (selectRB != rbOriginalRefund) {
                if (curPayModelData == null) {
                    CateDialogHelper.showToastDialog("请选择一个退款方式", 1);
                    return;
                }
                cateApp.getRestaurantWorker().cancelOrder(orderInfoData, cateSM.getCurStaffAccountData(), curPayModelData);
                cateApp.syncCurrentControl();
            } else {
                cateApp.getRestaurantWorker().cancelOrder(orderInfoData, cateSM.getCurStaffAccountData());
                cateApp.syncCurrentControl();
            }
        } else {        //结账状态下
            // The partial path needs a pay model to attach to the checkout data.
            if (curPayModelData == null) {
                CateDialogHelper.showToastDialog("请选择一个退款方式", 1);
                return;
            }
            // The order is marked as re-checking out and as ordered, and saved, before
            // fastCheckout. A failed checkout reverses these values below.
            orderInfoData.setPaidInfo("");
            orderInfoData.setIsReCheckout(MixunTableData.TRUE);//找回一个字段做为是否正在走结账操作的标志，不需要更改
            orderInfoData.setDeliverStatus(ApplicationConfig.DELIVER_STATUS_HAVE_ORDERED);
            cateDB.getOrderInfoTable().update(orderInfoData);

            // Only a negative shouldRefund, meaning money goes back, sets the refund amount and
            // chosen method. When the new amount due is not below the amount paid, the checkout
            // data has no refund amount.
            if (shouldRefund.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {
                checkoutData.setRefundAmount(shouldRefund);
                if (curPayModelData != null) {
                    checkoutData.setPayModelData(curPayModelData);
                }
            }

            // A null result means the checkout failed.
            OrderTradeData data = cateApp.getRestaurantWorker().fastCheckout(checkoutData, "", true, true, true, true);
            if (data == null) {//结账失败
                orderInfoData.setIsReCheckout(MixunTableData.FALSE);//找回一个字段做为是否正在走结账操作的标志，不需要更改
                orderInfoData.setDeliverStatus(ApplicationConfig.DELIVER_STATUS_COMPLETE);
                cateDB.getOrderInfoTable().update(orderInfoData);
            } else {//结账成功
                // After success, member points are recalculated against the original trade using
                // the first point rule, if one exists.
                MemberPointRule memberPointRuleData = cateDB.getMemberPointRuleTable().getFirstData();
                if (memberPointRuleData != null) {
                    cateApp.getRestaurantWorker().calculateMemberPoint(memberPointRuleData, orderTradeData, null, true);
                }
            }
            cateApp.syncCurrentControl();
        }
        // Clears the button reference so a later initData starts without it.
        rbOriginalRefund = null;
        close();
    }


    // 扣减退单数量后重新计算应收金额，生成重新结账的数据
    private VoidCheckoutData checkout() {
        // This changes the order lines themselves. onCancel adds these counts back in partial
        // mode, and onSure leaves them reduced.
        for (OrderDetailData orderDetailData : orderInfoData.getOrderDetailDatas()) {
            if (orderDetailData != null && orderDetailData.getApplyCancelCount() > 0) {//退单
                orderDetailData.minusCount(orderDetailData.getApplyCancelCount());
            }
        }
        // The amount already paid is the original trade's income. allPayAmount starts equal to it
        // and is only zeroed for a free order.
        BigDecimal havePaidAomunt = orderTradeData.getIncomeAmount();
        BigDecimal allPayAmount = havePaidAomunt;

        //获得退单后的原始订单总价
        BigDecimal allAmount = OrderInfoData.getAllAmountWithPrivilege(orderInfoData.getOrderDetailDatas());
        //优惠基数
        BigDecimal orderDiscountBaseAmount = orderInfoData.getOrderDiscountBaseAmount();
        //原交易的优惠比例
        BigDecimal orderDiscount = orderTradeData.getOrderDiscount();
        //优惠券的优惠金额直接从原交易中获得
        BigDecimal orderCouponAmount = orderTradeData.getOrderCouponAmount();
        //实际优惠金额=（1-优惠比例）x优惠基数
        BigDecimal orderDiscountAmount = MXUtilsBigDecimal.getBigDecimal("1").subtract(orderDiscount)
                .multiply(orderDiscountBaseAmount).divide(MXUtilsBigDecimal.getBigDecimal("1"), 2, BigDecimal.ROUND_HALF_UP);
        // 计算服务费
        BigDecimal serverAmount = OrderInfoData.getRealServerAmount(allAmount, OrderInfoData.getTeaSeatAmount(orderInfoData.getOrderDetailDatas()), orderCouponAmount.add(orderDiscountAmount));
        //抹零金额
        BigDecimal maLingPrivilege = orderTradeData.getOrderZeroAmount();

        //应付金额=总价-折扣优惠-优惠券-抹零+服务费+配送费+预订金额+最低消费差额
        BigDecimal shouldAmount = allAmount
                .subtract(orderDiscountAmount)
                .subtract(orderCouponAmount)
                .subtract(maLingPrivilege)
                .add(serverAmount)
                .add(orderInfoData.getFreight())
                .add(orderInfoData.getBookingAmount())
                .add(orderInfoData.getLowestDifference())
                .divide(MXUtilsBigDecimal.getBigDecimal("1"), 2, BigDecimal.ROUND_HALF_UP);

        // Keeps the two-decimal amount before precision rounding so the difference can become
        // roundAmount. Total 100.00 at a 0.9 discount on a base of 100.00 gives a discount of
        // 10.00 and, with nothing else, 90.00.
        BigDecimal oldShouldAmount = shouldAmount;

        // Codes 01 to 03 round to one decimal (half-up, up, down), and 04 to 06 round to whole
        // units in the same three ways. Any other value keeps two decimals. With 87.35 and code 02
        // the result is 87.4.
        String accuracyType = cateSM.getCurSubbranchSettingData().getAccuracyType();
        switch (accuracyType) {
            case "01":
                shouldAmount = shouldAmount.divide(MXUtilsBigDecimal.getBigDecimal("1"), 1, BigDecimal.ROUND_HALF_UP);
                break;
            case "02":
                shouldAmount = shouldAmount.divide(MXUtilsBigDecimal.getBigDecimal("1"), 1, BigDecimal.ROUND_UP);
                break;
            case "03":
                shouldAmount = shouldAmount.divide(MXUtilsBigDecimal.getBigDecimal("1"), 1, BigDecimal.ROUND_DOWN);
                break;
            case "04":
                shouldAmount = shouldAmount.divide(MXUtilsBigDecimal.getBigDecimal("1"), 0, BigDecimal.ROUND_HALF_UP);
                break;
            case "05":
                shouldAmount = shouldAmount.divide(MXUtilsBigDecimal.getBigDecimal("1"), 0, BigDecimal.ROUND_UP);
                break;
            case "06":
                shouldAmount = shouldAmount.divide(MXUtilsBigDecimal.getBigDecimal("1"), 0, BigDecimal.ROUND_DOWN);
                break;
        }

        // Rounding up makes this negative: 87.35 - 87.4 = -0.05. It is later added to the ma-ling
        // amount.
        BigDecimal roundAmount = oldShouldAmount.subtract(shouldAmount);
        // A negative result means a refund: a new amount due of 87.40 against 120.00 paid gives
        // -32.60.
        shouldRefund = shouldAmount.subtract(havePaidAomunt);

        VoidCheckoutData checkoutData = new VoidCheckoutData();
        // For a free order everything is zeroed except the coupon, which takes allAmount plus the
        // server amount, shown as a single "free" payment line. shouldRefund is zero, so onSure
        // sets no refund amount.
        if (orderTradeData.getPayTypeList().equals("free")) {   // 免单特别处理
            allPayAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
            orderDiscountAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
            maLingPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
            roundAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
            orderDiscount = MXUtilsBigDecimal.getBigDecimal("1");
            orderCouponAmount = allAmount.add(serverAmount);// 免单金额全部计入优惠券优惠
            shouldAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;//应收自然是零元
            shouldRefund = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
            ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<>();
            OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
            orderTradeDetailData.setPayType("free");
            orderTradeDetailData.setAmount(allAmount.add(serverAmount));
            orderTradeDetailDatas.add(orderTradeDetailData);
            checkoutData.setTradeDetailDatas(orderTradeDetailDatas);
        } else {
            checkoutData.setTradeDetailDatas(new ArrayList<>());
        }
        // The recomputed service charge is written onto the order itself.
        orderInfoData.setServerAmount(serverAmount);

        checkoutData.setCouponType(1);
        // The discount ratio becomes a whole percent, so 0.88 becomes 88.
        checkoutData.setCurDiscount(orderDiscount.multiply(MXUtilsBigDecimal.getBigDecimal("100")).setScale(0, BigDecimal.ROUND_HALF_UP));
        checkoutData.setAllAmount(allAmount);
        checkoutData.setDiscountPrivilege(orderDiscountAmount);
        checkoutData.setCouponPrivilege(orderCouponAmount);
        // The rounding difference is folded into the ma-ling amount, so the parts still add up to
        // shouldAmount.
        checkoutData.setMaLingPrivilege(maLingPrivilege.add(roundAmount));
        checkoutData.setShouldAmount(shouldAmount);

        checkoutData.setAllPayAmount(allPayAmount);
        checkoutData.setChangeAmount(MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
        checkoutData.setStaffAccountData(cateSM.getCurStaffAccountData());

        checkoutData.setPaidAmount(havePaidAomunt);

        ArrayList<OrderInfoData> currOrderInfoDataList = new ArrayList<>();
        currOrderInfoDataList.add(orderInfoData);
        checkoutData.setOrderInfoDatas(currOrderInfoDataList);

        // A member id of 0 means no member. Otherwise a MemberInfoData carrying only the id is
        // attached.
        if (orderTradeData.getMemberId() != 0) {
            MemberInfoData memberInfoData = new MemberInfoData();
            memberInfoData.setId(orderTradeData.getMemberId());
            checkoutData.setPayMember(memberInfoData);
        }
        return checkoutData;
    }

    @FXML
    public void onCancel() {
        rbOriginalRefund = null;
        if (orderInfoData != null) {
            for (OrderDetailData orderDetailData : orderInfoData.getOrderDetailDatas()) {
                if (orderDetailData != null && orderDetailData.getApplyCancelCount() > 0) {
                    // Only partial mode lowered the counts in checkout, so only partial mode adds
                    // them back.
                    if (!isCancel) {
                        orderDetailData.plusCount(orderDetailData.getApplyCancelCount());
                    }
                    orderDetailData.setApplyCancelCount(0);
                    // The cancel reason id and text are reloaded from the stored row, which drops
                    // any reason set in memory before the dialog opened.
                    OrderDetailData detailData = cateDB.getOrderDetailTable().findDataById(orderDetailData.getId());
                    if (detailData != null) {
                        orderDetailData.setCancelReasonId(detailData.getCancelReasonId());
                        orderDetailData.setCancelReasonText(detailData.getCancelReasonText());
                    }

                }
            }
        }
        close();
    }


    /**
     * Works out points for a trade according to the first point rule, then reconciles them with
     * the point log recorded under originalId. With no rule, nothing happens.
     */
    public void miusMemberPoint(long originalId, OrderTradeData orderTradeData, ArrayList<OrderInfoData> orderInfoDataList) {
        MemberPointRule memberPointRuleData = cateDB.getMemberPointRuleTable().getFirstData();
        if (memberPointRuleData != null) {
            // 退单时，如果有订单积分记录，则获取上次积分数值，再跟本次订单计算出的积分数值对比，如果相等，不做操作，如果不等，根据大小计算应该增加还是减少多少积分。
            MemberPointLog memberPointLogData = cateDB.getMemberPointLogTable().findDataByTradeId(originalId);
            // Type 1 leaves points at 0, type 2 gives a positive income × rate, and type 3 gives
            // the flat rate when any line has a positive count. Type 4 sums point × count over
            // lines with a positive count.
            BigDecimal points = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
            BigDecimal conversionRate = memberPointRuleData.getConversionRate();
            switch (memberPointRuleData.getPointType()) {
                case 1:
                    break;
                case 2:
                    BigDecimal incomeAmount = orderTradeData.getIncomeAmount();
                    if (incomeAmount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) > 0) {
                        points = incomeAmount.multiply(conversionRate);
                    }
                    break;
                case 3:
                    boolean pass = false;
                    if (orderInfoDataList != null && orderInfoDataList.size() > 0) {
                        for (OrderInfoData orderInfoData : orderInfoDataList) {
                            ArrayList<OrderDetailData> orderDetailDataList = orderInfoData.getOrderDetailDatas();
                            if (orderDetailDataList != null && orderDetailDataList.size() > 0) {
                                for (OrderDetailData orderDetailData : orderDetailDataList) {
                                    if (orderDetailData.getCount() > 0) {
                                        pass = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    if (pass) {
                        points = conversionRate;
                    }
                    break;
                case 4:
                    if (orderInfoDataList != null && orderInfoDataList.size() > 0) {
                        for (OrderInfoData orderInfoData : orderInfoDataList) {
                            ArrayList<OrderDetailData> orderDetailDataList = orderInfoData.getOrderDetailDatas();
                            if (orderDetailDataList != null && orderDetailDataList.size() > 0) {
                                for (OrderDetailData orderDetailData : orderDetailDataList) {
                                    if (orderDetailData.getCount() > 0) {
                                        points = points.add(orderDetailData.getPoint().multiply(MXUtilsBigDecimal.getBigDecimal(String.valueOf(orderDetailData.getCount()))));
                                    }
                                }
                            }
                        }
                    }
            }

            StaffAccountData currentStaffAccount = cateSM.getCurStaffAccountData();
            int point_ = 0;
            // Points are rounded half-up to an int, and any exception leaves point_ at 0.
            try {//防止意外情况        出现
                point_ = (points.divide(MXUtilsBigDecimal.getBigDecimal("1"), 0, BigDecimal.ROUND_HALF_UP).toBigInteger().intValue());
            } catch (Exception e) {

            }
            if (memberPointLogData != null) {//如果已存在，则对比现在变化
                // With a logged 50 and a new 30, comparePoint is 20, so the reduce branch runs.
                // With a logged 30 and a new 50 it is -20, so a 20-point add record is written.
                int comparePoint = memberPointLogData.getPoint() - point_;
                if (comparePoint == 0) {  //无积分需要添加删减
                    return;
                } else if (comparePoint < 0) {  // 增加积分，生成记录插入MemberPointLog
                    MemberPointLog pointLogData = new MemberPointLog();
                    pointLogData.setSubbranchId(cateSM.getCurSubbranchData().getId());
                    pointLogData.setMemberId(orderTradeData.getMemberId());
                    pointLogData.setType(memberPointRuleData.getPointType());
                    pointLogData.setTradeId(orderTradeData.getId());

                    if (currentStaffAccount != null) {
                        pointLogData.setUserId(currentStaffAccount.getId());
                        pointLogData.setUsername(currentStaffAccount.getRealName());
                    } else {
                        pointLogData.setUserId(0);
                        pointLogData.setUsername("");
                    }
                    pointLogData.setMemberPointRuleId(memberPointRuleData.getId());
                    pointLogData.setRecordType(1);
                    pointLogData.setFromType(1);
                    pointLogData.setPoint(-comparePoint);
                    cateDB.getMemberPointLogTable().addData(pointLogData);

                    // The existing log is then moved to the new trade id, so later lookups by that
                    // trade find it.
                    memberPointLogData.setTradeId(orderTradeData.getId());
                    cateDB.getMemberPointLogTable().update(memberPointLogData);
                } else {  // 减少积分
                    // The existing log object is reused as a reduction record with record type 2
                    // and from type 6. Its point is finally set to -comparePoint, such as -20 for
                    // 50 to 30, and it is written with addData.
                    memberPointLogData.setPoint(point_);
                    if (currentStaffAccount != null) {
                        memberPointLogData.setUserId(currentStaffAccount.getId());
                        memberPointLogData.setUsername(currentStaffAccount.getRealName());
                    } else {
                        memberPointLogData.setUserId(0);
                        memberPointLogData.setUsername("");
                    }
                    memberPointLogData.setRecordType(2);
                    memberPointLogData.setFromType(6);
                    memberPointLogData.setPoint(-comparePoint);
                    cateDB.getMemberPointLogTable().addData(memberPointLogData);
                }
            } else {//没有积分记录
                // With no prior log, a record is written only for a positive point total. Zero or
                // less writes nothing.
                if (point_ > 0) {
                    MemberPointLog pointLogData = new MemberPointLog();
                    pointLogData.setSubbranchId(cateSM.getCurSubbranchData().getId());
                    pointLogData.setMemberId(orderTradeData.getMemberId());
                    pointLogData.setType(memberPointRuleData.getPointType());
                    pointLogData.setTradeId(orderTradeData.getId());

                    if (currentStaffAccount != null) {
                        pointLogData.setUserId(currentStaffAccount.getId());
                        pointLogData.setUsername(currentStaffAccount.getRealName());
                    } else {
                        pointLogData.setUserId(0);
                        pointLogData.setUsername("");
                    }
                    pointLogData.setMemberPointRuleId(memberPointRuleData.getId());
                    pointLogData.setRecordType(1);
                    pointLogData.setFromType(1);
                    pointLogData.setPoint(point_);
                    cateDB.getMemberPointLogTable().addData(pointLogData);
                }
            }
        }
    }
}
