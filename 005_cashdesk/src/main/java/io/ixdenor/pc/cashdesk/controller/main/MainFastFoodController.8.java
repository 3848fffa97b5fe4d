package io.ixdenor.pc.cashdesk.controller.main;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;
import io.ixdenor.pc.cashdesk.controller.dialog.CheckoutInfoConfirmController;
import io.ixdenor.pc.cashdesk.controller.dialog.ChooseRefundMethod;
import io.ixdenor.pc.cashdesk.controller.dialog.FastFoodMemberPayController;
import io.ixdenor.pc.cashdesk.controller.dialog.PermissionVerificationController;
import io.ixdenor.pc.cashdesk.controller.dialog.system.ConfirmController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.data.PaidInfoData;
import io.ixdenor.pc.cashdesk.model.data.VoidCheckoutData;
import io.ixdenor.pc.cashdesk.model.data.server.ActionMemberPay;
import io.ixdenor.pc.cashdesk.model.table.CreditRecordData;
import io.ixdenor.pc.cashdesk.model.table.CreditUserData;
import io.ixdenor.pc.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeDetailData;
import io.ixdenor.pc.cashdesk.model.table.PayModelData;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.cashdesk.model.table.StaffAuthorizationRecordsData;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;
import io.ixdenor.pc.cashdesk.view.LabelTextFieldImagePane;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.layout.HBox;

public class MainFastFoodController extends MXController {
    @FXML
    private ListView<OrderDetailData> lvProduct;
    private CateSerializableManager cateSM;
    private CateDatabaseManager db;
    private OrderInfoData curOrderInfoData;
    private ArrayList<OrderInfoData> orderInfoDatas;
    private ArrayList<PayModelData> payModelDatas;
    /**
     * Keys are pay type strings such as "cash", "credit" and "member_wallet".
     */
    private HashMap<String, BigDecimal> paidDataMap;
    @FXML
    private LabelTextFieldImagePane lfPayment;
    private MemberInfoData payMember;
    private CreditUserData curCreditUser;
    private PaidInfoData curPaidInfo;
    @FXML
    private CheckBox chbRePay;
    @FXML
    private CheckBox checkboxInvoice;
    private BigDecimal allAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    /**
     * curDiscount starts at 100, while the member and card discounts start at 1. Checkout records
     * their product rounded to a whole number.
     */
    private BigDecimal curDiscount = MXUtilsBigDecimal.getBigDecimal("100");
    private BigDecimal discountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal couponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal maLingPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal roundAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal shouldAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal changeAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal allPayAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal serverAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal cardCouponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal curMemberDiscount = MXUtilsBigDecimal.getBigDecimal("1");

    private BigDecimal curCardDiscount = MXUtilsBigDecimal.getBigDecimal("1");
    private BigDecimal havePaid = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal shouldRefund = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private String remark = "";
    @FXML
    private HBox hboxMember;
    @FXML
    private Label lbMemberInfo;

