/*
 * Dialog for entering a new price for a single product. A text listener keeps the value at or
 * below 10000. An on-screen keypad edits the same field. sure checks the discount from the old
 * price against the staff's product max coupon before passing the text to the listener.
 * setStaffAccount must be called before sure, since sure reads both values it stores.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.view.dialog.MXDialogController;
import com.drasatro.javafx.view.field.MXFieldDecimal;

import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.model.table.StaffAccountData;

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

    private StaffAccountData staffAccountData;
    private BigDecimal oldPrice;

    @FXML
    private Button btnDel;
    @FXML
    private Button btnPoint;

    /**
     * Working copy of the field text, used only inside onClick.
     */
    private String keyboardValue = "";

    @Override
    protected void onStartRepeat() {
        // Clears and focuses the field each time this hook runs.
        textField.setText("");
        textField.requestFocus();
    }

    @Override
    protected void onControl() {
        // Empty text is accepted. A lone "-" or "." and any value above 10000 are reverted to the
        // previous text. Example: typing a 1 after "1000" gives 10001, which is reverted to 1000.
        // An exception while parsing leaves the new text as it is.
        textField.textProperty().addListener((observable, oldValue, newValue) -> {
            try {
                if (newValue == null || newValue.isEmpty()) {
                    return;
                }
                if (newValue.equals("-") || newValue.equals(".")) {
                    textField.setText(oldValue);
                } else {
                    if (MXUtilsBigDecimal.getBigDecimal(textField.getText().trim()).compareTo(MXUtilsBigDecimal
                            .getBigDecimal("10000")) == 1)
                        textField.setText(oldValue);
                }
            } catch (Exception e) {
                return;
            }
        });
        textField.setOnKeyPressed(event -> {
            // Pressing Enter in the field runs the same check as the confirm button.
            if (event.getCode() == KeyCode.ENTER) sure();
        });
    }

    public void setStaffAccount(StaffAccountData staffAccountData, BigDecimal oldPrice) {
        this.staffAccountData = staffAccountData;
        this.oldPrice = oldPrice;
    }

    @FXML
    public void sure() {
        // The discount is oldPrice minus the entered price and must not exceed the staff's product
        // max coupon. Example: old price 50 with max 10 refuses 35 (discount 15) and accepts 40.
        // On refusal the field is set to the lowest allowed price and the dialog stays open.
        if (oldPrice.subtract(MXUtilsBigDecimal.getBigDecimal(textField.getText().trim()))
                .compareTo(staffAccountData.getProductMaxCoupon()) == 1) {
            textField.setText(MXUtilsBigDecimal.bigDecimal2String_2(oldPrice.subtract(staffAccountData.getProductMaxCoupon())));
            CateDialogHelper.showToastDialog(String.format("当前员工单品最大优惠金额为%s元", MXUtilsBigDecimal.bigDecimal2String_0(staffAccountData.getProductMaxCoupon())), 1);
        } else {
            // On acceptance the listener gets the field text as it stands, not a parsed number.
            close();
            if (listener != null)
                listener.setProductNewPrice(textField.getText());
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
     * Del removes the last character, the point button appends ".", and any other button appends
     * its own label. The result goes back through setText, so the text listener still applies.
     * Example: "9999" plus 9 gives 99999, which is reverted to 9999.
     */
    @FXML
    public void onClick(ActionEvent btn) {
        keyboardValue = textField.getText().trim();
        Button button = (Button) btn.getSource();
        StringBuilder sb = new StringBuilder(keyboardValue);
        if (button == btnDel) {
            if (keyboardValue.length() > 0)
                keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
        } else if (button == btnPoint) {
            keyboardValue = sb.append(".").toString();
        } else {
            keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
        }
        textField.setText(keyboardValue.trim());
        textField.requestFocus();
        textField.selectEnd();
    }


    public interface productChangePriceListener {
        void setProductNewPrice(String newPrice);
    }

}
