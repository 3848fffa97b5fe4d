/*
 * Builds an ActionCash checkout request from the totals held in this controller's fields and
 * passes it to sendCheckout. There are three routes: a normal payment (checkout), a credit-account
 * payment (creditCheckout, then onCreditPayWithAmount) and a mixed payment. For a mixed payment
 * each tender is first recorded by addPayType and later turned into trade details by checkout. The
 * amount fields are read as they stand when a request is built, so aboutPrice must run after each
 * change to the tenders, as addPayType and creditCheckout do. For online tenders, addPayType also
 * writes the first order's paid info as JSON and pushes that order over the "cate" socket.
 */
package io.ixdenor.pc.extend.cashdesk.controller.checkout;

import com.alibaba.fastjson.JSON;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.ChooseRefundMethod;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.PermissionVerificationController;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionCash;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionOrderOperate;
import io.ixdenor.pc.extend.cashdesk.model.data.PaidInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.CreditRecordData;
import io.ixdenor.pc.extend.cashdesk.model.table.CreditUserData;
import io.ixdenor.pc.extend.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.PayModelData;
import io.ixdenor.pc.extend.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.extend.cashdesk.model.table.StaffAuthorizationRecordsData;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchTableData;
import io.ixdenor.pc.extend.cashdesk.utils.CateXmlConfig;
import io.ixdenor.pc.extend.cashdesk.view.TextFieldDecimalImagePane;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;

import static com.drasatro.frame.utils.MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
import static com.drasatro.frame.utils.MXUtilsBigDecimal.bigDecimal2String_2;
import static com.drasatro.frame.utils.MXUtilsBigDecimal.getBigDecimal;

/**
 * Holds the running state of one checkout. checkout and the non-mixed credit path read
 * currOrderInfoDataList.get(0) for the remark, table, trade id and module key, so that list must
 * hold at least one order before they run.
 */
public class CheckoutController extends MXController {
    private ObservableList<OrderDetailData> orderDetailDatas;
    @FXML
    CheckBox chbRePay;
    /**
     * Part of the guard at the top of each checkout path: a non-zero count lets checkout go ahead
     * even when shouldAmount and shouldRefund are both zero.
     */
    private int count = 0;
    private BigDecimal allAmount = BIG_DECIMAL_ZERO;         //总金额
    /**
     * A percentage sent as the request discount after multiplying by curMemberDiscount and
     * curCardDiscount, both factors that default to 1.
     */
    private BigDecimal curDiscount = getBigDecimal("100");         //等于100时无折扣
    private BigDecimal discountPrivilege = BIG_DECIMAL_ZERO;
    private BigDecimal couponPrivilege = BIG_DECIMAL_ZERO;          //优惠券的优惠
    private BigDecimal maLingPrivilege = BIG_DECIMAL_ZERO;          //抹零的优惠
    @FXML
    private TextFieldDecimalImagePane lfPayment;           //支付金额
    /**
     * Pay modes whose payAmount addPayType updates when a tender of the same pay type is recorded.
     */
    private ArrayList<PayModelData> payModelDatas;

    /**
     * Sent as the request's pay model unless the refund route replaces it with the method passed
     * in or chosen.
     */
    private PayModelData curPayModelData = null;
    private CateSerializableManager cateSM;

