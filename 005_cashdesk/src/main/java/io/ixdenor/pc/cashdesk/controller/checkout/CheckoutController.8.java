package io.ixdenor.pc.cashdesk.controller.checkout;

import com.alibaba.fastjson.JSON;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;
import io.ixdenor.pc.cashdesk.controller.dialog.CheckoutRepayWarningController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.PageController;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.data.PaidInfoData;
import io.ixdenor.pc.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.PayModelData;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;
import io.ixdenor.pc.cashdesk.view.TextFieldDecimalImagePane;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.ToggleButton;

public class CheckoutController extends MXController {

    public static int PRODUCT_TYPE_ORDERED;
    public static int PRODUCT_TYPE_CANCELED;

    @FXML
    private ToggleButton tbOrderedProduct;
    @FXML
    private ToggleButton tbCanceledProduct;
    private ObservableList<OrderDetailData> orderDetailDatas;
    //已下单数量
    private int orderDetailCount = 0;
    //已退单数量
    private int orderDetailCancelCount = 0;

    @FXML
    CheckBox chbRePay;

    private MXPaneCellManager<PayModelData> payFlowCellManager;
    private PageController payPageController;
    @FXML
    private TextFieldDecimalImagePane lfPayment;
    private ArrayList<PayModelData> payModelDatas;
    private PayModelData curPayModelData = null;
    private PayModelData curPayModelDataTemp = null;

    CateSerializableManager cateSM;

    ArrayList<OrderInfoData> currOrderInfoDataList; //当前点餐方式的所有推单

    private CateDatabaseManager db;

    //抹零金额
    private BigDecimal roundAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    //应收金额
    private BigDecimal shouldAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    //已收金额
    private BigDecimal havePaid = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    private MemberInfoData payMember;

    /**
     * Amounts already entered or paid, keyed by pay type such as "wx" or "cash".
     */
    HashMap<String, BigDecimal> paidDataMap;

    @FXML
    private CheckBox checkBoxPay;
    @FXML
    private Button btnScan;
    @FXML
    private Label lbPaymentName;
    @FXML
    private Button btnPaymentUp;
    @FXML
    private Button btnPaymentDown;
    /**
     * Page size of the pay type list.
     */
    private int MAX_NUM = 11;
    @FXML
    ListView<OrderDetailData> listViewProduct;


    /**
     * 抹零设置
     */
    public String calculateShouldAmountByAccuracyType() {

        // This overwrites shouldAmount, so a second call with the same type changes nothing and
        // resets roundAmount to zero.
        BigDecimal oldShouldAmount = shouldAmount;
        String tip = "";
        switch (cateSM.getCurSubbranchSettingData().getAccuracyType()) {
            case "01":  // 四舍五入精确到角
                // Dividing by 1 only sets the scale and rounding mode: scale 1 rounds to jiao,
                // scale 0 rounds to yuan.
                shouldAmount = shouldAmount.divide(MXUtilsBigDecimal.getBigDecimal("1"), 1, BigDecimal.ROUND_HALF_UP);
                tip = "(四舍五入 %s元)";
                break;
            case "02":     // 近位取整精确到角
                shouldAmount = shouldAmount.divide(MXUtilsBigDecimal.getBigDecimal("1"), 1, BigDecimal.ROUND_UP);
                tip = "(近位取整 %s元)";
                break;
            case "03":       // 舍尾取整精确到角
                shouldAmount = shouldAmount.divide(MXUtilsBigDecimal.getBigDecimal("1"), 1, BigDecimal.ROUND_DOWN);
                tip = "(舍尾取整 %s元)";
                break;
            case "04": // 四舍五入精确到元
                shouldAmount = shouldAmount.divide(MXUtilsBigDecimal.getBigDecimal("1"), 0, BigDecimal.ROUND_HALF_UP);
                tip = "(四舍五入 %s元)";
                break;
            case "05":      // 近位取整精确到元
                shouldAmount = shouldAmount.divide(MXUtilsBigDecimal.getBigDecimal("1"), 0, BigDecimal.ROUND_UP);
                tip = "(近位取整 %s元)";
                break;
            case "06":        // 舍尾取整精确到元
                shouldAmount = shouldAmount.divide(MXUtilsBigDecimal.getBigDecimal("1"), 0, BigDecimal.ROUND_DOWN);
                tip = "(舍尾取整 %s元)";
                break;
            // With "00" or an unknown type, the amount is kept, roundAmount ends as zero and an
            // empty tip is returned.
            case "00":                         // 不取整
            default:
                break;
        }
        // Positive when the amount was rounded down, negative when rounded up. For "04", 12.34
        // becomes 12 and roundAmount is 0.34, shown as "-0.34". For "05", 12.34 becomes 13 and
        // roundAmount is -0.66, shown as "+0.66".
        roundAmount = oldShouldAmount.subtract(shouldAmount);
        if (tip.isEmpty()) {
            return tip;
        }
        BigDecimal amount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO.subtract(roundAmount);
        if (amount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
            return String.format(tip, String.format("+%s", amount));
        }
        return String.format(tip, amount);
    }

