package io.ixdenor.pc.cashdesk.controller.checkout;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.aspectj.MXLimitMethod;
import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.core.MXController;

import io.ixdenor.pc.cashdesk.MXAspectj;
import io.ixdenor.pc.cashdesk.controller.dialog.CheckoutInfoConfirmController;
import io.ixdenor.pc.cashdesk.controller.dialog.CheckoutOrderFreeController;
import io.ixdenor.pc.cashdesk.controller.dialog.CheckoutRepayWarningController;
import io.ixdenor.pc.cashdesk.controller.dialog.PermissionVerificationController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.data.VoidCheckoutData;
import io.ixdenor.pc.cashdesk.model.table.DictReasonData;
import io.ixdenor.pc.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeDetailData;
import io.ixdenor.pc.cashdesk.model.table.PayModelData;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.cashdesk.model.table.StaffAuthorizationRecordsData;
import io.ixdenor.pc.cashdesk.view.TextFieldDecimalImagePane;

import java.lang.annotation.Annotation;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

public class CheckoutController extends MXController {

    protected void free() {
        aboutPrice();
        CateDialogHelper
                .showDialog(CheckoutOrderFreeController.class)
                .setOrderFreeSelectListener(new CheckoutOrderFreeController.OrderFreeSelectListener() {
                    @Override
                    public void onConfirm(DictReasonData dictReason, boolean isConfirm) {
                        // Confirming without a reason only shows a toast; cancelling goes back to
                        // the pay model chosen before.
                        if (isConfirm) {
                            if (dictReason != null) {
                                freeOrder(dictReason);
                            } else {
                                CateDialogHelper.showToastDialog(rb.getString("dialog_choice_free_order_reason"), 1);
                            }
                        } else {
                            selectOLdPayModel();
                        }
                    }
                });
    }

