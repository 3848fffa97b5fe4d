/*
 * Collects label-print settings for a product: production date, shelf life and print count, typed
 * with one shared on-screen number keyboard. showProductData fills default values, and onConfirm
 * checks that no field is empty, closes the dialog and passes the values to the listener.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.model.table.ProductData;
import io.ixdenor.pc.extend.cashdesk.view.NumberKeyboard;
import io.ixdenor.pc.extend.cashdesk.view.TextFieldIntegerImagePane;
import io.ixdenor.pc.extend.cashdesk.view.TextFieldStringImagePane;

import java.time.LocalDate;

import javafx.fxml.FXML;
import javafx.scene.control.DatePicker;

public class PrintProductLabelController extends MXDialogController {

    public static String PANE_NAME = "dialog/print_product_label";
    @FXML
    private DatePicker dpProductionData;
    @FXML
    private TextFieldStringImagePane tfShelfLife;
    @FXML
    private TextFieldIntegerImagePane lfCount;

    @FXML
    NumberKeyboard numberKeyboard;

    private PrintProductLabelListener listener;

    @Override
    protected void onCreate() {
        // The keyboard writes into whichever field last gained focus.
        tfShelfLife.setFocusListener((select) -> {
            if (select) {
                numberKeyboard.getController().setTextTarget(tfShelfLife);
            }
        });
        lfCount.setFocusListener((select) -> {
            if (select) {
                numberKeyboard.getController().setTextTarget(lfCount);
            }
        });
        super.onCreate();
    }

    public PrintProductLabelController showProductData(ProductData product) {
        // A null product leaves every field as it was.
        if (product != null) {
            // Defaults are today's date, a count of 1, and the product's shelf life, or an empty
            // field when the product has none.
            dpProductionData.setValue(LocalDate.now());
            if(product.getShelfLife()!=null && !product.getShelfLife().isEmpty()){
                tfShelfLife.setText(product.getShelfLife());
            }else{
                tfShelfLife.clear();
            }
            lfCount.setText("1");
        }
        return this;
    }

    @FXML
    public void onConfirm() {
        // Checks run in order and stop at the first empty field with a toast.
        if (tfShelfLife.getText().trim().isEmpty()) {
            CateDialogHelper.showToastDialog("保质期不能为空!", 1);
            return;
        }
        if (lfCount.getTextField().getText().trim().isEmpty()) {
            CateDialogHelper.showToastDialog("打印数量不能为空!", 1);
            return;
        }
        if (dpProductionData.getValue() == null) {
            CateDialogHelper.showToastDialog("生产日期不能为空!", 1);
            return;
        }
        // Integer.valueOf throws NumberFormatException on text that isn't an integer; this happens
        // before close, so the dialog stays open when it does.
        int count = Integer.valueOf(lfCount.getTextField().getText().trim());
        close();
        if (listener != null) {
            // LocalDate.toString gives the date in ISO year-month-day form, and the count is
            // parsed again from the field.
            listener.onConfirm(dpProductionData.getValue().toString(), tfShelfLife.getText().trim(), Integer.valueOf(lfCount.getTextField().getText().trim()));
        }
    }

    @FXML
    public void onCancel() {
        close();
    }

    public void setPrintProductLabelListener(PrintProductLabelListener listener) {
        this.listener = listener;
    }

    public interface PrintProductLabelListener {
        void onConfirm(String productionDate, String shelfLife, int count);
    }

}
