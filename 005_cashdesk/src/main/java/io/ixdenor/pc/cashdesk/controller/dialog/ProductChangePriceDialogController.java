/*
 * Dialog that reads a new product price from a decimal field or an on-screen keypad. A text
 * listener undoes edits that are a lone "-" or ".", or that go above 10000. Enter and the confirm
 * button both call sure, which rejects empty input and otherwise closes and hands the raw text to
 * the listener. Each time the dialog is shown again the field is cleared and focused.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.view.dialog.MXDialogController;
import com.drasatro.javafx.view.field.MXFieldDecimal;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;

import java.math.BigDecimal;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.input.KeyCode;

public class ProductChangePriceDialogController extends MXDialogController {
    public static String PANE_NAME = "dialog/product_change_price_dialog";

    @FXML
    private MXFieldDecimal textField;

    private productChangePriceListener listener;

    @FXML
    private Button btnDel;
    @FXML
    private Button btnPoint;
    private String keyboardValue = "";

    @Override
    protected void onStartRepeat() {
        // Runs each time the dialog is shown again, so an old price never carries over.
        textField.setText("");
        textField.requestFocus();
    }

    @Override
    protected void onControl() {
        textField.textProperty().addListener((observable, oldValue, newValue) -> {
            String oldText = oldValue;
            String newText = newValue;
            try {
                if (newText == null || newText.isEmpty()) {
                    return;
                }
                // Example: typing "." into an empty field sets it back to "".
                if (newText.equals("-") || newText.equals(".")) {//单独的负号或小数点不能输入
                    textField.setText(oldText);
                    return;
                }
                // compareTo equal to 1 means strictly greater, so 10000 is accepted while 10000.5
                // reverts to the previous text. Parse failures are ignored, and the text stays as
                // typed.
                if (MXUtilsBigDecimal.getBigDecimal(textField.getText().trim()).compareTo(MXUtilsBigDecimal.getBigDecimal("10000")) == 1) {
                    textField.setText(oldText);
                    return;
                }
            } catch (Exception ex) {
                //ignore
            }

        });

        textField.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.ENTER) {
                sure();
            }
        });
    }


    public ProductChangePriceDialogController setStaffAccount(StaffAccountData staffAccountData, BigDecimal oldPrice) {
        return this;
    }

    @FXML
    public void sure() {
        // Only emptiness is checked here. The range was already enforced by the text listener.
        if (textField.getText().trim().isEmpty()) {
            CateDialogHelper.showToastDialog("请输入最新价格", 1);
        } else {
            close();
            if (listener != null) {
                listener.setProductNewPrice(textField.getText());
            }
        }
    }

    @FXML
    public void cancel() {
        close();
    }

    public void setProductChangePriceListener(productChangePriceListener listener) {
        this.listener = listener;
    }

    /**
     * 数字键盘输入
     *
     * @param btn
     */
    @FXML
    public void onClick(ActionEvent btn) {
        // 获取原始输入值
        keyboardValue = textField.getText().trim();
        // btnDel drops the last character, btnPoint appends ".", and any other button appends its
        // own label.
        Button button = (Button) btn.getSource();
        StringBuilder sb = new StringBuilder(keyboardValue);
        if (button == btnDel) {// 退格键
            if (keyboardValue.length() > 0)
                keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
        } else if (button == btnPoint) {
            keyboardValue = sb.append(".").toString();
        } else {
            keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();// 数字键
        }
        // setText goes through the text listener. Example: appending "1" to "9999" gives "99991",
        // which is above 10000 and reverts to "9999".
        textField.setText(keyboardValue.trim());
        textField.requestFocus();
        // Puts the caret at the end so the next keystroke appends.
        textField.selectEnd();//定位到末尾
    }

    public interface productChangePriceListener {

        void setProductNewPrice(String newPrice);
    }
}