    private ArrayList<OrderInfoData> currOrderInfoDataList;
    private BigDecimal roundAmount = BIG_DECIMAL_ZERO;            //四舍五入金额抹零
    private BigDecimal shouldAmount = BIG_DECIMAL_ZERO;            //应收款项
    /**
     * In a non-mixed payment, checkout subtracts this from each positive tender amount before
     * recording it.
     */
    private BigDecimal changeAmount = BIG_DECIMAL_ZERO;            //找零
    private BigDecimal allPayAmount = BIG_DECIMAL_ZERO;             //总支付金额
    private BigDecimal serverAmount = BIG_DECIMAL_ZERO;            //服务
    private BigDecimal cardCouponPrivilege = BIG_DECIMAL_ZERO;           //卡券优惠
    private BigDecimal curMemberDiscount = getBigDecimal("1");      //会员的当前折扣：默认为1
    private BigDecimal curCardDiscount = getBigDecimal("1");
    private BigDecimal havePaid = BIG_DECIMAL_ZERO;
    /**
     * A negative value selects the refund route in checkout and onCreditPayWithAmount, which skips
     * the eat_checkout permission check.
     */
    private BigDecimal shouldRefund = BIG_DECIMAL_ZERO;
    private String remark = "";//备注信息
    /**
     * Overwritten by every addPayType call, even with null. It is also sent as the request member
     * and its id.
     */
    private MemberInfoData payMember;
    /**
     * Maps pay type to tendered amount. put keeps only the latest amount per type. checkout turns
     * each strictly positive entry into one trade detail; if the map is empty, checkout records a
     * single cash detail instead.
     */
    private HashMap<String, BigDecimal> paidDataMap;
    @FXML
    private CheckBox checkBoxPay;             //是否混合支付
    /**
     * When set, a "credit" entry in paidDataMap also adds that amount to this user's credit total
     * and attaches a CreditRecordData to the request.
     */
    private CreditUserData curCreditUser;
    /**
     * Created lazily by addPayType for online tenders. Once set, checkout attaches it and sends a
     * clone of payMember instead of the member object itself.
     */
    private PaidInfoData curPaidInfo;