    protected void onWalletPayWithAmount(BigDecimal amount, boolean isHybridPay) {
        // This local list shadows the field. It holds the current order only when that order has
        // details.
        ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
        if (curOrderInfoData != null && curOrderInfoData.getOrderDetailDatas() != null) {
            orderInfoDatas.add(curOrderInfoData);
        }
        // The member dialog receives all coupon-type privileges combined, and whether a wallet
        // payment is already in paidDataMap. The discount passed is the product of the three
        // discounts rounded to a whole number. For example, 100 × 0.9 × 1 gives 90.
        CateDialogHelper.showDialog(FastFoodMemberPayController.class)
                .initMemberInfoData(amount, isHybridPay, curOrderInfoData.getModuleKey(), orderInfoDatas, couponPrivilege.add(cardCouponPrivilege).add(maLingPrivilege)
                        , payMember, paidDataMap.containsKey("member_wallet"), curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).setScale(0, BigDecimal.ROUND_HALF_UP))
                .setScanMemberPaySuccessLintener(new FastFoodMemberPayController.FastFoodMemberPayLintener() {
                    @Override
                    public void onFastFoodListener(MemberInfoData member, BigDecimal payAmount, BigDecimal memberDiscount, boolean isClose) {
                        // Closing with a result applies the member discount and starts the wallet
                        // payment. Any other outcome falls back to the previous pay model.
                        if (isClose) {
                            curMemberDiscount = memberDiscount;
                            useWalletPay(member, payAmount, isHybridPay);
                            lfPayment.getTextField().setEditable(false);
                        } else {
                            selectOLdPayModel();
                        }
                    }
                });
    }

    private void useWalletPay(MemberInfoData member, BigDecimal payAmount, boolean isHybridPay) {
        // A disconnected server ends the wallet payment silently, with no message.
        if (CateAppManager.getInstance().getRestaurantWorker().isServerDisconnected()) {
            return;
        }
        // An order that already has a trade can only be paid again when it is flagged for
        // re-checkout.
        if (curOrderInfoData == null
                || (curOrderInfoData.getTradeId() != 0 && curOrderInfoData.getIsReCheckout() != MixunTableData.TRUE)) {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    CateDialogHelper.showToastDialog("当前订单已经结过帐了", 3);
                }
            });
            return;
        }
        initMemberinfo(member);
        aboutPrice();

        // The previous paid trade is looked up including deleted rows. If none exists, a new trade
        // is created flagged as deleted. Either way it is saved so its id can key the pending
        // checkout and the server request.
        OrderTradeData orderTradeData = null;
        if (curPaidInfo != null) {
            orderTradeData = db.getOrderTradeTable().findDataByIdIncludeDelete(curPaidInfo.getPaidTradeId());
        }
        if (orderTradeData == null) {
            orderTradeData = new OrderTradeData();
            orderTradeData.setIsDelete(MixunTableData.TRUE);
        }
        orderTradeData.setMemberId(member.getId());
        CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().addOrUpdateIncludeDelete(orderTradeData);

        ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<>();
        OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
        orderTradeDetailData.setPayType("member_wallet");
        orderTradeDetailData.setAmount(payAmount);
        orderTradeDetailData.setMemberId(member.getId());
        orderTradeDetailDatas.add(orderTradeDetailData);
        VoidCheckoutData checkoutData = new VoidCheckoutData();
        ArrayList<OrderInfoData> tempOrderInfoDatas = new ArrayList<>();
        if (remark != null && !remark.trim().isEmpty()) {
            curOrderInfoData.setRemark(remark);
        }
        curOrderInfoData.setServerAmount(serverAmount);
        tempOrderInfoDatas.add(curOrderInfoData);
        checkoutData.setPayMember(member);
        checkoutData.setHybridPay(isHybridPay);
        checkoutData.setPayType("member_wallet");
        checkoutData.setMemberId(member.getId());
        checkoutData.setOrderTradeData(orderTradeData);
        checkoutData.setOrderInfoDatas(tempOrderInfoDatas);
        checkoutData.setCouponType(1);
        checkoutData.setCurDiscount(curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).setScale(0, BigDecimal.ROUND_HALF_UP));
        checkoutData.setTradeDetailDatas(orderTradeDetailDatas);
        checkoutData.setAllAmount(allAmount);
        checkoutData.setDiscountPrivilege(discountPrivilege);
        checkoutData.setCouponPrivilege(couponPrivilege.add(cardCouponPrivilege));
        // The rounding amount is reported together with the maLing privilege.
        checkoutData.setMaLingPrivilege(maLingPrivilege.add(roundAmount));
        // In the wallet path the amount due is the wallet payment itself, not the shouldAmount
        // field.
        checkoutData.setShouldAmount(payAmount);
        checkoutData.setAllPayAmount(allPayAmount);
        checkoutData.setChangeAmount(changeAmount);
        checkoutData.setReceipt(checkboxInvoice.isSelected());
        checkoutData.setStaffAccountData(cateSM.getCurStaffAccountData());
        checkoutData.setPaidAmount(havePaid);
        // The earlier trade id is carried over only when re-pay is checked.
        if (chbRePay.isSelected()) {
            checkoutData.setTradeId(curOrderInfoData.getTradeId());
        }
        // The pending checkout is keyed by the same trade id that is sent with action 6006 below.
        cateSM.getOnlinePayCheckoutDataMap().put(orderTradeData.getId(), checkoutData);
        ActionMemberPay actionMemberPay = new ActionMemberPay();
        actionMemberPay.setMemberId(member.getId());
        actionMemberPay.setPayAmount(MXUtilsBigDecimal.bigDecimal2String_2(payAmount));
        actionMemberPay.setUsername(cateSM.getCurStaffAccountData().getRealName());
        actionMemberPay.setTradeId(orderTradeData.getId());
        MixunSocketMain.getInstance().getClient("server").getWorker().writeJsonData(
                new MixunSocketData()
                        .setAction(6006).setData(actionMemberPay));
        // The previous pay model is restored right after sending, without waiting for any server
        // reply.
        selectOLdPayModel();
    }


    /**
     * Passing null clears the paying member and hides the member bar.
     */
    public void initMemberinfo(MemberInfoData memberInfoData) {
        if (memberInfoData != null) {
            payMember = memberInfoData;
            hboxMember.setVisible(true);
            lbMemberInfo.setText(String.format("会员:%s", memberInfoData.getName()));
        } else {
            payMember = null;
            hboxMember.setVisible(false);
        }
    }

    //结账前确认
    private void goCheckout() {
        // Only alipay, wx and member_wallet payments of the earlier trade count as refundable and
        // appear in the notice.
        boolean isRefund = false;
        StringBuilder sb = new StringBuilder();
        OrderTradeData orderTradeData;
        // A trade id of 0 means the order has no earlier trade.
        if (curOrderInfoData.getTradeId() != 0) {
            orderTradeData = CateAppManager.getInstance().getCateTableManager().getOrderTradeTable()
                    .findDataById(curOrderInfoData.getTradeId());
            if (orderTradeData != null) {
                ArrayList<OrderTradeDetailData> orderTradeDetailDatas = CateAppManager.getInstance().getCateTableManager()
                        .getOrderTradeDetailTable().findDataByTradeId(orderTradeData.getId());
                sb.append("系统会自动退款");
                for (OrderTradeDetailData data : orderTradeDetailDatas) {
                    if (data.getPayType().equals("alipay")) {
                        isRefund = true;
                        sb.append(String.format("支付宝支付%s元", data.getAmount()));
                    } else if (data.getPayType().equals("wx")) {
                        isRefund = true;
                        sb.append(String.format("微信支付%s元", data.getAmount()));
                    } else if (data.getPayType().equals("member_wallet")) {
                        isRefund = true;
                        sb.append(String.format("会员钱包支付%s元", data.getAmount()));
                    }
                }
                sb.append("（订单金额）！！");
            }
        }

        // The confirmation appears only when re-pay is checked and the earlier trade has a
        // refundable payment. Cancelling does nothing.
        if (chbRePay.isSelected() && isRefund) {
            CateDialogHelper.showConfirmDialog(sb.toString(), new ConfirmController.ConfirmListener() {
                @Override
                public void onSubmit() {
                    nextCheckout();
                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            nextCheckout();
        }
    }


    private void nextCheckout() {
        /*
        判断应收和当前所有已付款的合法性
         */
        if (shouldAmount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1) {
            CateDialogHelper.showToastDialog("整单折扣、点餐优惠设置不正确", 2);
            return;
        }
        // The total tendered must cover the amount due before anything else is checked.
        if (allPayAmount.compareTo(shouldAmount) == -1) {
            CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle()
                    .getString("dialog_input_amount_receivable_error"), 2);
            return;
        }
        Map.Entry<String, BigDecimal> payData;
        // Remaining due is shouldAmount less havePaid. Once that is negative, every entry is
        // skipped. A non-cash payment may not exceed the remaining amount, but cash may, because
        // the excess becomes change. With 100 due and 30 already paid, a wx entry of 80 is
        // rejected while cash of 80 passes.
        for (Iterator<Map.Entry<String, BigDecimal>> iterator = paidDataMap.entrySet().iterator(); iterator.hasNext(); ) {
            payData = iterator.next();
            if (shouldAmount.subtract(havePaid).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) <= -1) {
                continue;
            }
            if (payData.getValue().compareTo(shouldAmount.subtract(havePaid)) == 1 && !payData.getKey().equals("cash")) {
                for (PayModelData pd : payModelDatas) {
                    if (pd.getPayType().equals(payData.getKey())) {
                        CateDialogHelper.showToastDialog(String.format("%s的支付金额不能大于应收金额:%s"
                                , pd.getPayName(), shouldAmount.subtract(havePaid)), 2);
                        return;
                    }
                }
                // A pay type missing from payModelDatas still stops checkout, but with no toast.
                return;
            }
        }
        CheckoutInfoConfirmController controller = CateDialogHelper.showDialog(CheckoutInfoConfirmController.class);
        // A first checkout shows the full amounts. A repeat checkout shows amounts less what was
        // already paid, together with the earlier trade details.
        if (curOrderInfoData.getTradeId() == 0) {
            controller.setCheckoutConfirmInfo(shouldAmount
                    , allPayAmount, changeAmount, paidDataMap, null, curOrderInfoData.getModuleKey());
        } else {
            controller.setCheckoutConfirmInfo(shouldAmount.subtract(havePaid)
                    , allPayAmount.subtract(havePaid), changeAmount, paidDataMap, db.getOrderTradeDetailTable().findDataByTradeId(curOrderInfoData.getTradeId())
                    , curOrderInfoData.getModuleKey());
        }
        controller.setCheckOutConfirmListener(new CheckoutInfoConfirmController.CheckOutConfirmListener() {
            @Override
            public void onListening(PayModelData payModelData) {
                checkout();
            }
        });
    }

    //结算
    protected void checkout() {
        // Checkout is blocked only when nothing is due, nothing is to be refunded and the product
        // list is empty.
        if (shouldAmount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 && shouldRefund.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 && lvProduct.getItems().size() == 0) {
            CateDialogHelper.showToastDialog("当前菜品为空，不能结账！", 1);
            return;
        }
        // The cash box is opened before the checkout is confirmed.
        if (CateXmlConfig.getUserConfig().getBoolean("switch_checkout_open_cash_box", false)) {
            CateAppManager.getInstance().getCatePrinterManager().openCashBox();
        }
        ArrayList<OrderInfoData> currOrderInfoDataList = new ArrayList<>();
        currOrderInfoDataList.add(curOrderInfoData);
        ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<>();
        CreditRecordData creditRecordData = null;
        // Entries of zero or less make no trade detail. An empty map yields one cash detail with
        // no amount set.
        if (paidDataMap.size() != 0) {
            for (Map.Entry<String, BigDecimal> payData : paidDataMap.entrySet()) {
                if (payData.getValue().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                    OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
                    orderTradeDetailDatas.add(orderTradeDetailData);
                    orderTradeDetailData.setPayType(payData.getKey());
                    orderTradeDetailData.setCashType(1);
                    if (payData.getKey().equals("cash")) {
                        // Cash is recorded net of change: 100 tendered with 20 change stores 80.
                        orderTradeDetailData.setAmount(payData.getValue().subtract(changeAmount));
                    } else {
                        orderTradeDetailData.setAmount(payData.getValue());
                    }
                    // The credit user row is updated and saved here, ahead of the confirmation and
                    // permission steps further down. Only the last credit entry's record is kept,
                    // and it takes the full credit value.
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
        if (remark != null && !remark.trim().isEmpty()) {
            curOrderInfoData.setRemark(remark);
        }
        curOrderInfoData.setServerAmount(serverAmount);
        checkoutData.setOrderInfoDatas(currOrderInfoDataList);
        checkoutData.setPayMember(payMember);
        if (payMember != null) {
            checkoutData.setMemberId(payMember.getId());
        }
        // Without earlier paid info, no trade is attached and the checkout data keeps its own
        // default.
        if (curPaidInfo != null) {
            OrderTradeData orderTradeData = db.getOrderTradeTable().
                    findDataByIdIncludeDelete(curPaidInfo.getPaidTradeId());
            checkoutData.setOrderTradeData(orderTradeData);
        }
        checkoutData.setCouponType(1);
        checkoutData.setCurDiscount(curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).setScale(0, BigDecimal.ROUND_HALF_UP));
        checkoutData.setTradeDetailDatas(orderTradeDetailDatas);
        checkoutData.setCreditRecordData(creditRecordData);
        checkoutData.setAllAmount(allAmount);
        checkoutData.setDiscountPrivilege(discountPrivilege);
        checkoutData.setCouponPrivilege(couponPrivilege.add(cardCouponPrivilege));
        checkoutData.setMaLingPrivilege(maLingPrivilege.add(roundAmount));
        checkoutData.setShouldAmount(shouldAmount);
        checkoutData.setAllPayAmount(allPayAmount);
        checkoutData.setChangeAmount(changeAmount);
        checkoutData.setReceipt(checkboxInvoice.isSelected());
        checkoutData.setStaffAccountData(cateSM.getCurStaffAccountData());
        checkoutData.setPaidAmount(havePaid);
        if (chbRePay.isSelected()) {
            checkoutData.setTradeId(curOrderInfoData.getTradeId());
        }
        // A negative shouldRefund means money goes back. The refund method is chosen from the
        // earlier trade's details, and the eat_checkout check below applies only when nothing is
        // refunded.
        if (shouldRefund.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {
            checkoutData.setRefundAmount(shouldRefund);
            CateDialogHelper.showDialog(ChooseRefundMethod.class)
                    .setChooseListener(new ChooseRefundMethod.RefundMethodSelectListener() {
                        @Override
                        public void onListening(PayModelData payModelData) {
                            checkoutData.setPayModelData(payModelData);
                            goCheckout(checkoutData);
                        }
                    }).show(CateAppManager.getInstance().getCateTableManager()
                    .getOrderTradeDetailTable().findDataByTradeId(curOrderInfoData.getTradeId())
                    , MXUtilsBigDecimal.bigDecimal2String_2(shouldRefund));
        } else {
            // A staff member without eat_checkout can proceed only if another staff account
            // verified in the dialog holds that permission.
            if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_checkout")) {
                goCheckout(checkoutData);
            } else {
                CateDialogHelper.showToastDialog("您没有该权限！", 1);
                CateDialogHelper.showDialog(PermissionVerificationController.class).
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
