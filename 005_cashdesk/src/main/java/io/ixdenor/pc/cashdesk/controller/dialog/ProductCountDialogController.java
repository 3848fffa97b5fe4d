/*
 * Dialog that reads an integer product quantity from the field or an on-screen keypad. A text
 * listener undoes any edit that goes above 999. sure accepts only values of 1 or more, then closes
 * and passes the number to the listener. The field is cleared and focused each time the dialog is
 * shown again.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.javafx.view.dialog.MXDialogController;
import com.drasatro.javafx.view.field.MXFieldInteger;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;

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
    private String keyboardValue = "";

    private productCountListener listener;


    @Override
    protected void onStartRepeat() {
        textField.clear();
        textField.requestFocus();
    }

    @Override
    protected void onControl() {
        textField.textProperty().addListener((observable, oldValue, newValue) -> {
            String oldText = oldValue;
            String newText = newValue;
            try {
                if (newText != null && !newText.isEmpty()) {
                    // Example: adding "0" to "100" gives "1000", which reverts to "100". Text that
                    // is not a number throws, is ignored, and stays.
                    if (Integer.valueOf(newText) > 999) {
                        textField.setText(oldText);
                        return;
                    } else {
                        return;
                    }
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

    /**
     * 数字键盘输入
     *
     * @param btn
     */
    @FXML
    public void onClick(ActionEvent btn) {
        // 获取原始输入值
        keyboardValue = textField.getText().trim();
        Button button = (Button) btn.getSource();
        StringBuilder sb = new StringBuilder(keyboardValue);
        // btnDel drops the last character, btnClear empties the field, and any other button
        // appends its label. The result passes through the 999 check.
        if (button == btnDel) {// 退格键
            if (keyboardValue.length() > 0)
                keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
        } else if (button == btnClear) {
            keyboardValue = "";
        } else {
            keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();// 数字键
        }
        textField.setText(keyboardValue.trim());
        textField.requestFocus();
        textField.selectEnd();//定位到末尾
    }

    @FXML
    public void sure() {

        // count stays null when the text is not a number.
        Integer count = null;
        try {
            count = Integer.valueOf(textField.getText().trim());
        } catch (NumberFormatException ex) {
            // not a number; left null and rejected below
        }
        // The empty check uses untrimmed text. Whitespace-only input gets past it, fails parsing,
        // and shows the second message.
        if (textField.getText().isEmpty()){
            CateDialogHelper.showToastDialog("商品数量不能为空", 1);
        }else if(count == null || count < 1){
            CateDialogHelper.showToastDialog("商品数量不能等于0", 1);
        }else {
            close();
            if(listener != null){
                // Parses the trimmed text again, giving the same value as count.
                listener.setProductCount(Integer.valueOf(textField.getText().trim()));
            }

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

        void setProductCount(int  productCount);
    }
}
