package io.ixdenor.pc.cashdesk.controller.dialog;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.view.dialog.MXDialogController;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.data.PaidInfoData;
import io.ixdenor.pc.cashdesk.model.data.VoidCheckoutData;
import io.ixdenor.pc.cashdesk.model.data.server.ActionMemberPay;
import io.ixdenor.pc.cashdesk.model.table.CheckoutData;
import io.ixdenor.pc.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeDetailData;
import io.ixdenor.pc.cashdesk.model.table.PayModelData;
import io.ixdenor.pc.cashdesk.model.table.PrinterDeviceData;
import io.ixdenor.pc.cashdesk.resident.LoadingDialog;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;
import io.ixdenor.pc.cashdesk.view.TextFieldDecimalImagePane;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import javafx.application.Platform;
import javafx.fxml.FXML;

/**
 * Checkout dialog for eat-in orders: member wallet, scanned online payment and plain checkout all
 * build their checkout data from the amounts held here.
 */
public class PayEatCheckoutController extends MXDialogController {
    CateSerializableManager cateSM;

    private CateDatabaseManager db;
    HashMap<String, BigDecimal> paidDataMap;

    @FXML
    TextFieldDecimalImagePane lfPayment;

    private BigDecimal allAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    /**
     * Whole-order discount is a percentage, 100 meaning no discount.
     */
    private BigDecimal curDiscount = MXUtilsBigDecimal.getBigDecimal("100");
    private BigDecimal discountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal couponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;//coupon
    private BigDecimal maLingPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal roundAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal shouldAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal changeAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal allPayAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal serverAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal cardCouponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;//cardCoupon
    /**
     * Member and card discounts are factors, 1 meaning no discount.
     */
    private BigDecimal curMemberDiscount = MXUtilsBigDecimal.getBigDecimal("1");//memberDiscount
    private BigDecimal curCardDiscount = MXUtilsBigDecimal.getBigDecimal("1");//cardDiscount

    private BigDecimal havePaid = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal shouldRefund = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private String remark = "";

    private PaidInfoData curPaidInfo;

    private MemberInfoData payMember;
    ArrayList<OrderInfoData> currOrderInfoDataList;

    private int count = 0;

    private boolean isSpecialLevel = false;
    private BigDecimal deductionPercentageAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    protected void onWalletPayWithAmount(BigDecimal amount, final boolean isHybridPay) {
        if (payMember == null) {
            ArrayList<OrderDetailData> orderDeitalList = new ArrayList<>();
            for (OrderInfoData data : currOrderInfoDataList) {
                if (data.getOrderDetailDatas() != null)
                    orderDeitalList.addAll(data.getOrderDetailDatas());
            }
            CateDialogHelper.showDialog(ScanCodeMemberPayController.class, getDialog()).
                    initMemberInfoData(amount, isHybridPay, currOrderInfoDataList.get(0).getModuleKey(), currOrderInfoDataList, couponPrivilege.add(cardCouponPrivilege).add(maLingPrivilege),
                            curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).setScale(0, BigDecimal.ROUND_HALF_UP)).
                    setScanMemberPaySuccessLintener(new ScanCodeMemberPayController.ScanMemberPayLintener() {
                        @Override
                        public void onScanSucceedListener(MemberInfoData member, BigDecimal payAmount, BigDecimal memberDiscountAmount, BigDecimal memberDiscount, boolean isClose) {
                            // isClose true means the scan dialog produced a member payment;
                            // otherwise the previous pay model is restored.
                            if (isClose) {
                                // The member discount is updated before useWalletPay so that the
                                // combined discount written there already includes it.
                                curMemberDiscount = memberDiscount;
                                payMember = member;

                                useWalletPay(member, payAmount, isHybridPay, memberDiscountAmount);

                                // The payment field is locked once the wallet payment is under
                                // way.
                                lfPayment.getTextField().setEditable(false);
                            } else {
                                // 关闭扫码页重新设置支付方式
                                selectOLdPayModel();
                            }
                        }
                    });
        } else {
            // Equal balance is allowed; only a balance below the amount is refused, after which
            // the previous pay model is restored.
            if (payMember.getRemainAmount().compareTo(amount) == -1) {
                CateDialogHelper.showToastDialog(getDialog(),
                        MXUtilsResources.getDefaultResourceBundle().getString("dialog_not_sufficient_funds"), 1);
                selectOLdPayModel();
            } else {
                CateDialogHelper.showDialog(MemberPayController.class, getDialog()).
                        initMemberInfoData(payMember, amount, false).
                        setConfirmListener(new MemberPayController.MemberPayConfirmListener() {
                            @Override
                            public void onConfirm(MemberInfoData member, BigDecimal payAmount, boolean isClose) {
                                if (isClose) {
                                    useWalletPay(member, payAmount, isHybridPay, MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
                                    lfPayment.getTextField().setEditable(false);
                                } else {
                                    // 关闭支付页重新设置支付方式
                                    selectOLdPayModel();
                                }
                            }
                        });
            }
        }
    }

