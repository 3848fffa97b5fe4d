package io.ixdenor.pc.cashdesk.controller.checkout;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.core.MXController;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;
import io.ixdenor.pc.cashdesk.controller.dialog.CheckoutRepayWarningController;
import io.ixdenor.pc.cashdesk.controller.dialog.ChoosePrinterDeviceController;
import io.ixdenor.pc.cashdesk.controller.dialog.MemberPayController;
import io.ixdenor.pc.cashdesk.controller.dialog.ScanCodeMemberPayController;
import io.ixdenor.pc.cashdesk.controller.dialog.ScanCodePayController;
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
import io.ixdenor.pc.cashdesk.model.table.PrinterDeviceData;
import io.ixdenor.pc.cashdesk.resident.LoadingDialog;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;
import io.ixdenor.pc.cashdesk.view.TextFieldDecimalImagePane;
import java.math.BigDecimal;
import java.util.ArrayList;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;

/**
 * This class drives checkout payments by member wallet, WeChat, Alipay and UnionPay online. Each
 * attempt builds a VoidCheckoutData stored by trade id until the server replies.
 */
public class CheckoutController extends MXController {

    private CateDatabaseManager db;
    CateSerializableManager cateSM;
    ArrayList<OrderInfoData> currOrderInfoDataList;

    private BigDecimal allAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    /**
     * The base discount starts at 100 and the member and card factors start at 1. Until a factor
     * changes, the combined discount is 100 × 1 × 1 = 100.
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

    private MemberInfoData payMember;
    private String remark = "";

    @FXML
    CheckBox chbRePay;
    @FXML
    private TextFieldDecimalImagePane lfPayment;
    private PaidInfoData curPaidInfo;
    @FXML
    private CheckBox checkBoxPay;

    /**
     * 银联在线支付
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
        // The pay request is tied to the first order's id under the eatIn scene.
        CateDialogHelper.showDialog(ScanCodePayController.class).setData(amount, "银联在线支付", "union_online", currOrderInfoDataList.get(0).getId(), "eatIn")
                .setScanSuccessLintener(new ScanCodePayController.ScanLintener() {
                    @Override
                    public void onScanListener(String code, boolean isSuccess) {
                        // On success, the payment field is locked so the amount cannot change
                        // after the scan. On failure or cancel, the previous pay mode is restored.
                        if (isSuccess) {
                            useWxOrAliPay(code, "union_online", isHybridPay, amount);
                            lfPayment.getTextField().setEditable(false);
                        } else {
                            selectOLdPayModel();
                        }
                    }
                });
    }

    private void member() {
        boolean isRefund = false;
        StringBuilder sb = new StringBuilder();
        OrderTradeData orderTradeData;
        // A refund warning is built only when the first order has a nonzero trade id that still
        // exists. Alipay and WeChat details count only when the desk is not a UnionPay POS.
        if (currOrderInfoDataList.get(0).getTradeId() != 0 && (orderTradeData = CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().findDataById(currOrderInfoDataList.get(0).getTradeId())) != null) {
            ArrayList<OrderTradeDetailData> orderTradeDetailDatas = CateAppManager.getInstance().getCateTableManager().getOrderTradeDetailTable().findDataByTradeId(orderTradeData.getId());
            sb.append("系统会自动退款");
            for (OrderTradeDetailData data : orderTradeDetailDatas) {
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
            // The refund message is closed off only when a trade exists, so without a trade the
            // message stays empty.
            sb.append("（订单金额）！！");
        }
        // The warning appears only for a re-pay that has at least one refundable detail. In every
        // other case the wallet flow continues at once.
        if (chbRePay.isSelected() && isRefund) {
            CateDialogHelper.showDialog(CheckoutRepayWarningController.class).setMessage("", sb.toString(), "", "", true, true, true).setCheckoutRepayWarningListener(new CheckoutRepayWarningController.CheckoutRepayWarningListener() {
                @Override
                public void onListener(boolean isConfirm) {
                    if (isConfirm) {
                        nextMember();
                    } else {
                        selectOLdPayModel();
                    }

                }
            });
        } else {
            nextMember();
        }
    }

    private void nextMember() {
        ArrayList<OrderDetailData> orderDeitalList = new ArrayList<>();
        for (OrderInfoData data : currOrderInfoDataList) {
            if (data.getOrderDetailDatas() != null) {
                orderDeitalList.addAll(data.getOrderDetailDatas());
            }
        }
        isHybridPay(checkBoxPay.isSelected());
        // aboutPrice runs first so that shouldAmount is recalculated before the remaining amount
        // is taken from it.
        aboutPrice();
        if (checkBoxPay.isSelected()) {
            // Hybrid pay charges the amount typed in the payment field instead of the outstanding
            // balance.
            onWalletPayWithAmount(MXUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText().trim()), true);
        } else {
            // Without hybrid pay, the wallet is charged only what is still owed. For example,
            // shouldAmount 100 with havePaid 30 charges 70.
            onWalletPayWithAmount(shouldAmount.subtract(havePaid), false);
        }
    }

    /**
     * 会员钱包支付
     *
     * @param amount 支付金额
     */
    protected void onWalletPayWithAmount(BigDecimal amount, boolean isHybridPay) {
        // With no member chosen yet, a scan dialog identifies one. It receives the summed coupon,
        // card coupon and maLing privileges along with the rounded combined discount.
        if (payMember == null) {
            ArrayList<OrderDetailData> orderDeitalList = new ArrayList<>();
            for (OrderInfoData data : currOrderInfoDataList) {
                if (data.getOrderDetailDatas() != null) {
                    orderDeitalList.addAll(data.getOrderDetailDatas());
                }
            }
            CateDialogHelper.showDialog(ScanCodeMemberPayController.class).initMemberInfoData(amount, isHybridPay, currOrderInfoDataList.get(0).getModuleKey(), currOrderInfoDataList, couponPrivilege.add(cardCouponPrivilege).add(maLingPrivilege), curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).setScale(0, BigDecimal.ROUND_HALF_UP)).setScanMemberPaySuccessLintener(new ScanCodeMemberPayController.ScanMemberPayLintener() {
                @Override
                public void onScanSucceedListener(MemberInfoData member, BigDecimal payAmount, BigDecimal memberDiscountAmount, BigDecimal memberDiscount, boolean isClose) {
                    if (isClose) {
                        // The member discount from the scan is stored before useWalletPay runs, so
                        // the discount product built there includes it.
                        curMemberDiscount = memberDiscount;
                        payMember = member;
                        useWalletPay(member, payAmount, isHybridPay, memberDiscountAmount);
                        lfPayment.getTextField().setEditable(false);
                    } else {
                        selectOLdPayModel();
                    }
                }
            });

        } else {
            // A compareTo result of -1 means the wallet balance is below the amount. The payment
            // is then refused and the previous pay mode is restored.
            if (payMember.getRemainAmount().compareTo(amount) == -1) {
                CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_not_sufficient_funds"), 1);
                selectOLdPayModel();
            } else {
                CateDialogHelper.showDialog(MemberPayController.class).initMemberInfoData(payMember, amount, false).setConfirmListener(new MemberPayController.MemberPayConfirmListener() {
                    @Override
                    public void onConfirm(MemberInfoData member, BigDecimal payAmount, boolean isClose) {
                        if (isClose) {
                            // The member was already identified earlier, so no further member
                            // discount amount is applied here.
                            useWalletPay(member, payAmount, isHybridPay, MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
                            lfPayment.getTextField().setEditable(false);
                        } else {
                            selectOLdPayModel();
                        }
                    }
                });

            }
        }
    }

