package io.ixdenor.pc.cashdesk.controller.dialog;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.view.dialog.MXDialogController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.data.RespInfoData;
import io.ixdenor.pc.cashdesk.model.data.VoidCheckoutData;
import io.ixdenor.pc.cashdesk.model.table.DictReasonData;
import io.ixdenor.pc.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeDetailData;
import io.ixdenor.pc.cashdesk.model.table.PayModelData;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.cashdesk.model.table.StaffAuthorizationRecordsData;
import io.ixdenor.pc.cashdesk.model.table.UnionRecordData;
import io.ixdenor.pc.cashdesk.view.TextFieldDecimalImagePane;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ResourceBundle;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;

public class PayEatCheckoutController extends MXDialogController{
    CateSerializableManager cateSM;
    private ResourceBundle rb;
    private CateDatabaseManager db;
	private MXPaneCellManager<PayModelData> payFlowCellManager;// 支付流水
    private PayModelData curPayModelData = null;// 当前选中的支付方式
    /**
     * Maps pay type to paid amount. Only positive amounts are kept.
     */
    HashMap<String,BigDecimal> paidDataMap;
    @FXML
    TextFieldDecimalImagePane lfPayment;
    @FXML
    CheckBox checkBoxPay;
    // 金额
    private BigDecimal allAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;// 总额
    /**
     * 100 is the value restored when discounts are cleared, as in freeOrder.
     */
    private BigDecimal curDiscount = MXUtilsBigDecimal.getBigDecimal("100");// 折扣 
    private BigDecimal discountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;// 折扣优惠
    private BigDecimal couponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;// 优惠
    private BigDecimal maLingPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;// 抹零
    private BigDecimal shouldAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;// 应付
    private BigDecimal changeAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;// 找零
    private BigDecimal allPayAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;// 已付
    private BigDecimal serverAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;// 服务费
    private BigDecimal cardCouponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;// 卡券优惠金额
    /**
     * This is kept apart from allPayAmount. The remaining amount due everywhere is shouldAmount
     * minus this value.
     */
    private BigDecimal havePaid = MXUtilsBigDecimal.BIG_DECIMAL_ZERO; // 已付金额
    private String remark = "";

    private MemberInfoData payMember;//支付使用的会员（会员储值支付或会员卡券）
    ArrayList<OrderInfoData> currOrderInfoDataList;

    // 付款码前两位：支付宝 25-30，微信 10-15
    private String aliPayStr = "^((25)||(26)||(27)||(28)||(29)||(30))";
    /**
     * Both patterns are tested with String.matches against only the first two characters of the
     * payment code, so a pattern must cover the whole two-character prefix.
     */
    private String wxPayStr = "^((10)||(11)||(12)||(13)||(14)||(15))";


    /**
     * 会员初始化
     */
    public void initMemberData(MemberInfoData memberInfoData, boolean isRefreshProductPrice) {
        payMember = memberInfoData;

        // This check runs after payMember is assigned. Returning here leaves payMember set, but
        // the orders and member-level pricing stay unchanged.
        if (memberInfoData != null && memberInfoData.getCardStatus() == 3) {
            CateDialogHelper.showToastDialog(getDialog(), "该会员卡已被挂失，如果拾获，请您归还", 1);
            return;
        }
        for (OrderInfoData orderInfoData : currOrderInfoDataList) {
            // Orders whose orderFrom is 4 or 1 keep their existing member binding. The others are
            // rebound, or reset to 0 when the member is null.
            if (orderInfoData.getOrderFrom() != 4 && orderInfoData.getOrderFrom() != 1) {
                orderInfoData.setMemberId(memberInfoData == null ? 0 : memberInfoData.getId());
                orderInfoData.setMemberLevelId(memberInfoData == null ? 0 : memberInfoData.getMemberLevelId());
            }
        }
        // The whole list is saved, including orders that were skipped above.
        db.getOrderInfoTable().update(currOrderInfoDataList);
        CateAppManager.getInstance().syncCurrentControl();
        // This may be called with null, which applies pricing with no member.
        specialMemberLevel(payMember);
    }


