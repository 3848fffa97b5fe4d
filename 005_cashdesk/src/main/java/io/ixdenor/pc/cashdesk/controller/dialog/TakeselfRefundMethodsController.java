/*
 * A refund dialog for self-pickup orders. Staff choose a same-route or a cash refund and enter an
 * amount by typing or with an on-screen keypad. setRefundAmount sets the cap from the order's
 * trade income and fills the field with it. A text listener keeps the input to numbers with at
 * most two decimals that are not above that cap. On confirm the dialog closes and passes the
 * refund type, the amount text and whether the refund is partial to the registered listener.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.view.TextFieldDecimalImagePane;

import java.math.BigDecimal;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;

public class TakeselfRefundMethodsController extends MXDialogController {
    public static String PANE_NAME = "dialog/takeself_refund_methods";
    @FXML
    private RadioButton rbSameRouteRefund; //同路退款
    @FXML
    private RadioButton rbCashRefund;//现金退款

    private ToggleGroup group;
    @FXML
    private TextFieldDecimalImagePane flAmount; //退款金额
    private String keyboardValue = "";
    @FXML
    private Button btnDel;

    //确认提示接口
    private TakeSelfRefundConfirmListener takeSelfRefundConfirmListener;
    /**
     * The refund cap. It stays null until setRefundAmount is called for an order with a trade.
     */
    private BigDecimal amount;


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
                // Accepts digits with an optional dot and up to two decimals; the empty string and
                // "." also pass. With "12.34" in the field, typing "5" gives "12.345", which is
                // reverted to "12.34".
                if (!newValue.matches("\\d*([.]\\d{0,2})?$")) {
                    flAmount.getTextField().setText(oldValue);
                    CateDialogHelper.showToastDialog("只能输入保留两位数的数值", 1);
                } else {
                    // With a cap of 50.00, entering 60 replaces the text with "50.00". When no cap
                    // is set the comparison throws, the exception is ignored, and no limit
                    // applies.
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
        // Trade id 0 means there is no trade. The cap stays unset and the field is left unchanged.
        if (orderInfoData.getTradeId() != 0) {
            amount = CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().findDataById(orderInfoData.getTradeId()).getIncomeAmount();
            flAmount.getTextField().setText(MXUtilsBigDecimal.bigDecimal2String_2(amount));
        }
        // Returns this so the call can be chained after the dialog is shown.
        return this;
    }

    @Override
    protected void onStartRepeat() {
        // Each time the dialog is shown, same-route refund is selected again.
        rbSameRouteRefund.setSelected(true);
    }

    @FXML
    public void onConfirm() {
        if (!flAmount.getTextField().getText().isEmpty()) {
            // Text the listener lets through but that is no number, such as ".", is refused here.
            try {
                MXUtilsBigDecimal.getBigDecimal(flAmount.getTextField().getText().trim());
            } catch (NumberFormatException e) {
                CateDialogHelper.showToastDialog("只能输入保留两位数的数值", 1);
                return;
            }
            // The dialog closes before the listener is called with the result.
            close();
            boolean isPartCancel = false;
            try {
                // Partial when the entered value is below the amount, e.g. 30.00 of 50.00. Without
                // an amount (no trade) it stays false.
                isPartCancel = MXUtilsBigDecimal.getBigDecimal(flAmount.getTextField().getText().trim()).compareTo(amount) == -1;
            } catch (Exception e) {
            }
            if (takeSelfRefundConfirmListener != null)
            {
                // The selected radio button picks the refund type passed on. The amount goes out
                // as trimmed text.
                if (rbSameRouteRefund.isSelected())//同路退款
                    takeSelfRefundConfirmListener.onConfirm(ApplicationConfig.TAKESELF_REFOUND_SAME_ROUTE, flAmount.getTextField().getText().trim(), isPartCancel);
                else//线下退款
                    takeSelfRefundConfirmListener.onConfirm(ApplicationConfig.TAKESELF_REFOUND_CASH, flAmount.getTextField().getText().trim(), isPartCancel);
            }
        } else {
            CateDialogHelper.showToastDialog("请输入退款金额", 1);
        }
    }

    @FXML
    public void onCancel() {
        close();
    }

    //点击事件逻辑
    public void onClick(ActionEvent btn) {
        // Reads the field, then removes the last character for the delete button or appends the
        // pressed button's text. Setting the text runs the listener's checks, so a key that makes
        // the input invalid or too large is undone.
        keyboardValue = flAmount.getTextField().getText().trim();
        Button button = (Button) btn.getSource();
        StringBuilder sb = new StringBuilder(keyboardValue);
        if (button == btnDel) {
            if (keyboardValue.length() > 0)
                keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
        } else {
            keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
        }
        flAmount.getTextField().setText(keyboardValue.trim());
    }

    //设置退款的回调接口
    public void setConfirmListener(TakeSelfRefundConfirmListener takeSelfRefundConfirmListener) {
        this.takeSelfRefundConfirmListener = takeSelfRefundConfirmListener;
    }

    //退款接口
    public interface TakeSelfRefundConfirmListener {
        void onConfirm(int refundType, String refundAmount, boolean isCancelPart); //退款类型、退款金额与是否部分退款
    }
}