    private void useWalletPay(MemberInfoData member, BigDecimal payAmount, boolean isHybridPay, BigDecimal memberDiscountAmount) {
        // When the server is disconnected, this returns with no dialog and no state change.
        if (CateAppManager.getInstance().getRestaurantWorker().isServerDisconnected()) {
            return;
        }
        // An order that is already settled is not charged again. The toast goes through
        // Platform.runLater, and the view returns to the main pane.
        if (CateAppManager.getInstance().getRestaurantWorker().isOrderHasCheckouted(currOrderInfoDataList.get(0))) {
            Platform.runLater(()
                    -> CateDialogHelper.showToastDialog("当前订单已经结过帐了", 3));
            CateAppManager.getInstance().go2MainPane();
            return;
        }
        aboutPrice();
        OrderTradeData orderTradeData = null;
        // When a payment was already recorded, its trade is reused, deleted rows included, so
        // every partial payment shares one trade id. Otherwise a new trade is created under the
        // first order's module key.
        if (curPaidInfo != null) {
            orderTradeData = db.getOrderTradeTable().findDataByIdIncludeDelete(curPaidInfo.getPaidTradeId());
        }
        if (orderTradeData == null) {
            orderTradeData = new OrderTradeData();
            orderTradeData.setModuleKey(currOrderInfoDataList.get(0).getModuleKey());
        }
        orderTradeData.setMemberId(member.getId());
        // The trade is saved before its id is read, and that id serves as both the map key and the
        // tradeId sent in action 6006.
        CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().addOrUpdateIncludeDelete(orderTradeData);
        ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<>();
        OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
        orderTradeDetailData.setPayType("member_wallet");
        orderTradeDetailData.setAmount(payAmount);
        orderTradeDetailData.setMemberId(member.getId());
        orderTradeDetailDatas.add(orderTradeDetailData);
        VoidCheckoutData checkoutData = new VoidCheckoutData();
        ArrayList<OrderInfoData> tempOrderInfoDatas = new ArrayList<>();
        // A blank or whitespace-only remark leaves the order's existing remark unchanged.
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
        // The combined discount is rounded to a whole number, half up. For example, 100 × 0.88 × 1
        // gives 88, and 100 × 0.955 × 1 gives 95.5, which becomes 96.
        checkoutData.setCurDiscount(curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).setScale(0, BigDecimal.ROUND_HALF_UP));
        checkoutData.setTradeDetailDatas(orderTradeDetailDatas);
        checkoutData.setAllAmount(allAmount);
        checkoutData.setDiscountPrivilege(discountPrivilege);
        checkoutData.setCouponPrivilege(couponPrivilege.add(cardCouponPrivilege));
        // The rounding amount is reported together with the maLing privilege rather than as its
        // own figure.
        checkoutData.setMaLingPrivilege(maLingPrivilege.add(roundAmount));
        // shouldAmount on the checkout record holds this single payment amount, not the order
        // total.
        checkoutData.setShouldAmount(payAmount);
        checkoutData.setAllPayAmount(allPayAmount);
        checkoutData.setChangeAmount(changeAmount);
        checkoutData.setStaffAccountData(cateSM.getCurStaffAccountData());
        checkoutData.setPaidAmount(havePaid);
        // The previous trade id is attached only when re-paying.
        if (chbRePay.isSelected()) {
            checkoutData.setTradeId(currOrderInfoDataList.get(0).getTradeId());
        }
        // The pending checkout is stored under the same trade id that goes to the server with the
        // pay request.
        cateSM.getOnlinePayCheckoutDataMap().put(orderTradeData.getId(), checkoutData);
        ActionMemberPay actionMemberPay = new ActionMemberPay();
        actionMemberPay.setMemberId(member.getId());
        // The pay amount is sent as a string formatted by bigDecimal2String_2.
        actionMemberPay.setPayAmount(MXUtilsBigDecimal.bigDecimal2String_2(payAmount));
        actionMemberPay.setUsername(cateSM.getCurStaffAccountData().getRealName());
        actionMemberPay.setTradeId(orderTradeData.getId());
        actionMemberPay.setUserId(cateSM.getCurStaffAccountData().getId());
        MixunSocketMain.getInstance().getClient("server").getWorker().writeJsonData(new MixunSocketData().setAction(6006).setData(actionMemberPay));
        // If nothing closes the loading dialog within 10000 ms, a payment failure toast is shown.
        LoadingDialog.showTimeout("正在支付...", () -> {
            CateDialogHelper.showToastDialog("支付失败，请确认网络是否正常？", 2);
        }, 10000);
    }

    /**
     * 微信或支付宝支付
     *
     * @param payType 微信，银联在线，支付宝
     */
    protected void useWxOrAliPay(String code, String payType, boolean isHybridPay, BigDecimal payAmount) {
        // A missing server worker means no connection. The toast names the pay type, and an
        // unrecognised type leaves the name empty.
        if (MixunSocketMain.getInstance().getClient("server").getWorker() == null) {
            String message = "";
            if (payType.equals("wx")) {
                message = "微信";
            } else if (payType.equals("alipay")) {
                message = "支付宝";
            } else if (payType.equals("union_online")) {
                message = "银联在线";
            }
            CateDialogHelper.showToastDialog(String.format("与服务器的连接已经断开，不能进行%s支付！", message), 1);
            selectOLdPayModel();
        } else {
            // This checks the order's shouldAmount, not payAmount. A zero or negative total blocks
            // scan payment.
            if (shouldAmount.compareTo(BigDecimal.ZERO) <= 0) {
                CateDialogHelper.showToastDialog("应付金额低于0元，不可以扫码支付！", 1);
                selectOLdPayModel();
            } else {
                // The printer chooser appears only when the switch_choose_printer setting is true,
                // and it defaults to false. Otherwise the ip is left empty.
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
        }
    }

    protected void onlinePayWithIp(String code, String payType, String ip, boolean isHybridPay, BigDecimal payAmount) {
        if (CateAppManager.getInstance().getRestaurantWorker().isServerDisconnected()) {
            return;
        }
        // Online pay goes through the same already-settled guard as the wallet path.
        if (CateAppManager.getInstance().getRestaurantWorker().isOrderHasCheckouted(currOrderInfoDataList.get(0))) {
            Platform.runLater(() -> CateDialogHelper.showToastDialog("当前订单已经结过帐了", 3));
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
            CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().addData(orderTradeData);
        }
        ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<>();
        OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
        orderTradeDetailData.setPayType(payType);
        orderTradeDetailData.setAmount(payAmount);
        orderTradeDetailDatas.add(orderTradeDetailData);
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
        checkoutDataTemp.setHybridPay(isHybridPay);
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
        if (chbRePay.isSelected()) {
            checkoutDataTemp.setTradeId(currOrderInfoDataList.get(0).getTradeId());
        }
        cateSM.getOnlinePayCheckoutDataMap().put(orderTradeData.getId(), checkoutDataTemp);
        // The pending checkout is also written to the checkout table before the online pay is
        // submitted.
        CheckoutData checkoutData = new CheckoutData();
        checkoutData.setItSelf(checkoutDataTemp);
        CateAppManager.getInstance().getCateTableManager().getCheckoutTable().justAdd(checkoutData);
        CateAppManager.getInstance().getRestaurantWorker().onlinePaySubmit(code, cateSM.getCurStaffAccountData().getRealName(), payAmount, orderTradeData.getId(), currOrderInfoDataList.get(0).getId(), payType, "eatIn");
    }

}