    /**
     * 免单
     */
    protected void free() {
        // Totals are refreshed before the free-order dialog opens, so freeOrder starts from
        // current amounts.
        aboutPrice();
        CateDialogHelper.showDialog(CheckoutOrderFreeController.class, getDialog())
                .setOrderFreeSelectListener(new CheckoutOrderFreeController.OrderFreeSelectListener() {
                    @Override
                    public void onConfirm(DictReasonData dictReason, boolean isConfirm) {
                        if (isConfirm) {
                            if (dictReason != null) {
                                freeOrder(dictReason);
                            } else {
                                // Confirming without a reason only shows a toast, and nothing is
                                // checked out.
                                CateDialogHelper.showToastDialog(getDialog(), rb.getString("dialog_choice_free_order_reason"), 1);
                            }
                        } else {
                            // Cancelling restores the pay mode selected before "free" was chosen.
                            selectOLdPayModel();
                        }
                    }
                });
    }

    /**
     * 订单免单
     *
     * @param dictReasonData 免单原因
     */
    protected void freeOrder(DictReasonData dictReasonData) {
        // All earlier privileges and payments are cleared before the whole bill is waived.
        changeAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;//实际找零
        allPayAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;//已付款金额
        discountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        maLingPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        curDiscount = MXUtilsBigDecimal.getBigDecimal("100");
        // The whole bill, service fee included, is booked as a coupon privilege. For example,
        // allAmount 100 and serverAmount 10 give a couponPrivilege of 110, while the amount due,
        // paid and change are all sent as zero.
        couponPrivilege = allAmount.add(serverAmount);
        aboutPrice();
        ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<>();
        OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
        orderTradeDetailData.setPayType("free");
        // A single "free" trade line carries the full amount, so the trade lines still add up to
        // the bill.
        orderTradeDetailData.setAmount(allAmount.add(serverAmount));
        orderTradeDetailDatas.add(orderTradeDetailData);
        final VoidCheckoutData checkoutData = new VoidCheckoutData();
        // The service fee and remark are written onto the first order only. This needs a non-empty
        // order list.
        currOrderInfoDataList.get(0).setServerAmount(serverAmount);
        if (remark != null && !remark.trim().isEmpty()) {
            currOrderInfoDataList.get(0).setRemark(remark);
        }
        checkoutData.setOrderInfoDatas(currOrderInfoDataList);
        checkoutData.setCouponType(2);
        checkoutData.setCurDiscount(curDiscount);
        checkoutData.setTradeDetailDatas(orderTradeDetailDatas);
        checkoutData.setAllAmount(allAmount);
        checkoutData.setDiscountPrivilege(discountPrivilege);
        // Card coupon privilege is added on top of the waived total.
        checkoutData.setCouponPrivilege(couponPrivilege.add(cardCouponPrivilege));
        checkoutData.setMaLingPrivilege(MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
        checkoutData.setShouldAmount(MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
        checkoutData.setAllPayAmount(MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
        checkoutData.setChangeAmount(MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
        checkoutData.setDictReasonData(dictReasonData);
        checkoutData.setStaffAccountData(CateSerializableManager.getInstance().getCurStaffAccountData());
        // The free-order path zeroes allPayAmount but still reports havePaid as the paid amount.
        checkoutData.setPaidAmount(havePaid);
        checkoutData.setPayMember(payMember);

        // The current staff member needs "eat_checkout". Otherwise an authorization dialog runs,
        // and the same prepared checkoutData is checked out only if the authorizing staff member
        // has that permission.
        if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_checkout")) {
            goCheckout(checkoutData);
        } else {
            CateDialogHelper.showToastDialog(getDialog(), "您没有该权限！", 1);
            CateDialogHelper.showDialog(PermissionVerificationController.class, getDialog())
                    .initData("eatIn", "eat_checkout", currOrderInfoDataList.get(0))
                    .setConfirmListener(new PermissionVerificationController.PermissionListener() {
                        @Override
                        public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
                            if (staffAccountData.getPermissionList().contains("eat_checkout")) {
                                goCheckout(checkoutData);
                            } else {
                                CateDialogHelper.showToastDialog(getDialog(), "您没有该权限！", 1);
                            }
                        }
                    });
        }
    }

    /**
     * 微信支付/支付宝扫码切换 点击
     */
    public void wxOrAlipay() {
        nextWxOrAlipay();
    }

    /**
     * 微信或者支付宝
     */
    private void nextWxOrAlipay() {
        // The hybrid state is applied before aboutPrice, so the remaining amount reflects it.
        isHybridPay(checkBoxPay.isSelected());
        aboutPrice();
        if (checkBoxPay.isSelected()) {
            // In hybrid mode the amount typed into the field is charged. Otherwise the full
            // remaining amount is charged, for example shouldAmount 80 minus havePaid 30 gives 50.
            onWxOrAlipayWithAmount(MXUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText().trim()), true);
        } else {
            onWxOrAlipayWithAmount(shouldAmount.subtract(havePaid), false);
        }
    }

    /**
     * 微信或支付宝扫码支付
     *
     * @param amount 支付金额
     */
    private void onWxOrAlipayWithAmount(BigDecimal amount, boolean isHybirdPay) {
        ArrayList<OrderDetailData> orderDeitalList = new ArrayList<>();
        for (OrderInfoData data : currOrderInfoDataList) {
            if (data.getOrderDetailDatas() != null) {
                orderDeitalList.addAll(data.getOrderDetailDatas());
            }
        }
        CateDialogHelper.showDialog(ScanCodePayController.class, getDialog())
                .setData(getDialog(), amount, "微信/支付宝扫码支付", "wx", currOrderInfoDataList.get(0).getId(), "eatIn")
                .setScanSuccessLintener(new ScanCodePayController.ScanLintener() {
                    @Override
                    public void onScanListener(String code, boolean isSuccess) {
                        if (isSuccess) {
                            String type = "wx";
                            // A code of two characters or fewer, or one whose prefix is in neither
                            // range, is charged as WeChat.
                            if (code.length() > 2) {
                                if (code.substring(0, 2).matches(aliPayStr)) {
                                    type = "alipay";
                                    // A non-hybrid Alipay scan switches the current pay mode to
                                    // Alipay and recomputes the totals. It then charges
                                    // shouldAmount minus havePaid, not the amount passed in,
                                    // because that amount was worked out under the previously
                                    // selected pay mode.
                                    if (!isHybirdPay) {
                                        curPayModelData = db.getPayModelTable().findPayModeByPayType(type);
                                        aboutPrice();
                                        if (cateSM.isUnionPos()) {
                                            KQOnlinePay(code, type, isHybirdPay, shouldAmount.subtract(havePaid));
                                        } else {
                                            useWxOrAliPay(code, type, isHybirdPay, shouldAmount.subtract(havePaid));
                                        }
                                        lfPayment.getTextField().setEditable(false);
                                        // Returning here skips the generic charge below, so the
                                        // Alipay payment is never issued twice.
                                        return;
                                    }
                                } else if (code.substring(0, 2).matches(wxPayStr)) {
                                    type = "wx";
                                }
                            }
                            // On a union POS the charge goes through the POS online-pay dialog.
                            // Otherwise it goes through the direct scan payment.
                            if (cateSM.isUnionPos()) {
                                KQOnlinePay(code, type, isHybirdPay, amount);
                            } else {
                                useWxOrAliPay(code, type, isHybirdPay, amount);
                            }
                            // Once a code is scanned, the amount field is locked so the charged
                            // amount cannot be edited.
                            lfPayment.getTextField().setEditable(false);
                        } else {
                            selectOLdPayModel();
                        }
                    }
                });
    }

    public void wx() {
        nextWx();
    }

    /**
     * 微信支付
     */
    private void nextWx() {
        isHybridPay(checkBoxPay.isSelected());
        aboutPrice();
        if (checkBoxPay.isSelected()) {
            onWxPayWithAmount(MXUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText().trim()), true);
        } else {
            onWxPayWithAmount(shouldAmount.subtract(havePaid), false);
        }
    }