    /**
     * 根据状态调整产品的显示内容
     */
    private void initProduct() {
        orderDetailDatas.clear();

        orderDetailCount = 0;
        orderDetailCancelCount = 0;
        currOrderInfoDataList.forEach(new Consumer<OrderInfoData>() {
            @Override
            public void accept(OrderInfoData orderInfoData) {
                if (orderInfoData == null || orderInfoData.getOrderDetailDatas() == null) {
                    return;
                }
                for (OrderDetailData orderDetailData : orderInfoData.getOrderDetailDatas()) {
                    if (orderDetailData != null) {
                        // Both counts cover every detail whatever tab is selected. Only the list
                        // contents follow the tab.
                        orderDetailCount += orderDetailData.getCount();
                        // The cancel count adds cancelled and refunded units. The cancelled tab
                        // also lists items with only an applied cancel, and those are not counted.
                        orderDetailCancelCount += orderDetailData.getCancelCount() + orderDetailData.getRefundCount();
                        if (tbOrderedProduct.isSelected()) {
                            if (orderDetailData.getCount() > 0) {
                                orderDetailDatas.add(orderDetailData);
                            }
                        } else if (tbCanceledProduct.isSelected()) {
                            if (orderDetailData.getApplyCancelCount() + orderDetailData.getCancelCount() + orderDetailData.getRefundCount() > 0) {
                                orderDetailDatas.add(orderDetailData);
                            }
                        }
                    }
                }
            }
        });
        // Sorted before the coupon details are added, so coupon lines stay unsorted at the end.
        Collections.sort(orderDetailDatas);

        // Coupon lines come only from the first order and only in the ordered tab. They raise the
        // ordered count only while that tab is selected.
        if (tbOrderedProduct.isSelected() && currOrderInfoDataList.size() > 0 && currOrderInfoDataList.get(0) != null && currOrderInfoDataList.get(0).getCouponOrderDetailDatas() != null) {
            for (OrderDetailData orderDetailData : currOrderInfoDataList.get(0).getCouponOrderDetailDatas()) {
                if (orderDetailData != null) {
                    orderDetailCount += orderDetailData.getCount();
                    orderDetailDatas.add(orderDetailData);
                }
            }
        }

        tbOrderedProduct.setText(String.format("已下单(%d)", orderDetailCount));
        tbCanceledProduct.setText(String.format("已退单(%d)", orderDetailCancelCount));

        // The list view gets its own copy of orderDetailDatas.
        listViewProduct.setItems(FXCollections.observableArrayList(orderDetailDatas));
    }

    public int getProductType() {
        if (tbOrderedProduct.isSelected()) {
            return PRODUCT_TYPE_ORDERED;
        }
        if (tbCanceledProduct.isSelected()) {
            return PRODUCT_TYPE_CANCELED;
        }
        // Falls back to ordered when neither tab is selected.
        return PRODUCT_TYPE_ORDERED;
    }


