/*
 * Manages the payment-method choice on a checkout screen. It merges pay models into a list, shows
 * them in a paged cell grid, tracks which one is selected and fills the amount field from what was
 * already paid per pay type. setPayment reconciles incoming pay models with the current list and
 * always ends in initPayModel, which builds the sorted, possibly wx/alipay-merged list and picks a
 * default. paidDataMap, keyed by pay type, is the shared record of paid amounts: goAllRecheckout
 * fills it from the first order's paid-info JSON and the other methods read it. selectOLdPayModel
 * restores the remembered selection, for example after the free-order dialog is cancelled, and
 * onControl wires the controls to their handlers.
 */
package io.ixdenor.pc.extend.cashdesk.controller.checkout;

import com.alibaba.fastjson.JSON;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.CheckoutOrderFreeController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.CheckoutRepayWarningController;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.PageController;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.data.PaidInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.DictReasonData;
import io.ixdenor.pc.extend.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.PayModelData;
import io.ixdenor.pc.extend.cashdesk.utils.CateXmlConfig;
import io.ixdenor.pc.extend.cashdesk.view.TextFieldDecimalImagePane;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.HBox;

/**
 * <p>
 * 结算Controller
 * </p>
 */
public class CheckoutController extends MXController {


    /**
     * Must be set before onControl runs, since onControl adds a listener to it without a null
     * check.
     */
    private ToggleGroup productGroup;

    @FXML
    private CheckBox checkBoxPay;
    @FXML
    private HBox hboxClose;
    @FXML
    private Button btnScan;

    @FXML
    private Label lbPaymentName;
    @FXML
    private Button btnPaymentUp;
    @FXML
    private Button btnPaymentDown;

    @FXML
    CheckBox chbRePay;

    /**
     * Shows the pay models as cells; initPayModel sets its page size to MAX_NUM before loading
     * data.
     */
    private MXPaneCellManager<PayModelData> payFlowCellManager;
    private PageController payPageController;


    @FXML
    private TextFieldDecimalImagePane lfPayment;


    private ArrayList<PayModelData> payModelDatas;
    /**
     * The pay model now selected; it can be null when every model is excluded from the default
     * choice or when setPayment drops the selected type.
     */
    private PayModelData curPayModelData = null;
    /**
     * The selection remembered by initPayModel and restored by selectOLdPayModel.
     */
    private PayModelData curPayModelDataTemp = null;
    private CateSerializableManager cateSM;
    private ArrayList<OrderInfoData> currOrderInfoDataList;
    private BigDecimal havePaid = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private MemberInfoData payMember;
    /**
     * Maps a pay type key such as "wx" to the amount already paid with it; goAllRecheckout adds
     * only amounts above zero and never removes entries.
     */
    private HashMap<String, BigDecimal> paidDataMap;
    private boolean isRecheckout = false;
    private PaidInfoData curPaidInfo;


    /**
     * Page size for the pay model grid, so 11 cells per page.
     */
    private int MAX_NUM = 11;

