package io.ixdenor.pc.cashdesk.controller.dialog;
import com.drasatro.aspectj.annotation.MXRunOnCache;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsPrintLog;
import com.drasatro.javafx.aspectj.MXRunOnFx;
import com.drasatro.javafx.database.MixunTable;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.view.dialog.MXDialogController;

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
import io.ixdenor.pc.cashdesk.utils.CateUitls;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;
import io.ixdenor.pc.cashdesk.view.TextFieldDecimalImagePane;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;

/**
 * Dialog controller that settles the current orders, either through the collected payments or on
 * credit. The amount fields below feed the VoidCheckoutData handed to
 * CateDatabaseManager.addCheckedOrder.
 */
public class PayEatCheckoutController extends MXDialogController {

    CateSerializableManager cateSM;
    private CateDatabaseManager db;

    @FXML
    TextFieldDecimalImagePane lfPayment;//支付的金额

    @FXML
    CheckBox checkBoxPay;//是否付尾款

    HashMap<String, BigDecimal> paidDataMap;//支付的方式以及金额
    private BigDecimal allAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;//所有的价格（原始）

    /**
     * Kept on a 100 scale (100 means no discount), while the member and card discounts below are
     * on a 1 scale.
     */
    private BigDecimal curDiscount = MXUtilsBigDecimal.getBigDecimal("100");//当前设置的折扣
    private BigDecimal discountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;//根据折扣计算的优惠价格
    private BigDecimal couponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;//优惠券、代金券，会员卡抵扣金额
    private BigDecimal maLingPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;//抹零
    private BigDecimal roundAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;//四舍五入
    private BigDecimal shouldAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;//当前订单实际的收款金额
    private BigDecimal changeAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;//找零
    private BigDecimal allPayAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;//原始收款金额
    private BigDecimal serverAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;//服务费
    private BigDecimal cardCouponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;//会员的优惠券抵扣

    private BigDecimal curMemberDiscount = MXUtilsBigDecimal.getBigDecimal("1");//会员等级折扣
    private BigDecimal curCardDiscount = MXUtilsBigDecimal.getBigDecimal("1");//会员卡折扣
    private BigDecimal havePaid = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;//已经支付的金额
    private BigDecimal shouldRefund = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;//退款
    private String remark = "";//账单备注
    private CreditUserData curCreditUser;//当前所选中的挂账用户
    private PaidInfoData curPaidInfo;//关联补差
    private MemberInfoData payMember;//当前支付时所选的会员信息
    ArrayList<OrderInfoData> currOrderInfoDataList;//当前所有的订单（包含主单加子单）

    private BigDecimal deductionPercentageAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;//打散的金额，让价钱能除尽