    /**
     * Sends the checkout built from the recorded tenders. payModelData is used only on the refund
     * route, where nothing is sent if it is null.
     */
    protected void checkout(PayModelData payModelData) {
        // Goes ahead when there is an amount due, an amount to refund, or a non-zero count;
        // otherwise the else branch shows the empty-order toast.
        if ((shouldAmount.compareTo(getBigDecimal("0.00")) != 0 || shouldRefund.compareTo(getBigDecimal("0.00")) != 0) || count != 0) {
            // The cash box opens only when the config switch is on and the signed-in staff also
            // has eat_open_cash_box.
            boolean isCheckoutOpenCash = CateXmlConfig.getUserConfig().getBoolean("switch_checkout_open_cash_box", false);
            if (isCheckoutOpenCash) {
                if (cateSM.getStaffAccount().getPermissionList().contains("eat_open_cash_box")) {
                    CateAppManager.getInstance().getCatePrinterManager().openCashBox();
                }
            }
            ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<>();
            CreditRecordData creditRecordData = null;
            if (paidDataMap.size() != 0) {
                Set<Map.Entry<String, BigDecimal>> set = paidDataMap.entrySet();
                for (Map.Entry<String, BigDecimal> payData : set) {
                    // compareTo == 1 keeps only amounts above zero, so zero or negative tenders
                    // produce no trade detail.
                    if (payData.getValue().compareTo(BIG_DECIMAL_ZERO) == 1) {
                        OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
                        orderTradeDetailDatas.add(orderTradeDetailData);
                        orderTradeDetailData.setPayType(payData.getKey());
                        orderTradeDetailData.setCashType(1);
                        // Mixed payment records each tender as entered. Otherwise the change is
                        // taken off, e.g. 100.00 cash with 12.50 change records 87.50.
                        if (checkBoxPay.isSelected()) {
                            orderTradeDetailData.setAmount(payData.getValue());
                        } else {
                            orderTradeDetailData.setAmount(payData.getValue().subtract(changeAmount));
                        }
                        // The credit record takes the full tender value, without subtracting
                        // change, and a later "credit" entry would replace an earlier record.
                        if (payData.getKey().equals("credit") && curCreditUser != null) {
                            curCreditUser.plusCreditPayAmount(payData.getValue());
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
                // With no tenders recorded, a cash detail is sent with no amount set.
                OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
                orderTradeDetailData.setPayType("cash");
                orderTradeDetailData.setCashType(1);
                orderTradeDetailDatas.add(orderTradeDetailData);
            }
            // The remark and, for eatIn, the service amount go only on the first order.
            if (remark != null && !remark.trim().isEmpty()) {
                currOrderInfoDataList.get(0).setRemark(remark);
            }
            if (currOrderInfoDataList.get(0).getModuleKey().equals("eatIn")) {
                currOrderInfoDataList.get(0).setServerAmount(serverAmount);
            }

            ActionCash actionCash = new ActionCash();
            actionCash.setOrderTradeDetailDataArrayList(orderTradeDetailDatas);
            actionCash.setCreditRecordData(creditRecordData);
            actionCash.setCouponType(1);
            //折扣*会员折扣*会员卡折扣
            actionCash.setCurDiscount(curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).setScale(0, BigDecimal.ROUND_HALF_UP));
            actionCash.setAllAmount(bigDecimal2String_2(allAmount));
            actionCash.setDiscountPrivilege(bigDecimal2String_2(discountPrivilege));
            //优惠券优惠+卡券优惠
            actionCash.setCouponPrivilege(bigDecimal2String_2(couponPrivilege.add(cardCouponPrivilege)));
            //抹零优惠+四舍五入
            actionCash.setMaLingPrivilege(bigDecimal2String_2(maLingPrivilege.add(roundAmount)));
            actionCash.setShouldAmount(bigDecimal2String_2(shouldAmount));
            actionCash.setShouldAmount(bigDecimal2String_2(shouldAmount));
            actionCash.setAllPayAmount(bigDecimal2String_2(allPayAmount));
            actionCash.setChangeAmount(bigDecimal2String_2(changeAmount));
            actionCash.setAccount(CateSerializableManager.getInstance().getStaffAccount().getAccount());
            actionCash.setRefundAmount(bigDecimal2String_2(shouldRefund));
            actionCash.setPaidAmount(bigDecimal2String_2(havePaid));
            actionCash.setPayModelData(curPayModelData);
            // If clone throws, the stack trace is printed and the request goes out with the paid
            // info but no pay member.
            if (curPaidInfo != null) {
                if (payMember != null) {
                    try {
                        actionCash.setPayMember(payMember.clone());
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
                actionCash.setPaidInfoData(curPaidInfo);
            } else if (payMember != null) {
                actionCash.setPayMember(payMember);
            }
            if (curCreditUser != null) {
                actionCash.setCreditUserId(curCreditUser.getId());
            }
            if (payMember != null) {
                actionCash.setMemberId(payMember.getId());
            }
            // Re-pay reuses the first order's existing trade id.
            if (chbRePay.isSelected()) {
                actionCash.setTradeId(currOrderInfoDataList.get(0).getTradeId());
            }
            SubbranchTableData tableData;
            // A table id of 0 means no table, so an empty SubbranchTableData carries the order.
            // Otherwise the table comes from the subbranch table map.
            if (currOrderInfoDataList.get(0).getTableId() != 0) {
                tableData = (SubbranchTableData) cateSM.getSubbranchTableMap().get(currOrderInfoDataList.get(0).getTableId());
            } else {
                tableData = new SubbranchTableData();
            }
            tableData.setOrderInfoData(currOrderInfoDataList.get(0));
            actionCash.setTableData(tableData);
            actionCash.setOrderTradeDetailDataArrayList(orderTradeDetailDatas);
            // Collects the detail lines of every order into one list, skipping null orders and
            // orders without details.
            ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<>();
            for (OrderInfoData orderInfoData : currOrderInfoDataList) {
                if (orderInfoData != null && orderInfoData.getOrderDetailDatas() != null) {
                    orderDetailDatas.addAll(orderInfoData.getOrderDetailDatas());
                }
            }
            actionCash.setOrderDetailDataArrayList(orderDetailDatas);
            // The order list is sent only for a combined checkout of more than one order; a single
            // order travels through the table data.
            if (currOrderInfoDataList.size() > 1) {
                actionCash.setOrderInfoDatas(currOrderInfoDataList);

            }
            // The refund route needs no permission check and returns without sending when no pay
            // model was passed in.
            if (shouldRefund.compareTo(BIG_DECIMAL_ZERO) < 0) {
                actionCash.setRefundAmount(bigDecimal2String_2(shouldRefund));
                if (payModelData != null) {
                    actionCash.setPayModelData(payModelData);
                    sendCheckout(actionCash);
                }
                return;
            } else {
                // If the signed-in staff lacks eat_checkout, a verification dialog opens. The
                // request is sent only if the account confirmed there has that permission.
                if (cateSM.getStaffAccount().getPermissionList().contains("eat_checkout")) {
                    sendCheckout(actionCash);
                } else {
                    CateDialogHelper.showToastDialog("您没有该权限！", 1);
                    CateDialogHelper.showDialog(PermissionVerificationController.class)
                            .initData(currOrderInfoDataList.get(0).getModuleKey(), "eat_checkout", currOrderInfoDataList.get(0))
                            .setConfirmListener(new PermissionVerificationController.PermissionListener() {
                                @Override
                                public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData staffAuthorizationRecordsData) {

                                    if (staffAccountData.getPermissionList().contains("eat_checkout")) {
                                        sendCheckout(actionCash);
                                    } else {
                                        CateDialogHelper.showToastDialog("您没有该权限！", 1);
                                    }
                                }
                            });

                }
                return;

            }
        } else {
            // Message: the current dish list is empty, so checkout is not possible.
            CateDialogHelper.showToastDialog("当前菜品为空，不能结账！", 1);
        }
    }

    //信用账户结账
    private void creditCheckout(CreditUserData creditUserData) {
        // Uses the same non-empty guard and cash-box rule as checkout.
        if ((shouldAmount.compareTo(getBigDecimal("0.00")) != 0 || shouldRefund.compareTo(getBigDecimal("0.00")) != 0) || count != 0) {
            boolean isCheckoutOpenCash = CateXmlConfig.getUserConfig().getBoolean("switch_checkout_open_cash_box", false);
            if (isCheckoutOpenCash) {
                if (cateSM.getStaffAccount().getPermissionList().contains("eat_open_cash_box")) {
                    CateAppManager.getInstance().getCatePrinterManager().openCashBox();
                }
            }
            // Refreshes hybrid mode and the amounts before reading shouldAmount and havePaid
            // below.
            isHybridPay(checkBoxPay.isSelected());
            aboutPrice();
            if (checkBoxPay.isSelected()) {
                // In mixed mode the amount typed into the payment field is used. Otherwise the
                // rest due is used, e.g. 120.00 due with 20.00 already paid charges 100.00.
                onCreditPayWithAmount(creditUserData, getBigDecimal(lfPayment.getTextField().getText().trim()), true);
            } else {
                onCreditPayWithAmount(creditUserData, shouldAmount.subtract(havePaid), false);
            }
        } else {
            CateDialogHelper.showToastDialog("当前菜品为空，不能结账！", 1);
        }
    }

    /**
     * In mixed mode, only records a credit tender. Otherwise builds and sends a request made of
     * one credit detail for amount.
     */
    protected void onCreditPayWithAmount(final CreditUserData creditUserData, final BigDecimal amount, boolean isHybridPay) {
        if (isHybridPay) {
            // Recorded with paid trade id 0; checkout later turns it into a trade detail and a
            // credit record.
            addPayType("credit", amount, payMember, 0L);
        } else {
            if ((shouldAmount.compareTo(getBigDecimal("0.00")) != 0 || shouldRefund.compareTo(getBigDecimal("0.00")) != 0) || count != 0) {
                ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<>();
                OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
                orderTradeDetailData.setPayType("credit");
                orderTradeDetailData.setAmount(amount);
                orderTradeDetailDatas.add(orderTradeDetailData);
                final ActionCash actionCash = new ActionCash();
                // Takes the user id from the argument rather than curCreditUser and attaches no
                // CreditRecordData.
                actionCash.setCreditUserId(creditUserData.getId());
                actionCash.setCouponType(1);
                //折扣*会员折扣*会员卡折扣
                actionCash.setCurDiscount(curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).setScale(0, BigDecimal.ROUND_HALF_UP));
                // Both the total and the amount due are set to the credit amount rather than
                // allAmount and shouldAmount.
                actionCash.setAllAmount(bigDecimal2String_2(amount));
                actionCash.setDiscountPrivilege(bigDecimal2String_2(discountPrivilege));
                actionCash.setCouponPrivilege(bigDecimal2String_2(couponPrivilege.add(cardCouponPrivilege)));
                //抹零优惠+四舍五入
                actionCash.setMaLingPrivilege(bigDecimal2String_2(maLingPrivilege.add(roundAmount)));
                actionCash.setShouldAmount(bigDecimal2String_2(amount));
                actionCash.setAllPayAmount(bigDecimal2String_2(allPayAmount));
                actionCash.setChangeAmount(bigDecimal2String_2(changeAmount));
                if (chbRePay.isSelected()) {
                    actionCash.setTradeId(currOrderInfoDataList.get(0).getTradeId());
                }
                actionCash.setAccount(CateSerializableManager.getInstance().getStaffAccount().getAccount());
                actionCash.setRefundAmount(bigDecimal2String_2(shouldRefund));
                actionCash.setPaidAmount(bigDecimal2String_2(havePaid));
                actionCash.setPayModelData(curPayModelData);
                if (currOrderInfoDataList.size() > 1) {
                    actionCash.setOrderInfoDatas(currOrderInfoDataList);

                }
                // Unlike checkout, the member is sent without cloning, even when paid info exists.
                actionCash.setPayMember(payMember);
                SubbranchTableData tableData;
                if (currOrderInfoDataList.get(0).getTableId() != 0) {
                    tableData = (SubbranchTableData) cateSM.getSubbranchTableMap().get(currOrderInfoDataList.get(0).getTableId());
                } else {
                    tableData = new SubbranchTableData();
                }
                tableData.setOrderInfoData(currOrderInfoDataList.get(0));
                actionCash.setTableData(tableData);
                actionCash.setOrderTradeDetailDataArrayList(orderTradeDetailDatas);
                ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<>();
                for (OrderInfoData orderInfoData : currOrderInfoDataList) {
                    if (orderInfoData != null && orderInfoData.getOrderDetailDatas() != null) {
                        orderDetailDatas.addAll(orderInfoData.getOrderDetailDatas());
                    }
                }
                actionCash.setOrderDetailDataArrayList(orderDetailDatas);
                // On a refund, ChooseRefundMethod is shown with the trade details of the first
                // order's trade, looked up by its id as a Long. The request is sent only once a
                // method is picked.
                if (shouldRefund.compareTo(BIG_DECIMAL_ZERO) < 0) {

                    actionCash.setRefundAmount(bigDecimal2String_2(shouldRefund));
                    CateDialogHelper.showDialog(ChooseRefundMethod.class).show(((OrderTradeData) cateSM.getOrderTradeDataHashMap().get(Long.valueOf(currOrderInfoDataList.get(0).getTradeId()))).getOrderTradeDetailDatas(), bigDecimal2String_2(shouldRefund)).setChooseListener(new ChooseRefundMethod.RefundMethodSelectListener() {
                        @Override
                        public void onListening(PayModelData payModelData) {
                            actionCash.setPayModelData(payModelData);
                            sendCheckout(actionCash);
                        }
                    });

                } else {
                    // Uses the same permission fallback as checkout: the verification dialog's
                    // account must hold eat_checkout.
                    if (cateSM.getStaffAccount().getPermissionList().contains("eat_checkout")) {
                        sendCheckout(actionCash);
                    } else {
                        CateDialogHelper.showToastDialog("您没有该权限！", 1);
                        CateDialogHelper.showDialog(PermissionVerificationController.class)
                                .initData(currOrderInfoDataList.get(0).getModuleKey(), "eat_checkout", currOrderInfoDataList.get(0))
                                .setConfirmListener(new PermissionVerificationController.PermissionListener() {
                                    @Override
                                    public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData staffAuthorizationRecordsData) {

                                        if (staffAccountData.getPermissionList().contains("eat_checkout")) {
                                            sendCheckout(actionCash);
                                        } else {
                                            CateDialogHelper.showToastDialog("您没有该权限！", 1);
                                        }
                                    }
                                });

                    }
                }

            } else {
                CateDialogHelper.showToastDialog("当前菜品为空，不能结账！", 1);
            }
        }
    }

    //混合支付
    public void addPayType(String payType, BigDecimal payAmount, MemberInfoData member, long paidTradeId) {
        paidDataMap.put(payType, payAmount);
        // Copies the recorded amounts onto each pay mode whose type matches a key in paidDataMap.
        for (PayModelData data : payModelDatas) {
            if (payModelDatas != null) {
                for (Map.Entry<String, BigDecimal> payModelData : paidDataMap.entrySet()) {
                    if (data.getPayType().equals(payModelData.getKey())) {
                        data.setPayAmount(payModelData.getValue());
                    }
                }
            }
        }
        payMember = member;//支付用的哪个会员
        // Must follow the map update so the totals include this tender.
        aboutPrice();
        // Each online tender disables the mixed-payment box, and disables re-pay when the order
        // already has a trade. It then stores its amount and trade id in curPaidInfo and saves it
        // on the first order as JSON.
        if (payType.equals("wx")) {
            if (curPaidInfo == null) {
                curPaidInfo = new PaidInfoData();
            }
            checkBoxPay.setDisable(true);
            if (currOrderInfoDataList.get(0).getTradeId() != 0) {
                chbRePay.setDisable(true);
            }
            curPaidInfo.setWxPaidAmount(payAmount);
            curPaidInfo.setPaidTradeId(paidTradeId);
            currOrderInfoDataList.get(0).setPaidInfo(JSON.toJSONString(curPaidInfo));
            sync2Server(currOrderInfoDataList.get(0));
        }
        // Alipay is recorded as paid info only when the subbranch setting isUseAlipay is 1;
        // otherwise it stays an ordinary tender.
        if (payType.equals("alipay") && cateSM.getSubbranchSettingData().getIsUseAlipay() == 1) {
            if (curPaidInfo == null) {
                curPaidInfo = new PaidInfoData();
            }
            checkBoxPay.setDisable(true);
            if (currOrderInfoDataList.get(0).getTradeId() != 0) {
                chbRePay.setDisable(true);
            }
            curPaidInfo.setAliPaidAmount(payAmount);
            curPaidInfo.setPaidTradeId(paidTradeId);
            currOrderInfoDataList.get(0).setPaidInfo(JSON.toJSONString(curPaidInfo));
            sync2Server(currOrderInfoDataList.get(0));
        }
        if (payType.equals("member_wallet")) {
            if (curPaidInfo == null) {
                curPaidInfo = new PaidInfoData();
            }
            checkBoxPay.setDisable(true);
            if (currOrderInfoDataList.get(0).getTradeId() != 0) {
                chbRePay.setDisable(true);
            }
            // Only the wallet tender also stores the paying member in the paid info.
            curPaidInfo.setMember(member);
            curPaidInfo.setWalletPaidAmount(payAmount);
            curPaidInfo.setPaidTradeId(paidTradeId);
            currOrderInfoDataList.get(0).setPaidInfo(JSON.toJSONString(curPaidInfo));
            sync2Server(currOrderInfoDataList.get(0));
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
            currOrderInfoDataList.get(0).setPaidInfo(JSON.toJSONString(curPaidInfo));
            sync2Server(currOrderInfoDataList.get(0));
        }
        // Runs after every tender type, online or not.
        selectOLdPayModel();
    }

    /**
     * @param orderInfoData 传一个order给服务器
     */
    private void sync2Server(OrderInfoData orderInfoData) {
        // Message shown is turned off. The order is wrapped and written as JSON with action 24009
        // on the "cate" socket client.
        ActionOrderOperate actionOrderOperate = new ActionOrderOperate();
        actionOrderOperate.setOrderInfoData(orderInfoData);
        actionOrderOperate.setShowMessage(false);
        //发送刷新订单
        MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setAction(24009).setData(actionOrderOperate));
    }

}
