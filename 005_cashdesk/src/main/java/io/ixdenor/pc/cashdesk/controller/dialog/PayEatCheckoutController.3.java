package io.ixdenor.pc.cashdesk.controller.dialog;

import com.alibaba.fastjson.JSON;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.view.dialog.MXDialogController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.PageController;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.data.PaidInfoData;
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
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;

public class PayEatCheckoutController extends MXDialogController {

    CateSerializableManager cateSM;
    private CateDatabaseManager db;

    @FXML Button btnScan;

    private MXPaneCellManager<PayModelData> payFlowCellManager;
    private PageController payPageController;
    private int MAX_NUM = 8;

    private ArrayList<PayModelData> payModelDatas;
    private PayModelData curPayModelData = null; //当前选择的支付方式
    private PayModelData curPayModelDataTemp = null; //老的支付方式模式
    /**
     * Key is the pay type, value is the amount entered for it.
     */
    HashMap<String, BigDecimal> paidDataMap; // 支付的所有数据

    @FXML
    TextFieldDecimalImagePane lfPayment;
    @FXML CheckBox checkBoxPay;
    @FXML Label lbPaymentName;

    private BigDecimal roundAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO; //取整前后的差额
    private BigDecimal shouldAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO; //当前应该支付的金额

    ArrayList<OrderInfoData> currOrderInfoDataList; //所有要支付的订单列表

    /**
     * 按门店精度设置对应付金额取整，返回取整说明文字
     */
    public String calculateShouldAmountByAccuracyType() {

        BigDecimal oldShouldAmount = shouldAmount;
        String rule = "";
        // Codes "01" to "03" keep one decimal place and "04" to "06" keep whole yuan. Dividing by
        // 1 at a given scale only rounds. Any other code leaves the amount unchanged and returns
        // an empty text.
        switch (cateSM.getCurSubbranchSettingData().getAccuracyType()) {
            case "00":
                rule = "";
                break;
            case "01":
                shouldAmount = shouldAmount.divide(MXUtilsBigDecimal.getBigDecimal("1"), 1, BigDecimal.ROUND_HALF_UP);
                rule = "(四舍五入 %s元)";
                break;
            case "02":
                shouldAmount = shouldAmount.divide(MXUtilsBigDecimal.getBigDecimal("1"), 1, BigDecimal.ROUND_UP);
                rule = "(近位取整 %s元)";
                break;
            case "03":
                shouldAmount = shouldAmount.divide(MXUtilsBigDecimal.getBigDecimal("1"), 1, BigDecimal.ROUND_DOWN);
                rule = "(舍尾取整 %s元)";
                break;
            case "04":
                shouldAmount = shouldAmount.divide(MXUtilsBigDecimal.getBigDecimal("1"), 0, BigDecimal.ROUND_HALF_UP);
                rule = "(四舍五入 %s元)";
                break;
            case "05":
                shouldAmount = shouldAmount.divide(MXUtilsBigDecimal.getBigDecimal("1"), 0, BigDecimal.ROUND_UP);
                rule = "(近位取整 %s元)";
                break;
            case "06":
                shouldAmount = shouldAmount.divide(MXUtilsBigDecimal.getBigDecimal("1"), 0, BigDecimal.ROUND_DOWN);
                rule = "(舍尾取整 %s元)";
                break;
            default:
                break;
        }

        // Positive when the amount was rounded down, negative when rounded up, zero for "00" or an
        // unknown code. A second call on an already rounded amount resets this to zero, so call
        // once per fresh shouldAmount.
        roundAmount = oldShouldAmount.subtract(shouldAmount);
        // The suffix shows the negated difference, so rounding up gets an explicit plus sign. For
        // 12.34 with code "05" the amount becomes 13, roundAmount is -0.66 and the text reads
        // "+0.66"; with code "06" it becomes 12 and reads "-0.34".
        rule = rule.isEmpty() ? rule : String.format(rule, MXUtilsBigDecimal.BIG_DECIMAL_ZERO.subtract(roundAmount).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1 ? String.format("+%s", MXUtilsBigDecimal.BIG_DECIMAL_ZERO.subtract(roundAmount)) : MXUtilsBigDecimal.BIG_DECIMAL_ZERO.subtract(roundAmount));
        return rule;
    }

