/*
 * Runs the JavaFX checkout screen of a cash desk for one or more orders. It keeps the running
 * amounts in shared BigDecimal fields, with the first element of currOrderInfoDataList treated as
 * the primary order, and it takes keypad input into a payment field. Pressing the checkout button
 * goes through onCheckout to goCheckout. When re-paying a trade that holds refundable payments,
 * goCheckout first asks for confirmation, and nextCheckout then checks the amounts and checks out
 * either directly or through a confirmation dialog. freeOrder instead builds a zero-payment
 * ActionCash and sends it only after a permission check. initMemberData sets the paying member and
 * calls aboutPrice to recalculate.
 */
package io.ixdenor.pc.extend.cashdesk.controller.checkout;

import com.drasatro.aspectj.annotation.MXRunOnCache;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.aspectj.MXLimitMethod;
import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.core.MXController;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;

import io.ixdenor.pc.extend.cashdesk.controller.dialog.CheckoutInfoConfirmController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.CheckoutRepayWarningController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.PermissionVerificationController;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionCash;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionOrderOperate;
import io.ixdenor.pc.extend.cashdesk.model.table.DictReasonData;
import io.ixdenor.pc.extend.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.PayModelData;
import io.ixdenor.pc.extend.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.extend.cashdesk.model.table.StaffAuthorizationRecordsData;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchTableData;
import io.ixdenor.pc.extend.cashdesk.view.TextFieldDecimalImagePane;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;

public class CheckoutController extends MXController {


    private ObservableList<OrderDetailData> orderDetailDatas;

    /**
     * When selected, freeOrder attaches the first order's trade id to the action, and goCheckout
     * may show the refund warning before checking out.
     */
    @FXML
    CheckBox chbRePay;


    /**
     * clearPaymentDatas refreshes this after it zeroes the pay amounts, so the pay-flow cells show
     * the new values.
     */
    private MXPaneCellManager<PayModelData> payFlowCellManager;



    @FXML
    private TextFieldDecimalImagePane lfPayment;
    @FXML
    private Button btnPoint;
    @FXML
    private Button btnDel;
    @FXML
    private Button btnFull;
    @FXML
    private Button btnCheckout;

    /**
     * onClick rebuilds this from the trimmed payment text on every click and may write it back, so
     * it never carries state from one click to the next.
     */
    private String keyboardValue = "";

    private ArrayList<PayModelData> payModelDatas;

    /**
     * Selected pay type, or null when none is chosen; with null, the full button shows a toast and
     * no keypad input reaches the text field.
     */
    private PayModelData curPayModelData = null;

    private CateSerializableManager cateSM;

    /**
     * Every method reads element 0 as the primary order, so the list must be non-empty before any
     * of them runs.
     */
    private ArrayList<OrderInfoData> currOrderInfoDataList;

    private BigDecimal allAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    /**
     * freeOrder resets this to 100 while it zeroes the other privilege fields.
     */
    private BigDecimal curDiscount = MXUtilsBigDecimal.getBigDecimal("100");
    private BigDecimal discountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    private BigDecimal couponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal maLingPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal shouldAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal changeAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal allPayAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    private BigDecimal serverAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    /**
     * Amount already paid on an earlier trade; the full button counts it as paid by other means,
     * and nextCheckout subtracts it when a trade id exists.
     */
    private BigDecimal havePaid = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal shouldRefund = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    private String remark = "";


    private MemberInfoData payMember;

    /**
     * Maps a pay type to the amount entered for it; keys are compared with curPayModelData's pay
     * type.
     */
    private HashMap<String,BigDecimal> paidDataMap;



    /**
     * Only read and written through isTakeself and setTakeself.
     */
    private boolean isTakeself = false;

    /**
     * When unchecked, the online and account pay types (wx, member_wallet, credit, union_online,
     * free, and alipay when isUseAlipay is 1) cannot be typed into or filled.
     */
    @FXML
    private CheckBox checkBoxPay;



