/*
 * Collects a production date, shelf life and print count for a product label and hands them to a
 * listener. onCreate sends a shared on-screen number keyboard to whichever of the two text fields
 * has focus. showProductData fills the defaults, and onConfirm checks the three inputs before
 * closing and calling the listener.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.model.table.ProductData;
import io.ixdenor.pc.cashdesk.view.NumberKeyboard;
import io.ixdenor.pc.cashdesk.view.TextFieldIntegerImagePane;
import io.ixdenor.pc.cashdesk.view.TextFieldStringImagePane;

import java.time.LocalDate;

import javafx.fxml.FXML;
import javafx.scene.control.DatePicker;

public class PrintProductLabelController extends MXDialogController   {
    public  static  String PANE_NAME = "dialog/print_product_label";

    @FXML private DatePicker dpProductionData;
    @FXML private TextFieldStringImagePane tfShelfLife;
    @FXML private TextFieldIntegerImagePane lfCount;

    @FXML  NumberKeyboard  numberKeyboard;

    private PrintProductLabelListener listener;

    @Override
    protected void onCreate() {
        // Each focus gain retargets the keyboard, so typed digits always go to the field the user
        // last selected.
        tfShelfLife.setFocusListener(isFocused -> {
            if(isFocused){
                numberKeyboard.getController().setTextTarget(tfShelfLife);
            }
        });
        lfCount.setFocusListener(isFocused -> {
            if(isFocused){
                numberKeyboard.getController().setTextTarget(lfCount);
            }
        });
        // The focus listeners are registered before the base onCreate runs.
        super.onCreate();
    }

    public PrintProductLabelController showProductData(ProductData productData){
        // With null productData, the fields keep whatever values they already hold.
        if(productData != null){
            // The production date defaults to today, and the count defaults to 1.
            dpProductionData.setValue(LocalDate.now());
            if(productData.getShelfLife() != null && !productData.getShelfLife().isEmpty() ){
                tfShelfLife.setText(productData.getShelfLife());
            }else{
                tfShelfLife.clear();
            }

            lfCount.setText("1");
        }
        return this;
    }
    @FXML  public void onConfirm() {
        // The checks run in a fixed order (shelf life, then count, then date), and only the first
        // failure is shown.
        if(tfShelfLife.getText().trim().isEmpty()){
            CateDialogHelper.showToastDialog("保质期不能为空!",1);
            return;
        }
        if(lfCount.getTextField().getText().trim().isEmpty()){
            CateDialogHelper.showToastDialog("打印数量不能为空!",1);
            return;
        }
        if(dpProductionData.getValue() == null){
            CateDialogHelper.showToastDialog("生产日期不能为空!",1);
            return;
        }
        // Text that is not an integer makes Integer.valueOf throw here, before the dialog closes.
        int count = Integer.valueOf(lfCount.getTextField().getText().trim());
        this.close();
        if(listener != null){
            // The date is passed as LocalDate's ISO form, yyyy-MM-dd.
            listener.onConfirm(dpProductionData.getValue().toString(),tfShelfLife.getText().trim(),Integer.valueOf(lfCount.getTextField().getText().trim()));
        }
    }
    @FXML   public void onCancel() {
        this.close();
    }
    public  void setPrintProductLabelListener(PrintProductLabelListener printProductLabelListener){
        listener = printProductLabelListener;
    }
    public  interface  PrintProductLabelListener{
        void onConfirm(final String productionDate, final String shelfLife,final int count);
    }
}