    /**
     * 初始化支付方式
     */
    private void initPayModel() {

        ArrayList<PayModelData> modelDatas = new ArrayList<>();

        for (PayModelData data : payModelDatas) {
            // Copies any amount already entered for this pay type onto the entry, so the list
            // shows it.
            for (Map.Entry<String, BigDecimal> payModelData : paidDataMap.entrySet()) {
                if (data.getPayType().equals(payModelData.getKey())) {
                    data.setPayAmount(payModelData.getValue());
                }
            }
            data.setCombine(false);
            // 1. 添加现金支付类型
            if (data.getPayType().equals("cash")) {
                // Cash is put first, but the sort below can still move it.
                modelDatas.add(0, data);
                continue;
            }
            // 2. 处理支付宝微信合并方式
            if (CateXmlConfig.getUserConfig().getBoolean("switch_wx_alia_combine", false)) {
                if (data.getPayType().equals("alipay")) {
                    if (cateSM.getCurSubbranchSettingData().getIsUseAlipay() == 0) {
                        modelDatas.add(data);
                        continue;
                    }
                    boolean canAdd = true;
                    for (PayModelData payModelData : modelDatas) {
                        if (!payModelData.getPayType().equals("wx")) {
                            continue;
                        }
                        if (data.getPayAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1 &&
                                payModelData.getPayAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 1) {
                            payModelData.setPayAmount(data.getPayAmount());
                        }
                        payModelData.setCombine(true);
                        canAdd = false;
                        break;
                    }
                    if (canAdd) {
                        modelDatas.add(data);
                    }
                } else if (data.getPayType().equals("wx")) {
                    boolean canAdd = true;
                    for (PayModelData payModelData : modelDatas) {
                        if (!payModelData.getPayType().equals("alipay")) {
                            continue;
                        }
                        if (data.getPayAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1 &&
                                payModelData.getPayAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 1) {
                            payModelData.setPayAmount(data.getPayAmount());
                        }
                        payModelData.setCombine(true);
                        canAdd = false;
                        break;
                    }
                    if (canAdd) {
                        modelDatas.add(data);
                    }
                } else {
                    modelDatas.add(data);
                }
            } else {
                modelDatas.add(data);
            }
        }

        // If the sort throws, the exception is dropped and the list keeps its insertion order.
        try {
            Collections.sort(modelDatas);
        } catch (Exception e) {
        }

        if (modelDatas.size() > 0) {
            // An existing selection is kept across calls. Only the first call picks a default.
            if (curPayModelData == null) {
                lfPayment.getTextField().requestFocus();
                if (!checkBoxPay.isSelected()) {
                    // With checkBoxPay off, the default is the first entry that is not one of the
                    // online types listed in isOldPayModel. If every entry is online,
                    // curPayModelData stays null.
                    for (PayModelData payModelData : modelDatas) {
                        if (payModelData == null ||
                                payModelData.getPayType().equals("wx") ||
                                (payModelData.getPayType().equals("alipay") && cateSM.getCurSubbranchSettingData().getIsUseAlipay() == 1) ||
                                payModelData.getPayType().equals("member_wallet") ||
                                payModelData.getPayType().equals("credit") ||
                                payModelData.getPayType().equals("union_online") ||
                                payModelData.getPayType().equals("free")) {
                            continue;
                        }
                        curPayModelData = payModelData;
                        break;
                    }
                } else {
                    curPayModelData = modelDatas.get(0);
                }
                if (curPayModelData != null) {
                    curPayModelData.setSelected(true);
                }
                // Remembered so selectOLdPayModel can return to this choice after an online type
                // was picked.
                curPayModelDataTemp = curPayModelData;
            }

            if (curPayModelData != null) {
                lbPaymentName.setText(String.format("%s：", curPayModelData.getPayName()));
            }
        }

        lfPayment.getTextField().selectEnd();

        payFlowCellManager.setPageSize(MAX_NUM);
        payFlowCellManager.initDatas(modelDatas);
        payPageController.init();

        // Needs at least one order in currOrderInfoDataList. The up and down buttons are only
        // hidden here, never shown again.
        if (!currOrderInfoDataList.get(0).getModuleKey().equals("eatIn")) {
            btnPaymentUp.setVisible(false);
            btnPaymentDown.setVisible(false);
        }
    }