    /**
     * Settles the whole order as free: one "free" trade detail covers allAmount plus serverAmount,
     * and the same total goes into couponPrivilege. For example, with allAmount 88.00 and
     * serverAmount 12.00, couponPrivilege and the free detail are both 100.00, while the should,
     * pay, change and maLing strings are sent as "0.00".
     */
    protected void freeOrder(DictReasonData dictReasonData) {
        changeAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        allPayAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        discountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        maLingPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        curDiscount = MXUtilsBigDecimal.getBigDecimal("100");
        couponPrivilege = allAmount.add(serverAmount);
        // All privilege and pay fields are reset before aboutPrice is called.
        aboutPrice();
        ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<>();
        OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
        orderTradeDetailData.setPayType("free");
        orderTradeDetailData.setAmount(allAmount.add(serverAmount));
        orderTradeDetailDatas.add(orderTradeDetailData);
        // The service amount, and a remark only if it is not blank, are written onto the primary
        // order before the action is built.
        currOrderInfoDataList.get(0).setServerAmount(serverAmount);
        if (remark != null && !remark.trim().isEmpty()) {
            currOrderInfoDataList.get(0).setRemark(remark);
        }
        ActionCash actionCash = new ActionCash();
        actionCash.setPayMember(payMember);
        actionCash.setCouponType(2);
        actionCash.setCurDiscount(curDiscount);
        actionCash.setAllAmount(MXUtilsBigDecimal.bigDecimal2String_2(allAmount));
        actionCash.setDiscountPrivilege(MXUtilsBigDecimal.bigDecimal2String_2(discountPrivilege));
        actionCash.setCouponPrivilege(MXUtilsBigDecimal.bigDecimal2String_2(couponPrivilege));
        actionCash.setMaLingPrivilege("0.00");
        actionCash.setShouldAmount("0.00");
        actionCash.setAllPayAmount("0.00");
        actionCash.setChangeAmount("0.00");
        actionCash.setDictReasonData(dictReasonData);
        actionCash.setAccount(CateSerializableManager.getInstance().getStaffAccount().getAccount());
        actionCash.setRefundAmount(MXUtilsBigDecimal.bigDecimal2String_2(shouldRefund));
        actionCash.setPaidAmount(MXUtilsBigDecimal.bigDecimal2String_2(havePaid));
        actionCash.setPayModelData(curPayModelData);
        SubbranchTableData tableData;
        // A table id of 0 means the order has no table, so an empty SubbranchTableData carries the
        // order instead of a map entry.
        if (currOrderInfoDataList.get(0).getTableId() != 0) {
            tableData = cateSM.getSubbranchTableMap().get(currOrderInfoDataList.get(0).getTableId());
        } else {
            tableData = new SubbranchTableData();
        }
        tableData.setOrderInfoData(currOrderInfoDataList.get(0));
        actionCash.setTableData(tableData);
        actionCash.setOrderTradeDetailDataArrayList(orderTradeDetailDatas);
        // Gathers the detail lines of every order into one list, skipping null orders and orders
        // without details.
        ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<>();
        for (OrderInfoData orderInfoData : currOrderInfoDataList) {
            if (orderInfoData != null && orderInfoData.getOrderDetailDatas() != null) {
                orderDetailDatas.addAll(orderInfoData.getOrderDetailDatas());
            }
        }
        actionCash.setOrderDetailDataArrayList(orderDetailDatas);
        if (chbRePay.isSelected()) {
            actionCash.setTradeId(currOrderInfoDataList.get(0).getTradeId());
        }
        // The current staff account must hold "eat_checkout". Otherwise a toast shows and a
        // verification dialog opens, and its listener sends the same actionCash only if the
        // verifying account has that permission.
        if (cateSM.getStaffAccount().getPermissionList().contains("eat_checkout")) {
            sendCheckout(actionCash);
        } else {
            CateDialogHelper.showToastDialog("\u60a8\u6ca1\u6709\u8be5\u6743\u9650\uff01", 1);
            CateDialogHelper.showDialog(PermissionVerificationController.class).initData(currOrderInfoDataList.get(0).getModuleKey(), "eat_checkout", currOrderInfoDataList.get(0)).setConfirmListener(new PermissionVerificationController.PermissionListener() {
                @Override
                public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData authorizationRecordsData) {
                    if (staffAccountData.getPermissionList().contains("eat_checkout")) {
                        sendCheckout(actionCash);
                    } else {
                        CateDialogHelper.showToastDialog("\u60a8\u6ca1\u6709\u8be5\u6743\u9650\uff01", 1);
                    }
                }
            });
        }
    }

    @MXRunOnCache
    private void sendCheckout(ActionCash actionCash) {
    }


    /**
     * Stops if another device has already checked out the primary order. Otherwise it sets
     * payMember, and when isUpdate is true it pushes the member id and level to the server for
     * each order. A null member writes 0 for both, which clears the member.
     */
    public void initMemberData(MemberInfoData memberData, boolean isUpdate) {
        if (CateAppManager.getInstance().getRestaurantWorker().isOrderHasCheckouted(currOrderInfoDataList.get(0))) {
            // The toast and the return to the main pane run on the JavaFX application thread.
            Platform.runLater(() -> {
                CateDialogHelper.showToastDialog("\u5f53\u524d\u8ba2\u5355\u5df2\u7ecf\u5728\u5176\u4ed6\u8bbe\u5907\u7ed3\u8d26\u4e86", 3);
                onBcak();
            });
            return;
        }
        // cardStatus 3 stops here, before payMember is set, the orders are updated or the price
        // recalculated.
        if (memberData != null && memberData.getCardStatus() == 3) {
            CateDialogHelper.showToastDialog("\u8be5\u4f1a\u5458\u5361\u5df2\u88ab\u6302\u5931\uff0c\u5982\u679c\u62fe\u83b7\uff0c\u8bf7\u60a8\u5f52\u8fd8", 1);
            return;
        }
        payMember = memberData;
        if (isUpdate) {
            for(OrderInfoData orderInfoData : currOrderInfoDataList) {
                // Orders whose orderFrom is 1 or 4 keep their member fields and are not sent.
                if(orderInfoData.getOrderFrom() != 4 && orderInfoData.getOrderFrom() != 1) {
                    orderInfoData.setMemberId(memberData == null?0L:memberData.getId());
                    orderInfoData.setMemberLevelId(memberData == null?0L:memberData.getMemberLevelId());
                    ActionOrderOperate actionOrderOperate = new ActionOrderOperate();
                    actionOrderOperate.setOrderInfoData(orderInfoData);
                    actionOrderOperate.setShowMessage(false);
                    // Each changed order goes out as socket action 24009 on the "cate" client,
                    // with showMessage false.
                    MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setAction(24009).setData(actionOrderOperate));
                }
            }
        }
        aboutPrice();
    }

    public boolean isTakeself() {
        return isTakeself;
    }

    public void setTakeself(boolean takeself) {
        isTakeself = takeself;
    }

    /**
     * Resets the product prices of the current orders before returning to the main pane.
     */
    @FXML
    public void onBcak() {
        CateAppManager.getInstance().getRestaurantWorker().productPriceDataReset(currOrderInfoDataList);
        CateAppManager.getInstance().go2MainPane();
    }

    /**
     * Handles every keypad button. Checkout starts the checkout, delete drops the last character,
     * point appends ".", full fills in the amount still due, and any other button appends its own
     * label text. The result is written back to the payment field only when a pay type is selected
     * and it is not blocked.
     */
    @FXML
    public void onClick(ActionEvent btn) {
        keyboardValue = lfPayment.getTextField().getText().trim();
        Button button = (Button) btn.getSource();
        StringBuilder sb = new StringBuilder(keyboardValue);
        if (button == btnCheckout) {
            onCheckout();
        } else if (button == btnDel) {
            // Delete on an empty value leaves it empty.
            if (keyboardValue.length() > 0)
                keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
        } else if (button == btnPoint) {
            keyboardValue = sb.append(".").toString();
        } else if (button == btnFull) {
            if (curPayModelData == null) {
                CateDialogHelper.showToastDialog("\u8bf7\u9009\u62e9\u4e00\u79cd\u652f\u4ed8\u65b9\u5f0f", 1);
                return;
            }
            if (!checkBoxPay.isSelected()) {
                if (curPayModelData.getPayType().equals("wx") || (curPayModelData.getPayType().equals("alipay") && cateSM.getSubbranchSettingData().getIsUseAlipay() == 1) ||
                        curPayModelData.getPayType().equals("member_wallet") || curPayModelData.getPayType().equals("credit") || curPayModelData.getPayType().equals("union_online") ||
                        curPayModelData.getPayType().equals("free"))
                    return;
            }
            // amount still due after everything paid with the other pay types
            BigDecimal otherPayAmount = havePaid;
            for(Map.Entry<String,BigDecimal> payData : paidDataMap.entrySet()) {
                if (!payData.getKey().equals(curPayModelData.getPayType()))
                    otherPayAmount = otherPayAmount.add(payData.getValue());
            }
            keyboardValue = shouldAmount.subtract(otherPayAmount).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? "0.00" : MXUtilsBigDecimal.bigDecimal2String_2(shouldAmount.subtract(otherPayAmount));
        } else {
            keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
        }
        // Second gate. With checkBoxPay unchecked, alipay with isUseAlipay 1 returns in the else
        // branch, and the other blocked pay types return in the inner if, so their text is never
        // overwritten.
        if (curPayModelData == null) return;
        if (!checkBoxPay.isSelected()) {
            if (!curPayModelData.getPayType().equals("alipay") ||cateSM.getSubbranchSettingData().getIsUseAlipay() != 1) {
                if (curPayModelData.getPayType().equals("wx") || curPayModelData.getPayType().equals("member_wallet") ||
                        curPayModelData.getPayType().equals("credit") || curPayModelData.getPayType().equals("union_online") ||
                        curPayModelData.getPayType().equals("free"))
                    return;
            }
            else {
                return;
            }
        }

        lfPayment.getTextField().setText(keyboardValue.trim());
    }

    @MXLimitMethod(value = "\u70b9\u51fb\u8fc7\u4e8e\u9891\u7e41", interval = 3000, toast = 1)
    private void onCheckout() {
        goCheckout();
    }

    /**
     * Clears the field and paidDataMap and zeroes every pay model's amount. The current pay type
     * is put back into the map only if its amount is still above zero after that loop, which
     * happens only when it is not one of payModelDatas.
     */
    private void clearPaymentDatas() {
        lfPayment.getTextField().clear();
        paidDataMap.clear();
        for (PayModelData payModelData : payModelDatas) {
            payModelData.setPayAmount(MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
        }
        if (curPayModelData != null && curPayModelData.getPayAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
            paidDataMap.put(curPayModelData.getPayType(), curPayModelData.getPayAmount());
        }
        payFlowCellManager.refresh();
    }

    /**
     * Makes the payment field editable again.
     */
    private void resetPayway() {
        lfPayment.getTextField().setEditable(true);
    }


    /**
     * When the primary order has a trade id found in the cached trades, builds a message naming
     * its refundable details. Alipay and wx count only when the desk is not a union POS, while
     * member_wallet and union_online always count. isRefund becomes true if any detail matches.
     */
    private void goCheckout() {
        boolean isRefund = false;
        StringBuilder sb = new StringBuilder();
        OrderTradeData orderTradeData;
        if (currOrderInfoDataList.get(0).getTradeId() != 0 && (orderTradeData = cateSM.getOrderTradeDataHashMap().get(currOrderInfoDataList.get(0).getTradeId())) != null) {
            ArrayList<OrderTradeDetailData> orderTradeDetailDatas = cateSM.getTradeDetailDataByTradeId(orderTradeData.getId());
            sb.append("\u7cfb\u7edf\u4f1a\u81ea\u52a8\u9000\u6b3e");
            for (OrderTradeDetailData orderTradeDetailData : orderTradeDetailDatas) {
                if (orderTradeDetailData.getPayType().equals("alipay") && !cateSM.isUnionPos()) {
                    isRefund = true;
                    sb.append(String.format("\u652f\u4ed8\u5b9d\u652f\u4ed8%s\u5143", orderTradeDetailData.getAmount()));
                } else if (orderTradeDetailData.getPayType().equals("wx") && !cateSM.isUnionPos()) {
                    isRefund = true;
                    sb.append(String.format("\u5fae\u4fe1\u652f\u4ed8%s\u5143", orderTradeDetailData.getAmount()));
                } else if (orderTradeDetailData.getPayType().equals("member_wallet")) {
                    isRefund = true;
                    sb.append(String.format("\u4f1a\u5458\u94b1\u5305\u652f\u4ed8%s\u5143", orderTradeDetailData.getAmount()));
                } else if (orderTradeDetailData.getPayType().equals("union_online")) {
                    isRefund = true;
                    sb.append(String.format("\u94f6\u8054\u5728\u7ebf\u652f\u4ed8%s\u5143", orderTradeDetailData.getAmount()));
                }
            }
            sb.append("\uff08\u8ba2\u5355\u91d1\u989d\uff09\uff01\uff01");
        }
        // The warning appears only for a re-pay with something to refund; checkout continues only
        // if the dialog reports true. Every other case goes straight to nextCheckout.
        if (chbRePay.isSelected() && isRefund) {
            CateDialogHelper.showDialog(CheckoutRepayWarningController.class).setMessage(sb.toString(), "", "", true, true, true).setCheckoutRepayWarningListener(new CheckoutRepayWarningController.CheckoutRepayWarningListener() {
                @Override
                public void onListener(boolean isCheckout) {
                    if (isCheckout) {
                        nextCheckout();
                    }
                }
            });
        } else {
            nextCheckout();
        }
    }

    /**
     * Rejects a negative shouldAmount and any payment below shouldAmount. When the change is below
     * 100 and there is no earlier trade, it checks out at once with checkout(null); otherwise the
     * confirmation dialog decides. For example, change 30 with trade id 0 checks out directly,
     * while change 100 opens the dialog because the comparison is strict.
     */
    private void nextCheckout() {
        if (shouldAmount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1) {
            CateDialogHelper.showToastDialog("\u6574\u5355\u6298\u6263\u3001\u70b9\u9910\u4f18\u60e0\u8bbe\u7f6e\u4e0d\u6b63\u786e", 2);
            return;
        }
        if (allPayAmount.compareTo(shouldAmount) == -1) {
            CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_input_amount_receivable_error"), 2);
        } else {
            if (changeAmount.compareTo(MXUtilsBigDecimal.getBigDecimal("100")) < 0 && currOrderInfoDataList.get(0).getTradeId() == 0) {
                checkout(null);
                // The customer display gets the change rounded down to two decimals.
                CateAppManager.getInstance().getRestaurantWorker().writeCustomerDisplay(1, String.valueOf(MXUtilsBigDecimal.bigDecimalFloor_2(changeAmount)));
            } else {
                CheckoutInfoConfirmController checkoutInfoConfirmController = CateDialogHelper.showDialog(CheckoutInfoConfirmController.class);
                if (currOrderInfoDataList.get(0).getTradeId() == 0) {
                    checkoutInfoConfirmController.setCheckoutConfirmInfo(shouldAmount, allPayAmount, changeAmount, paidDataMap, null, currOrderInfoDataList.get(0).getModuleKey());
                } else {
                    // For a re-pay, the dialog shows amounts net of the earlier payment, plus that
                    // trade's details. For example, shouldAmount 120 with allPayAmount 150 and
                    // havePaid 50 shows 70 and 100.
                    checkoutInfoConfirmController.setCheckoutConfirmInfo(shouldAmount.subtract(havePaid), allPayAmount.subtract(havePaid), changeAmount, paidDataMap,
                            cateSM.getTradeDetailDataByTradeId(currOrderInfoDataList.get(0).getTradeId()), currOrderInfoDataList.get(0).getModuleKey());
                }
                checkoutInfoConfirmController.setCheckOutConfirmListener(new CheckoutInfoConfirmController.CheckOutConfirmListener() {
                    @Override
                    public void onListening(PayModelData payModelData) {
                        // Checks out with the pay type the dialog returns, then shows the change
                        // on the customer display as in the direct path.
                        checkout(payModelData);
                        CateAppManager.getInstance().getRestaurantWorker().writeCustomerDisplay(1, String.valueOf(MXUtilsBigDecimal.bigDecimalFloor_2(changeAmount)));
                    }
                });
            }
        }
    }


}
