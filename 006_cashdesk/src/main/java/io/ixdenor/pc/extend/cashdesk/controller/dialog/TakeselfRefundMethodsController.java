/*
 * Lets the cashier pick a refund route for a self-take order and enter an amount no larger than
 * the amount paid. The caller calls setRefundAmount, which reads the trade's income amount from
 * the cached trade map into amount and prefills the field. Typing and the keypad buttons handled
 * by onClick both edit the same text field, so every change passes the text listener that enforces
 * the format and the cap. onConfirm reports 1 for same-route or 2 for cash to the listener,
 * together with the entered text.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.view.TextFieldDecimalImagePane;

import java.math.BigDecimal;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;

public class TakeselfRefundMethodsController extends MXDialogController {

    public static String PANE_NAME = "dialog/takeself_refund_methods";
    @FXML
    private RadioButton rbSameRouteRefund;
    @FXML
    private RadioButton rbCashRefund;
    private ToggleGroup group;
    @FXML
    private TextFieldDecimalImagePane flAmount;
    @FXML
    private Button btnDel;
    private String keyboardValue;
    private TakeSelfRefundConfirmListener takeSelfRefundConfirmListener;
    /**
     * Upper bound for the refund, set only by setRefundAmount.
     */
    private BigDecimal amount;

    {
        keyboardValue = "";
    }

    @Override
    protected void onCreate() {
        group = new ToggleGroup();
        rbSameRouteRefund.setToggleGroup(group);
        rbCashRefund.setToggleGroup(group);
    }

    @Override
    protected void onControl() {
        flAmount.getTextField().textProperty().addListener((observable, oldValue, newValue) -> {
            try {
                // Accepts an optional plus sign, digits and at most two decimals. "12." and "" pass,
                // while "12.345" fails and the text reverts to the previous value.
                if (!newValue.matches("^[+]?\\d*([.]\\d{0,2})?$")) {
                    flAmount.getTextField().setText(oldValue);
                    CateDialogHelper.showToastDialog("只能输入保留两位数的数值", 1);
                } else {
                    // compareTo returns 1 only for a larger entry, so refunding exactly the order
                    // amount is allowed. Example: with amount 50, typing 60 resets the field to
                    // the amount as written by bigDecimal2String_2.
                    if (MXUtilsBigDecimal.getBigDecimal(newValue).compareTo(amount) == 1) {
                        flAmount.getTextField().setText(MXUtilsBigDecimal.bigDecimal2String_2(amount));
                        CateDialogHelper.showToastDialog("输入的数值不能大于订单金额", 1);
                    }
                }
            } catch (Exception e) {

            }
        });
    }

    public TakeselfRefundMethodsController setRefundAmount(OrderInfoData orderInfoData) {
        // A trade missing from the cache shows a toast and closes the dialog, leaving amount
        // unset.
        if (CateSerializableManager.getInstance().getOrderTradeDataHashMap().get(orderInfoData.getTradeId()) == null) {
            CateDialogHelper.showToastDialog("订单数据异常!", 1);
            close();
            return this;
        }
        // A trade id of 0 leaves amount unset and the field unchanged.
        if (orderInfoData.getTradeId() != 0) {
            amount = CateSerializableManager.getInstance().getOrderTradeDataHashMap().get(orderInfoData.getTradeId()).getIncomeAmount();
            flAmount.getTextField().setText(MXUtilsBigDecimal.bigDecimal2String_2(amount));
        }
        return this;
    }

    @Override
    protected void onStartRepeat() {
        // Every showing starts with the same-route refund selected.
        rbSameRouteRefund.setSelected(true);
    }

    @FXML
    public void onConfirm() {
        // Emptiness and parseability are checked here. Format and cap were enforced while the text was typed.
        if (!flAmount.getTextField().getText().isEmpty()) {
            try {
                // Text such as "." or "+" passes the typing pattern but fails here, so it is
                // rejected with the format toast.
                new BigDecimal(flAmount.getTextField().getText().trim());
            } catch (NumberFormatException e) {
                CateDialogHelper.showToastDialog("只能输入保留两位数的数值", 1);
                return;
            }
            // The dialog closes before the listener is told the route and the trimmed amount.
            close();
            if (takeSelfRefundConfirmListener != null) {
                if (rbSameRouteRefund.isSelected()) {
                    takeSelfRefundConfirmListener.onConfirm(1, flAmount.getTextField().getText().trim());
                } else {
                    takeSelfRefundConfirmListener.onConfirm(2, flAmount.getTextField().getText().trim());
                }
            }
        } else {
            CateDialogHelper.showToastDialog("请输入退款金额", 1);
        }
    }

    @FXML
    public void onCancel() {
        close();
    }

    /**
     * Rebuilds the text from the keypad: btnDel drops the last character, and any other button
     * appends its own label. Writing the result back runs the text listener, so a key that breaks
     * the pattern or the cap is undone. For example, "12.34" plus "5" reverts to "12.34".
     */
    public void onClick(ActionEvent btn) {
        keyboardValue = flAmount.getTextField().getText().trim();
        Button button = (Button) btn.getSource();
        StringBuilder sb = new StringBuilder(keyboardValue);
        if (button == btnDel) {
            if (keyboardValue.length() > 0) {
                keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
            }
        } else {
            keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
        }
        flAmount.getTextField().setText(keyboardValue.trim());
    }

    public void setConfirmListener(TakeSelfRefundConfirmListener takeSelfRefundConfirmListener) {
        this.takeSelfRefundConfirmListener = takeSelfRefundConfirmListener;
    }

    public interface TakeSelfRefundConfirmListener {
        void onConfirm(int type, String amount);
    }
}