    /**
     * 微信支付
     *
     * @param amount 支付金额
     */
    protected void onWxPayWithAmount(BigDecimal amount, boolean isHybirdPay) {
        ArrayList<OrderDetailData> orderDeitalList = new ArrayList<>();
        for (OrderInfoData data : currOrderInfoDataList) {
            if (data.getOrderDetailDatas() != null) {
                orderDeitalList.addAll(data.getOrderDetailDatas());
            }
        }
        CateDialogHelper.showDialog(ScanCodePayController.class, getDialog())
                .setData(getDialog(), amount, "微信支付", "wx", currOrderInfoDataList.get(0).getId(), "eatIn")
                .setScanSuccessLintener(new ScanCodePayController.ScanLintener() {
                    @Override
                    public void onScanListener(String code, boolean isSuccess) {
                        if (isSuccess) {
                            // Only WeChat prefixes 10–15 are accepted. Any other code shows a
                            // toast and restores the previous pay mode.
                            if (code.substring(0, 2).matches(wxPayStr)) {
                                if (cateSM.isUnionPos()) {
                                    KQOnlinePay(code, "wx", isHybirdPay, amount);
                                } else {
                                    useWxOrAliPay(code, "wx", isHybirdPay, amount);
                                }
                                lfPayment.getTextField().setEditable(false);
                            } else {
                                CateDialogHelper.showToastDialog("非正确的微信支付码，请确认支付码。", 2);
                                selectOLdPayModel();
                            }
                        } else {
                            selectOLdPayModel();
                        }
                    }
                });
    }

