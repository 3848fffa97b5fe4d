package io.ixdenor.pc.cashdesk.controller.checkout;

import com.alibaba.fastjson.JSON;
import com.drasatro.frame.core.MXOptions;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.config.MXAppConfig;
import com.drasatro.javafx.core.MXController;
import io.ixdenor.pc.cashdesk.controller.dialog.FastMoneyPayController;
import io.ixdenor.pc.cashdesk.controller.dialog.PermissionVerificationController;
import io.ixdenor.pc.cashdesk.controller.order.OrderPaneController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.data.VoidCheckoutData;
import io.ixdenor.pc.cashdesk.model.table.CouponsData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.PayModelData;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;
import io.ixdenor.pc.cashdesk.view.TextFieldDecimalImagePane;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.VBox;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class CheckoutController extends MXController {
    public static String PANE_NAME;
    @FXML
    private ToggleButton tbOrderedProduct;
    @FXML
    CheckBox chbRePay;
    private MXPaneCellManager<PayModelData> payFlowCellManager;
    /**
     * These defaults are overwritten by doWithScreenSize.
     */
    private int maxShowCountTwo = 10, maxShowCountOne = 5;
    @FXML
    private TextFieldDecimalImagePane lfPayment;
    private PayModelData curPayModelData = null;
    CateSerializableManager cateSM;
    ArrayList<OrderInfoData> currOrderInfoDataList;
    private int count = 0;
    private BigDecimal maLingPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO, shouldAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO,
            allPayAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO, cardCouponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    private BigDecimal havePaid = MXUtilsBigDecimal.BIG_DECIMAL_ZERO, havePaidTemp = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal shouldRefund = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    HashMap<String, BigDecimal> paidDataMap;
    private boolean isRecheckout = false;//是否重结
    @FXML
    private CheckBox checkBoxPay;
    @FXML
    private VBox vboxPaidInfo;
    private boolean isRepay = false;
    private static JoinPoint.StaticPart onCheckoutJoinPoint;
    private static JoinPoint.StaticPart checkoutWithIpJoinPoint;
    private static JoinPoint.StaticPart payJoinPoint;
    private static JoinPoint.StaticPart afterCheckoutJoinPoint;


    /**
     * The key has the form "s<width>x<height>", with both values truncated to int, for example
     * "s1920x1080". Only the listed sizes keep 10 and 5; every other size uses 5 and 5.
     */
    private void doWithScreenSize() {
        int width = (int) MXAppConfig.getScreenWidth();
        int height = (int) MXAppConfig.getScreenHeight();
        String screenSize = String.format("s%sx%s", width, height);
        switch (screenSize) {
            case "s1920x1080":
            case "s1680x1050":
            case "s1440x900":
            case "s1366x768":
            case "s1360x768":
                maxShowCountTwo = 10;
                maxShowCountOne = 5;
                break;
            default:
                maxShowCountTwo = 5;
                maxShowCountOne = 5;
                break;
        }
    }
    @FXML
    public void clearPaperCoupon() {
        // The coupon values are summed into cardCouponPrivilege before the coupon data is cleared.
        // Null coupon info or a null list leaves it at zero. Only the first order in the list is
        // affected.
        CouponsData couponsData = JSON.parseObject(currOrderInfoDataList.get(0).getCouponCardInfo(), CouponsData.class);
        cardCouponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        if (couponsData != null && couponsData.getCouponList() != null) {
            for (BigDecimal coupon : couponsData.getCouponList()) {
                cardCouponPrivilege = cardCouponPrivilege.add(coupon);
            }
        }
        currOrderInfoDataList.get(0).setCouponsData(null);
        currOrderInfoDataList.get(0).getUsedCouponIdList().clear();
        if (currOrderInfoDataList.get(0).getCouponOrderDetailDatas().size() > 0)
            currOrderInfoDataList.get(0).getCouponOrderDetailDatas().clear();

        // Products are reloaded only while the ordered-product toggle is selected. The coupon view
        // and prices are refreshed after the clearing, so they see the emptied data.
        if (tbOrderedProduct.isSelected())
            initProduct();

        showCouponData();
        aboutPrice();
    }

    private void onBackMouseClicked(MouseEvent mouseEvent) {
        onBcak();
    }
    private void onOrderedProductToggleChanged(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
        MXOptions.IfNotNull(newValue)
                .then_(this::initProduct)
                .else_(value -> oldValue.setSelected((Boolean) value));
    }

    private void onPayAmountChanged(ObservableValue<? extends String> observable, String oldValue, String newValue) {
        try {
            if (newValue == null)
                return;
            // Input is accepted only as digits with at most two decimals and no more than 1000000.
            // A lone "." or a full-width minus is refused. A rejected value puts the old text
            // back, which fires this listener again with that old value.
            if (newValue.equals("－") || newValue.equals(".") || !newValue.matches("\\d*([.]\\d{0,2})?$") || MXUtilsBigDecimal.getBigDecimal(newValue).compareTo(MXUtilsBigDecimal.getBigDecimal("1000000")) == 1) {
                if (oldValue != null)
                    lfPayment.getTextField().setText(oldValue);
                return;
            }
            if (curPayModelData == null)
                return;
            // With checkBoxPay selected, a positive amount may not exceed shouldAmount minus what
            // the other pay types in paidDataMap already hold, floored at zero. For example,
            // shouldAmount 100 with 30 under another type gives a cap of 70, so typing 80 becomes
            // "70.00".
            if (checkBoxPay.isSelected()) {
                BigDecimal addAmount = MXUtilsBigDecimal.getBigDecimal(newValue);
                if (addAmount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                    BigDecimal allPayAmountTemp = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
                    for (Map.Entry<String, BigDecimal> paidType : paidDataMap.entrySet()) {
                        if (!paidType.getKey().equals(curPayModelData.getPayType()))
                            allPayAmountTemp = allPayAmountTemp.add(paidType.getValue());
                    }
                    BigDecimal maxAmount1 = shouldAmount.subtract(allPayAmountTemp);
                    maxAmount1 = maxAmount1.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? MXUtilsBigDecimal.BIG_DECIMAL_ZERO : maxAmount1;
                    if (addAmount.compareTo(maxAmount1) == 1) {
                        // Writing the capped text re-enters this listener with the capped value,
                        // so returning here keeps the amount from being handled twice.
                        lfPayment.getTextField().setText(MXUtilsBigDecimal.bigDecimal2String_2(maxAmount1));
                        return;
                    }
                }
            }
            // For these aggregate types the cap is shouldAmount minus allPayAmount, rounded
            // half-up to two places and floored at zero. This branch does not record the amount in
            // paidDataMap.
            if (checkBoxPay.isSelected() && (curPayModelData.getPayType().equals("wx") ||
                    (cateSM.getCurSubbranchSettingData().getIsUseAlipay() == 1 &&
                            curPayModelData.getPayType().equals("alipay")) || curPayModelData.getPayType().equals("member_wallet") ||
                    curPayModelData.getPayType().equals("credit") || curPayModelData.getPayType().equals("union_online"))) {//聚合支付输入的支付金额最大不得超过应该支付的金额
                BigDecimal maxAmount2 = shouldAmount.subtract(allPayAmount).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? MXUtilsBigDecimal.BIG_DECIMAL_ZERO : shouldAmount.subtract(allPayAmount).setScale(2, BigDecimal.ROUND_HALF_UP);
                if (MXUtilsBigDecimal.getBigDecimal(newValue).compareTo(maxAmount2) == 1) {
                    lfPayment.getTextField().setText(MXUtilsBigDecimal.bigDecimal2String_2(maxAmount2));
                }
            } else if (!curPayModelData.getPayType().equals("wx") &&
                    !(cateSM.getCurSubbranchSettingData().getIsUseAlipay() == 1 &&
                            curPayModelData.getPayType().equals("alipay")) && !curPayModelData.getPayType().equals("member_wallet")
                    && !curPayModelData.getPayType().equals("credit") && !curPayModelData.getPayType().equals("union_online")
                    && !curPayModelData.getPayType().equals("free")) {
                // While a refund is pending (shouldRefund below zero), any positive amount is
                // forced back to zero.
                if (shouldRefund.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 && MXUtilsBigDecimal.getBigDecimal(newValue).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                    lfPayment.getTextField().setText(MXUtilsBigDecimal.bigDecimal2String_2(MXUtilsBigDecimal.BIG_DECIMAL_ZERO));
                }
                curPayModelData.setPayAmount(MXUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText().toString().trim()));
                // paidDataMap holds only positive amounts, so a zero entry removes its pay type.
                if(curPayModelData.getPayAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                    paidDataMap.put(curPayModelData.getPayType(), curPayModelData.getPayAmount());
                }else {
                    paidDataMap.remove(curPayModelData.getPayType());
                }
                aboutPrice();
                payFlowCellManager.refresh();
            } else {
                // Reached when checkBoxPay is off and the type is an aggregate one or "free",
                // which get no typed amount.
                lfPayment.getTextField().setText("");//聚合支付当前方式不能输入支付金额
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onRePayChanged(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
        if (newValue) {
            // isRepay is a one-shot flag. It is reset before the whole-order recheckout so the
            // next check goes through the permission path.
            if (isRepay) {//整单重结
                isRepay = false;
                goAllRecheckout();
            } else {
                // Without "eat_re_checkout", a permission dialog is shown. Cancelling returns to
                // the order pane, and confirming runs the recheckout.
                if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_re_checkout"))
                    rechectout();
                else {//没有重结权限，弹窗验证权限
                    CateDialogHelper.showToastDialog("您没有该权限", 1);
                    CateDialogHelper.showDialog(PermissionVerificationController.class).initData(currOrderInfoDataList.get(0).getModuleKey(), "eat_re_checkout", currOrderInfoDataList.get(0)).setCancelListener(() -> CateAppManager.getInstance().initRootPaneByFxmlName(OrderPaneController.PANE_NAME)).setConfirmListener(() -> {
                        rechectout();
                    });
                }
            }
        } else {
            // Paid info is shown only for an order whose tradeId is non-zero.
            if (currOrderInfoDataList.get(0).getTradeId() != 0L) {
                vboxPaidInfo.setVisible(true);
                vboxPaidInfo.setManaged(true);
            }

            aboutPaymentStatus(isRecheckout, false, true);

            // havePaid is restored from havePaidTemp before prices are recomputed.
            havePaid = havePaidTemp;
            aboutPrice();
        }
    }

    private void onPayModeChanged(Boolean newValue) {
        // Payment data and the maLing privilege are reset before the status is rebuilt, and the
        // old pay model is reselected last.
        maLingPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        clearPaymentDatas();
        aboutPaymentStatus(isRecheckout, chbRePay.isSelected(), newValue);
        selectOLdPayModel();
    }

    private void onCheckoutKeyPressed(KeyEvent event) {
        if (event.getCode() == KeyCode.ENTER)
            onCheckout();
    }

    static final void onCheckoutBody(CheckoutController controller, JoinPoint joinPoint) {
        // Checkout is refused only when shouldAmount, shouldRefund and count are all zero.
        if (controller.shouldAmount.compareTo(MXUtilsBigDecimal.getBigDecimal("0.00")) == 0 && controller.shouldRefund.compareTo(MXUtilsBigDecimal.getBigDecimal("0.00")) == 0 && controller.count == 0) {
            CateDialogHelper.showToastDialog("当前没有菜品或应付金额为0，不能结账！", 1);
            return;
        }
        // Checkout is also refused when nothing has been paid and the amount field is empty.
        if (controller.allPayAmount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 && controller.lfPayment.getTextField().getText().isEmpty()) {
            CateDialogHelper.showToastDialog("请输入支付金额", 1);
            return;
        }
        controller.goCheckout();//结账
    }

    static final void checkoutWithIpBody(CheckoutController controller, VoidCheckoutData checkoutData, String ip, JoinPoint joinPoint) {
        // A union card payment on a union POS needs the configured port first. pay then runs only
        // from the card dialog's listener, and the return keeps it from running a second time
        // here.
        if (controller.cateSM.isUnionPos() && controller.paidDataMap.containsKey("union")) {
            if (CateXmlConfig.getUserConfig().getString("union_type_kuai_qian_com", "").isEmpty()) {
                CateDialogHelper.showToastDialog("请先往堂食设置端口再进行刷卡!", 2);
                return;
            }
            CateDialogHelper.showDialog(FastMoneyPayController.class).payment(controller.paidDataMap.get("union")).setFastMoneyPayListener(orderNo -> {
                controller.pay(checkoutData, ip);
            });
            return;
        }

        controller.pay(checkoutData, ip);
    }

    static final void payBody(CheckoutController controller, VoidCheckoutData checkoutData, String ip,
                              JoinPoint joinPoint) {
        // Self-take orders always use checkOut. Other orders use fastCheckout only when
        // onlineMethod is 2. A null result from checkOut is reported as an order already checked
        // out.
        if (controller.currOrderInfoDataList.get(0).getModuleKey().equals("selfTake")) { //自取
            if (CateAppManager.getInstance().getRestaurantWorker().checkOut(checkoutData, true, ip, true) == null) {
                CateDialogHelper.showToastDialog("当前订单已经结账了", 1);
            }
        } else { //非自取
            if (controller.cateSM.getCurSubbranchSettingData().getOnlineMethod() == 2) { //在线做法,直接结账
                CateAppManager.getInstance().getRestaurantWorker().fastCheckout(checkoutData, ip, true, true, true, true);
            } else { //离线做法
                if (CateAppManager.getInstance().getRestaurantWorker().checkOut(checkoutData, true, ip, true) == null) {
                    CateDialogHelper.showToastDialog("当前订单已经结账了", 1);
                }
            }
        }

        // afterCheckout runs on every path, including after that toast.
        controller.afterCheckout();
    }

    static final void afterCheckoutBody(CheckoutController controller, JoinPoint joinPoint) {
        // The session's current order, table and coupon state is cleared before navigating away.
        controller.cateSM.setCurrOrderInfoData(null);
        controller.cateSM.setCurSubbranchTableId(0L);
        controller.cateSM.setCurCouponsData(null);
        controller.cateSM.getCurOrderInfoDatas().clear();
        // The order pane opens only for eatIn orders with onlineMethod 2 and
        // switch_goto_order_dish on, which defaults to false. Every other case goes to the main
        // pane.
        if (controller.currOrderInfoDataList.get(0) != null && controller.currOrderInfoDataList.get(0).getModuleKey().equals("eatIn") && CateSerializableManager.getInstance().getCurSubbranchSettingData().getOnlineMethod() == 2 && CateXmlConfig.getUserConfig().getBoolean("switch_goto_order_dish", false)) {
            CateAppManager.getInstance().initRootPaneByFxmlName(OrderPaneController.PANE_NAME);
            ((OrderPaneController) MXController.getController(OrderPaneController.class)).orderType("eatIn");
        } else {
            CateAppManager.getInstance().go2MainPane();
        }
    }

    /**
     * Builds the static join point descriptions for the executions of onCheckout, checkoutWithIp,
     * pay and afterCheckout. These are the join points handed to the matching body methods.
     */
    private static void createJoinPoints() {

        Factory factory = new Factory("CheckoutController.java", CheckoutController.class);

        onCheckoutJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "onCheckout", "io.ixdenor.pc.cashdesk.controller.checkout.CheckoutController", "", "", "", "void"), 3072);
        checkoutWithIpJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "checkoutWithIp", "io.ixdenor.pc.cashdesk.controller.checkout.CheckoutController", "io.ixdenor.pc.cashdesk.model.data.VoidCheckoutData:java.lang.String", "checkoutData:ip", "", "void"), 3325);
        payJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "pay", "io.ixdenor.pc.cashdesk.controller.checkout.CheckoutController", "io.ixdenor.pc.cashdesk.model.data.VoidCheckoutData:java.lang.String", "checkoutData:ip", "", "void"), 3359);
        afterCheckoutJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "afterCheckout", "io.ixdenor.pc.cashdesk.controller.checkout.CheckoutController", "", "", "", "void"), 3382);
    }
}
