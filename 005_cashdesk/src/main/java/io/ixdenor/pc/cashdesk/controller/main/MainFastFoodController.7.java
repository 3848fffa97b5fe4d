package io.ixdenor.pc.cashdesk.controller.main;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.socket.MixunSocketMain;
import io.ixdenor.pc.cashdesk.controller.dialog.ChoosePrinterDeviceController;
import io.ixdenor.pc.cashdesk.controller.dialog.ChooseRefundMethod;
import io.ixdenor.pc.cashdesk.controller.dialog.InputOnlineCheckoutAmountController;
import io.ixdenor.pc.cashdesk.controller.dialog.PermissionVerificationController;
import io.ixdenor.pc.cashdesk.controller.dialog.system.ConfirmController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.data.PaidInfoData;
import io.ixdenor.pc.cashdesk.model.data.VoidCheckoutData;
import io.ixdenor.pc.cashdesk.model.table.CheckoutData;
import io.ixdenor.pc.cashdesk.model.table.CreditRecordData;
import io.ixdenor.pc.cashdesk.model.table.CreditUserData;
import io.ixdenor.pc.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeDetailData;
import io.ixdenor.pc.cashdesk.model.table.PayModelData;
import io.ixdenor.pc.cashdesk.model.table.PrinterDeviceData;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.cashdesk.model.table.StaffAuthorizationRecordsData;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;
import io.ixdenor.pc.cashdesk.view.LabelTextFieldImagePane;
import java.math.BigDecimal;
import java.util.ArrayList;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ListView;

// 快餐收银主界面
public class MainFastFoodController extends MXController {

    @FXML
    private ListView<OrderDetailData> lvProduct;
    private CateAppManager cateApp;
    private CateSerializableManager cateSM;
    private CateDatabaseManager db;

    private OrderInfoData curOrderInfoData;      // 当前订单信息
    private MemberInfoData payMember;//支付用户

    @FXML
    private LabelTextFieldImagePane lfPayment;
    private PaidInfoData curPaidInfo;       // 已支付信息

    @FXML
    private CheckBox chbRePay;
    @FXML
    private CheckBox checkboxInvoice;
    private BigDecimal allAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;          // 商品本身总金额，去除任何的优惠
    /**
     * Starts at 100, while the member and card factors below start at 1. All three are multiplied
     * together when a checkout is built.
     */
    private BigDecimal curDiscount = MXUtilsBigDecimal.getBigDecimal("100");    // 当前折扣
    private BigDecimal discountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;  // 折扣优惠了多少
    private BigDecimal couponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;    // 优惠券优惠了多少
    private BigDecimal maLingPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;    // 抹零了多少
    private BigDecimal roundAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;    // 四舍五入变成了多少
    private BigDecimal shouldAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;    // 最终应付多少
    private BigDecimal changeAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;       // 找零多少
    private BigDecimal allPayAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;       // 支付总值
    private BigDecimal serverAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;       // 一共需要收取的服务费总数
    private BigDecimal cardCouponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;  // 充值礼券优惠了多少
    private BigDecimal curMemberDiscount = MXUtilsBigDecimal.getBigDecimal("1");        //会员打折
    private BigDecimal curCardDiscount = MXUtilsBigDecimal.getBigDecimal("1");

    private BigDecimal havePaid = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal shouldRefund = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;       // 需要退款的金额

    private String remark = "";
    @FXML
    private CheckBox checkBoxPay;

    // 使用微信或者支付宝支付
    protected void useWxOrAliPay(final String code, final String payType, boolean isHybridPay, BigDecimal payAmount) {
        // A null worker on the "server" client means the connection is down. The earlier pay mode
        // is restored so the selection does not stay on the online option.
        if (MixunSocketMain.getInstance().getClient("server").getWorker() == null) {
            // Any payType other than "wx" is reported as 支付宝.
            CateDialogHelper.showToastDialog(String.format("与服务器的连接已经断开，不能进行%s支付！", payType.equals("wx") ? "微信" : "支付宝"), 1);
            selectOLdPayModel();
            return;
        }

        // A zero or negative amount due cannot be scanned, since online payment needs a positive
        // amount.
        if (shouldAmount.compareTo(BigDecimal.ZERO) <= 0) {
            CateDialogHelper.showToastDialog("应付金额低于0元，不可以扫码支付！", 1);
            selectOLdPayModel();
            return;
        }

        // When printer choice is on, payment starts only from the dialog's selection callback.
        // Otherwise it starts at once with an empty ip.
        if (CateXmlConfig.getUserConfig().getBoolean("switch_choose_printer", false)) {
            CateDialogHelper.showDialog(ChoosePrinterDeviceController.class).setPrinterDeviceSelectListener(new ChoosePrinterDeviceController.PrinterDeviceSelectListener() {
                @Override
                public void onListening(PrinterDeviceData data) {
                    onlinePayWithIp(code, payType, data.getIp(), isHybridPay, payAmount);
                }
            });
        } else {
            onlinePayWithIp(code, payType, "", isHybridPay, payAmount);
        }


    }

