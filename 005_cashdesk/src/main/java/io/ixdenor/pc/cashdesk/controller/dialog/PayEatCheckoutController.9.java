package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.view.dialog.MXDialogController;
import io.ixdenor.pc.cashdesk.controller.flowcell.CheckoutDialogPaymentController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.table.CreditUserData;
import io.ixdenor.pc.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.cashdesk.model.table.MemberLevelData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.PayModelData;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.cashdesk.model.table.StaffAuthorizationRecordsData;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;
import io.ixdenor.pc.cashdesk.view.TextFieldDecimalImagePane;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;

/**
 * Checkout dialog for dine-in orders. It tracks the selected payment method, the amount entered
 * per payment type, and the member-level and discount state that is read before each aboutPrice()
 * call.
 */
public class PayEatCheckoutController extends MXDialogController {

    CateSerializableManager cateSM;

    private CateDatabaseManager db;

    @FXML
    Button btnScan;

    private MXPaneCellManager<PayModelData> payFlowCellManager;

    private ArrayList<PayModelData> payModelDatas;

    /**
     * Holds the previously selected method so that a rejected click or a cancelled dialog can fall
     * back to it. onHide clears both fields.
     */
    private PayModelData curPayModelData = null;
    private PayModelData curPayModelDataTemp = null;
    /**
     * Keyed by pay type string ("wx", "alipay", "credit", "member_wallet", ...). A zero amount is
     * shown as an empty field, not "0.00".
     */
    HashMap<String, BigDecimal> paidDataMap;

    @FXML
    TextFieldDecimalImagePane lfPayment;

    @FXML
    CheckBox checkBoxPay;

    @FXML
    Label lbPaymentName;

    /**
     * curDiscount is a percentage (100 means no discount), while the member and card discounts are
     * factors (1 means no discount). specialMemberLevel resets all of them to these neutral
     * values.
     */
    private BigDecimal curDiscount = MXUtilsBigDecimal.getBigDecimal("100");
    private BigDecimal couponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal shouldAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal curMemberDiscount = MXUtilsBigDecimal.getBigDecimal("1");
    private BigDecimal curCardDiscount = MXUtilsBigDecimal.getBigDecimal("1");
    private BigDecimal havePaid = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal shouldRefund = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    private CreditUserData curCreditUser;
    private MemberInfoData payMember;

    ArrayList<OrderInfoData> currOrderInfoDataList;
    private int count = 0;

    private PayEatCheckoutListener listener;

    private boolean isSpecialLevel = false;
    /**
     * 100 places no restriction. Wallet and credit payment are refused for a special-level member
     * whose value is anything else.
     */
    private int deductionPercentage = 100;
    private String memberLevelName = "";

    public interface PayEatCheckoutListener {
        public void onRefresh();
    }

    public void setPayEatCheckoutListener(PayEatCheckoutListener listener) {
        this.listener = listener;
    }

    /**
     * Always starts from the neutral state. A null member or an unknown level id leaves
     * isSpecialLevel false and deductionPercentage 100. aboutPrice() runs in every case.
     */
    public void specialMemberLevel(MemberInfoData memberInfoData) {
        memberLevelName = "";
        isSpecialLevel = false;
        deductionPercentage = 100;
        if (memberInfoData != null) {
            MemberLevelData memberLevelData = db.getMemberLevelTable().findDataById(memberInfoData.getMemberLevelId());
            if (memberLevelData != null) {
                memberLevelName = memberLevelData.getLevelName();
                isSpecialLevel =true;

                deductionPercentage = memberLevelData.getDeductionPercentage();
                //抵扣比例限定在1%到100%之间
                if (deductionPercentage < 1) {
                    // For example, a stored 0 becomes 1 and a stored 150 becomes 100.
                    deductionPercentage = 1;
                }
                if (deductionPercentage > 100) {
                    deductionPercentage = 100;
                }
                if (memberLevelData.getSpecialLevel() == MixunTableData.TRUE){
                    isSpecialLevel = true;
                } else {
                    isSpecialLevel = false;
                }
                // A special level drops all discounts and the coupons on the first order. This
                // needs currOrderInfoDataList to be non-empty, or get(0) throws
                // IndexOutOfBoundsException.
                if (isSpecialLevel){
                    curDiscount = MXUtilsBigDecimal.getBigDecimal("100");
                    couponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
                    curMemberDiscount = MXUtilsBigDecimal.getBigDecimal("1");
                    curCardDiscount = MXUtilsBigDecimal.getBigDecimal("1");
                    currOrderInfoDataList.get(0).setCouponsData(null);
                    currOrderInfoDataList.get(0).getUsedCouponIdList().clear();
                    currOrderInfoDataList.get(0).getCouponOrderDetailDatas().clear();
                } else {
                    // Non-special levels never restrict deduction, so the clamped value is
                    // discarded.
                    deductionPercentage = 100;
                }
            }
        }
        aboutPrice();
    }