    /**
     * 支付宝点击
     */
    public void alipay() {
        nextAlipay();
    }


    /**
     * 支付宝扫码支付
     */
    private void nextAlipay() {
        isHybridPay(checkBoxPay.isSelected());
        aboutPrice();
        if (checkBoxPay.isSelected()) {
            onAliPayWithAmount(MXUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText().trim()), true);
        } else {
            onAliPayWithAmount(shouldAmount.subtract(havePaid), false);
        }
    }

    /**
     * 支付宝扫码支付 金额
     *
     * @param amount 金额
     */
    protected void onAliPayWithAmount(BigDecimal amount, boolean isHybridPay) {
        ArrayList<OrderDetailData> orderDeitalList = new ArrayList<>();
        for (OrderInfoData data : currOrderInfoDataList) {
            if (data.getOrderDetailDatas() != null) {
                orderDeitalList.addAll(data.getOrderDetailDatas());
            }
        }
        CateDialogHelper.showDialog(ScanCodePayController.class, getDialog())
                .setData(getDialog(), amount, "支付宝支付", "alipay", currOrderInfoDataList.get(0).getId(), "eatIn")
                .setScanSuccessLintener(new ScanCodePayController.ScanLintener() {
                    @Override
                    public void onScanListener(String code, boolean isSuccess) {
                        if (isSuccess) {
                            // Only Alipay prefixes 25–30 are accepted. Any other code shows a
                            // toast and restores the previous pay mode.
                            if (code.substring(0, 2).matches(aliPayStr)) {
                                if (cateSM.isUnionPos()) {
                                    KQOnlinePay(code, "alipay", isHybridPay, amount);
                                } else {
                                    useWxOrAliPay(code, "alipay", isHybridPay, amount);
                                }
                                lfPayment.getTextField().setEditable(false);
                            } else {
                                CateDialogHelper.showToastDialog("非正确的支付宝支付码，请确认支付码。", 2);
                                selectOLdPayModel();
                            }
                        } else {
                            selectOLdPayModel();
                        }
                    }
                });
    }



    /**
     * 快钱 POS 在线支付
     *
     * @param code 付款码
     */
    private void KQOnlinePay(String code, String payType, boolean isHybridPay, BigDecimal payAmount) {
        CateDialogHelper.showDialog(PosOnlinePayController.class, getDialog())
                .pay(payAmount, payType, code)
                .setPosOnlinePayListener(new PosOnlinePayController.PosOnlinePayListener() {
                    @Override
                    public void onSucceed(String result, RespInfoData respInfoData) {
                        // An empty result counts as a failed payment, and the previous pay mode is
                        // restored.
                        if (result.isEmpty()) {
                            selectOLdPayModel();
                        } else {
                            // The map is cleared first so it holds only this payment's record,
                            // keyed by pay type.
                            cateSM.getUnionRecordHashMap().clear();
                            UnionRecordData unionRecordData = new UnionRecordData();
                            unionRecordData.setPayType(payType);
                            unionRecordData.setOrderId(currOrderInfoDataList.get(0).getId());
                            unionRecordData.setAmount(payAmount);
                            unionRecordData.setResult(result);
                            unionRecordData.setIsPay(1);
                            unionRecordData.setPhoneType("kuaiqian");
                            unionRecordData.setFromType("pc_server");
                            unionRecordData.setVoucher(respInfoData.getTrace());
                            CateAppManager.getInstance().getCateTableManager().getUnionRecordTable().addData(unionRecordData);
                            cateSM.getUnionRecordHashMap().put(payType, unionRecordData);
                            // curPayModelData must already be selected when this callback fires.
                            curPayModelData.setPayAmount(payAmount);
                            // A positive amount is recorded under its pay type. Zero or a negative
                            // amount removes the entry.
                            if(curPayModelData.getPayAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1){
                                paidDataMap.put(curPayModelData.getPayType(),curPayModelData.getPayAmount());
                            }else{
                                paidDataMap.remove(curPayModelData.getPayType());
                            }
                            // Totals are recomputed before the flow list refreshes, so the list
                            // shows the new paid amount.
                            aboutPrice();
                            payFlowCellManager.refresh();
                            // Hybrid payment adds one more pay line and waits for the rest.
                            // Otherwise the order is checked out at once.
                            if (isHybridPay) {
                                addPayType(payType, payAmount,payMember,0,unionRecordData.getId());
                            }else{
                                goCheckout();
                            }
                        }
                    }
                });
    }


    /**
     * 银联在线
     */
    public void unionOnline() {
        nextUnionOnline();
    }

    /**
     * 下一步
     */
    private void nextUnionOnline() {
        isHybridPay(checkBoxPay.isSelected());
        aboutPrice();
        if (checkBoxPay.isSelected()) {
            onUnionOnlineWithAmount(MXUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText().trim()), true);
        } else {
            onUnionOnlineWithAmount(shouldAmount.subtract(havePaid), false);
        }
    }

    /**
     * 银联在线
     *
     * @param amount 支付金额
     */
    protected void onUnionOnlineWithAmount(BigDecimal amount, boolean isHybridPay) {
        ArrayList<OrderDetailData> orderDeitalList = new ArrayList<>();
        for (OrderInfoData data : currOrderInfoDataList) {
            if (data.getOrderDetailDatas() != null) {
                orderDeitalList.addAll(data.getOrderDetailDatas());
            }
        }
        CateDialogHelper.showDialog(ScanCodePayController.class, getDialog())
                .setData(getDialog(), amount, "银联在线支付", "union_online", currOrderInfoDataList.get(0).getId(), "eatIn")
                .setScanSuccessLintener(new ScanCodePayController.ScanLintener() {
                    @Override
                    public void onScanListener(String code, boolean isSuccess) {
                        if (isSuccess) {
                            // Union online takes any scanned code, with no prefix check and no
                            // union-POS branch.
                            useWxOrAliPay(code, "union_online", isHybridPay, amount);
                            lfPayment.getTextField().setEditable(false);
                        } else {
                            selectOLdPayModel();
                        }
                    }
                });
    }

    /**
     * 会员点击
     */
    private void member() {
        nextMember();
    }

    /**
     * 会员支付
     */
    private void nextMember() {
        ArrayList<OrderDetailData> orderDeitalList = new ArrayList<>();
        for (OrderInfoData data : currOrderInfoDataList) {
            if (data.getOrderDetailDatas() != null) {
                orderDeitalList.addAll(data.getOrderDetailDatas());
            }
        }
        // As in the other pay modes, the hybrid state is applied before the remaining amount is
        // computed.
        isHybridPay(checkBoxPay.isSelected());
        aboutPrice();
        if (checkBoxPay.isSelected()) {
            onWalletPayWithAmount(MXUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText().trim()), true);
        } else {
            onWalletPayWithAmount(shouldAmount.subtract(havePaid), false);
        }
    }


}
