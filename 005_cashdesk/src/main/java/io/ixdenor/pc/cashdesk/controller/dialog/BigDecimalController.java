/*
 * Backs a numeric entry dialog used either to enter a new price or a discount amount. setType must
 * run before use: it focuses and clears the field, attaches the text listener and fills the title,
 * tips and unit labels. On-screen keypad buttons and typing both edit the same text field, and the
 * listener undoes any change that leaves a lone "-" or "." or a value above 100000. Enter or the
 * confirm button runs sure(), which checks the input and then closes the dialog and hands the raw
 * field text to the registered listener.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.cashdesk.view.TextFieldDecimalImagePane;

import java.math.BigDecimal;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;

/**
 * description: 大数字输入
 **/
public class BigDecimalController extends MXDialogController {
    public static String PANE_NAME = "dialog/bigdecimal";
    /**
     * 修改价格
     */
    public static int BIGDECIMAL_TYPE_CHANGE_PRICE = 1;
    /**
     * 优惠金额
     */
    public static int BIGDECIMAL_TYPE_COUPON = 2;
    @FXML
    private TextFieldDecimalImagePane lfPrice;
    @FXML
    private Button btnDel;
    @FXML
    private Label lbTitle, lbTips, lbUnit;
    /**
     * Scratch copy of the field text, rebuilt on every keypad click; the text field, not this
     * value, holds the entry.
     */
    private String keyboardValue = "";
    /**
     * Stays 0 until setType runs, which matches neither type constant, so sure() then skips both
     * empty checks and the discount cap.
     */
    private int type = 0;
    /**
     * Optional; while null, a discount is not capped against a staff limit.
     */
    private StaffAccountData staffAccountData;

    public BigDecimalController setType(int type, String title, String tips, String unit) {
        lfPrice.getTextField().requestFocus();
        lfPrice.getTextField().clear();
        lfPrice.getTextField().textProperty().addListener(textListener);
        this.type = type;
        lbTitle.setText(title);
        lbTips.setText(tips);
        lbUnit.setText(unit);
        // An empty unit hides the label and removes it from layout so it takes no space; unit must
        // not be null.
        lbUnit.setVisible(!unit.isEmpty());
        lbUnit.setManaged(!unit.isEmpty());
        return this;
    }

    public BigDecimalController setStaffAccount(StaffAccountData staffAccountData) {
        this.staffAccountData = staffAccountData;
        return this;
    }

    @Override
    protected void onControl() {
        // Enter in the field confirms exactly like the confirm button.
        lfPrice.getTextField().setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.ENTER) {
                sure();
            }
        });
    }

    /**
     * Fires on every text change, including those made by onClick; restoring oldValue fires it
     * again with the old text, which passes the checks. Example: old "99999", typing "9" gives
     * "999999", which exceeds 100000 and is reset to "99999". Exactly 100000 is kept because only
     * a greater value is rejected.
     */
    private ChangeListener<String> textListener = (observable, oldValue, newValue) -> {
        if (newValue != null && !newValue.isEmpty()) {
            try {
                // 不允许单独输入负号或小数点
                if (newValue.equals("-") || newValue.equals(".")) {
                    lfPrice.getTextField().setText(oldValue);
                    return;
                }
                // 不允许输入大于10w
                BigDecimal tmpText = MXUtilsBigDecimal.getBigDecimal(lfPrice.getTextField().getText().trim());
                BigDecimal maxPrice = MXUtilsBigDecimal.getBigDecimal("100000");
                int result = tmpText.compareTo(maxPrice);
                if (result == 1) {
                    lfPrice.getTextField().setText(oldValue);
                }
            } catch (Exception e) {
                // 无法解析的输入保持不变
            }
        }
    };


    @FXML
    public void onClick(ActionEvent btn) {
        // Reads the live field text each time so typed and keypad input stay in step; the delete
        // button drops the last character and any other button appends its own label.
        keyboardValue = lfPrice.getTextField().getText().trim();
        Button button = (Button) btn.getSource();
        StringBuilder sb = new StringBuilder(keyboardValue);
        if (button == btnDel) {
            if (keyboardValue.length() > 0) {
                keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
            }
        } else {
            keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
        }
        // Setting the text runs the text listener, so a keypad press that pushes the value past
        // 100000 is undone there.
        lfPrice.getTextField().setText(keyboardValue.trim());
    }

    @FXML
    public void sure() {
        // Each type has its own empty-input message; blank or whitespace-only text keeps the
        // dialog open.
        if (type == BIGDECIMAL_TYPE_CHANGE_PRICE) {
            if (lfPrice.getTextField().getText().trim().isEmpty()) {
                CateDialogHelper.showToastDialog("请输入最新价格", 1);
                return;
            }
        } else if (type == BIGDECIMAL_TYPE_COUPON) {
            if (lfPrice.getTextField().getText().trim().isEmpty()) {
                CateDialogHelper.showToastDialog("优惠金额不能为空", 1);
                return;
            }
        }

        // If the discount exceeds the staff member's per-item maximum, the field is replaced by
        // that maximum and a toast shows it, but the dialog stays open. Example: maximum 50, entry
        // 80 sets the field to the formatted 50, and a second confirm passes because 50 is not
        // greater than 50.
        if (type == BIGDECIMAL_TYPE_COUPON && staffAccountData != null) {
            // 校验单品打折不能超过员工单品最大可打折金额
            BigDecimal maxCoupon = staffAccountData.getProductMaxCoupon();

            int result = MXUtilsBigDecimal.getBigDecimal(lfPrice.getTextField().getText().trim()).compareTo(maxCoupon);
            if (result == 1) {
                result = MXUtilsBigDecimal.getBigDecimal(lfPrice.getTextField().getText().trim()).compareTo(staffAccountData.getProductMaxCoupon());
                if (result == 1) {
                    lfPrice.getTextField().setText(MXUtilsBigDecimal.bigDecimal2String_0(staffAccountData.getProductMaxCoupon()));
                    CateDialogHelper.showToastDialog(String.format("当前员工单品最大优惠金额为%s元", MXUtilsBigDecimal.bigDecimal2String_0(staffAccountData.getProductMaxCoupon())), 1);
                    return;
                }
            }
        }
        // The dialog closes before the listener is called, and the listener gets the untrimmed
        // field text.
        close();
        if (listener != null) {
            listener.onConfirm(lfPrice.getTextField().getText());
        }
    }

    @FXML
    public void cancel() {
        close();
    }

    private BigDecimalListener listener;

    public void setBigDecimalListener(BigDecimalListener listener) {
        this.listener = listener;
    }

    public interface BigDecimalListener {
        void onConfirm(String str);
    }
}
