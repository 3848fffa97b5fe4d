/*
 * Dialog for choosing how to refund an order. show() keeps only the trade details whose cash type
 * is 1. It shows the absolute refund amount, adds a cash button that is always present and
 * pre-selected, and then adds one button per distinct pay type found in those trades, except
 * member_point. A ToggleGroup listener tracks the chosen PayModelData and blocks deselection.
 * onConfirm checks the amount for online pay types before closing and passing the choice to the
 * listener.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.PayModelData;

import java.util.ArrayList;
import java.util.HashMap;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.FlowPane;

/**
 * <p>ChooseRefundMethod</p>
 * <p>
 * 选择退款方式对话框。
 */
public class ChooseRefundMethod extends MXDialogController {

    public static String PANE_NAME = "dialog/choose_refund_method";
    @FXML
    private Label lbRefundAmount;
    @FXML
    private FlowPane flowMethod;

    private ToggleGroup refundGroup;
    /**
     * Set only by the group listener. show() resets it to null, so it becomes non-null again only
     * once a button is selected while that listener is attached.
     */
    private PayModelData curPayModelData;//当前选择的退款方式

    private RefundMethodSelectListener chooseListener;
    private ArrayList<OrderTradeDetailData> orderTradeDetailDatas;
    /**
     * Refund amount kept as text. Its sign is ignored: every use takes abs() first.
     */
    private String shouldRefund;

    @Override
    protected void onCreate() {
        refundGroup = new ToggleGroup();
    }

    @Override
    protected void onStartRepeat() {
        super.onStartRepeat();

    }

    @Override
    protected void onControl() {
        // When the selected toggle becomes null, as when the user clicks the selected button
        // again, the old toggle is re-selected. One method therefore stays chosen at all times.
        refundGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null) {
                curPayModelData = (PayModelData) newValue.getUserData();
            } else if (oldValue != null) {
                oldValue.setSelected(true);
            }
        });


    }

    public void setChooseListener(RefundMethodSelectListener chooseListener) {
        this.chooseListener = chooseListener;
    }

    public interface RefundMethodSelectListener {
        void onListening(PayModelData curPayModelData);
    }

    @FXML
    public void onConfirm() {
        // Does nothing when no method is chosen.
        if (curPayModelData != null) {//线上的退款方式，判断退款金额。
            for (OrderTradeDetailData otdd : orderTradeDetailDatas) {
                // Only trades paid with the chosen type are compared, and only for wx, alipay,
                // member_wallet or union_online. Cash and every other type skip the check.
                if (otdd.getPayType().equals(curPayModelData.getPayType()) && (curPayModelData.getPayType().equals("wx") || curPayModelData.getPayType().equals("alipay") || curPayModelData.getPayType().equals("member_wallet") || curPayModelData.getPayType().equals("union_online"))) {//仅判断微信、支付宝、会员卡余额、银联在线的退款金额
                    // compareTo returning 1 means the refund is strictly larger. Each trade is
                    // compared on its own, without summing: a refund of -30 against a wx trade of
                    // 20 gives 30 > 20, which shows the toast and keeps the dialog open. A refund
                    // exactly equal to the trade amount passes.
                    if (MXUtilsBigDecimal.getBigDecimal(shouldRefund).abs().compareTo(otdd.getAmount()) == 1) {
                        //判断剩余金额
                        CateDialogHelper.showToastDialog(String.format("%s%s%s", "退款金额大于", curPayModelData.getPayName(), "支付金额,请重新选择退款方式!"), 5);
                        return;
                    }
                }
            }
            close();
            // chooseListener must be set before confirming; it is called without a null check.
            chooseListener.onListening(curPayModelData);
        }
    }

    @FXML
    public void onCancel() {
        close();
    }

    /**
     * Builds the list anew on each call: it filters the trades, resets the choice and rebuilds the
     * buttons. Returns this for chaining.
     */
    public ChooseRefundMethod show(ArrayList<OrderTradeDetailData> orderTradeDetailData, String shouldRefund) {
        ArrayList<OrderTradeDetailData> table_data = new ArrayList<>();
        for (OrderTradeDetailData trade : orderTradeDetailData) {
            if (trade.getCashType() == 1) {
                table_data.add(trade);
            }
        }
        orderTradeDetailDatas = table_data;
        this.shouldRefund = shouldRefund;
        curPayModelData = null;//初始化选项。
        lbRefundAmount.setText(String.format("请选择如下退款方式，应退金额:￥%s", MXUtilsBigDecimal.bigDecimal2String_2(MXUtilsBigDecimal.getBigDecimal(shouldRefund).abs())));
        //刷新退款方式列表
        flowMethod.getChildren().clear();
        ArrayList<String> list = new ArrayList<>();
        // Indexes pay models by pay type so each trade's type can be turned into a name and model.
        // If two models share a type, the one iterated last wins.
        HashMap<String, PayModelData> orderPayModelHashmap = new HashMap<>();
        for (PayModelData payModelData : CateSerializableManager.getInstance().getPayModelDataHashMap().values()) {
            if (payModelData != null) {
                orderPayModelHashmap.put(payModelData.getPayType(), payModelData);
            }
        }

        // A cash entry must exist in the pay model map; it is used without a null check.
        PayModelData pay_cash = orderPayModelHashmap.get("cash");
        list.add(pay_cash.getPayType());
        ToggleButton cbButton = new ToggleButton(pay_cash.getPayName());
        cbButton.setToggleGroup(refundGroup);
        cbButton.setUserData(pay_cash);
        flowMethod.getChildren().add(cbButton);
        // Pre-selecting cash triggers the group listener, so cash becomes curPayModelData without
        // a click.
        cbButton.setSelected(true);

        for (OrderTradeDetailData trade : table_data) {
            // list starts with cash, so a cash trade adds no second button. Each further pay type
            // gets one button however many trades used it.
            if (!list.contains(trade.getPayType()) && !trade.getPayType().equals("member_point")) {
                list.add(trade.getPayType());
                PayModelData payModelData = orderPayModelHashmap.get(trade.getPayType());
                cbButton = new ToggleButton(payModelData.getPayName());
                cbButton.setToggleGroup(refundGroup);
                cbButton.setUserData(payModelData);
                flowMethod.getChildren().add(cbButton);
            }
        }
        return this;
    }

}
