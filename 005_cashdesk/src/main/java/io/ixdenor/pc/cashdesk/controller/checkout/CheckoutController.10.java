package io.ixdenor.pc.cashdesk.controller.checkout;

import com.alibaba.fastjson.JSON;
import com.drasatro.aspectj.annotation.MXRunOnCache;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.aspectj.MXRunOnFx;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;

import io.ixdenor.pc.cashdesk.controller.dialog.CheckoutInfoConfirmController;
import io.ixdenor.pc.cashdesk.controller.dialog.ChoosePrinterDeviceController;
import io.ixdenor.pc.cashdesk.controller.dialog.PermissionVerificationController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.data.PaidInfoData;
import io.ixdenor.pc.cashdesk.model.data.VoidCheckoutData;
import io.ixdenor.pc.cashdesk.model.table.CreditRecordData;
import io.ixdenor.pc.cashdesk.model.table.CreditUserData;
import io.ixdenor.pc.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeDetailData;
import io.ixdenor.pc.cashdesk.model.table.PayModelData;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.cashdesk.model.table.StaffAuthorizationRecordsData;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;
import io.ixdenor.pc.cashdesk.view.TextFieldDecimalImagePane;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;

public class CheckoutController extends MXController {

    @FXML
    CheckBox chbRePay;
    @FXML
    private TextFieldDecimalImagePane lfPayment;

    private ArrayList<PayModelData> payModelDatas;
    CateSerializableManager cateSM;
    ArrayList<OrderInfoData> currOrderInfoDataList;
    private CateDatabaseManager db;

    private int count = 0;

    // 总金额
    private BigDecimal allAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    //折扣
    private BigDecimal curDiscount = MXUtilsBigDecimal.getBigDecimal("100");
    // 折扣优惠金额
    private BigDecimal discountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal couponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    // 抹零优惠金额
    private BigDecimal maLingPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    // 收银四舍五入金额
    private BigDecimal roundAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    // 应收金额
    private BigDecimal shouldAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    // 找零金额
    private BigDecimal changeAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    // 实际支付金额
    private BigDecimal allPayAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    // 服务费
    private BigDecimal serverAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    // 优惠券优惠金额
    private BigDecimal cardCouponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    // 会员折扣比例
    private BigDecimal curMemberDiscount = MXUtilsBigDecimal.getBigDecimal("1");
    private BigDecimal curCardDiscount = MXUtilsBigDecimal.getBigDecimal("1");
    // 已支付金额
    private BigDecimal havePaid = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    // 应退金额
    private BigDecimal shouldRefund = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private String remark = "";
    private MemberInfoData payMember;
    //结账类型及金额
    HashMap<String, BigDecimal> paidDataMap;
    private CreditUserData curCreditUser;
    private PaidInfoData curPaidInfo;

    @FXML
    private CheckBox checkBoxPay;

