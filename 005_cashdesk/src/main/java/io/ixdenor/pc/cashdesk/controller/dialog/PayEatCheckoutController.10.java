package io.ixdenor.pc.cashdesk.controller.dialog;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.view.dialog.MXDialogController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.data.VoidCheckoutData;
import io.ixdenor.pc.cashdesk.model.table.PayModelData;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;
import io.ixdenor.pc.cashdesk.view.TextFieldDecimalImagePane;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/*
 * 堂食结算界面
 */
public class PayEatCheckoutController extends MXDialogController {
    private BigDecimal maLingPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO; // 抹零金额

    private BigDecimal shouldAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO; // 订单金额
    private BigDecimal allPayAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO; // 已付金额+付现金额
    private BigDecimal shouldRefund = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;    //应退金额

    private int count = 0;

    /**
     * 支付金额编辑框的文本改变监听事件
     *
     * @param oldValue   旧的文本
     * @param newValue   新的文本
     */
    private void onPaymentTextChanged(ObservableValue<? extends String> observable, String oldValue, String newValue) {
        try {
            if (newValue != null) {
                // Rejects a full-width minus, a lone dot, anything that is not digits with at most
                // two decimals, or a value above 1000000, and puts the old text back. For example
                // "12.345" is rejected and "12." passes.
                if (newValue.equals("－") || newValue.equals(".") || !newValue.matches("\\d*([.]\\d{0,2})?$")
                        || MXUtilsBigDecimal.getBigDecimal(newValue).compareTo(MXUtilsBigDecimal.getBigDecimal("1000000")) == 1) {
                    if (oldValue != null)
                        lfPayment.getTextField().setText(oldValue);
                } else {
                    if (curPayModelData == null)
                        return;

                    // 勾选时，输入金额不能超过除其他支付方式外的剩余应付金额
                    if (checkBoxPay.isSelected()) {
                        BigDecimal addAmount = MXUtilsBigDecimal.getBigDecimal(newValue);
                        if (addAmount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                            BigDecimal allPayAmountTemp = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
                            for (Map.Entry<String, BigDecimal> paidType : paidDataMap.entrySet()) {
                                if (!paidType.getKey().equals(curPayModelData.getPayType())) {
                                    allPayAmountTemp = allPayAmountTemp.add(paidType.getValue());
                                }
                            }

                            // Cap for a checked payment is the order amount minus what every other
                            // pay type already holds, never below zero. For example, an order of
                            // 100 with 30 recorded under another type caps this entry at 70.
                            BigDecimal maxAmount = shouldAmount.subtract(allPayAmountTemp);
                            maxAmount = maxAmount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? MXUtilsBigDecimal.BIG_DECIMAL_ZERO : maxAmount;
                            if (addAmount.compareTo(maxAmount) == 1) {
                                // Setting the capped text fires this listener again with a value
                                // that now passes, so the capped amount is what goes on to be
                                // handled.
                                lfPayment.getTextField().setText(MXUtilsBigDecimal.bigDecimal2String_2(maxAmount));
                                return;
                            }
                        }
                    }

                    // 第三方支付
                    if (checkBoxPay.isSelected() && (curPayModelData.getPayType().equals("wx") || (cateSM.getCurSubbranchSettingData().getIsUseAlipay() == 1) && curPayModelData.getPayType().equals("alipay")
                            || curPayModelData.getPayType().equals("member_wallet") || curPayModelData.getPayType().equals("credit") || curPayModelData.getPayType().equals("union_online"))) {
                        // Checked third-party types are capped at the order amount minus all paid,
                        // rounded to two places, for example 100 - 60 = 40. They return before
                        // being put in paidDataMap or refreshing the totals.
                        BigDecimal maxAmount = shouldAmount.subtract(allPayAmount).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? MXUtilsBigDecimal.BIG_DECIMAL_ZERO : shouldAmount.subtract(allPayAmount).setScale(2, BigDecimal.ROUND_HALF_UP);
                        if (MXUtilsBigDecimal.getBigDecimal(newValue).compareTo(maxAmount) == 1) {
                            lfPayment.getTextField().setText(MXUtilsBigDecimal.bigDecimal2String_2(maxAmount));
                        }
                        return;
                        // 其他支付方式直接将金额插入集合
                    } else if (curPayModelData.getPayType().equals("wx") || (cateSM.getCurSubbranchSettingData().getIsUseAlipay() == 1) && curPayModelData.getPayType().equals("alipay")
                            || curPayModelData.getPayType().equals("member_wallet") || curPayModelData.getPayType().equals("credit") || curPayModelData.getPayType().equals("union_online")
                            || curPayModelData.getPayType().equals("free")) {
                        // While unchecked, these types and "free" take no typed amount, so the
                        // field is emptied.
                        lfPayment.getTextField().setText("");
                        return;
                    } else {
                        //处理应退金额小于0时，不能输入为正数的问题
                        if (shouldRefund.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1) {
                            if (MXUtilsBigDecimal.getBigDecimal(newValue).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1)
                                lfPayment.getTextField().setText(MXUtilsBigDecimal.bigDecimal2String_2(MXUtilsBigDecimal.BIG_DECIMAL_ZERO));
                        }

                        curPayModelData.setPayAmount(MXUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText().toString().trim()));
                        // paidDataMap only ever holds positive amounts; zero or less drops the pay
                        // type.
                        if (curPayModelData.getPayAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1)
                            paidDataMap.put(curPayModelData.getPayType(), curPayModelData.getPayAmount());
                        else
                            paidDataMap.remove(curPayModelData.getPayType());
                    }

                    // 改变订单信息显示数据
                    aboutPrice();

                    payFlowCellManager.refresh();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 支付方式选择框的勾选状态改变监听事件
     *
     * @param oldValue   旧的勾选状态
     * @param newValue   新的勾选状态
     */
    private void onCheckBoxPayChanged(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
        // Toggling the check box discards the rounding-off amount and all entered payments before
        // the payment status is rebuilt and the earlier pay model is selected again.
        maLingPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        clearPaymentDatas();
        aboutPaymentStatus(isRecheckout, false, newValue);
        selectOLdPayModel();
    }

    /**
     * 刷新回调
     */
    public interface PayEatCheckoutListener {
        // 更新界面
        void onRefresh();
    }

    static final void checkoutWithIpBody(PayEatCheckoutController controller, VoidCheckoutData checkoutData, String ip, JoinPoint point) {
        // On a union POS a "union" payment needs a configured port and a card payment first. pay
        // runs only from onPayFinished, not straight away.
        if (controller.cateSM.isUnionPos() && controller.paidDataMap.containsKey("union")) {
            if (CateXmlConfig.getUserConfig().getString("union_type_kuai_qian_com", "").isEmpty()) {
                CateDialogHelper.showToastDialog(controller.getDialog(), "请先往堂食设置端口再进行刷卡!", 2);
                return;
            }

            CateDialogHelper.showDialog(FastMoneyPayController.class, controller.getDialog()).payment(controller.paidDataMap.get("union")).setFastMoneyPayListener(new FastMoneyPayController.FastMoneyPayListener() {
                @Override
                public void onPayFinished(String cardNo) {
                    controller.pay(checkoutData, ip);
                }
            });
        } else {
          controller.pay(checkoutData, ip);

        }
    }

    static final void payBody(PayEatCheckoutController controller, VoidCheckoutData checkoutData, String ip, JoinPoint point) {
        // The restaurant worker checkout is only called when the online method is 2. afterCheckout
        // runs either way.
        if(controller.cateSM.getCurSubbranchSettingData().getOnlineMethod() == 2){
            CateAppManager.getInstance().getRestaurantWorker().fastCheckout(checkoutData, ip, true, true, true, true);
        }

        controller.afterCheckout();
    }

    static final void afterCheckoutBody(PayEatCheckoutController controller, JoinPoint point) {
        // The current order, table, coupons and order list are cleared before syncCurrentControl,
        // so the synced view sees no open order.
        controller.cateSM.setCurrOrderInfoData(null);
        // 清除桌台信息
        controller.cateSM.setCurSubbranchTableId(0L);

        controller.cateSM.setCurCouponsData(null);
        controller.cateSM.getCurOrderInfoDatas().clear();

        CateAppManager.getInstance().syncCurrentControl();
        controller.close();
    }

    static final void onCheckoutBody(PayEatCheckoutController controller, JoinPoint point) {
        // Checkout is blocked only when the amount due, the refund and count are all zero.
        if (controller.shouldAmount.compareTo(MXUtilsBigDecimal.getBigDecimal("0.00")) == 0
                && controller.shouldRefund.compareTo(MXUtilsBigDecimal.getBigDecimal("0.00")) == 0
                && controller.count == 0) {
            CateDialogHelper.showToastDialog(controller.getDialog(), "当前没有菜品或应付金额为0，不能结账！", 1);
        } else {
            // Needs either a recorded payment or some text in the payment field.
            if (controller.allPayAmount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 && controller.lfPayment.getTextField().getText().isEmpty()) {
                CateDialogHelper.showToastDialog(controller.getDialog(), "请输入支付金额", 1);
            } else {
                controller.goCheckout();
            }
        }
    }

    private static JoinPoint.StaticPart checkoutWithIpJoinPoint;
    private static JoinPoint.StaticPart payJoinPoint;
    private static JoinPoint.StaticPart afterCheckoutJoinPoint;
    private static JoinPoint.StaticPart onCheckoutJoinPoint;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("PayEatCheckoutController.java", PayEatCheckoutController.class);

        checkoutWithIpJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("2", "checkoutWithIp", "io.ixdenor.pc.cashdesk.controller.dialog.PayEatCheckoutController", "io.ixdenor.pc.cashdesk.model.data.VoidCheckoutData:java.lang.String", "checkoutData:ip", "", "void"), 2723);
        payJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("2", "pay", "io.ixdenor.pc.cashdesk.controller.dialog.PayEatCheckoutController", "io.ixdenor.pc.cashdesk.model.data.VoidCheckoutData:java.lang.String", "checkoutData:ip", "", "void"), 2757);
        afterCheckoutJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("2", "afterCheckout", "io.ixdenor.pc.cashdesk.controller.dialog.PayEatCheckoutController", "", "", "", "void"), 2768);
        onCheckoutJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("2", "onCheckout", "io.ixdenor.pc.cashdesk.controller.dialog.PayEatCheckoutController", "", "", "", "void"), 3063);
    }

    /**
     * The unchecked cast to T is erased, so any Throwable, checked or not, escapes without being
     * declared.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    CateSerializableManager cateSM; // 序列化管理器
    private MXPaneCellManager<PayModelData> payFlowCellManager;
    private PayModelData curPayModelData = null;    // 当前被选中的支付方式变量
    HashMap<String, BigDecimal> paidDataMap;

    // 实收金额TextField
    @FXML
    TextFieldDecimalImagePane lfPayment;
    @FXML
    CheckBox checkBoxPay;
    private boolean isRecheckout = false;
}