    @Override
    public void onHide() {
        // The next time the dialog is shown, it starts with no method selected and nothing to fall
        // back to.
        curPayModelData = null;
        curPayModelDataTemp = null;
        super.onHide();
    }
	
	
    // 支付方式点击处理
    private void onPayItemClick(MouseEvent event) {

        // The clicked cell's controller is stored as the node's user data. A disabled method
        // ignores the click, and the selection stays unchanged.
        CheckoutDialogPaymentController controller = (CheckoutDialogPaymentController) ((Node) (event.getSource())).getUserData();
        if (((PayModelData) controller.getData()).isDisable()) {
            return;
        }

        // Remembered for selectOLdPayModel and for the hybrid fallback below.
        if (curPayModelData != null) {
            curPayModelData.setSelected(false);
            curPayModelDataTemp = curPayModelData;
        }
        curPayModelData = (PayModelData) controller.getData();
        curPayModelData.setSelected(true);
        payFlowCellManager.refresh();

        // 混合支付点击时，需要恢复倒数第二次点击时金额输入框的值
        if (curPayModelData != null) {
            lbPaymentName.setText(String.format("%s：", curPayModelData.getPayName()));
        }
        // In hybrid mode, a method for which isNotAdaptHybridPay is true is rejected. The previous
        // method is reselected, or the first entry of payModelDatas if the previous one is also
        // rejected, and its earlier amount is put back in the field. If nothing was selected
        // before, the new method stays selected and the click ends here.
        if (checkBoxPay.isSelected() && isNotAdaptHybridPay(curPayModelData)) {
            if (curPayModelDataTemp != null) {
                if (curPayModelData != null) {
                    curPayModelData.setSelected(false);
                }
                if (isNotAdaptHybridPay(curPayModelDataTemp)) {
                    curPayModelDataTemp = payModelDatas.get(0);
                }
                curPayModelDataTemp.setSelected(true);
                curPayModelData = curPayModelDataTemp;
                payFlowCellManager.refresh();
                lbPaymentName.setText(String.format("%s：", curPayModelData.getPayName()));
                if (paidDataMap.containsKey(curPayModelData.getPayType())) {
                    lfPayment.getTextField().setText(paidDataMap.get(curPayModelData.getPayType()).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 ? "" : MXUtilsBigDecimal.bigDecimal2String_2(paidDataMap.get(curPayModelData.getPayType())));
                    lfPayment.getTextField().selectEnd();
                } else {
                    lfPayment.getTextField().clear();
                }
            }
            return;
        }
        // Refills the field with the amount already entered for this type. A zero amount shows as
        // blank.
        if (paidDataMap.containsKey(curPayModelData.getPayType())) {
            lfPayment.getTextField().setText(paidDataMap.get(curPayModelData.getPayType()).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 ? "" : MXUtilsBigDecimal.bigDecimal2String_2(paidDataMap.get(curPayModelData.getPayType())));
        } else {
            lfPayment.getTextField().clear();
        }
        lfPayment.getTextField().requestFocus();
        lfPayment.getTextField().selectEnd();
        lfPayment.getTextField().setEditable(true);

        isHybridPay(checkBoxPay.isSelected());

        this.btnScan.setManaged(true);
        this.btnScan.setVisible(true);
        // Old style classes are removed first so they don't pile up across clicks. The button is
        // shown only in hybrid mode, and only for credit, the three online types and
        // member_wallet.
        this.btnScan.getStyleClass().removeAll("button-credit", "button-scan", "button-payment");
        if (curPayModelData != null && checkBoxPay.isSelected()) {
            if (curPayModelData.getPayType().equals("credit")) {
                btnScan.getStyleClass().add("button-credit");
            } else if (curPayModelData.getPayType().equals("wx")
                    || curPayModelData.getPayType().equals("alipay")
                    || curPayModelData.getPayType().equals("union_online")) {
                btnScan.getStyleClass().add("button-scan");
            } else if (curPayModelData.getPayType().equals("member_wallet")) {
                btnScan.getStyleClass().add("button-payment");
            } else {
                btnScan.setManaged(false);
                btnScan.setVisible(false);
            }
        } else {
            btnScan.setManaged(false);
            btnScan.setVisible(false);
        }
        // The online and account types require a positive remaining amount. For example,
        // shouldAmount 50.00 with havePaid 50.00 gives 0, and compareTo(0) < 1 refuses it. In
        // hybrid mode, choosing a type only reprices. Outside hybrid mode, that type's payment
        // flow starts immediately.
        switch (curPayModelData.getPayType()) {
            case "wx"://微信
                if (shouldAmount.subtract(havePaid).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 1) {
                    CateDialogHelper.showToastDialog(getDialog(), "应付金额为零，不能使用微信支付", 1);
                    selectOLdPayModel();
                }
                // On a union POS, online payment requires the "union_type_kuai_qian_com" user
                // setting. If it is empty, the selection is reverted.
                if (cateSM.isUnionPos() && CateXmlConfig.getUserConfig().getString("union_type_kuai_qian_com", "").isEmpty()) {
                    CateDialogHelper.showToastDialog(getDialog(), "请先往堂食设置端口再进行线上支付!", 2);
                    selectOLdPayModel();
                    return;
                }
                if (checkBoxPay.isSelected()) {
                    aboutPrice();
                    return;
                } else {
                    if (curPayModelData.isCombine()) {
                        wxOrAlipay();
                    } else {
                        wx();
                    }
                }
                break;
            case "alipay"://支付宝
                // 未启用支付宝线上支付时只填入金额
                if (cateSM.getCurSubbranchSettingData().getIsUseAlipay() == 0) {
                    lfPayment.getTextField().setText(getCurPayAmount(curPayModelData));
                    // Records the method's own pay amount, not the parsed field text. This happens
                    // only when there is no entry yet and the field shows a number above zero. A
                    // blank or zero field leaves paidDataMap untouched.
                    if (!paidDataMap.containsKey(curPayModelData.getPayType()) && !lfPayment.getTextField().getText().trim().isEmpty() && MXUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText().trim()).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                        paidDataMap.put(curPayModelData.getPayType(), curPayModelData.getPayAmount());
                    }
                    return;
                }

                if (shouldAmount.subtract(havePaid).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 1) {
                    CateDialogHelper.showToastDialog(getDialog(), "应付金额为零，不能支付宝支付", 1);
                    selectOLdPayModel();
                }
                if (cateSM.isUnionPos() && CateXmlConfig.getUserConfig().getString("union_type_kuai_qian_com", "").isEmpty()) {
                    CateDialogHelper.showToastDialog(getDialog(), "请先往堂食设置端口再进行线上支付!", 2);
                    selectOLdPayModel();
                    return;
                }
                if (checkBoxPay.isSelected()) {
                    aboutPrice();
                    return;
                } else {
                    if (curPayModelData.isCombine()) {
                        wxOrAlipay();
                    } else {
                        alipay();
                    }
                }
                break;
            case "member_wallet"://会员余额
                // The same special-level rule blocks credit below.
                if (payMember != null && isSpecialLevel && deductionPercentage != 100){
                    CateDialogHelper.showToastDialog(getDialog(), "当前会员等级不可使用会员钱包支付", 1);
                    selectOLdPayModel();
                    return;
                }
                // Requires the remaining amount to be strictly above zero.
                if (shouldAmount.subtract(havePaid).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                    if (checkBoxPay.isSelected()) {
                        aboutPrice();
                        return;
                    } else {
                        member();
                    }
                } else {
                    CateDialogHelper.showToastDialog(getDialog(), "应付金额为零，不能使用会员钱包支付", 1);
                    selectOLdPayModel();
                }
                break;
            case "credit"://挂账
                //规定挂账金额为0时不允许进入挂账
                if (shouldAmount.subtract(havePaid).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 1) {
                    CateDialogHelper.showToastDialog(getDialog(), "应付金额为零，不能使用挂账", 1);
                    selectOLdPayModel();
                    return;
                }
                if (shouldAmount.compareTo(MXUtilsBigDecimal.getBigDecimal("0.00")) == 0 && shouldRefund.compareTo(MXUtilsBigDecimal.getBigDecimal("0.00")) == 0 && count == 0) {
                    CateDialogHelper.showToastDialog(getDialog(), "当前订单没有菜品，不能挂账", 1);
                    selectOLdPayModel();
                    return;
                }

                if (payMember != null && isSpecialLevel && deductionPercentage != 100){
                    CateDialogHelper.showToastDialog(getDialog(), "当前会员等级暂不可用挂账功能", 1);
                    selectOLdPayModel();
                    return;
                }
                // 挂账权限控制
                if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_credit_pay")) {
                    if (checkBoxPay.isSelected()) {
                        aboutPrice();
                        return;
                    } else {
                        aboutPrice();
                        CateDialogHelper.showDialog(FindDebtorController.class, getDialog()).initData(false).setConfirmListener(new FindDebtorController.ConfirmListener() {
                            @Override
                            public void onConfirm(CreditUserData data) {
                                curCreditUser = data;
                                creditCheckout(curCreditUser);
                            }

                            @Override
                            public void onCancel() {
                                selectOLdPayModel();
                            }
                        });
                    }
                } else {
                    CateDialogHelper.showToastDialog(getDialog(), "您没有该权限", 1);
                    CateDialogHelper.showDialog(PermissionVerificationController.class, getDialog())
                            .initData("eatIn", "eat_credit_pay", currOrderInfoDataList.get(0)).setConfirmListener(new PermissionVerificationController.PermissionListener() {
                        @Override
                        public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData staffAuthorizationRecordsData) {
                            if (staffAccountData.getPermissionList().contains("eat_credit_pay")) {
                                if (checkBoxPay.isSelected()) {
                                    aboutPrice();
                                    return;
                                } else {
                                    aboutPrice();
                                    CateDialogHelper.showDialog(FindDebtorController.class, getDialog()).initData(false).setConfirmListener(new FindDebtorController.ConfirmListener() {
                                        @Override
                                        public void onConfirm(CreditUserData data) {
                                            curCreditUser = data;
                                            creditCheckout(curCreditUser);
                                        }

                                        @Override
                                        public void onCancel() {
                                            selectOLdPayModel();
                                        }
                                    });
                                }
                            } else {
                                selectOLdPayModel();
                                CateDialogHelper.showToastDialog(getDialog(), "您没有该权限", 1);
                            }
                        }
                    });
                    //如挂账被点击者取消
                    ((PermissionVerificationController) MXController.getController(PermissionVerificationController.class)).setCancelListener(new PermissionVerificationController.PermissionCancelListener() {
                        @Override
                        public void onCancel() {
                            selectOLdPayModel();
                        }
                    });
                }
                break;
            case "union_online"://银联在线
                if (shouldAmount.subtract(havePaid).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 1) {
                    CateDialogHelper.showToastDialog(getDialog(), "应付金额为零，不能支付宝支付", 1);
                    selectOLdPayModel();
                }
                if (checkBoxPay.isSelected()) {
                    aboutPrice();
                    return;
                } else {
                    unionOnline();
                }
                break;
            case "free":
                // A free order is allowed only while paidDataMap is empty. Any entry reverts the
                // selection. The warning separates online and account methods from the others;
                // alipay counts as online only when online Alipay is enabled.
                if (paidDataMap.size() > 0) {
                    selectOLdPayModel();
                    if (paidDataMap.get("wx") != null || paidDataMap.get("member_wallet") != null || paidDataMap.get("credit") != null
                            || (cateSM.getCurSubbranchSettingData().getIsUseAlipay() == 1 && paidDataMap.get("alipay") != null) || paidDataMap.get("union_online") != null) {
                        CateDialogHelper.showWaringDialog("您已经选择了其他的线上支付方式，不可用免单!");
                        return;
                    } else {
                        CateDialogHelper.showWaringDialog("您已经使用了其他的支付方式，请进行消除再进行免单!");
                        return;
                    }
                }
                //免单权限控制
                if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_order_free")) {
                    free();
                } else {
                    CateDialogHelper.showToastDialog(getDialog(), "您没有该权限", 1);
                    CateDialogHelper.showDialog(PermissionVerificationController.class, getDialog())
                            .initData("eatIn", "eat_order_free", currOrderInfoDataList.get(0)).setConfirmListener(new PermissionVerificationController.PermissionListener() {
                        @Override
                        public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData staffAuthorizationRecordsData) {
                            if (staffAccountData.getPermissionList().contains("eat_order_free")) {
                                free();
                            } else {
                                selectOLdPayModel();
                                CateDialogHelper.showToastDialog(getDialog(), "您没有该权限", 1);
                            }
                        }
                    });
                    ((PermissionVerificationController) MXController.getController(PermissionVerificationController.class)).setCancelListener(new PermissionVerificationController.PermissionCancelListener() {
                        @Override
                        public void onCancel() {
                            selectOLdPayModel();
                        }
                    });
                }
                break;
            // Any other type only reprices.
            default:
                aboutPrice();
                break;
        }
    }

}