    /**
     * These are the online types. Alipay counts as one only when isUseAlipay is 1.
     */
    private boolean isOldPayModel(PayModelData payModelData) {
        if (payModelData.getPayType().equals("wx") ||
                payModelData.getPayType().equals("free") ||
                payModelData.getPayType().equals("member_wallet") ||
                payModelData.getPayType().equals("credit") ||
                (cateSM.getCurSubbranchSettingData().getIsUseAlipay() == 1 && payModelData.getPayType().equals("alipay")) ||
                payModelData.getPayType().equals("union_online")) {
            return true;
        }
        return false;
    }

    public void selectOLdPayModel() {
        if (curPayModelDataTemp != null) {
            if (curPayModelData != null) {
                curPayModelData.setSelected(false);
            }
            // An online type is not restored. It falls back to the first entry of payModelDatas,
            // which is unsorted and must not be empty.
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
            // Old style classes are removed first so they do not stack up over repeated calls.
            btnScan.getStyleClass().removeAll("button-credit", "button-scan", "button-payment");

            // The button only shows while checkBoxPay is ticked and the type has a button style.
            // Otherwise setManaged(false) also frees its layout space.
            if (curPayModelData != null && checkBoxPay.isSelected()) {
                if (curPayModelData.getPayType().equals("credit")) {
                    btnScan.getStyleClass().add("button-credit");
                } else if (curPayModelData.getPayType().equals("wx") ||
                        curPayModelData.getPayType().equals("alipay") ||
                        curPayModelData.getPayType().equals("union_online")) {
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
        if (curPayModelData != null && paidDataMap.containsKey(curPayModelData.getPayType())) {
            // A zero amount shows as an empty field, not as 0.00.
            lfPayment.getTextField().setText(paidDataMap.get(curPayModelData.getPayType()).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 ?
                    "" : MXUtilsBigDecimal.bigDecimal2String_2(paidDataMap.get(curPayModelData.getPayType())));
            lfPayment.getTextField().selectEnd();
        } else {
            lfPayment.getTextField().clear();
        }
        aboutPrice();
    }

    private void setPayment() {
        // Keyed by pay type, so a type appears only once. The insertion order keeps the current
        // entries first and adds new types at the end.
        LinkedHashMap<String, PayModelData> payMedelHashmap = new LinkedHashMap<>();
        for (PayModelData data : payModelDatas) {
            payMedelHashmap.put(data.getPayType(), data);
        }
        for (PayModelData data : db.getPayModelTable().getAllDataList()) {
            // Rows of type "union" are skipped entirely while union is not shown.
            if (!cateSM.getUnionShow() && data.getPayType().equals("union")) {
                continue;
            }
            if (payMedelHashmap.get(data.getPayType()) != null) {
                if (data.getIsDelete() == MixunTableData.TRUE || data.getIsUse() == MixunTableData.FALSE) {
                    payMedelHashmap.remove(data.getPayType());
                    if (curPayModelData != null && curPayModelData.getPayType().equals(data.getPayType())) {
                        curPayModelData = null;
                    }
                } else {
                    // A fresh database row replaces the in-memory one but carries over its amount,
                    // selection and disabled state.
                    data.setPayAmount(payMedelHashmap.get(data.getPayType()).getPayAmount());
                    data.setSelected(payMedelHashmap.get(data.getPayType()).isSelected());
                    data.setDisable(payMedelHashmap.get(data.getPayType()).isDisable());
                    payMedelHashmap.put(data.getPayType(), data);
                    if (curPayModelData != null && curPayModelData.getPayType().equals(data.getPayType())) {
                        // Points the selection at the new instance so it stays the same object as
                        // the list entry.
                        curPayModelData = data;
                    }
                }
            } else {
                // A type not yet in the list is added when it is not deleted. The filter below
                // still drops it unless it is in use.
                if (data.getIsDelete() == MixunTableData.FALSE) {
                    payMedelHashmap.put(data.getPayType(), data);
                }
            }
        }
        payModelDatas.clear();
        for (PayModelData data : payMedelHashmap.values()) {
            if (data != null && data.getIsUse() == MixunTableData.TRUE) {
                payModelDatas.add(data);
            }
        }
        initPayModel();
    }

    private boolean isRecheckout = false;
    private PaidInfoData curPaidInfo;

    final void rechectout() {
        String message1 = "";
        String message2 = "";
        String message3 = "";
        message1 = "线上支付包括微信支付、支付宝支付、会员钱包支付和银联在线支付。";
        message2 = "开启重置支付后，结账时将把上次收银的";
        message3 = "线上支付金额全部自动退还!是否继续进行？";
        CateDialogHelper.showDialog(CheckoutRepayWarningController.class).setMessage("", message1, message2, message3, true, true, true)
                .setCheckoutRepayWarningListener(new CheckoutRepayWarningController.CheckoutRepayWarningListener() {
                    @Override
                    public void onListener(boolean isConfirm) {
                        if (isConfirm) {
                            goAllRecheckout();
                        } else {
                            // Declining the warning unticks the repay box again.
                            chbRePay.setSelected(false);
                        }
                    }
                });
    }

    private void goAllRecheckout() {
        havePaid = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        // Starts from zero paid and reloads what the first order recorded as paid online.
        curPaidInfo = JSON.parseObject(currOrderInfoDataList.get(0).getPaidInfo(), PaidInfoData.class);
        if (curPaidInfo != null) {
            // The pay box is ticked and locked while earlier online payments are being refunded.
            checkBoxPay.setDisable(true);
            checkBoxPay.setSelected(true);

            // Only positive amounts are put into paidDataMap. Existing entries are not cleared
            // first.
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
            if (curPaidInfo.getMember() != null) {
                payMember = curPaidInfo.getMember();
                initMemberData(payMember, true);
            }

            aboutPaymentStatus(isRecheckout, true, true);
        } else {
            checkBoxPay.setDisable(false);
            aboutPaymentStatus(isRecheckout, true, false);
        }
        aboutPrice();
    }

    /**
     * True when this online type cannot be added to what is already paid. Every branch except
     * default reads curPayModelData, so it must not be null.
     */
    protected boolean isNotAdaptHybridPay(PayModelData payData) {
        switch (payData.getPayType()) {
            case "alipay":
                // Alipay only blocks when isUseAlipay is 1 and wx, union_online or the current
                // type already has an amount.
                if (cateSM.getCurSubbranchSettingData().getIsUseAlipay() != 1
                        || (!paidDataMap.containsKey("wx")
                        && !paidDataMap.containsKey("union_online")
                        && !paidDataMap.containsKey(curPayModelData.getPayType()))) {
                    return false;
                } else {
                    return true;
                }
            case "wx":
                if (paidDataMap.containsKey(curPayModelData.getPayType())) {
                    return true;
                }
                if (cateSM.getCurSubbranchSettingData().getIsUseAlipay() == 1) {
                    if (paidDataMap.containsKey("alipay") || paidDataMap.containsKey("union_online")) {
                        return true;
                    }
                }
                return false;
            case "member_wallet":
                return paidDataMap.containsKey(curPayModelData.getPayType());
            case "union_online":
                if (paidDataMap.containsKey("wx") ||
                        paidDataMap.containsKey("alipay") ||
                        paidDataMap.containsKey(curPayModelData.getPayType())) {
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * Empty for an unpaid type or a zero amount. Otherwise the amount is formatted with two
     * decimals.
     */
    protected String getCurPayAmount(PayModelData selectPayModelData) {
        if (paidDataMap.containsKey(selectPayModelData.getPayType())) {
            return paidDataMap.get(selectPayModelData.getPayType()).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 ?
                    "" : MXUtilsBigDecimal.bigDecimal2String_2(paidDataMap.get(selectPayModelData.getPayType()));
        }
        return "";
    }
}