    // 在线支付扫码结算
    protected void onlinePayWithIp(final String code, final String payType, String ip, boolean isHybridPay, BigDecimal payAmount) {

        // This check returns silently, unlike the connection check before the printer choice.
        if (CateAppManager.getInstance().getRestaurantWorker().isServerDisconnected()) {
            return;
        }

        // 当前订单
        final ArrayList<OrderInfoData> currOrderInfoDataList = new ArrayList<>();
        // The list holds the current order instance itself, so the remark and service fee set
        // below change curOrderInfoData.
        currOrderInfoDataList.add(curOrderInfoData);
        // Online payment proceeds only for an order with no trade yet (tradeId 0) or one flagged
        // for re-checkout. Any other order is treated as already settled. A null current order
        // also falls through to the already-settled branch.
        if (currOrderInfoDataList.get(0) != null && (currOrderInfoDataList.get(0).getTradeId() == 0 || currOrderInfoDataList.get(0).getIsReCheckout() == MixunTableData.TRUE)) {

            OrderTradeData orderTradeData = null;
            // Reuses the trade from an earlier partial payment, found even if it is marked
            // deleted. Otherwise a new trade is created with isDelete TRUE. Its id must exist
            // before it is used as the map key and sent to onlinePaySubmit below.
            if (curPaidInfo != null) {
                orderTradeData = db.getOrderTradeTable().findDataByIdIncludeDelete(curPaidInfo.getPaidTradeId());
            }
            if (orderTradeData == null) {
                orderTradeData = new OrderTradeData();
                orderTradeData.setIsDelete(MixunTableData.TRUE);
                CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().addData(orderTradeData);
            }
            ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<>();
            OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
            orderTradeDetailData.setPayType(payType);
            orderTradeDetailData.setAmount(payAmount);
            orderTradeDetailDatas.add(orderTradeDetailData);

            VoidCheckoutData checkoutDataTemp = new VoidCheckoutData();

            ArrayList<OrderInfoData> tempOrderInfoDatas = new ArrayList<>();
            // A blank or null remark leaves the order's existing remark unchanged.
            if (remark != null && !remark.trim().isEmpty()) {
                currOrderInfoDataList.get(0).setRemark(remark);
            }
            currOrderInfoDataList.get(0).setServerAmount(serverAmount);

            tempOrderInfoDatas.addAll(currOrderInfoDataList);
            checkoutDataTemp.setPayMember(payMember);//设置支付用户
            checkoutDataTemp.setPayType(payType);
            checkoutDataTemp.setIp(ip);
            checkoutDataTemp.setHybridPay(isHybridPay);
            checkoutDataTemp.setOrderTradeData(orderTradeData);
            checkoutDataTemp.setOrderInfoDatas(tempOrderInfoDatas);
            checkoutDataTemp.setCouponType(1);      //金额优惠券
            // Combined discount is the base discount times the member and card factors, rounded
            // half-up to a whole number. For example, 90 × 0.9 × 1 = 81, and 95 × 0.95 × 1 =
            // 90.25, which becomes 90.
            checkoutDataTemp.setCurDiscount(curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).setScale(0, BigDecimal.ROUND_HALF_UP));
            checkoutDataTemp.setTradeDetailDatas(orderTradeDetailDatas);
            checkoutDataTemp.setAllAmount(allAmount);
            checkoutDataTemp.setDiscountPrivilege(discountPrivilege);
            // Card gift-coupon savings are merged into the coupon total.
            checkoutDataTemp.setCouponPrivilege(couponPrivilege.add(cardCouponPrivilege));
            // The rounding adjustment is merged into the maLing total.
            checkoutDataTemp.setMaLingPrivilege(maLingPrivilege.add(roundAmount));
            // For online payment, shouldAmount is only the amount scanned in this call, not the
            // order total. In a hybrid payment this is just one part.
            checkoutDataTemp.setShouldAmount(payAmount);
            checkoutDataTemp.setAllPayAmount(allPayAmount);
            checkoutDataTemp.setChangeAmount(changeAmount);
            checkoutDataTemp.setReceipt(checkboxInvoice.isSelected());
            checkoutDataTemp.setStaffAccountData(cateSM.getCurStaffAccountData());
            checkoutDataTemp.setPaidAmount(havePaid);
            // Re-pay keeps the order's existing trade id on the checkout.
            if (chbRePay.isSelected()) {
                checkoutDataTemp.setTradeId(currOrderInfoDataList.get(0).getTradeId());
            }

            // The pending checkout is stored under the same trade id that onlinePaySubmit
            // receives, before the submit is sent.
            cateSM.getOnlinePayCheckoutDataMap().put(orderTradeData.getId(), checkoutDataTemp);

            final CheckoutData checkoutData = new CheckoutData();
            checkoutData.setItSelf(checkoutDataTemp);
            CateAppManager.getInstance().getCateTableManager().getCheckoutTable().justAdd(checkoutData);

            CateAppManager.getInstance().getRestaurantWorker().onlinePaySubmit(code, cateSM.getCurStaffAccountData().getRealName(), payAmount, orderTradeData.getId(), currOrderInfoDataList.get(0).getId(), payType, "eatIn");

        } else {
            // 已经结过账了
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    CateDialogHelper.showToastDialog("当前订单已经结过帐了", 3);
                }
            });
            cateSM.setNeedRefreshCheckout(true);
            cateApp.go2MainPane();
        }
    }

    // 赊账结算
    private void creditCheckout(final CreditUserData data) {

        // 当前没有订单！
        if (shouldAmount.compareTo(MXUtilsBigDecimal.getBigDecimal("0.00")) == 0 && shouldRefund.compareTo(MXUtilsBigDecimal.getBigDecimal("0.00")) == 0 && lvProduct.getItems().size() == 0) {
            CateDialogHelper.showToastDialog("当前菜品为空，不能结账！", 1);
            return;
        }

        if (CateXmlConfig.getUserConfig().getBoolean("switch_checkout_open_cash_box", false)) {
            CateAppManager.getInstance().getCatePrinterManager().openCashBox();
        }

        // Both calls run before shouldAmount, allPayAmount and havePaid are read below. Keep this
        // order.
        isHybridPay(checkBoxPay.isSelected());
        aboutPrice();

        if (checkBoxPay.isSelected()) {
            // The remaining due is shouldAmount minus allPayAmount, floored at zero, otherwise
            // rounded half-up to 2 places. For example, 50 − 60 gives 0, and 50 − 20.355 = 29.645,
            // which becomes 29.65.
            CateDialogHelper.showDialog(InputOnlineCheckoutAmountController.class).setData(shouldAmount.subtract(allPayAmount).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? MXUtilsBigDecimal.BIG_DECIMAL_ZERO : shouldAmount.subtract(allPayAmount).setScale(2, BigDecimal.ROUND_HALF_UP));
            ((InputOnlineCheckoutAmountController) MXController.getController(InputOnlineCheckoutAmountController.class)).setConfirmListener(new InputOnlineCheckoutAmountController.InputAmountConfirmListener() {
                @Override
                public void onConfirm(BigDecimal amount) {
                    onCreditPayWithAmount(data, amount, true);
                    // After a hybrid credit amount is confirmed, the payment field becomes
                    // read-only.
                    lfPayment.getTextField().setEditable(false);
                }
                @Override
                public void onCancel() {
                    selectOLdPayModel();
                }
            });

        } else {
            // A single credit payment covers what is still due after earlier payments:
            // shouldAmount minus havePaid.
            onCreditPayWithAmount(data, shouldAmount.subtract(havePaid), false);
        }
    }

    // 特定的金额赊账支付
    protected void onCreditPayWithAmount(final CreditUserData data, BigDecimal amount, boolean isHybirdPay) {
        // In hybrid mode the credit amount is only added as a pay line. The credit user is neither
        // updated nor recorded here.
        if (isHybirdPay) {
            addPayType("credit", amount, this.payMember,0,0);
        } else {
            final ArrayList<OrderInfoData> currOrderInfoDataList = new ArrayList<>();
            currOrderInfoDataList.add(curOrderInfoData);
            ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<>();
            OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
            orderTradeDetailData.setPayType("credit");
            orderTradeDetailData.setAmount(amount);
            orderTradeDetailDatas.add(orderTradeDetailData);

            // The credit user's balance is raised and saved at once, before any refund or
            // permission dialog below runs.
            data.plusCreditPayAmount(amount);
            db.getCreditUserTable().update(data);
            // 添加赊账记录
            CreditRecordData creditRecordData = new CreditRecordData();
            creditRecordData.setCreditUserId(data.getId());
            creditRecordData.setIsPay(MixunTableData.TRUE); // 已还款！
            creditRecordData.setAmount(amount);
            creditRecordData.setSubbranchId(cateSM.getCurSubbranchData().getId());
            creditRecordData.setRecordType(1);

            final VoidCheckoutData checkoutData = new VoidCheckoutData();
            checkoutData.setCreditRecordData(creditRecordData);

            if (remark != null && !remark.trim().isEmpty()) {
                currOrderInfoDataList.get(0).setRemark(remark);
            }
            currOrderInfoDataList.get(0).setServerAmount(serverAmount);
            // 订单数据
            checkoutData.setOrderInfoDatas(currOrderInfoDataList);
            checkoutData.setCouponType(1);      //金额优惠券
            checkoutData.setCurDiscount(curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).setScale(0, BigDecimal.ROUND_HALF_UP));
            checkoutData.setTradeDetailDatas(orderTradeDetailDatas);
            checkoutData.setAllAmount(allAmount);
            checkoutData.setDiscountPrivilege(discountPrivilege);
            checkoutData.setCouponPrivilege(couponPrivilege.add(cardCouponPrivilege));
            checkoutData.setMaLingPrivilege(maLingPrivilege.add(roundAmount));
            checkoutData.setShouldAmount(amount);
            checkoutData.setReceipt(checkboxInvoice.isSelected());
            checkoutData.setStaffAccountData(cateSM.getCurStaffAccountData());
            checkoutData.setPaidAmount(havePaid);
            if (chbRePay.isSelected()) {
                checkoutData.setTradeId(currOrderInfoDataList.get(0).getTradeId());
            }

            // A negative shouldRefund means money goes back to the customer. Checkout continues
            // only once a refund method is picked from this trade's payment lines.
            if (shouldRefund.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {
                checkoutData.setRefundAmount(shouldRefund);
                CateDialogHelper.showDialog(ChooseRefundMethod.class).setChooseListener(new ChooseRefundMethod.RefundMethodSelectListener() {
                    @Override
                    public void onListening(PayModelData payModelData) {
                        checkoutData.setPayModelData(payModelData);
                        goCheckout(checkoutData);
                    }
                }).show(CateAppManager.getInstance().getCateTableManager().getOrderTradeDetailTable().findDataByTradeId(currOrderInfoDataList.get(0).getTradeId()), MXUtilsBigDecimal.bigDecimal2String_2(shouldRefund));
            } else {
                // Without eat_checkout, another staff member can authorize, but their account must
                // also hold eat_checkout.
                if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_checkout")) {
                    goCheckout(checkoutData);
                } else {
                    CateDialogHelper.showToastDialog("您没有该权限！", 1);
                    CateDialogHelper.showDialog(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener() {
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

    // 会员支付
    private void member() {
        boolean isRefund = false;
        StringBuilder sb = new StringBuilder();
        OrderTradeData orderTradeData;
        // The trade lookup happens only when the order already has a trade id. The assignment
        // inside the condition keeps the result for the loop.
        if (curOrderInfoData.getTradeId() != 0 && (orderTradeData = CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().findDataById(curOrderInfoData.getTradeId())) != null) {
            ArrayList<OrderTradeDetailData> orderTradeDetailDatas = CateAppManager.getInstance().getCateTableManager().getOrderTradeDetailTable().findDataByTradeId(orderTradeData.getId());
            sb.append("系统会自动退款");
            // Only alipay, wx and member_wallet lines count as refundable. The confirm prompt
            // appears only when re-pay is checked and at least one such line exists.
            for (OrderTradeDetailData data : orderTradeDetailDatas) {
                // 支付宝、微信和会员钱包支付要退款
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
        if (chbRePay.isSelected() && isRefund) {
            // 退款提示框
            CateDialogHelper.showConfirmDialog(sb.toString(), new ConfirmController.ConfirmListener() {
                @Override
                public void onSubmit() {

                    nextMember();
                }

                @Override
                public void onCancel() {
                    selectOLdPayModel();
                }
            });
        } else {
            nextMember();
        }
    }

    private void nextMember() {
        ArrayList<OrderDetailData> orderDeitalList = new ArrayList<>();
        if (curOrderInfoData.getOrderDetailDatas() != null) {
            orderDeitalList.addAll(curOrderInfoData.getOrderDetailDatas());
        }
        isHybridPay(checkBoxPay.isSelected());
        aboutPrice();
        if (checkBoxPay.isSelected()) {
            // Same remaining-due rule as in credit checkout: anything below zero becomes 0,
            // otherwise it is rounded to 2 places.
            CateDialogHelper.showDialog(InputOnlineCheckoutAmountController.class).setData(shouldAmount.subtract(allPayAmount).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? MXUtilsBigDecimal.BIG_DECIMAL_ZERO : shouldAmount.subtract(allPayAmount).setScale(2, BigDecimal.ROUND_HALF_UP));
            ((InputOnlineCheckoutAmountController) MXController.getController(InputOnlineCheckoutAmountController.class)).setConfirmListener(new InputOnlineCheckoutAmountController.InputAmountConfirmListener() {
                @Override
                public void onConfirm(BigDecimal amount) {
                    onWalletPayWithAmount(amount, true);
                }

                @Override
                public void onCancel() {
                    selectOLdPayModel();
                }
            });

        } else {
            // A single wallet payment covers shouldAmount minus havePaid.
            onWalletPayWithAmount(shouldAmount.subtract(havePaid), false);
        }
    }
}