    private BigDecimal allAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;                      // 全部商品的总金额
    private BigDecimal discountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;              // 整单折扣
    protected void freeOrder(DictReasonData dictReasonData) {
        changeAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        allPayAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        discountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        maLingPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        // 100 means no whole-order discount, so nothing is taken off before the coupon covers the
        // total.
        curDiscount = MXUtilsBigDecimal.getBigDecimal("100");
        // A free order covers the whole bill as coupon privilege. Example: goods 120.00 plus a
        // manual adjustment of 5.00 gives 125.00, and the amount due becomes 0.
        couponPrivilege = allAmount.add(serverAmount);   // 全免，优惠金额=商品总金额+手动调整金额
        // Prices are recomputed after the reset so the amounts on screen match the free order.
        aboutPrice();
        // 构建结账数据
        ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<OrderTradeDetailData>();
        OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
        orderTradeDetailData.setPayType("free");// 免单
        // The "free" trade line carries the same total as the coupon privilege, so the trade adds
        // up.
        orderTradeDetailData.setAmount(allAmount.add(serverAmount));
        orderTradeDetailDatas.add(orderTradeDetailData);

        VoidCheckoutData checkoutData = new VoidCheckoutData();
        // Only the first order in the list gets the manual adjustment and the remark; the list
        // must not be empty.
        currOrderInfoDataList.get(0).setServerAmount(serverAmount);
        //添加备注项
        if (remark != null && !remark.trim().isEmpty())
            currOrderInfoDataList.get(0).setRemark(remark);
        checkoutData.setOrderInfoDatas(currOrderInfoDataList);
        checkoutData.setCouponType(2);
        checkoutData.setCurDiscount(curDiscount);
        checkoutData.setTradeDetailDatas(orderTradeDetailDatas);
        checkoutData.setAllAmount(allAmount);
        checkoutData.setDiscountPrivilege(discountPrivilege);
        // A member card coupon is reported on top of the free amount.
        checkoutData.setCouponPrivilege(couponPrivilege.add(cardCouponPrivilege));
        checkoutData.setMaLingPrivilege(MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
        checkoutData.setShouldAmount(MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
        checkoutData.setAllPayAmount(MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
        checkoutData.setChangeAmount(MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
        // 设置理由
        checkoutData.setDictReasonData(dictReasonData);
        checkoutData.setStaffAccountData(CateSerializableManager.getInstance().getCurStaffAccountData());
        //已经支付金额
        checkoutData.setPaidAmount(havePaid);
        checkoutData.setPayMember(payMember);
        // 如果选择重新支付
        if (chbRePay.isSelected()) {
            // Paying again reuses the order's existing trade id instead of opening a new trade.
            checkoutData.setTradeId(currOrderInfoDataList.get(0).getTradeId());
        }

        // Without "eat_checkout", another staff member must authorize, and that account's
        // permission list is checked again before checking out.
        if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_checkout")) {
            goCheckout(checkoutData);
        } else {
            CateDialogHelper.showToastDialog("您没有该权限！", 1);
            CateDialogHelper
                    .showDialog(PermissionVerificationController.class)
                    .initData(currOrderInfoDataList.get(0).getModuleKey(), "eat_checkout", currOrderInfoDataList.get(0))
                    .setConfirmListener(new PermissionVerificationController.PermissionListener() {
                        @Override
                        public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData staffAuthorizationRecordsData) {
                            if (staffAccountData.getPermissionList().contains("eat_checkout")) {
                                goCheckout(checkoutData);
                            } else {
                                CateDialogHelper.showToastDialog("您没有该权限！", 1);
                            }
                        }
                    });
        }
    }

    public void initMemberData(MemberInfoData memberInfoData, boolean isRefreshProductPrice) {
        // payMember is assigned before the card status check, so it holds the member even when
        // status 3 stops the update below.
        payMember = memberInfoData;
        if (memberInfoData != null && memberInfoData.getCardStatus() == 3) {
            CateDialogHelper.showToastDialog("该会员卡已被挂失，如果拾获，请您归还", 1);
        } else {
            for (OrderInfoData orderInfoData : currOrderInfoDataList) {
                // Orders with origin 4 or 1 keep their member fields untouched.
                if (orderInfoData.getOrderFrom() == 4 ||
                        orderInfoData.getOrderFrom() == 1) {
                    continue;
                }
                // A null member clears the link by writing 0 for both the member and the level id.
                orderInfoData.setMemberId(memberInfoData == null ? 0L : memberInfoData.getId());
                orderInfoData.setMemberLevelId(memberInfoData == null ? 0L : memberInfoData.getMemberLevelId());
            }
            // The member change is stored before prices are refreshed, so the new prices are
            // worked out against what is saved.
            db.getOrderInfoTable().update(currOrderInfoDataList);
            // 刷新优惠金额、应收
            aboutPrice();
        }
    }

    public boolean isTakeself() {
        return isTakeself;
    }

    public void setTakeself(boolean takeself) {
        isTakeself = takeself;
    }

    @FXML
    public void onBcak() {
        // Product prices are reset before leaving so no prices from this checkout carry over to
        // the main pane.
        CateAppManager.getInstance().getRestaurantWorker().productPriceDataReset(currOrderInfoDataList);
        CateAppManager.getInstance().go2MainPane();
    }

    @FXML
    public void onClick(ActionEvent btn) {
        // The field's text is read on every click, so anything typed directly is kept and
        // extended.
        keyboardValue = lfPayment.getTextField().getText().trim();
        Button button = (Button) btn.getSource();
        StringBuilder sb = new StringBuilder(keyboardValue);

        if (button == btnCheckout) {//结算
            onCheckout();
        } else if (button == btnDel) {//删除
            if (keyboardValue.length() > 0)
                keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
        } else if (button == btnPoint) {//点
            keyboardValue = sb.append(".").toString();
        } else if (button == btnFull) {//全额
            if (curPayModelData == null) {
                CateDialogHelper.showToastDialog("请选择一种支付方式", 1);
                return;
            }
            // These pay types never get the full amount filled in unless checkBoxPay is selected;
            // alipay counts only when the branch setting enables it.
            if (!checkBoxPay.isSelected() &&
                    //此类支付方式不自动弹出全额
                    (curPayModelData.getPayType().equals("wx") ||
                            (curPayModelData.getPayType().equals("alipay") && cateSM.getCurSubbranchSettingData().getIsUseAlipay() == 1) ||
                            curPayModelData.getPayType().equals("member_wallet") ||
                            curPayModelData.getPayType().equals("credit") ||
                            curPayModelData.getPayType().equals("union_online") ||
                            curPayModelData.getPayType().equals("free"))) {
                return;
            }
            // The starting amount counts what was paid earlier plus every other pay type's entry,
            // but not the current type's own entry, so pressing full again replaces it rather than
            // adding to it.
            BigDecimal otherPayAmount = havePaid;
            for (Map.Entry<String, BigDecimal> payData : paidDataMap.entrySet()) {
                if (!payData.getKey().equals(curPayModelData.getPayType()))
                    otherPayAmount = otherPayAmount.add(payData.getValue());
            }
            // Remaining due is never shown as negative. Example: should 100.00, havePaid 30.00 and
            // 20.00 by another pay type leaves 50.00; if 120.00 were already covered, "0.00" is
            // entered.
            keyboardValue = shouldAmount.subtract(otherPayAmount).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ?
                    "0.00" : MXUtilsBigDecimal.bigDecimal2String_2(shouldAmount.subtract(otherPayAmount));//全额事件
        } else {
            keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
        }

        // Digits, point and delete are worked out first but are only written back once a pay model
        // is chosen.
        if (curPayModelData == null)
            return;
        // The same pay types also refuse typed digits, so their amount cannot be edited by hand
        // here.
        if (!checkBoxPay.isSelected() &&
                //此类支付方式、金额不做输入
                ((curPayModelData.getPayType().equals("alipay") && cateSM.getCurSubbranchSettingData().getIsUseAlipay() == 1) ||
                        curPayModelData.getPayType().equals("wx") ||
                        curPayModelData.getPayType().equals("member_wallet") ||
                        curPayModelData.getPayType().equals("credit") ||
                        curPayModelData.getPayType().equals("union_online") ||
                        curPayModelData.getPayType().equals("free"))) {
            return;
        }
        lfPayment.getTextField().setText(keyboardValue.trim());
    }

    /**
     * Limits checkout to one call per 3000 ms; a faster repeat is not run and shows the toast text
     * instead, so a double click cannot settle the same order twice.
     */
    @MXLimitMethod(value = "点击过于频繁", interval = 3000L, toast = 1)
    private void onCheckout() {
        // 防止重复点击，由切面限制调用频率
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this);
            MXAspectj aspectj = MXAspectj.aspectOf();
            Object[] closureState = new Object[2];
            closureState[0] = this;
            closureState[1] = joinPoint;
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) new CheckoutController$AjcClosure1(closureState))
                    .linkClosureAndJoinPoint(69648);
            // The annotation is looked up by reflection only on the first call and kept in a
            // static field for later calls.
            Annotation annotation = ajc$anno$0;
            if (annotation == null) {
                annotation = CheckoutController.class.getDeclaredMethod("onCheckout").getAnnotation(MXLimitMethod.class);
                ajc$anno$0 = annotation;
            }
            aspectj.limitMethod(proceedingJoinPoint, (MXLimitMethod) annotation);
        } catch (Throwable thrown) {
            // Every Throwable from the limited call is rethrown, so a failure inside checkout
            // still reaches the caller.
            throw rethrow$(thrown);
        }
    }

    private void clearPaymentDatas() {
        lfPayment.getTextField().clear();
        paidDataMap.clear();
        for (PayModelData data : payModelDatas) {
            data.setPayAmount(MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
        }
        // The current pay model is put back into the map only if its amount is still above zero
        // after all amounts were reset.
        if (curPayModelData != null && curPayModelData.getPayAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
            paidDataMap.put(curPayModelData.getPayType(), curPayModelData.getPayAmount());
        }
        payFlowCellManager.refresh();
    }

    private void resetPayway() {
        lfPayment.getTextField().setEditable(true);
    }

    @FXML
    CheckBox chbRePay; // 重新支付
    private MXPaneCellManager<PayModelData> payFlowCellManager;
    @FXML
    private TextFieldDecimalImagePane lfPayment;
    @FXML
    private Button btnPoint, btnDel, btnFull, btnCheckout;

    private String keyboardValue = "";

    private ArrayList<PayModelData> payModelDatas;
    private PayModelData curPayModelData = null;
    CateSerializableManager cateSM;
    ArrayList<OrderInfoData> currOrderInfoDataList;
    private ResourceBundle rb;
    private CateDatabaseManager db;

    private BigDecimal curDiscount = MXUtilsBigDecimal.getBigDecimal("100");
    private BigDecimal couponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal maLingPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal shouldAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;                   // 最终消费总金额
    private BigDecimal changeAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal allPayAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    private BigDecimal serverAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;                   // 手动调整金额

    private BigDecimal cardCouponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;            // 会员卡优惠券优惠金额
    private BigDecimal havePaid = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;                       // 已支付的金额
    private String remark = "";
    private MemberInfoData payMember;
    /**
     * Keyed by pay type, each holding the amount entered for that type.
     */
    HashMap<String, BigDecimal> paidDataMap;
    private boolean isTakeself = false;
    @FXML
    private CheckBox checkBoxPay;
    private static JoinPoint.StaticPart ajc$tjp_0;
    private static Annotation ajc$anno$0;

    private void goCheckout() {
        // 退单判断是否有微信、支付宝支付
        boolean isRefund = false;
        StringBuilder sb = new StringBuilder();
        OrderTradeData orderTradeData = null;
        // Only an order that already has a saved trade is checked for earlier payments that will
        // be refunded.
        if (currOrderInfoDataList.get(0).getTradeId() != 0 &&
                (orderTradeData = CateAppManager
                        .getInstance()
                        .getCateTableManager()
                        .getOrderTradeTable()
                        .findDataById(currOrderInfoDataList.get(0).getTradeId())) != null) {
            ArrayList<OrderTradeDetailData> orderTradeDetailDatas = CateAppManager.getInstance().getCateTableManager().getOrderTradeDetailTable().findDataByTradeId(orderTradeData.getId());
            sb.append("系统会自动退款");
            for (OrderTradeDetailData data : orderTradeDetailDatas) {
                // Alipay and WeChat count as refunded here only when the desk is not a union POS;
                // wallet and union online always count.
                if (data.getPayType().equals("alipay") && !cateSM.isUnionPos()) {
                    isRefund = true;
                    sb.append(String.format("支付宝支付%s元", data.getAmount()));
                } else if (data.getPayType().equals("wx") && !cateSM.isUnionPos()) {
                    isRefund = true;
                    sb.append(String.format("微信支付%s元", data.getAmount()));
                } else if (data.getPayType().equals("member_wallet")) {
                    isRefund = true;
                    sb.append(String.format("会员钱包支付%s元", data.getAmount()));
                } else if (data.getPayType().equals("union_online")) {
                    isRefund = true;
                    sb.append(String.format("银联在线支付%s元", data.getAmount()));
                }

            }
            sb.append("（订单金额）！！");
        }
        // The warning appears only when paying again and a refunded payment was found; checkout
        // goes on only after it is confirmed.
        if (chbRePay.isSelected() && isRefund) {
            CateDialogHelper
                    .showDialog(CheckoutRepayWarningController.class)
                    .setMessage("", sb.toString(), "", "", true, true, true)
                    .setCheckoutRepayWarningListener(new CheckoutRepayWarningController.CheckoutRepayWarningListener() {
                        @Override
                        public void onListener(boolean isConfirm) {
                            if (isConfirm) {
                                nextCheckout();
                            }
                        }
                    });
        } else {
            nextCheckout();
        }
    }

    // 结账处理
    private void nextCheckout() {
        // A negative amount due means discounts exceed the total, so checkout is refused.
        if (shouldAmount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1) {
            CateDialogHelper.showToastDialog("整单折扣、点餐优惠设置不正确", 2);
        } else if (allPayAmount.compareTo(shouldAmount) == -1) {
            CateDialogHelper.showToastDialog(MXUtilsResources
                    .getDefaultResourceBundle()
                    .getString("dialog_input_amount_receivable_error"), 2);
        } else {
            // A new trade with change under 100 checks out at once with no confirmation; larger
            // change or an existing trade asks for confirmation first.
            if (changeAmount.compareTo(MXUtilsBigDecimal.getBigDecimal("100")) < 0 &&
                    currOrderInfoDataList.get(0).getTradeId() == 0) {
                checkout(null);
                //写出找零金额到客显
                CateAppManager.getInstance().getRestaurantWorker().writeCustomerDisplay(1,
                        String.valueOf(MXUtilsBigDecimal.bigDecimalFloor_2(changeAmount)));
            } else {
                CheckoutInfoConfirmController controller
                        = CateDialogHelper.showDialog(CheckoutInfoConfirmController.class);

                if (currOrderInfoDataList.get(0).getTradeId() == 0) {
                    controller.setCheckoutConfirmInfo(shouldAmount, allPayAmount, changeAmount, paidDataMap, null, currOrderInfoDataList.get(0).getModuleKey());
                } else {
                    // For an existing trade, the earlier payment is taken off both figures.
                    // Example: should 80.00, paid 100.00, havePaid 30.00 shows 50.00 due and 70.00
                    // paid.
                    controller.setCheckoutConfirmInfo(shouldAmount.subtract(havePaid),
                            allPayAmount.subtract(havePaid),
                            changeAmount,
                            paidDataMap,
                            db.getOrderTradeDetailTable()
                                    .findDataByTradeId(currOrderInfoDataList.get(0).getTradeId()),
                            currOrderInfoDataList.get(0).getModuleKey());
                }

                controller.setCheckOutConfirmListener(new CheckoutInfoConfirmController.CheckOutConfirmListener() {
                    @Override
                    public void onListening(PayModelData data) {
                        // The customer display gets the change cut down to two decimals, not
                        // rounded.
                        checkout(data);
                        //写出找零金额到客显
                        CateAppManager.getInstance().getRestaurantWorker().writeCustomerDisplay(1,
                                String.valueOf(MXUtilsBigDecimal.bigDecimalFloor_2(changeAmount)));

                    }
                });
            }
        }
    }

}