    private void useWalletPay(MemberInfoData member, BigDecimal payAmount, boolean isHybridPay, BigDecimal memberDiscountAmount) {
        // Returns silently when the server link is down; no toast is shown here.
        if (CateAppManager.getInstance().getRestaurantWorker().isServerDisconnected())
            return;
        // An order already checked out is not paid again; the toast is posted to the FX thread and
        // the view returns to the main pane.
        if (CateAppManager.getInstance().getRestaurantWorker().isOrderHasCheckouted(currOrderInfoDataList.get(0))) {
            Platform.runLater(() -> CateDialogHelper.showToastDialog(getDialog(), "当前订单已经结过帐了", 3));
            CateAppManager.getInstance().go2MainPane();
            return;
        }

        // Runs before the amounts below are copied into the checkout data.
        aboutPrice();

        OrderTradeData orderTradeData = null;
        if (curPaidInfo != null) {
            // An earlier partial payment's trade is reused, found even if it was marked deleted; a
            // new trade is made only when there is none.
            orderTradeData = db.getOrderTradeTable().findDataByIdIncludeDelete(curPaidInfo.getPaidTradeId());
        }
        if (orderTradeData == null) {
            orderTradeData = new OrderTradeData();
            orderTradeData.setModuleKey(currOrderInfoDataList.get(0).getModuleKey());
        }

        orderTradeData.setMemberId(member.getId());

        // The trade is saved before its id is read for the map and the request below.
        CateAppManager.getInstance().
                getCateTableManager().getOrderTradeTable().addOrUpdateIncludeDelete(orderTradeData);

        ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<>();
        {
            OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
            orderTradeDetailData.setPayType("member_wallet");
            orderTradeDetailData.setAmount(payAmount);
            orderTradeDetailData.setMemberId(member.getId());
            orderTradeDetailDatas.add(orderTradeDetailData);
        }

        VoidCheckoutData checkoutData = new VoidCheckoutData();
        ArrayList<OrderInfoData> tempOrderInfoDatas = new ArrayList<>();
        // A blank remark leaves the first order's remark unchanged; the service amount is always
        // written to the first order.
        if (remark != null && !remark.trim().isEmpty()) {
            currOrderInfoDataList.get(0).setRemark(remark);
        }
        currOrderInfoDataList.get(0).setServerAmount(serverAmount);

        tempOrderInfoDatas.addAll(currOrderInfoDataList);

        checkoutData.setPayMember(member);

        checkoutData.setHybridPay(isHybridPay);
        checkoutData.setPayType("member_wallet");
        checkoutData.setMemberId(member.getId());
        checkoutData.setOrderTradeData(orderTradeData);
        checkoutData.setOrderInfoDatas(tempOrderInfoDatas);
        checkoutData.setCouponType(1);
        // The stored discount is curDiscount (a percentage, starting at 100) times the member and
        // card factors (starting at 1), rounded half up to a whole number; for example 90 × 0.95 ×
        // 1 = 85.5 is stored as 86.
        checkoutData.setCurDiscount(curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).setScale(0, BigDecimal.ROUND_HALF_UP));
        checkoutData.setTradeDetailDatas(orderTradeDetailDatas);
        checkoutData.setAllAmount(allAmount);
        checkoutData.setDiscountPrivilege(discountPrivilege);
        // Card coupon privilege is reported together with the coupon privilege.
        checkoutData.setCouponPrivilege(couponPrivilege.add(cardCouponPrivilege));
        // Rounding is reported together with the maLing privilege.
        checkoutData.setMaLingPrivilege(maLingPrivilege.add(roundAmount));
        checkoutData.setShouldAmount(payAmount);
        checkoutData.setAllPayAmount(allPayAmount);
        checkoutData.setChangeAmount(changeAmount);
        checkoutData.setStaffAccountData(cateSM.getCurStaffAccountData());
        checkoutData.setPaidAmount(havePaid);

        // The checkout data is stored under the trade id before the request carrying that same id
        // is written.
        cateSM.getOnlinePayCheckoutDataMap().put(orderTradeData.getId(), checkoutData);

        ActionMemberPay actionMemberPay = new ActionMemberPay();
        actionMemberPay.setMemberId(member.getId());
        // The amount is sent as a string with two decimals.
        actionMemberPay.setPayAmount(MXUtilsBigDecimal.bigDecimal2String_2(payAmount));
        actionMemberPay.setUsername(cateSM.getCurStaffAccountData().getRealName());
        actionMemberPay.setTradeId(orderTradeData.getId());
        actionMemberPay.setUserId(cateSM.getCurStaffAccountData().getId());

