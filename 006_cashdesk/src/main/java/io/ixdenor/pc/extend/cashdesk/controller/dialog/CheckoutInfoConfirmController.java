/*
 * Shows a checkout confirmation dialog in one of two modes, chosen by the sign of the receivable
 * amount. setCheckoutConfirmInfo fills the labels and, for a negative amount, totals the order's
 * payments per pay type and offers the refundable types as radio buttons with cash first.
 * onStartRepeat rebuilds the pay-type lookup that both the refund options and the payment list
 * depend on, so it must run before the info is set. onConfirm checks the chosen refund type
 * against what was paid with it, closes the dialog, and passes the choice to the listener at most
 * once every five seconds.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.PayModelData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

public class CheckoutInfoConfirmController extends MXDialogController {
    public static String PANE_NAME = "dialog/checkout_info_confirm";
    private CheckOutConfirmListener checkOutConfirmListener;
    @FXML
    private Label labelreceivable,labelreceived,labelZhaoling;
    /**
     * Original label texts, kept as format templates so that each call formats from the pattern
     * rather than from text already filled in.
     */
    private String labelreceivableText,labelreceivedText,labelZhaolingText;
    @FXML
    private Label lbOne,lbTwo,lbThree;
    @FXML
    private Button buttonSure;
    /**
     * Time of the last listener notification in milliseconds; it starts at 0, so the first confirm
     * always passes the five-second check.
     */
    private long currentTime = 0;

    @FXML
    private Label lbFour;
    @FXML
    private ListView<Label> lvPayment;


    @FXML
    private GridPane gpRefundMethod;
    @FXML
    private Label lbRefund;

    @FXML
    private GridPane gridPaneInfo;
    @FXML
    private GridPane gpRefund;
    /**
     * Total paid per pay type, gathered from the order details in refund mode, e.g. two wx
     * payments of 10 and 20 give wx -> 30.
     */
    private HashMap<String, BigDecimal> payTypeAmountMap;
    /**
     * Keeps the negative receivable; onConfirm compares its absolute value with the per-type
     * totals.
     */
    private BigDecimal shouldRefund = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;// 需要退回的总金额
    /**
     * Created anew on each refund call, and it holds only that call's radio buttons.
     */
    private ToggleGroup refundGroup;

    @Override
    protected void onCreate() {
        labelreceivableText = labelreceivable.getText();
        labelreceivedText = labelreceived.getText();
        labelZhaolingText = labelZhaoling.getText();

        payModelHashMap = new HashMap<>();
        payTypeAmountMap = new HashMap<>();
    }

    private boolean isRefund = false;//判断是否是反结算界面

    /**
     * @param receivableAccount   应收金额
     * @param receivedAccount     实收金额
     * @param zhaolingAccount     找零金额
     * @param paidDataMap         用于显示实收金额的部分支付明细
     * @param orderTradeDetailDatas  用于退款,请传null退款方式将不做退回原因处理(反结算时不筛选)
     */
    public void setCheckoutConfirmInfo(
            BigDecimal receivableAccount,
            BigDecimal receivedAccount,
            BigDecimal zhaolingAccount,
            HashMap<String, BigDecimal> paidDataMap,
            ArrayList<OrderTradeDetailData> orderTradeDetailDatas,
            String moduleKey) {
        labelreceivable.setText(String.format(labelreceivableText, MXUtilsBigDecimal.bigDecimal2String_2(receivableAccount)));
        labelreceived.setText(String.format(labelreceivedText,MXUtilsBigDecimal.bigDecimal2String_2(receivedAccount)));
        labelZhaoling.setText(String.format(labelZhaolingText,MXUtilsBigDecimal.bigDecimal2String_2(zhaolingAccount)));

        // A negative receivable selects refund mode; zero or positive takes the normal checkout
        // branch.
        if (receivableAccount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1) {
            isRefund = true;
            // 当前是退款界面,还需要显示退款方式
            shouldRefund = receivableAccount;//保存总退款数
            payTypeAmountMap.clear();

            // 如果开启退回原路,那么需要筛选退回原路的退款方式
            if (CateSerializableManager.getInstance().getSubbranchSettingData().getIsRefundOrigin() == 1 || !moduleKey.equals("eatIn")) {
                if (orderTradeDetailDatas != null) {
                    for (OrderTradeDetailData data : orderTradeDetailDatas) {
                        if (data == null) {
                            continue;
                        }
                        // 统计每种支付方式及对应的支付金额
                        if (getRefundMethod(data)) {
                            if (payTypeAmountMap.get(data.getPayType()) != null) {
                                payTypeAmountMap.put(data.getPayType(), payTypeAmountMap.get(data.getPayType()).add(data.getAmount()));
                            } else {
                                payTypeAmountMap.put(data.getPayType(), data.getAmount());
                            }
                        }
                    }
                }
            }

            // Shows the refund as a positive amount with a minus prefix, e.g. -35.5 is displayed
            // as "-￥35.50" if the helper formats to two decimals.
            lbRefund.setText(String.format("-￥%s", MXUtilsBigDecimal.bigDecimal2String_2(receivableAccount.abs())));
            gridPaneInfo.setVisible(false);
            gridPaneInfo.setManaged(false);

            gpRefund.setVisible(true);
            gpRefund.setManaged(true);


            //现金放在第一个
            ArrayList<PayModelData> payModelDatas = new ArrayList<>();

            boolean isCash = false;
            for (Map.Entry<String, BigDecimal> PayType : payTypeAmountMap.entrySet()) {
                //结算金额大于0 且不是积分的支付方式
                if (PayType.getValue().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) >= 1 && !PayType.getKey().equals("member_point")) {
                    PayModelData data = payModelHashMap.get(PayType.getKey());

                    // Types with no entry in payModelHashMap are skipped, so an empty lookup
                    // leaves only what the cash fallback adds.
                    if (data == null || payModelDatas.contains(data)) {
                        continue;
                    }
                    if (data.getPayType().equals("cash")) {
                        payModelDatas.add(0, data);
                        isCash = true;
                    } else {
                        payModelDatas.add(data);
                    }
                }
            }

            //如果应收为负的，结算方式中没有现金项，则添加进去
            if (!isCash) {
                PayModelData cashPayType = payModelHashMap.get("cash");
                if (cashPayType != null) {
                    payModelDatas.add(0, cashPayType);
                }
            }

            refundGroup = new ToggleGroup();
            gpRefundMethod.getChildren().clear();
            // 没有可退款的账户哦哦,有可能只用积分结算
            for (int i = 0; i < payModelDatas.size(); i++) {
                RadioButton rb = new RadioButton(payModelDatas.get(i).getPayName());
                rb.setToggleGroup(refundGroup);
                rb.setUserData(payModelDatas.get(i));
                // Items at even indexes sit in the left column and are set to grow horizontally.
                if ((i + 1) % 2 != 0) {
                    GridPane.setHgrow(rb, Priority.ALWAYS);
                }
                // Two buttons per row: index i goes to column i % 2 and row i / 2, so index 3
                // lands in column 1, row 1.
                gpRefundMethod.add(rb, i % 2, i / 2);

                // Cash is preselected; without cash no button is selected and onConfirm asks the
                // user to pick one.
                if (payModelDatas.get(i).getPayType().equals("cash")) {
                    rb.setSelected(true);
                }

            }
        } else {//正常结算界面
            isRefund = false;
            gridPaneInfo.setVisible(true);
            gridPaneInfo.setManaged(true);

            gpRefund.setVisible(false);
            gpRefund.setManaged(false);

            labelreceivable.setText(String.format(labelreceivableText, MXUtilsBigDecimal.bigDecimal2String_2(receivableAccount)));
            labelreceived.setText(String.format(labelreceivedText,MXUtilsBigDecimal.bigDecimal2String_2(receivedAccount)));
            labelZhaoling.setText(String.format(labelZhaolingText,MXUtilsBigDecimal.bigDecimal2String_2(zhaolingAccount)));
        }

        lvPayment.getItems().clear();
        if(paidDataMap != null && paidDataMap.size() > 0) {
            for (Map.Entry<String, BigDecimal> data : paidDataMap.entrySet()) {
                PayModelData payModelData =payModelHashMap.get(data.getKey());
                String payName = payModelData==null ? "" : payModelData.getPayName();
                // Pay types missing from the lookup get an empty name and are left out of the
                // list.
                if (payName.isEmpty())continue;
                Label label = new Label(String.format("%s: ￥%s元", payName, MXUtilsBigDecimal.bigDecimal2String_2(data.getValue())));
                label.getStyleClass().add("label-pay-list");
                lvPayment.getItems().add(label);
            }
        }

        // The payment-detail header is shown, and takes layout space, only when there is at least
        // one paid entry.
        lbFour.setManaged(paidDataMap != null && paidDataMap.size() > 0);
        lbFour.setVisible(paidDataMap != null && paidDataMap.size() > 0);
    }

    // 验证当前支付方式是否能退款
    private boolean getRefundMethod(OrderTradeDetailData data) {
        if (CateSerializableManager.getInstance().isUnionPos()) {// 开启收银机POS
            if (data.getPayType().equals("union")
                    || data.getPayType().equals("alipay")
                    || data.getPayType().equals("wx")) {
                return false;
            }
            return true;
        }
        return true;
    }

    private HashMap<String, PayModelData> payModelHashMap;

    @Override
    protected void onStartRepeat() {
        super.onStartRepeat();
        buttonSure.setDisable(false);
        payModelHashMap.clear();
        for (PayModelData modelData : CateSerializableManager.getInstance().getPayModelDataHashMap().values()) {
            payModelHashMap.put(modelData.getPayType(), modelData);
        }
    }

    @FXML
    public void onConfirm() {
        if(isRefund) {
            if (refundGroup.getSelectedToggle() == null) {
                CateDialogHelper.showToastDialog("请选择一个退款方式", 1);
                return;
            }
            PayModelData curPayModelData = (PayModelData) refundGroup.getSelectedToggle().getUserData();

            // The cap is checked only for types that appear in the paid totals; cash and other
            // types offered without a total skip it.
            if (curPayModelData != null && payTypeAmountMap.get(curPayModelData.getPayType()) != null) {
                // 如果当前选择的退款为微信、支付宝、会员钱包、网络联合等几种退款原路返回,则需要保证当前的退款方式的退款额不能超过支付额
                // 即保证同一种退款支付方式的退款不能超过上一次的支付金额
                if ((curPayModelData.getPayType().equals("wx")
                        || curPayModelData.getPayType().equals("alipay")
                        || curPayModelData.getPayType().equals("member_wallet")
                        || curPayModelData.getPayType().equals("union_online")) && shouldRefund.abs().compareTo(payTypeAmountMap.get(curPayModelData.getPayType())) == 1) {
                    CateDialogHelper.showToastDialog(String.format("%s%s%s", "退款金额大于", curPayModelData.getPayName(), "支付金额,请重新选择退款方式!"), 5);
                    return;
                }
            }

            // The dialog closes before the listener is called, and it closes even when the
            // five-second check suppresses the call.
            close();
            // A second confirm within 5000 ms of the last notification closes the dialog without
            // notifying again.
            if (checkOutConfirmListener != null && System.currentTimeMillis() - currentTime > 5000) {
                currentTime = System.currentTimeMillis();
                checkOutConfirmListener.onListening(curPayModelData);
            }
        }else {
            close();
            if (checkOutConfirmListener != null && System.currentTimeMillis() - currentTime > 5000) {
                currentTime = System.currentTimeMillis();
                // Normal checkout notifies with null because no refund type applies.
                checkOutConfirmListener.onListening(null);
            }
        }
    }

    @FXML
    public void onCancel() {
        close();
    }


    public void setCheckOutConfirmListener(CheckOutConfirmListener checkOutConfirmListener) {
        this.checkOutConfirmListener = checkOutConfirmListener;

    }

    /**
     * Receives the selected refund pay model in refund mode and null for a normal checkout.
     */
    public interface CheckOutConfirmListener {
       void onListening(PayModelData curPayModelData);
    }

}