    /**
     * Checks out only when something is still due, something is owed back, or count is non-zero.
     * If all three are zero, nothing happens. All order-level fields go onto the first element of
     * currOrderInfoDataList, so that list must not be empty.
     */
    protected void checkout(PayModelData payModelData) {
        if (shouldAmount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) != 0 || shouldRefund.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) != 0 || count != 0) {
            if (CateXmlConfig.getUserConfig().getBoolean("switch_checkout_open_cash_box", false) &&
                    cateSM.getCurStaffAccountData().getPermissionList().contains("eat_open_cash_box")) {
                CateAppManager.getInstance().getCatePrinterManager().openCashBox();
            }

            ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<>();
            // paidDataMap keys are unique, so at most one "credit" entry exists and at most one
            // credit record is built here.
            CreditRecordData creditRecordData = null;
            // With no recorded pay types, a single cash detail is sent with no amount set.
            if (paidDataMap.size() != 0) {
                for (Map.Entry<String, BigDecimal> payData : paidDataMap.entrySet()) {
                    // Only amounts above zero become trade details. Zero and negative entries are
                    // skipped.
                    if (payData.getValue().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                        OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
                        orderTradeDetailDatas.add(orderTradeDetailData);
                        orderTradeDetailData.setPayType(payData.getKey());
                        orderTradeDetailData.setCashType(1);
                        // In hybrid pay (see creditCheckout) the entered amount is recorded in
                        // full. Otherwise changeAmount is taken off it, e.g. 100 tendered with 12
                        // change records 88.
                        if (checkBoxPay.isSelected()) {
                            orderTradeDetailData.setAmount(payData.getValue());
                        } else {
                            orderTradeDetailData.setAmount(payData.getValue().subtract(changeAmount));
                        }
                        // The credit user's running total is updated and saved here, while the
                        // details are being built, ahead of the permission check below.
                        if (payData.getKey().equals("credit") && curCreditUser != null) {
                            curCreditUser.plusCreditPayAmount(payData.getValue());
                            db.getCreditUserTable().update(curCreditUser);
                            creditRecordData = new CreditRecordData();
                            creditRecordData.setCreditUserId(curCreditUser.getId());
                            creditRecordData.setIsPay(MixunTableData.TRUE);
                            creditRecordData.setAmount(payData.getValue());
                            creditRecordData.setSubbranchId(cateSM.getCurSubbranchData().getId());
                            creditRecordData.setRecordType(1);
                        }
                    }
                }
            } else {
                OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
                orderTradeDetailDatas.add(orderTradeDetailData);
                orderTradeDetailData.setPayType("cash");
                orderTradeDetailData.setCashType(1);
            }
            VoidCheckoutData checkoutData = new VoidCheckoutData();
            // A blank or whitespace-only remark leaves the stored remark untouched.
            if (remark != null && !remark.trim().isEmpty()) {
                currOrderInfoDataList.get(0).setRemark(remark);
            }
            currOrderInfoDataList.get(0).setServerAmount(serverAmount);
            checkoutData.setOrderInfoDatas(currOrderInfoDataList);
            checkoutData.setPayMember(payMember);
            if (payMember != null) {
                checkoutData.setMemberId(payMember.getId());
            }
            //已支付数据
            if (curPaidInfo != null) {
                OrderTradeData orderTradeData = db.getOrderTradeTable().findDataByIdIncludeDelete(curPaidInfo.getPaidTradeId());
                checkoutData.setOrderTradeData(orderTradeData);
            }
            checkoutData.setCouponType(1);
            // curDiscount is on a 0–100 scale and the member and card values are ratios. The
            // product is rounded to a whole number, e.g. 90 × 0.95 × 1 = 85.5 → 86.
            checkoutData.setCurDiscount(curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).setScale(0, RoundingMode.HALF_UP));
            checkoutData.setTradeDetailDatas(orderTradeDetailDatas);
            checkoutData.setCreditRecordData(creditRecordData);

            checkoutData.setAllAmount(allAmount);
            checkoutData.setDiscountPrivilege(discountPrivilege);
            // Coupon and card-coupon savings are reported as one figure, e.g. 5 + 3 = 8.
            checkoutData.setCouponPrivilege(couponPrivilege.add(cardCouponPrivilege));
            // The cash rounding amount is folded into the odd-change saving, e.g. 0.40 + 0.10 =
            // 0.50.
            checkoutData.setMaLingPrivilege(maLingPrivilege.add(roundAmount));
            checkoutData.setShouldAmount(shouldAmount);
            checkoutData.setAllPayAmount(allPayAmount);
            checkoutData.setChangeAmount(changeAmount);
            checkoutData.setStaffAccountData(cateSM.getCurStaffAccountData());
            checkoutData.setPaidAmount(havePaid);

            // Re-pay reuses the first order's existing trade id instead of leaving it unset.
            if (chbRePay.isSelected()) {
                checkoutData.setTradeId(currOrderInfoDataList.get(0).getTradeId());
            }

            // 有应退金额时按退款结账
            if (shouldRefund.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {
                checkoutData.setRefundAmount(shouldRefund);
                if (payModelData != null) {
                    checkoutData.setPayModelData(payModelData);
                    goCheckout(checkoutData);
                }
            } else {
                // Without eat_checkout, another staff member can authorize through the dialog.
                // That authorizing account must itself hold eat_checkout for the checkout to run.
                if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_checkout")) {
                    goCheckout(checkoutData);
                } else {
                    CateDialogHelper.showToastDialog("您没有该权限！", 1);
                    CateDialogHelper.showDialog(PermissionVerificationController.class).
                            initData(currOrderInfoDataList.get(0).getModuleKey(), "eat_checkout", currOrderInfoDataList.get(0)).
                            setConfirmListener(new PermissionVerificationController.PermissionListener() {

                                @Override
                                public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
                                    if (staffAccountData.getPermissionList().contains("eat_checkout")) {
                                        goCheckout(checkoutData);
                                    } else {
                                        CateDialogHelper.showToastDialog("您没有该权限！", 1);
                                    }
                                }
                            });
                }
            }
        }
    }

    /**
     * With printer choice switched on, checkout waits until a printer is picked and uses its IP.
     * Otherwise the IP is passed as an empty string.
     */
    private void goCheckout(VoidCheckoutData checkoutData) {
        if (CateXmlConfig.getUserConfig().getBoolean("switch_choose_printer", false)) {
            CateDialogHelper.showDialog(ChoosePrinterDeviceController.class).setPrinterDeviceSelectListener(printerData -> checkoutWithIp(checkoutData, printerData.getIp()));
        } else {
            checkoutWithIp(checkoutData, "");
        }
    }

    @MXRunOnFx
    private void checkoutWithIp(VoidCheckoutData checkoutData, String printerIp) {
        pay(checkoutData, printerIp);
    }

    @MXRunOnCache
    final void pay(VoidCheckoutData checkoutData, String printerIp) {
        afterCheckout();
    }

    @MXRunOnFx
    private void afterCheckout() {
    }

    /**
     * Records a payment of one type. put replaces any earlier amount for the same type, so a type
     * holds only its latest amount.
     */
    public void addPayType(String payType, BigDecimal payAmount, MemberInfoData member, long paidTradeId, long unionRecordId) {
        paidDataMap.put(payType, payAmount);
        // Copies each map amount onto the pay model with the matching pay type so the two stay in
        // step.
        for (PayModelData data : payModelDatas) {
            if (payModelDatas != null) {
                for (Map.Entry<String, BigDecimal> payModelData : paidDataMap.entrySet()) {
                    if (data.getPayType().equals(payModelData.getKey())) {
                        data.setPayAmount(payModelData.getValue());
                    }
                }
            }
        }
        payMember = member;
        aboutPrice();
        // Each online or wallet payment saves its amount into curPaidInfo and stores it as JSON on
        // the first order right away. Later calls overwrite paidTradeId and unionRecordId, so the
        // last such payment's ids are kept.
        if (payType.equals("wx")) {
            if (curPaidInfo == null) {
                curPaidInfo = new PaidInfoData();
            }
            // Once such a payment exists, the hybrid-pay box is locked. Re-pay is also locked when
            // the order already has a trade id.
            checkBoxPay.setDisable(true);
            if (currOrderInfoDataList.get(0).getTradeId() != 0) {
                chbRePay.setDisable(true);
            }
            curPaidInfo.setWxPaidAmount(payAmount);
            curPaidInfo.setPaidTradeId(paidTradeId);
            curPaidInfo.setUnionRecordId(unionRecordId);
            currOrderInfoDataList.get(0).setPaidInfo(JSON.toJSONString(curPaidInfo));
            db.getOrderInfoTable().update(currOrderInfoDataList.get(0));
        }
        // Alipay is tracked only when the subbranch setting isUseAlipay is 1. Otherwise it stays
        // in paidDataMap alone.
        if (payType.equals("alipay") && cateSM.getCurSubbranchSettingData().getIsUseAlipay() == 1) {
            if (curPaidInfo == null) {
                curPaidInfo = new PaidInfoData();
            }
            checkBoxPay.setDisable(true);
            if (currOrderInfoDataList.get(0).getTradeId() != 0) {
                chbRePay.setDisable(true);
            }
            curPaidInfo.setAliPaidAmount(payAmount);
            curPaidInfo.setPaidTradeId(paidTradeId);
            curPaidInfo.setUnionRecordId(unionRecordId);
            currOrderInfoDataList.get(0).setPaidInfo(JSON.toJSONString(curPaidInfo));
            db.getOrderInfoTable().update(currOrderInfoDataList.get(0));
        }
        if (payType.equals("member_wallet")) {
            if (curPaidInfo == null) {
                curPaidInfo = new PaidInfoData();
            }
            checkBoxPay.setDisable(true);
            if (currOrderInfoDataList.get(0).getTradeId() != 0) {
                chbRePay.setDisable(true);
            }
            curPaidInfo.setMember(member);
            curPaidInfo.setWalletPaidAmount(payAmount);
            curPaidInfo.setPaidTradeId(paidTradeId);
            curPaidInfo.setUnionRecordId(unionRecordId);
            currOrderInfoDataList.get(0).setPaidInfo(JSON.toJSONString(curPaidInfo));
            db.getOrderInfoTable().update(currOrderInfoDataList.get(0));
        }
        if (payType.equals("union_online")) {
            if (curPaidInfo == null) {
                curPaidInfo = new PaidInfoData();
            }
            checkBoxPay.setDisable(true);
            if (currOrderInfoDataList.get(0).getTradeId() != 0) {
                chbRePay.setDisable(true);
            }
            curPaidInfo.setUnionPaidAmount(payAmount);
            curPaidInfo.setPaidTradeId(paidTradeId);
            curPaidInfo.setUnionRecordId(unionRecordId);
            currOrderInfoDataList.get(0).setPaidInfo(JSON.toJSONString(curPaidInfo));
            db.getOrderInfoTable().update(currOrderInfoDataList.get(0));
        }
        selectOLdPayModel();
    }

    /**
     * Credit checkout uses the same gate as checkout. compareTo ignores scale, so "0.00" and zero
     * compare equal.
     */
    private void creditCheckout(CreditUserData creditUser) {
        if (shouldAmount.compareTo(MXUtilsBigDecimal.getBigDecimal("0.00")) != 0 || shouldRefund.compareTo(MXUtilsBigDecimal.getBigDecimal("0.00")) != 0 || count != 0) {
            if (CateXmlConfig.getUserConfig().getBoolean("switch_checkout_open_cash_box", false) &&
                    cateSM.getCurStaffAccountData().getPermissionList().contains("eat_open_cash_box")) {
                CateAppManager.getInstance().getCatePrinterManager().openCashBox();
            }
            // Hybrid mode and prices are refreshed before the amount is read, so shouldAmount and
            // havePaid below are current.
            isHybridPay(checkBoxPay.isSelected());
            aboutPrice();
            if (checkBoxPay.isSelected()) {
                onCreditPayWithAmount(creditUser, MXUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText().trim()), true);
            } else {
                // Outside hybrid pay the whole remainder goes on credit, e.g. 120 due with 50
                // already paid puts 70 on credit.
                onCreditPayWithAmount(creditUser, shouldAmount.subtract(havePaid), false);
            }
        }
    }

    /**
     * In hybrid pay, credit becomes one more pay type, and checkout later builds the credit record
     * if curCreditUser is set. Otherwise checkout happens at once with credit as the only trade
     * detail.
     */
    protected void onCreditPayWithAmount(CreditUserData creditUser, BigDecimal payAmount, boolean isHybirdPay) {
        if (isHybirdPay) {
            // Credit has no outside payment record, so both ids are passed as 0.
            addPayType("credit", payAmount, payMember, 0, 0);
        } else {
            ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<>();
            OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
            orderTradeDetailData.setPayType("credit");
            orderTradeDetailData.setAmount(payAmount);
            orderTradeDetailDatas.add(orderTradeDetailData);
            // The credit total is saved before the refund confirmation or permission check below.
            creditUser.plusCreditPayAmount(payAmount);
            db.getCreditUserTable().update(creditUser);
            CreditRecordData creditRecordData = new CreditRecordData();
            creditRecordData.setCreditUserId(creditUser.getId());
            creditRecordData.setIsPay(MixunTableData.TRUE);
            creditRecordData.setAmount(payAmount);
            creditRecordData.setSubbranchId(cateSM.getCurSubbranchData().getId());
            creditRecordData.setRecordType(1);

            VoidCheckoutData checkoutData = new VoidCheckoutData();
            checkoutData.setCreditRecordData(creditRecordData);
            if (remark != null && !remark.trim().isEmpty()) {
                currOrderInfoDataList.get(0).setRemark(remark);
            }
            currOrderInfoDataList.get(0).setServerAmount(serverAmount);
            checkoutData.setOrderInfoDatas(currOrderInfoDataList);
            checkoutData.setCouponType(1);
            checkoutData.setCurDiscount(curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).setScale(0, RoundingMode.HALF_UP));
            checkoutData.setTradeDetailDatas(orderTradeDetailDatas);
            checkoutData.setPayMember(payMember);

            checkoutData.setAllAmount(allAmount);
            checkoutData.setDiscountPrivilege(discountPrivilege);
            checkoutData.setCouponPrivilege(couponPrivilege.add(cardCouponPrivilege));
            checkoutData.setMaLingPrivilege(maLingPrivilege.add(roundAmount));
            // shouldAmount here is the credited amount, not the full amount due. For a non-hybrid
            // call from creditCheckout that is the remainder after earlier payments.
            checkoutData.setShouldAmount(payAmount);
            checkoutData.setStaffAccountData(cateSM.getCurStaffAccountData());
            checkoutData.setPaidAmount(havePaid);

            if (chbRePay.isSelected()) {
                checkoutData.setTradeId(currOrderInfoDataList.get(0).getTradeId());
            }

            // 有应退金额时先确认结账信息
            if (shouldRefund.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {
                checkoutData.setRefundAmount(shouldRefund);
                CateDialogHelper.showDialog(CheckoutInfoConfirmController.class).setCheckoutConfirmInfo(shouldAmount.subtract(havePaid),
                        allPayAmount.subtract(havePaid), changeAmount, paidDataMap, db.getOrderTradeDetailTable().
                                findDataByTradeId(currOrderInfoDataList.get(0).getTradeId()), currOrderInfoDataList.get(0).getModuleKey()).
                        setCheckOutConfirmListener(new CheckoutInfoConfirmController.CheckOutConfirmListener() {

                            @Override
                            public void onListening(PayModelData payModelData) {
                                checkoutData.setPayModelData(payModelData);
                                goCheckout(checkoutData);
                            }
                        });

            } else {
                if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_checkout")) {
                    goCheckout(checkoutData);
                } else {
                    CateDialogHelper.showToastDialog("您没有该权限！", 1);
                    CateDialogHelper.showDialog(PermissionVerificationController.class).
                            initData(currOrderInfoDataList.get(0).getModuleKey(), "eat_checkout", currOrderInfoDataList.get(0)).
                            setConfirmListener(new PermissionVerificationController.PermissionListener() {

                                @Override
                                public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
                                    if (staffAccountData.getPermissionList().contains("eat_checkout")) {
                                        goCheckout(checkoutData);
                                    } else {
                                        CateDialogHelper.showToastDialog("您没有该权限！", 1);
                                    }
                                }
                            });
                }
            }
        }
    }

}
