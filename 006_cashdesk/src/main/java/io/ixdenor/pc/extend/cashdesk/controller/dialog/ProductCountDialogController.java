/*
 * Dialog for entering a product quantity between 1 and 999. The value can be typed or built with
 * an on-screen keypad. A text listener caps the value. sure checks the value and passes it to the
 * listener as an int.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.javafx.view.dialog.MXDialogController;
import com.drasatro.javafx.view.field.MXFieldInteger;

import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.input.KeyCode;

public class ProductCountDialogController extends MXDialogController {

    public static String PANE_NAME = "dialog/product_count_dialog";

    @FXML
    private MXFieldInteger textField;
    @FXML
    private Button btnDel;
    @FXML
    private Button btnClear;

    /**
     * Working copy of the field text, used only inside onClick.
     */
    private String keyboardValue = "";

    private productCountListener listener;

    @Override
    protected void onStartRepeat() {
        // Empties and focuses the field each time this hook runs.
        textField.clear();
        textField.requestFocus();
    }

    @Override
    protected void onControl() {
        // Reverts any value above 999 to the previous text. Example: "999" is kept, but typing
        // another digit to make "9999" restores "999".
        textField.textProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null && !newValue.isEmpty() && Integer.valueOf(newValue) > 999)
                textField.setText(oldValue);
        });
        textField.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.ENTER) sure();
        });
    }

    @FXML
    public void onClick(ActionEvent btn) {
        keyboardValue = textField.getText().trim();
        Button button = (Button) btn.getSource();
        StringBuilder sb = new StringBuilder(keyboardValue);
        // Del drops the last character, Clear empties the field, and any other button appends its
        // label. The result is written back through setText, so the 999 cap still applies.
        if (button == btnDel) {
            if (keyboardValue.length() > 0)
                keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
        } else if (button == btnClear) {
            keyboardValue = "";
        } else {
            keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
        }
        textField.setText(keyboardValue.trim());
        textField.requestFocus();
        textField.selectEnd();
    }

    @FXML
    public void sure() {
        // Empty text, or a value below 1 such as 0, shows a toast and keeps the dialog open.
        // Otherwise the dialog closes and the listener gets the parsed count.
        if (textField.getText().isEmpty()) {
            CateDialogHelper.showToastDialog("商品数量不能为空", 1);
        } else if (Integer.valueOf(textField.getText().trim()) < 1) {
            CateDialogHelper.showToastDialog("商品数量不能等于0", 1);
        } else {
            close();
            if (listener != null)
                listener.setProductCount(Integer.valueOf(textField.getText().trim()));
        }
    }

    @FXML
    public void cancel() {
        close();
    }

    public void setProductCountListener(productCountListener listener) {
        this.listener = listener;
    }

    public interface productCountListener {
        void setProductCount(int count);
    }

}