    /**
     * 付款结账
     */
    protected void checkout(PayModelData payModelData) {

        // The cash box opens before anything is saved, and only when the switch is on and the
        // staff account holds the eat_open_cash_box permission.
        if (CateXmlConfig.getUserConfig().getBoolean("switch_checkout_open_cash_box", false) && cateSM.getCurStaffAccountData().getPermissionList().contains("eat_open_cash_box")) {
            CateAppManager.getInstance().getCatePrinterManager().openCashBox();
        }
        ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<>();//支付的方式
        CreditRecordData creditRecordData = null;

        if (paidDataMap.size() != 0) {
            for (Map.Entry<String, BigDecimal> payData : paidDataMap.entrySet()) {
                // Only strictly positive amounts become trade details, so zero entries in the map
                // are dropped.
                if (payData.getValue().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                    OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
                    orderTradeDetailDatas.add(orderTradeDetailData);
                    orderTradeDetailData.setPayType(payData.getKey());
                    orderTradeDetailData.setCashType(1);
                    // Without the balance box ticked, change is taken off each recorded entry: 100
                    // paid with 12 change is stored as 88.
                    if (checkBoxPay.isSelected()) {
                        orderTradeDetailData.setAmount(payData.getValue());
                    } else {
                        orderTradeDetailData.setAmount(payData.getValue().subtract(changeAmount));
                    }

                    // Map keys are unique, so at most one credit record is built. The credit
                    // user's total is written here, before the order itself is saved.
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
            // With no payments collected, a single cash detail is recorded with no amount set.
            OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
            orderTradeDetailDatas.add(orderTradeDetailData);
            orderTradeDetailData.setPayType("cash");
            orderTradeDetailData.setCashType(1);
        }


        VoidCheckoutData checkoutData = new VoidCheckoutData();
        if (remark != null && (!remark.trim().isEmpty())) {
            // Remark and service fee go on the first order only, so the list must not be empty.
            currOrderInfoDataList.get(0).setRemark(remark);
        }
        currOrderInfoDataList.get(0).setServerAmount(serverAmount);
        checkoutData.setOrderInfoDatas(currOrderInfoDataList);

        checkoutData.setPayMember(payMember);
        if (payMember != null) {
            checkoutData.setMemberId(payMember.getId());
        }
        if (curPaidInfo!=null) {
            OrderTradeData orderTradeData = db.getOrderTradeTable().findDataByIdIncludeDelete(curPaidInfo.getPaidTradeId());
            checkoutData.setOrderTradeData(orderTradeData);
        }

        checkoutData.setCouponType(1);
        // Combines the three discounts into one whole number on the 100 scale, rounded half up: 88
        // × 0.95 × 1 = 83.6 gives 84.
        checkoutData.setCurDiscount(curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).setScale(0, BigDecimal.ROUND_HALF_UP));
        checkoutData.setTradeDetailDatas(orderTradeDetailDatas);

        checkoutData.setCreditRecordData(creditRecordData);
        checkoutData.setAllAmount(allAmount);
        checkoutData.setDiscountPrivilege(discountPrivilege);
        checkoutData.setCouponPrivilege(couponPrivilege.add(cardCouponPrivilege));
        checkoutData.setMaLingPrivilege(maLingPrivilege.add(roundAmount));

        // The spread amount is added to both the should-pay and paid totals, so the two stay
        // aligned.
        checkoutData.setShouldAmount(shouldAmount.add(deductionPercentageAmount));
        checkoutData.setAllPayAmount(allPayAmount.add(deductionPercentageAmount));
        checkoutData.setChangeAmount(changeAmount);
        checkoutData.setStaffAccountData(cateSM.getCurStaffAccountData());
        checkoutData.setPaidAmount(havePaid);
        // A negative shouldRefund means money goes back. Checkout then proceeds only once a
        // PayModelData is supplied; with null, nothing is saved.
        if (shouldRefund.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {
            checkoutData.setRefundAmount(shouldRefund);
            if (payModelData != null) {
                checkoutData.setPayModelData(payModelData);
                goCheckout(checkoutData);
            }
        } else {
            goCheckout(checkoutData);
        }
    }

    private void goCheckout(VoidCheckoutData checkoutData) {
        if (CateXmlConfig.getUserConfig().getBoolean("switch_choose_printer", false)) {
            // With printer choice on, checkout waits for a device to be picked; otherwise an empty
            // IP is passed.
            CateDialogHelper.showDialog(ChoosePrinterDeviceController.class, getDialog()).setPrinterDeviceSelectListener(data1 -> {
                checkoutWithIp(checkoutData, data1.getIp());
            });
        } else {
            checkoutWithIp(checkoutData, "");
        }
    }

    @MXRunOnFx
    private void checkoutWithIp(VoidCheckoutData checkoutData, String ip) {
        MXUtilsPrintLog.printLog("结账的ip"+ip);
        pay(checkoutData, ip);
    }

    @MXRunOnCache
    final void pay(VoidCheckoutData checkoutData, String ip) {
        long result = db.addCheckedOrder(checkoutData, false, false, ip);
        // The dialog closes only when the order was neither duplicated nor missing; on those
        // results it stays open and the code is logged.
        if (result != MixunTable.DATA_DUPLICATED && result != MixunTable.DATA_NOT_EXIST) {
            afterCheckout();
        } else {
            MXUtilsPrintLog.printLog("checkout result:" + result);
        }
    }

    @MXRunOnFx
    private void afterCheckout() {
        // Closing goes through the @MXRunOnFx method rather than being done inside pay.
        CateUitls.refreshOperateDialog(getDialog());
        dialog.close();
    }

    /**
     * 使用挂账结账
     */
    private void creditCheckout(CreditUserData data) {

        if (CateXmlConfig.getUserConfig().getBoolean("switch_checkout_open_cash_box", false) && cateSM.getCurStaffAccountData().getPermissionList().contains("eat_open_cash_box")) {
            CateAppManager.getInstance().getCatePrinterManager().openCashBox();
        }
        // Both run before shouldAmount and havePaid are read below, so the credited amount uses
        // whatever they leave in these fields.
        isHybridPay(checkBoxPay.isSelected());
        aboutPrice();
        if (checkBoxPay.isSelected()) {
            // With the balance box ticked, the typed amount is credited; otherwise the remaining
            // balance is, e.g. 120 due with 50 paid credits 70.
            onCreditPayWithAmount(data, MXUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText().trim()), true);
        }else {
            onCreditPayWithAmount(data,shouldAmount.subtract(havePaid),false);
        }
    }

    protected void onCreditPayWithAmount(CreditUserData data, BigDecimal amount, boolean isHybirdPay) {
        // Full credit checkout: other positive payments are kept, and the credit entry goes last.
        if (!isHybirdPay) {//不是混合支付
            ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<>();
            OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
            orderTradeDetailData.setPayType("credit");
            orderTradeDetailData.setAmount(amount);
            for (Map.Entry<String, BigDecimal> payData : paidDataMap.entrySet()) {
                // Any credit entry already in the map is skipped, because the credit amount is
                // added separately below.
                if (payData.getValue().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1&&(!payData.getKey().equals("credit"))) {
                    OrderTradeDetailData memberOrderTradeDetail = new OrderTradeDetailData();
                    memberOrderTradeDetail.setPayType(payData.getKey());
                    memberOrderTradeDetail.setCashType(1);
                    memberOrderTradeDetail.setAmount(payData.getValue());
                    orderTradeDetailDatas.add(memberOrderTradeDetail);
                }
            }
            orderTradeDetailDatas.add(orderTradeDetailData);
            data.plusCreditPayAmount(amount);
            db.getCreditUserTable().update(data);
            final CreditRecordData creditRecordData = new CreditRecordData();
            creditRecordData.setCreditUserId(data.getId());
            creditRecordData.setIsPay(MixunTableData.TRUE);
            creditRecordData.setAmount(amount);
            creditRecordData.setSubbranchId(cateSM.getCurSubbranchData().getId());
            creditRecordData.setRecordType(1);

            final VoidCheckoutData checkoutData = new VoidCheckoutData();
            checkoutData.setCreditRecordData(creditRecordData);
            if (remark != null && (!remark.trim().isEmpty())) {
                currOrderInfoDataList.get(0).setRemark(remark);
            }
            currOrderInfoDataList.get(0).setServerAmount(serverAmount);
            checkoutData.setOrderInfoDatas(currOrderInfoDataList);
            checkoutData.setCouponType(1);
            checkoutData.setCurDiscount(curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).setScale(0, BigDecimal.ROUND_HALF_UP));
            checkoutData.setTradeDetailDatas(orderTradeDetailDatas);
            checkoutData.setPayMember(payMember);

            checkoutData.setAllAmount(allAmount);
            checkoutData.setDiscountPrivilege(discountPrivilege);
            checkoutData.setCouponPrivilege(couponPrivilege.add(cardCouponPrivilege));
            checkoutData.setMaLingPrivilege(maLingPrivilege.add(roundAmount));

            // Here the should-pay total is only the credited amount, not the whole order.
            checkoutData.setShouldAmount(amount);
            checkoutData.setStaffAccountData(cateSM.getCurStaffAccountData());
            checkoutData.setPaidAmount(havePaid);
            if (shouldRefund.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {
                checkoutData.setRefundAmount(shouldRefund);
                // In the refund case the cashier confirms the remaining amounts first, and
                // checkout runs from the listener.
                CheckoutInfoConfirmController checkoutInfoConfirmController = CateDialogHelper.showDialog(CheckoutInfoConfirmController.class, getDialog());
                checkoutInfoConfirmController.setCheckoutConfirmInfo(
                        shouldAmount.subtract(havePaid),
                        allPayAmount.subtract(havePaid),
                        changeAmount,
                        paidDataMap,
                        db.getOrderTradeDetailTable().findDataByTradeId(currOrderInfoDataList.get(0).getTradeId()),
                        currOrderInfoDataList.get(0).getModuleKey());
                checkoutInfoConfirmController.setCheckOutConfirmListener(new CheckoutInfoConfirmController.CheckOutConfirmListener() {
                    @Override
                    public void onListening(PayModelData payModelData) {
                        checkoutData.setPayModelData(payModelData);
                        goCheckout(checkoutData);
                    }
                });
            } else {
                goCheckout(checkoutData);
            }
        }else {
            // In mixed payment, credit is only added as one more payment type, and nothing is
            // saved here.
            addPayType("credit",amount,payMember,0L,0L);
        }
    }
}