    protected boolean isNotAdaptHybridPay(PayModelData payData) {
        switch (payData.getPayType()) {
            case "alipay":
                // Returns true when payData cannot be combined with amounts already entered.
                // Alipay conflicts only when the store uses it. curPayModelData must be non-null
                // for these four types.
                if ((cateSM.getCurSubbranchSettingData().getIsUseAlipay() == 1) && (paidDataMap.containsKey("wx") || paidDataMap.containsKey("union_online") || paidDataMap.containsKey(curPayModelData.getPayType()))) {
                    return true;
                }
                break;
            case "wx":
                if (paidDataMap.containsKey(curPayModelData.getPayType())) {
                    return true;
                }
                if ((cateSM.getCurSubbranchSettingData().getIsUseAlipay() == 1) && (paidDataMap.containsKey("alipay") || paidDataMap.containsKey("union_online"))) {
                    return true;
                }
                break;
            case "member_wallet":
                if (paidDataMap.containsKey(curPayModelData.getPayType())) {
                    return true;
                }
                break;
            case "union_online":
                // Online UnionPay conflicts with WeChat and Alipay whatever the Alipay setting.
                if ((paidDataMap.containsKey("wx") || paidDataMap.containsKey("alipay") || paidDataMap.containsKey(curPayModelData.getPayType()))) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    private void isHybridPay(boolean isHybridPay) {
        // Leaving hybrid mode drops every entered amount.
        if (!isHybridPay) {
            clearPaymentDatas();
        }
    }

    private void clearPaymentDatas() {
        lfPayment.getTextField().clear();
        paidDataMap.clear();
        for (PayModelData data : payModelDatas) {
            data.setPayAmount(MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
        }
        // The current type's amount is put back only if it is still positive after the reset
        // above.
        if (curPayModelData != null && curPayModelData.getPayAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
            paidDataMap.put(curPayModelData.getPayType(), curPayModelData.getPayAmount());
        }
        payFlowCellManager.refresh();
    }


    /**
     * True for the scan, wallet, credit and free types, and for Alipay only when the store uses
     * it.
     */
    private boolean isOldPayModel(PayModelData payModelData) {
        if (payModelData.getPayType().equals("wx")) {
            return true;
        }
        if (payModelData.getPayType().equals("free")) {
            return true;
        }
        if (payModelData.getPayType().equals("member_wallet")) {
            return true;
        }
        if (payModelData.getPayType().equals("credit")) {
            return true;
        }
        if (cateSM.getCurSubbranchSettingData().getIsUseAlipay() == 1 && payModelData.getPayType().equals("alipay")) {
            return true;
        }
        if (payModelData.getPayType().equals("union_online")) {
            return true;
        }
        return false;
    }
    /**
     * 设置支付之前老的支付方式的选中数据
     */
    public void selectOLdPayModel() {

        if (curPayModelDataTemp != null) {
            if (curPayModelData != null) {
                curPayModelData.setSelected(false);
            }

            // Such a type is not restored. The first listed type is used instead, so payModelDatas
            // must not be empty here.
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
            btnScan.getStyleClass().removeAll("button-credit", "button-scan", "button-payment");
            // The button style follows the pay type only while the checkbox is selected. Every
            // other case hides the button and removes it from layout.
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

        if (curPayModelData != null && paidDataMap.containsKey(curPayModelData.getPayType())) {
            // A stored zero shows an empty field instead of "0.00".
            lfPayment.getTextField().setText(paidDataMap.get(curPayModelData.getPayType()).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 ? "" : MXUtilsBigDecimal.bigDecimal2String_2(paidDataMap.get(curPayModelData.getPayType())));
            lfPayment.getTextField().selectEnd();
        } else {
            lfPayment.getTextField().clear();
        }
        aboutPrice();
    }

    /**
     * 获取当前支付方的 支付金额
     */
    protected String getCurPayAmount(PayModelData selectPayModelData) {
        if (paidDataMap.containsKey(selectPayModelData.getPayType())) {
            // An absent or zero amount gives an empty string, matching how the input field is
            // filled.
            return paidDataMap.get(selectPayModelData.getPayType()).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 ? "" : MXUtilsBigDecimal.bigDecimal2String_2(paidDataMap.get(selectPayModelData.getPayType()));
        } else {
            return "";
        }
    }

    /**
     * 针对结账的时候和重新结账的时候的处理
     */
    public void aboutPaymentStatus(boolean isRechcekout, boolean isRePay, boolean isHybirdPay) {
        for (PayModelData payModelData : payModelDatas) {
            // Rechecking out without a repay leaves only cash and "union" enabled. With a repay
            // every type is enabled.
            if (isRechcekout) {
                if (isRePay) {
                    payModelData.setDisable(false);
                } else {
                    if (payModelData.getPayType().equals("cash") || payModelData.getPayType().equals("union")) {
                        payModelData.setDisable(false);
                    } else {
                        payModelData.setDisable(true);
                    }
                }
            } else {
                // Outside a recheckout in hybrid mode the disabled flags are left as they were.
                if (isHybirdPay) {
                    if (payModelData.getPayType().equals("free")) {
                    }
                } else {
                    payModelData.setDisable(false);
                }
            }
        }
        payFlowCellManager.refresh();
    }

    private void setPayment() {
        // A LinkedHashMap keeps the current display order. Putting an existing key again keeps its
        // position, and pay types new in the table are appended.
        LinkedHashMap<String, PayModelData> payMedelHashmap = new LinkedHashMap<>();
        for (PayModelData data : payModelDatas) {
            payMedelHashmap.put(data.getPayType(), data);
        }
        for (PayModelData data : db.getPayModelTable().getAllDataList()) {
            // A hidden "union" row is skipped before any merge, so an entry already in the list is
            // neither refreshed nor removed.
            if (!cateSM.getUnionShow() && data.getPayType().equals("union")) {
                continue;
            }
            if (payMedelHashmap.get(data.getPayType()) != null) {
                // A deleted or unused pay type is dropped, and if it was selected the selection is
                // cleared so initPayModel picks a new default.
                if (data.getIsDelete() == MixunTableData.TRUE || data.getIsUse() == MixunTableData.FALSE) {
                    payMedelHashmap.remove(data.getPayType());
                    if (curPayModelData != null && curPayModelData.getPayType().equals(data.getPayType())) {
                        curPayModelData = null;
                    }
                }else{
                    // The fresh table row replaces the old object but keeps its amount, selection
                    // and disabled state. The current selection is re-pointed so it stays the same
                    // object that sits in the list.
                    data.setPayAmount(payMedelHashmap.get(data.getPayType()).getPayAmount());
                    data.setSelected(payMedelHashmap.get(data.getPayType()).isSelected());
                    data.setDisable(payMedelHashmap.get(data.getPayType()).isDisable());
                    payMedelHashmap.put(data.getPayType(), data);
                    if (curPayModelData != null && curPayModelData.getPayType().equals(data.getPayType())) {
                        curPayModelData = data;
                    }
                }
            } else {
                if (data.getIsDelete() == MixunTableData.FALSE) {
                    payMedelHashmap.put(data.getPayType(), data);
                }
            }
        }
        payModelDatas.clear();
        for (PayModelData data : payMedelHashmap.values()) {
            // Rows added while unused are filtered out here rather than at insertion.
            if (data != null && data.getIsUse() == MixunTableData.TRUE) {
                payModelDatas.add(data);
            }
        }
        initPayModel();
    }

    private void initPayModel() {

        ArrayList<PayModelData> modelDatas = new ArrayList<>();
        for (PayModelData data : payModelDatas) {
            //初始化支付方式已支付金额
            for (Map.Entry<String, BigDecimal> payModelData : paidDataMap.entrySet()) {
                if (data.getPayType().equals(payModelData.getKey())) {
                    data.setPayAmount(payModelData.getValue());
                }
            }

            //初始化支付方式是否是聚合支付的模式
            data.setCombine(false);
            // Cash goes to the front before sorting, so it leads whenever compareTo ranks it equal
            // to the rest.
            if (data.getPayType().equals("cash")) {
                modelDatas.add(0, data);
            } else {
                // With the combine switch on, WeChat and an enabled Alipay share one cell.
                // Whichever is met first stays, is marked combined, and takes the other's amount
                // when its own is zero or less and the other's is positive.
                if (CateXmlConfig.getUserConfig().getBoolean("switch_wx_alia_combine", false)) {
                    if (data.getPayType().equals("alipay")) {

                        // With Alipay disabled in the store it is listed on its own.
                        if (cateSM.getCurSubbranchSettingData().getIsUseAlipay() == 0) {
                            modelDatas.add(data);
                            continue;
                        }


                        boolean needAdd = true;
                        for (PayModelData payModelData : modelDatas) {

                            if (payModelData.getPayType().equals("wx")) {
                                if (data.getPayAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1 && payModelData.getPayAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 1) {
                                    payModelData.setPayAmount(data.getPayAmount());
                                }
                                payModelData.setCombine(true);
                                needAdd = false;
                                break;
                            }
                        }
                        if (needAdd) {
                            modelDatas.add(data);
                        }
                    } else if (data.getPayType().equals("wx")) {
                        boolean needAdd = true;
                        for (PayModelData payModelData : modelDatas) {
                            if (payModelData.getPayType().equals("alipay")) {
                                if (data.getPayAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1 && payModelData.getPayAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 1) {
                                    payModelData.setPayAmount(data.getPayAmount());
                                }
                                payModelData.setCombine(true);
                                needAdd = false;
                                break;
                            }
                        }
                        if (needAdd) {
                            modelDatas.add(data);
                        }
                    } else {
                        modelDatas.add(data);
                    }
                } else {
                    modelDatas.add(data);
                }
            }
        }
        try {
            Collections.sort(modelDatas);
        } catch (Exception e) {

        }
        if (modelDatas.size() > 0) {
            if (curPayModelData == null) {
                lfPayment.getTextField().requestFocus();
                // With the checkbox clear, the default is the first entry that is none of the
                // scan, wallet, credit or free types. The same set is handled by isOldPayModel.
                if (!checkBoxPay.isSelected()) {
                    for (PayModelData payModelData : modelDatas) {
                        if (payModelData != null) {
                            if (payModelData.getPayType().equals("wx")) {
                                continue;
                            }
                            if (payModelData.getPayType().equals("alipay") && cateSM.getCurSubbranchSettingData().getIsUseAlipay() == 1) {
                                continue;
                            }
                            if (payModelData.getPayType().equals("member_wallet")) {
                                continue;
                            }
                            if (payModelData.getPayType().equals("credit")) {
                                continue;
                            }
                            if (payModelData.getPayType().equals("union_online")) {
                                continue;
                            }
                            if (payModelData.getPayType().equals("free")) {
                                continue;
                            }

                            curPayModelData = payModelData;
                            break;
                        }
                    }
                } else {
                    curPayModelData = modelDatas.get(0);
                }

                curPayModelData.setSelected(true);
                // Remembered so selectOLdPayModel can restore this choice later.
                curPayModelDataTemp = curPayModelData;
            }
            if (curPayModelData != null) {

                lbPaymentName.setText(String.format("%s：", curPayModelData.getPayName()));

            }

        }

        lfPayment.getTextField().selectEnd();

        // MAX_NUM entries are shown per page.
        payFlowCellManager.setPageSize(MAX_NUM);
        payFlowCellManager.initDatas(modelDatas);
        payPageController.init();

    }

    @FXML public void onClose() {
        // Only the first order in the list is checked for a partial online payment. The list must
        // be non-empty and its paid info non-null.
        if(!currOrderInfoDataList.get(0).getPaidInfo().isEmpty()){
            PaidInfoData paidInfoData = JSON.parseObject(currOrderInfoDataList.get(0).getPaidInfo(), PaidInfoData.class);
            if(paidInfoData != null){
                if(paidInfoData.getPaidTradeId() != 0){

                    StringBuilder sb = new StringBuilder();
                    if(paidInfoData.getWxPaidAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO)== 1){
                        sb.append(String.format("微信支付部分金额%s元,",MXUtilsBigDecimal.bigDecimal2String_2(paidInfoData.getWxPaidAmount())));
                    }
                    if(paidInfoData.getAliPaidAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO)== 1){
                        sb.append(String.format("支付宝支付部分金额%s元,",MXUtilsBigDecimal.bigDecimal2String_2(paidInfoData.getAliPaidAmount())));
                    }
                    if(paidInfoData.getWalletPaidAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO)== 1){
                        sb.append(String.format("会员钱包支付部分金额%s元,",MXUtilsBigDecimal.bigDecimal2String_2(paidInfoData.getWalletPaidAmount())));
                    }
                    if(paidInfoData.getUnionPaidAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO)== 1){
                        sb.append(String.format("银联在线支付部分金额%s元,",MXUtilsBigDecimal.bigDecimal2String_2(paidInfoData.getUnionPaidAmount())));
                    }
                    // Cancelling leaves the dialog open with prices and paid info untouched,
                    // because of the early return below.
                    CateDialogHelper.showConfirmDialog(String.format("当前订单已经使用%s继续则会将部分支付的金额原路退回",sb.toString()),
                            () -> {
                                // The paid info is cleared and saved before refunds are queued. A
                                // later close of the same order then takes the plain path and
                                // queues no second refund.
                                currOrderInfoDataList.get(0).setPaidInfo("");
                                db.getOrderInfoTable().update(currOrderInfoDataList.get(0));
                                CateAppManager.getInstance().syncCurrentControl();

                                // One refund is queued per channel with a positive partial amount,
                                // all under the same trade id.
                                if(paidInfoData.getWxPaidAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO)== 1){
                                    CateAppManager.getInstance().getRestaurantWorker().addPayEatPartPayRefund("wx",paidInfoData.getWxPaidAmount(),paidInfoData.getPaidTradeId());
                                }
                                if(paidInfoData.getAliPaidAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO)== 1){
                                    CateAppManager.getInstance().getRestaurantWorker().addPayEatPartPayRefund("alipay",paidInfoData.getAliPaidAmount(),paidInfoData.getPaidTradeId());
                                }
                                if(paidInfoData.getWalletPaidAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO)== 1){
                                    CateAppManager.getInstance().getRestaurantWorker().addPayEatPartPayRefund("member_wallet",paidInfoData.getWalletPaidAmount(),paidInfoData.getPaidTradeId());
                                }
                                if(paidInfoData.getUnionPaidAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO)== 1){
                                    CateAppManager.getInstance().getRestaurantWorker().addPayEatPartPayRefund("union_online",paidInfoData.getUnionPaidAmount(),paidInfoData.getPaidTradeId());
                                }
                                CateAppManager.getInstance().getRestaurantWorker().productPriceDataReset(currOrderInfoDataList);
                                close();
                                if (listener != null) {
                                    listener.onRefresh();
                                }

                            } );
                    return;
                }
            }
        }
        CateAppManager.getInstance().getRestaurantWorker().productPriceDataReset(currOrderInfoDataList);
        close();
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private  PayEatCheckoutListener listener;
}