    /**
     * 初始化支付类型
     */
    private void initPayModel() {
        // Built fresh from payModelDatas on every call, so paid amounts and the combine flag are
        // re-derived each time rather than kept from the previous list.
        ArrayList<PayModelData> sortpayModelDatas = new ArrayList<>();
        for (PayModelData data : payModelDatas) {
            // Copies the paid amount for this pay type; a type without a paid entry keeps whatever
            // payAmount its object already had.
            for (Map.Entry<String, BigDecimal> payModelData : paidDataMap.entrySet()) {
                if (data.getPayType().equals(payModelData.getKey())) {
                    data.setPayAmount(payModelData.getValue());
                }
            }
            data.setCombine(false);
            // Cash goes to the front here, but the sort below can still move it.
            if (data.getPayType().equals("cash")) {
                sortpayModelDatas.add(0, data);
            } else {
                // With the switch off, every non-cash type is added as it is.
                if (CateXmlConfig.getUserConfig().getBoolean("switch_wx_alia_combine", false)) {
                    if (data.getPayType().equals("alipay")) {
                        // With isUseAlipay at 0, alipay always stays its own entry, and the wx
                        // branch below also refuses to fold into it.
                        if (cateSM.getSubbranchSettingData().getIsUseAlipay() == 0) {
                            sortpayModelDatas.add(data);
                        } else {
                            boolean needAdd = true;
                            // Only a wx entry already in the list can absorb alipay, so whichever
                            // of the two comes first in payModelDatas survives and carries
                            // combine=true. Example: wx paid 0 and alipay paid 15 gives a wx cell
                            // showing 15, with no alipay cell.
                            for (PayModelData payModelData :
                                    sortpayModelDatas) {
                                if (payModelData.getPayType().equals("wx")) {
                                    //支付宝已付金额大于0且微信未付时，把金额并到微信上
                                    if (data.getPayAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1 && payModelData.getPayAmount()
                                            .compareTo
                                            (MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 1) {
                                        payModelData.setPayAmount(data.getPayAmount());
                                    }
                                    payModelData.setCombine(true);
                                    needAdd = false;
                                    break;
                                }
                            }
                            if (needAdd) {
                                sortpayModelDatas.add(data);
                            }
                        }
                    } else if (data.getPayType().equals("wx")) {
                        // This mirrors the alipay branch and folds wx into an alipay entry already
                        // in the list. Like that branch, it folds only when isUseAlipay is not 0.
                        boolean needAdd = true;
                        for (PayModelData payModelData :
                                sortpayModelDatas) {
                            if (payModelData.getPayType().equals("alipay") && cateSM.getSubbranchSettingData().getIsUseAlipay() != 0) {
                                if (data.getPayAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1 && payModelData.getPayAmount().compareTo
                                        (MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 1) {
                                    payModelData.setPayAmount(data.getPayAmount());
                                }
                                payModelData.setCombine(true);
                                needAdd = false;
                                break;
                            }
                        }
                        if (needAdd) {
                            sortpayModelDatas.add(data);
                        }
                    } else {
                        sortpayModelDatas.add(data);
                    }
                } else {
                    sortpayModelDatas.add(data);
                }
            }
        }
        // If sorting throws, the exception is dropped and the list keeps its insertion order with
        // cash first.
        try {
            Collections.sort(sortpayModelDatas);
        } catch (Exception e) {
        }
        if (sortpayModelDatas.size() > 0) {
            // A selection that survived setPayment is kept; a default is chosen only when none
            // exists.
            if (curPayModelData == null) {
                lfPayment.getTextField().requestFocus();
                if (!checkBoxPay.isSelected()) {
                    // Picks the first eligible entry in sorted order; if all are excluded,
                    // curPayModelData stays null and so does curPayModelDataTemp.
                    for (PayModelData payModelData :
                            sortpayModelDatas) {
                        if (payModelData == null) {
                            continue;
                        }
                        //微信、支付宝、余额、挂账、在线支付和免单不作为默认支付方式
                        if (payModelData.getPayType().equals("wx")
                                || (payModelData.getPayType().equals("alipay") && cateSM.getSubbranchSettingData().getIsUseAlipay() == 1)
                                || payModelData.getPayType().equals("member_wallet")
                                || payModelData.getPayType().equals("credit")
                                || payModelData.getPayType().equals("union_online")
                                || payModelData.getPayType().equals("free")) {
                        } else {
                            curPayModelData = payModelData;
                            break;
                        }
                    }
                } else {
                    // With checkBoxPay ticked, any type, even one from the excluded list, may
                    // become the default.
                    curPayModelData = sortpayModelDatas.get(0);
                }
                if (curPayModelData != null) {
                    curPayModelData.setSelected(true);
                }
                curPayModelDataTemp = curPayModelData;
            }
            if (curPayModelData != null) {
                // The label reads the pay name followed by a full-width colon.
                lbPaymentName.setText(String.format("%s：", curPayModelData.getPayName()));
            }
        }
        lfPayment.getTextField().selectEnd();

        payFlowCellManager.setPageSize(MAX_NUM);
        payFlowCellManager.initDatas(sortpayModelDatas);
        payPageController.init();
        // Assumes currOrderInfoDataList holds at least one order, since get(0) throws otherwise.
        // The paging buttons stay visible only for orders whose module key is "eatIn".
        if (!currOrderInfoDataList.get(0).getModuleKey().equals("eatIn")) {
            btnPaymentUp.setVisible(false);
            btnPaymentDown.setVisible(false);
        }
    }


    /**
     * Covers the same types that initPayModel refuses as a default selection, with alipay counted
     * only when isUseAlipay is 1.
     */
    private boolean isOldPayModel(PayModelData payModelData) {
        return payModelData.getPayType().equals("wx") || payModelData.getPayType().equals("free") || payModelData.getPayType().equals("member_wallet") ||
                payModelData.getPayType().equals("credit")
                || (cateSM.getSubbranchSettingData().getIsUseAlipay() == 1 && payModelData.getPayType().equals("alipay")) || payModelData.getPayType
                ().equals("union_online");
    }

    /**
     * 选择旧的支付方式
     */
    public void selectOLdPayModel() {
        // When nothing was remembered the selection is left alone, but the amount field and price
        // are still refreshed below.
        if (curPayModelDataTemp != null) {
            if (curPayModelData != null) {
                curPayModelData.setSelected(false);
            }
            // Falls back to the first entry of payModelDatas, which is the unsorted list and may
            // differ from the first cell shown.
            if (isOldPayModel(curPayModelDataTemp)) {
                curPayModelDataTemp = payModelDatas.get(0);
            }
            curPayModelDataTemp.setSelected(true);
            curPayModelData = curPayModelDataTemp;
            payFlowCellManager.refresh();
            if (curPayModelData != null) {
                lbPaymentName.setText(String.format("%s：", curPayModelData.getPayName()));
            }
            btnScan.setManaged(true);
            btnScan.setVisible(true);
            // Removing all three style classes first keeps the button from collecting styles
            // across calls.
            btnScan.getStyleClass().removeAll("button-credit", "button-scan", "button-payment");
            // The button stays visible only while checkBoxPay is ticked and the type is credit,
            // wx, alipay, union_online or member_wallet, each with its own style class.
            if (curPayModelData != null && checkBoxPay.isSelected()) {
                if (curPayModelData.getPayType().equals("credit")) {
                    btnScan.getStyleClass().add("button-credit");
                } else if (curPayModelData.getPayType().equals("wx") || curPayModelData.getPayType().equals("alipay") || curPayModelData.getPayType().equals("union_online")) {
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
        }
        // A recorded amount of zero shows an empty field instead of 0.
        if (curPayModelData != null && paidDataMap.containsKey(curPayModelData.getPayType())) {
            lfPayment.getTextField().setText(paidDataMap.get(curPayModelData
                    .getPayType()).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 ? "" : MXUtilsBigDecimal.bigDecimal2String_2(paidDataMap.get
                    (curPayModelData.getPayType())));
            lfPayment.getTextField().selectEnd();
        } else {
            lfPayment.getTextField().clear();
        }

        aboutPrice();
    }

    /**
     * 设置支付
     */
    public void setPayment(ArrayList<PayModelData> lists) {
        // The LinkedHashMap keeps the current order: a replaced type keeps its position and a new
        // type is appended. Example: current [cash, wx] with incoming [wx unused, card] leaves
        // [cash, card].
        LinkedHashMap<String, PayModelData> payMedelHashmap = new LinkedHashMap<>();
        for (PayModelData data : payModelDatas) {
            payMedelHashmap.put(data.getPayType(), data);
        }
        for (PayModelData payModelData : cateSM.getPayModelDataHashMap().values()) {
            if (cateSM.isOpenUnionPay() && payModelData.getPayType().equals("union")) {
                continue;
            }
            try {
                payModelDatas.add(payModelData.clone());
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        for (PayModelData payModelData : lists) {
            // When union pay is open, incoming "union" models are ignored entirely.
            if (cateSM.isOpenUnionPay() && payModelData.getPayType().equals("union")) {
                continue;
            }
            if (payMedelHashmap.get(payModelData.getPayType()) != null) {
                // A known type that is now deleted or unused is dropped, and if it was selected
                // the selection is cleared so initPayModel picks a new default.
                if (payModelData.getIsDelete() == MixunTableData.TRUE || payModelData.getIsUse() == MixunTableData.FALSE) {
                    payMedelHashmap.remove(payModelData.getPayType());
                    if (curPayModelData != null && curPayModelData.getPayType()
                            .equals(payModelData.getPayType())) {
                        curPayModelData = null;
                    }
                } else {
                    // The incoming object replaces the old one but inherits its paid amount,
                    // selected and disabled state, and curPayModelData is re-pointed so it is the
                    // same object the grid holds.
                    payModelData.setPayAmount(payMedelHashmap.get(payModelData.getPayType()).getPayAmount());
                    payModelData.setSelected(payMedelHashmap.get(payModelData.getPayType()).isSelected());
                    payModelData.setDisable(payMedelHashmap.get(payModelData.getPayType()).isDisable());
                    payMedelHashmap.put(payModelData.getPayType(), payModelData);
                    if (curPayModelData != null && curPayModelData.getPayType()
                            .equals(payModelData.getPayType())) {
                        curPayModelData = payModelData;
                    }
                }
            } else {
                // An unknown type is added if not deleted, even when unused; the filter below
                // removes unused ones.
                if (payModelData.getIsDelete() == MixunTableData.FALSE) {
                    payMedelHashmap.put(payModelData.getPayType(), payModelData);
                }
            }
        }
        payModelDatas.clear();
        for (PayModelData data : payMedelHashmap.values()) {
            if (data == null) {
                continue;
            }
            // Only models with isUse TRUE and isDelete FALSE reach the list passed to
            // initPayModel.
            if (data.getIsUse() != MixunTableData.TRUE || data.getIsDelete() != MixunTableData.FALSE) {
                continue;
            }
            payModelDatas.add(data);
        }
        initPayModel();
    }

    @Override
    protected void onControl() {
        // Each control forwards to a named handler; cateSM, productGroup and the FXML fields must
        // be set before this runs.
        hboxClose.setOnMouseClicked(event -> {
            onHboxCloseClicked(event);
        });
        productGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
            onProductGroupChanged(observable, oldValue, newValue);
        });
        lfPayment.getTextField().textProperty().addListener((observable, oldValue, newValue) -> {
            onPaymentTextChanged(observable, oldValue, newValue);
        });
        cateSM.getSubbranchSettingData().getOnlineMethod();

        chbRePay.selectedProperty().addListener((observable, oldValue, newValue) -> {
            onChbRePayChanged(observable, oldValue, newValue);
        });
        checkBoxPay.selectedProperty().addListener((observable, oldValue, newValue) -> {
            onCheckBoxPayChanged(observable, oldValue, newValue);
        });
        lfPayment.getTextField().setOnKeyPressed(event -> {
            onPaymentKeyPressed(event);
        });

    }

    final void rechectout() {
        String message1 = "";
        String message2 = "";
        String message3 = "";
        // The messages warn that enabling re-payment refunds all online amounts of the last
        // checkout automatically, and they list wx, alipay, member balance and union online as
        // online payment. message1 is shown first, though it is assigned last.
        message2 = "开启重置支付后，结账时将把上次收银的";
        message3 = "线上支付金额全部自动退还!是否继续进行？";
        message1 = "线上支付包括微信支付、支付宝支付、会员余额支付和银联在线支付。";
        CateDialogHelper.showDialog(CheckoutRepayWarningController.class)
                .setMessage(message1, message2, message3, true, true, true
                )
                .setCheckoutRepayWarningListener(new CheckoutRepayWarningController.CheckoutRepayWarningListener() {
                    @Override
                    public void onListener(boolean isReswitch) {
                        // Confirming reloads the paid state with a member update; declining
                        // unticks chbRePay so the checkbox matches the refused choice.
                        if (isReswitch) {
                            goAllRecheckout(true);

                        } else {
                            chbRePay.setSelected(false);
                        }
                    }
                });

    }

    private void goAllRecheckout(boolean isUpdateMember) {
        // havePaid restarts at zero before the paid info is re-read.
        havePaid = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        // The paid info is JSON on the first order; when nothing is parsed, checkBoxPay is
        // re-enabled and no amounts are added.
        curPaidInfo = JSON.parseObject(currOrderInfoDataList.get(0).getPaidInfo(), PaidInfoData.class);
        if (curPaidInfo != null) {
            //已有线上支付时不能切换支付方式
            checkBoxPay.setDisable(true);
            checkBoxPay.setSelected(true);
            // Only positive amounts are recorded, and each getter must return non-null or
            // compareTo throws. Entries already in paidDataMap are not cleared here.
            if (curPaidInfo.getWxPaidAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                paidDataMap.put("wx", curPaidInfo.getWxPaidAmount());
            }
            if (curPaidInfo.getAliPaidAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                paidDataMap.put("alipay", curPaidInfo.getAliPaidAmount());
            }
            if (curPaidInfo.getWalletPaidAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                paidDataMap.put("member_wallet", curPaidInfo.getWalletPaidAmount());
            }
            if (curPaidInfo.getUnionPaidAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                paidDataMap.put("union_online", curPaidInfo.getUnionPaidAmount());
            }
            //会员重新支付
            if (curPaidInfo.getMember() != null) {
                payMember = curPaidInfo.getMember();
                // isUpdateMember is passed through to initMemberData for the member found in the
                // paid info.
                initMemberData(payMember, isUpdateMember);
            }
            aboutPaymentStatus(isRecheckout, true, true);
        } else {
            checkBoxPay.setDisable(false);
            aboutPaymentStatus(isRecheckout, true, false);
        }
        aboutPrice();
    }

    /**
     * 不适用（是否在联合支付中）
     *
     * @return 该支付方式不能再与已付金额联合支付时为 true
     */
    protected boolean isNotAdaptHybridPay(PayModelData payData) {
        // The checks use curPayModelData's pay type, not payData's, so curPayModelData must be
        // non-null for wx, alipay, union_online and member_wallet. Example: paidDataMap {wx: 20}
        // and payData union_online gives true. Types not listed return false.
        switch (payData.getPayType()) {
            case "wx":
                if (paidDataMap.containsKey(curPayModelData.getPayType())) {
                    return true;
                }
                // wx is blocked by alipay or union_online amounts only when isUseAlipay is 1.
                if (cateSM.getSubbranchSettingData().getIsUseAlipay() == 1) {
                    if (paidDataMap.containsKey("alipay")
                            || paidDataMap.containsKey("union_online")) {
                        return true;
                    }
                }
                break;
            case "alipay":
                // With isUseAlipay not 1, alipay is never blocked.
                if (cateSM.getSubbranchSettingData().getIsUseAlipay() == 1) {
                    if (paidDataMap.containsKey("wx")
                            || paidDataMap.containsKey("union_online")
                            || paidDataMap.containsKey(curPayModelData.getPayType())
                            ) {
                        return true;
                    }
                }
                break;
            case "union_online":
                if (paidDataMap.containsKey("wx")
                        || paidDataMap.containsKey("alipay")
                        || paidDataMap.containsKey(curPayModelData.getPayType())) {
                    return true;
                }
                break;
            //会员余额不能联合支付
            case "member_wallet":
                if (paidDataMap.containsKey(curPayModelData.getPayType())) {
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Uses the same display rule as selectOLdPayModel: blank when there is no entry or the amount
     * is zero, otherwise formatted by bigDecimal2String_2.
     */
    protected String getCurPayAmount(PayModelData selectPayModelData) {
        if (paidDataMap.containsKey(selectPayModelData.getPayType())) {
            return paidDataMap.get(selectPayModelData.getPayType()).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 ? "" :
                    MXUtilsBigDecimal.bigDecimal2String_2(paidDataMap.get(selectPayModelData.getPayType()));
        }
        return "";
    }
    protected void free() {
        // Prices are refreshed before the free-order dialog opens.
        aboutPrice();
        CateDialogHelper.showDialog(CheckoutOrderFreeController.class)
                .setOrderFreeSelectListener(new CheckoutOrderFreeController.OrderFreeSelectListener() {
                    @Override
                    public void onConfirm(DictReasonData dictReasonData, boolean isConfirm) {
                        // Confirming with a reason frees the order. Confirming without one only
                        // shows a toast, and nothing is freed. Cancelling restores the remembered
                        // pay model.
                        if (isConfirm) {
                            if (dictReasonData != null) {
                                freeOrder(dictReasonData);
                            } else {
                                CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_choice_free_order_reason") ,1);
                            }
                        } else {
                            selectOLdPayModel();
                        }
                    }
                });
    }

}