        MixunSocketMain.getInstance().getClient("server").getWorker().writeJsonData(new MixunSocketData().setAction(6006).setData(actionMemberPay));

        // If no result arrives within 10000 ms, the loading dialog closes with a failure toast.
        LoadingDialog.showTimeout("正在支付...", () -> {
            CateDialogHelper.showToastDialog("支付失败，请确认网络是否正常？", 2);
        }, 10000);
    }

    protected void useWxOrAliPay(String code, String payType, boolean isHybridPay, BigDecimal payAmount) {
        // No worker for the server client means no online payment; the toast names the pay type,
        // or is blank for other types.
        if (MixunSocketMain.getInstance().getClient("server").getWorker() == null) {
            String message = "";
            if (payType.equals("wx"))
                message = "微信";
            else if (payType.equals("alipay"))
                message = "支付宝";
            else if (payType.equals("union_online")) {
                message = "银联在线";
            }
            CateDialogHelper.showToastDialog(getDialog(), String.format("与服务器的连接已经断开，不能进行%s支付！", message), 1);
            selectOLdPayModel();
            return;
        }
        // Scan payment needs a positive amount due; zero or less is refused and the previous pay
        // model is restored.
        if (shouldAmount.compareTo(BigDecimal.ZERO) <= 0) {
            CateDialogHelper.showToastDialog(getDialog(), "应付金额低于0元，不可以扫码支付！", 1);
            selectOLdPayModel();
            return;
        }

        // With printer choice switched off, the payment carries an empty printer ip.
        if (CateXmlConfig.getUserConfig().getBoolean("switch_choose_printer", false)) {
            CateDialogHelper.showDialog(ChoosePrinterDeviceController.class, getDialog())
                    .setPrinterDeviceSelectListener(new ChoosePrinterDeviceController.PrinterDeviceSelectListener() {
                        @Override
                        public void onListening(PrinterDeviceData data) {
                            onlinePayWithIp(code, payType, data.getIp(), isHybridPay, payAmount);
                        }
                    });
        } else {
            onlinePayWithIp(code, payType, "", isHybridPay, payAmount);
        }
    }

    protected void onlinePayWithIp(String code, String payType, String ip, boolean isHybridPay, BigDecimal payAmount) {
        if (CateAppManager.getInstance().getRestaurantWorker().isServerDisconnected())
            return;
        // Same guard as for wallet pay: no second payment for an order already checked out.
        if (CateAppManager.getInstance().getRestaurantWorker().isOrderHasCheckouted(currOrderInfoDataList.get(0))) {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    CateDialogHelper.showToastDialog(getDialog(), "当前订单已经结过帐了", 3);
                }
            });
            CateAppManager.getInstance().go2MainPane();
            return;
        }

        OrderTradeData orderTradeData = null;

        if (curPaidInfo != null) {
            orderTradeData = db.getOrderTradeTable().findDataByIdIncludeDelete(curPaidInfo.getPaidTradeId());
        }
        if (orderTradeData == null) {
            orderTradeData = new OrderTradeData();
            orderTradeData.setModuleKey(currOrderInfoDataList.get(0).getModuleKey());
            // Only a new trade is added here; a reused trade is not written again, though its
            // member id may change below.
            CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().addData(orderTradeData);
        }

        ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<>();
        {
            OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
            orderTradeDetailData.setPayType(payType);
            orderTradeDetailData.setAmount(payAmount);
            orderTradeDetailDatas.add(orderTradeDetailData);
        }

        VoidCheckoutData checkoutDataTemp = new VoidCheckoutData();
        ArrayList<OrderInfoData> tempOrderInfoDatas = new ArrayList<>();
        if (remark != null && !remark.trim().isEmpty()) {
            currOrderInfoDataList.get(0).setRemark(remark);
        }
        currOrderInfoDataList.get(0).setServerAmount(serverAmount);

        tempOrderInfoDatas.addAll(currOrderInfoDataList);

        checkoutDataTemp.setPayMember(payMember);

        if (payMember != null) {
            orderTradeData.setMemberId(payMember.getId());
            checkoutDataTemp.setMemberId(payMember.getId());
        }
        checkoutDataTemp.setPayType(payType);
        checkoutDataTemp.setIp(ip);
        // Also flagged hybrid when a special-level member has a positive deduction, because that
        // share is paid from the wallet.
        checkoutDataTemp.setHybridPay(isHybridPay || (payMember != null && isSpecialLevel && deductionPercentageAmount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1));
        checkoutDataTemp.setOrderTradeData(orderTradeData);
        checkoutDataTemp.setOrderInfoDatas(tempOrderInfoDatas);
        checkoutDataTemp.setCouponType(1);
        checkoutDataTemp.setCurDiscount(curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).setScale(0, BigDecimal.ROUND_HALF_UP));
        checkoutDataTemp.setTradeDetailDatas(orderTradeDetailDatas);
        checkoutDataTemp.setAllAmount(allAmount);
        checkoutDataTemp.setDiscountPrivilege(discountPrivilege);
        checkoutDataTemp.setCouponPrivilege(couponPrivilege.add(cardCouponPrivilege));
        checkoutDataTemp.setMaLingPrivilege(maLingPrivilege.add(roundAmount));
        checkoutDataTemp.setShouldAmount(payAmount);
        checkoutDataTemp.setAllPayAmount(allPayAmount);
        checkoutDataTemp.setChangeAmount(changeAmount);
        checkoutDataTemp.setStaffAccountData(cateSM.getCurStaffAccountData());
        checkoutDataTemp.setPaidAmount(havePaid);

        cateSM.getOnlinePayCheckoutDataMap().put(orderTradeData.getId(), checkoutDataTemp);

        // 注入结帐信息
        CheckoutData checkoutData = new CheckoutData();
        checkoutData.setItSelf(checkoutDataTemp);
        // The checkout row is recorded before the online payment is submitted.
        CateAppManager.getInstance().getCateTableManager().getCheckoutTable().justAdd(checkoutData);

        // The payment is tied to the trade id and to the first order's id.
        CateAppManager.getInstance().getRestaurantWorker().onlinePaySubmit(getDialog(), code, cateSM.getCurStaffAccountData().getRealName(), payAmount,
                orderTradeData.getId(), currOrderInfoDataList.get(0).getId(), payType, "eatIn");
    }

    private void goCheckout() {
        nextCheckout();
    }

    private void nextCheckout() {
        // A negative amount due means discounts and privileges exceed the total.
        if (shouldAmount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1) {
            CateDialogHelper.showToastDialog(getDialog(), "整单折扣、点餐优惠设置不正确", 2);
            return;
        }
        // The amount entered must at least cover the amount due; any excess is change.
        if (allPayAmount.compareTo(shouldAmount) == -1) {
            CateDialogHelper.showToastDialog(getDialog(), MXUtilsResources.getDefaultResourceBundle().getString("dialog_input_amount_receivable_error"), 2);
            return;
        }

        // Nothing to pay, nothing to refund and no items counted is rejected as an empty order.
        if (shouldAmount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 && shouldRefund.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 && count == 0) {
            CateDialogHelper.showToastDialog(getDialog(), "点餐数量不能为0", 1);
            return;
        }

        // An order with an earlier trade is confirmed in a dialog that shows amounts net of what
        // was already paid and lists the earlier trade details.
        if (currOrderInfoDataList.get(0).getTradeId() != 0) {
            CheckoutInfoConfirmController controller = CateDialogHelper.showDialog(CheckoutInfoConfirmController.class, getDialog());
            if (currOrderInfoDataList.get(0).getTradeId() == 0)
                controller.setCheckoutConfirmInfo(shouldAmount, allPayAmount, changeAmount, paidDataMap, null, currOrderInfoDataList.get(0).getModuleKey());
            else
                controller.setCheckoutConfirmInfo(shouldAmount.subtract(havePaid), allPayAmount.subtract(havePaid), changeAmount, paidDataMap,
                        db.getOrderTradeDetailTable().findDataByTradeId(currOrderInfoDataList.get(0).getTradeId()),
                        currOrderInfoDataList.get(0).getModuleKey());
            controller.setCheckOutConfirmListener(new CheckoutInfoConfirmController.CheckOutConfirmListener() {
                @Override
                public void onListening(PayModelData payModelDataTemp) {
                    checkout(payModelDataTemp);
                    // The customer display shows the change cut to two decimals.
                    CateAppManager.getInstance().getRestaurantWorker()
                            .writeCustomerDisplay(1, String.valueOf(MXUtilsBigDecimal.bigDecimalFloor_2(changeAmount)));
                }
            });
        } else {
            // A special-level member with a positive deduction pays that share from the wallet
            // first; the balance must cover it, and an equal balance is enough.
            if (payMember != null && isSpecialLevel && deductionPercentageAmount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                if (payMember.getRemainAmount().compareTo(deductionPercentageAmount) == -1) {
                    CateDialogHelper.showToastDialog(getDialog(), "当前会员余额不足", 1);
                    return;
                }
                useWalletPay(payMember, deductionPercentageAmount, true, MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
            } else {
                checkout(null);
            }

            CateAppManager.getInstance().getRestaurantWorker()
                    .writeCustomerDisplay(1, String.valueOf(MXUtilsBigDecimal.bigDecimalFloor_2(changeAmount)));
        }
    }

}
