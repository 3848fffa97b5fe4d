/*
 * Collects a product discount as whole-number text, typed directly or entered through on-screen
 * keypad buttons, and hands it to a registered listener once it reaches the staff member's
 * minimum. onControl caps the field at 100 as it changes and maps Enter to sure(). getStaffAccount
 * must be called before sure() runs, because sure() reads the minimum discount from that account.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.view.dialog.MXDialogController;
import com.drasatro.javafx.view.field.MXFieldInteger;

import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.model.table.StaffAccountData;

import java.math.BigDecimal;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.input.KeyCode;

public class ProductDiscountDialogController extends MXDialogController {

	public static String PANE_NAME = "dialog/product_discount_dialog";

    @FXML
    private MXFieldInteger textField;

    private productDiscountListener listener;

    private StaffAccountData staffAccountData;

    @FXML
    private Button btnDel;

    @FXML
    private Button btnClear;

    private String keyboardValue = "";


    @Override
    protected void onStartRepeat() {
        textField.setText("");
        textField.requestFocus();
    }

    @Override
    protected void onControl() {
        // Any change that parses above 100 is replaced by "100", so typing 150 leaves 100; text
        // that fails to parse is left as typed.
        textField.textProperty().addListener((obs, ov, nv) -> {
            try {
                if (nv != null){
                    BigDecimal number = MXUtilsBigDecimal.getBigDecimal(textField.getText());
                    if (number.compareTo(MXUtilsBigDecimal.getBigDecimal("100")) > 0) {
                        textField.setText("100");
                    }
                }
            }catch (Exception e){
            }
        });
        textField.setOnKeyPressed((e) -> {
            if (e.getCode() == KeyCode.ENTER){
                sure();
            }
        });
    }

    /**
     * Stores the account that sure() reads the minimum product discount from.
     */
    public void getStaffAccount(StaffAccountData data){
        staffAccountData = data;
    }

    @FXML
    public void sure() {
        if (!textField.getText().isEmpty()){
            // The account minimum is multiplied by 100 before it is compared with the field: a
            // minimum of 0.85 gives 85, so entering 80 shows a toast with that threshold, while 85
            // or more passes.
            if (MXUtilsBigDecimal.getBigDecimal(textField.getText()).compareTo(staffAccountData.getProductMinDiscount().multiply(MXUtilsBigDecimal.getBigDecimal("100"))) == -1){
                CateDialogHelper.showToastDialog(String.format("当前员工整单最低优惠折扣为%s折", MXUtilsBigDecimal.bigDecimal2String_0(staffAccountData.getProductMinDiscount().multiply(MXUtilsBigDecimal.getBigDecimal("100")))), 1);
            }else {
                // The dialog closes before the listener runs, and the listener gets the raw field
                // text, not a number.
                close();
                if (listener != null) {
                    listener.setProductDiscount(textField.getText());
                }
            }
        }else {
            CateDialogHelper.showToastDialog("输入折扣不能为空", 1);
        }
    }

    @FXML
    public void cancel() {
        close();
    }

    public void setProductDiscountListener(productDiscountListener listener) {
        this.listener = listener;
    }

    public interface productDiscountListener {
        void setProductDiscount(String productDiscount);
    }

    @FXML
    public void onClick(ActionEvent btn) {
        // Keypad handler that starts from the trimmed field text: the delete button drops its last
        // character, the clear button empties it, and any other button appends its own label, so
        // "8" then "5" yields "85". Writing the result back also triggers the 100 cap.
        keyboardValue = textField.getText().trim();
        Button button = (Button) btn.getSource();
        StringBuilder sb = new StringBuilder(keyboardValue);

        if (button == btnDel) {
            if (keyboardValue.length() > 0) {
                keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
            }
        } else if (button == btnClear) {
            keyboardValue = "";
        }  else {
            keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
        }
        textField.setText(keyboardValue.trim());
        textField.requestFocus();
        textField.selectEnd();
    }
}
