/*
 * Lets the cashier pick how to refund, offering cash plus each pay type the order was paid with.
 * show filters the order's trade details, sets the amount label and rebuilds one ToggleButton per
 * method in a shared ToggleGroup. The group listener tracks the chosen PayModelData. onConfirm
 * checks that choice against the filtered details before passing it on. show must run before
 * onConfirm, because show sets orderTradeDetailDatas and shouldRefund.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeDetailData;
import io.ixdenor.pc.cashdesk.model.table.PayModelData;

import java.util.ArrayList;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.FlowPane;

/**
 * ChooseRefundMethod 选择退款方式
 */

public class ChooseRefundMethod extends MXDialogController {

    public static String PANE_NAME = "dialog/choose_refund_method";
    private RefundMethodSelectListener chooseListener;

    @FXML
    private Label lbRefundAmount;
    @FXML
    private FlowPane flowMethod;
    /**
     * Holds only cashier-type details that getRefundMethod allows.
     */
    private ArrayList<OrderTradeDetailData> orderTradeDetailDatas;
    /**
     * Refund amount as a decimal string; it may be negative, so each use takes its absolute value.
     */
    private String shouldRefund;

    private ToggleGroup refundGroup;

    private PayModelData curPayModelData;

    @Override
    protected void onCreate() {
        refundGroup = new ToggleGroup();
    }

    @Override
    protected void onStartRepeat() {
        curPayModelData = null;
    }

    @Override
    protected void onControl() {
        // If the user clicks the selected button and the selection becomes null, the old button is
        // selected again, so a chosen method cannot be cleared.
        refundGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null) {
                curPayModelData = (PayModelData) newValue.getUserData();
            }else{
                if (oldValue != null) {
                    oldValue.setSelected(true);
                }
            }

        });
    }

    public ChooseRefundMethod setChooseListener(RefundMethodSelectListener chooseListener) {
        this.chooseListener = chooseListener;
        return this;
    }

    @FXML
    public void onConfirm() {
        if (curPayModelData != null) {
            boolean isContinue = true;

            // Each detail row with the chosen pay type is checked on its own, not summed. Example:
            // a refund of 50 against two wx rows of 30 each is stopped at the first row, because
            // 50 > 30.
            for (OrderTradeDetailData orderTradeDetailData : orderTradeDetailDatas) {
                if (orderTradeDetailData.getPayType().equals(curPayModelData.getPayType())) {
                    // Only these four types are limited by the paid amount; cash and any other
                    // type pass unchecked.
                    if (curPayModelData.getPayType().equals("wx")
                            || curPayModelData.getPayType().equals("alipay")
                            || curPayModelData.getPayType().equals("member_wallet")
                            || curPayModelData.getPayType().equals("union_online")){
                        // compareTo returns 1 only when the refund's absolute value is strictly
                        // larger, so a refund equal to the paid amount is allowed.
                        if ((MXUtilsBigDecimal.getBigDecimal(shouldRefund).abs().compareTo(orderTradeDetailData.getAmount()) == 1)) {
                            CateDialogHelper.showToastDialog(String.format("%s%s%s", "退款金额大于",curPayModelData.getPayName(),"支付金额,请重新选择退款方式!"), 5);
                            isContinue = false;
                            break;
                        }
                    }
                }
            }
            if (isContinue) {
                close();
                // chooseListener is called without a null check, so it must be set before
                // confirming.
                chooseListener.onListening(curPayModelData);
            }
        }
    }

    @FXML
    public void onCancel() {
        close();
    }

    /**
     * Returns false for union, alipay and wx details in union POS mode, so those methods are not
     * offered there; in any other mode every detail is kept.
     */
    private boolean getRefundMethod(OrderTradeDetailData orderTradeDetailData){
        boolean isAdd = true;
        if (CateSerializableManager.getInstance().isUnionPos()) {
            if (orderTradeDetailData.getPayType().equals("union") || orderTradeDetailData.getPayType().equals("alipay") || orderTradeDetailData.getPayType().equals("wx")) {
                isAdd = false;
            }
        }
        return isAdd;
    }

    public void show(ArrayList<OrderTradeDetailData> orderTradeDetailDatas, String change) {
        ArrayList<OrderTradeDetailData> tradeDetailDatas = new ArrayList<>();
        for (OrderTradeDetailData orderTradeDetailData : orderTradeDetailDatas) {
            if (orderTradeDetailData.getCashType() == ApplicationConfig.CASH_TYPE_CASHIER) {
                if (getRefundMethod(orderTradeDetailData)) {
                    tradeDetailDatas.add(orderTradeDetailData);
                }
            }
        }
        this.orderTradeDetailDatas = tradeDetailDatas;
        this.shouldRefund = change;
        curPayModelData = null;
        // The label shows the absolute value, so a change of "-12.5" appears as a positive amount.
        lbRefundAmount.setText(String.format("请选择如下退款方式，应退金额:￥%s", MXUtilsBigDecimal.bigDecimal2String_2(MXUtilsBigDecimal.getBigDecimal(change).abs())));

        flowMethod.getChildren().clear();
        ArrayList<String> payTypeList = new ArrayList<>();

        //现金退款
        PayModelData cashPayMode = CateAppManager.getInstance().getCateTableManager().getPayModelTable().findPayModeByPayType("cash");
        // Adding cash to payTypeList first stops a cash detail from creating a second cash button.
        payTypeList.add(cashPayMode.getPayType());

        ToggleButton tbRefundMethod = new ToggleButton(cashPayMode.getPayName());
        tbRefundMethod.setToggleGroup(refundGroup);
        tbRefundMethod.setUserData(cashPayMode);
        flowMethod.getChildren().add(tbRefundMethod);
        // Cash is preselected; with the group listener in place, confirming without a click
        // refunds in cash.
        tbRefundMethod.setSelected(true);

        for (OrderTradeDetailData orderTradeDetailData : tradeDetailDatas) {
            if (!payTypeList.contains(orderTradeDetailData.getPayType())) {
                if (!orderTradeDetailData.getPayType().equals("member_point")) {
                    payTypeList.add(orderTradeDetailData.getPayType());
                    // Each offered pay type must exist in the pay model table, because the result
                    // is used without a null check.
                    PayModelData payModelData = CateAppManager.getInstance().getCateTableManager().getPayModelTable().findPayModeByPayType(orderTradeDetailData.getPayType());
                    tbRefundMethod = new ToggleButton(payModelData.getPayName());
                    tbRefundMethod.setToggleGroup(refundGroup);
                    tbRefundMethod.setUserData(payModelData);
                    flowMethod.getChildren().add(tbRefundMethod);
                }
            }
        }
    }

    public interface RefundMethodSelectListener{

        void onListening(PayModelData payModelData);

    }



}
