/*
 * Collects a whole-number per-item discount. The field is capped as it changes, and the keypad and
 * Enter both edit it. sure() checks the value against the staff member's minimum discount before
 * handing the text to the listener. The staff account must be set before sure() runs.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.view.dialog.MXDialogController;
import com.drasatro.javafx.view.field.MXFieldInteger;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.input.KeyCode;

public class ProductDiscountDialogController extends MXDialogController {

    public interface productDiscountListener {
        /**
         * Receives the field text unchanged, as an integer string that is at least the staff
         * minimum times 100.
         */
        void setProductDiscount(String discount);
    }
	public static String PANE_NAME = "dialog/product_discount_dialog";

    @FXML
    private MXFieldInteger textField;

    private productDiscountListener listener;

    //员工账号数据
    private StaffAccountData staffAccountData;

    @FXML
    private Button btnDel,btnClear;

    private String keyboardValue="";

    @Override
    protected void onStartRepeat() {
        // Each reopening starts from an empty field.
        textField.setText("");
        textField.requestFocus();
    }

    @Override
    protected void onControl() {

		// Values above 999 are reverted to the previous text. Text that Integer.valueOf can't
		// parse throws, and that exception is silently ignored.
		textField.textProperty().addListener((observable, oldValue, newValue) -> {
			try {
			    if(newValue!=null && !newValue.isEmpty()){
                    int m = Integer.valueOf(newValue);
                    if(m > 999 ){
                        textField.setText(oldValue);
                    }
                    MXUtilsBigDecimal.getBigDecimal(textField.getText()).compareTo(MXUtilsBigDecimal.getBigDecimal("100"));
                }
			}catch (Exception e){

			}
		});

        textField.setOnKeyPressed(event -> {
            if(event.getCode()== KeyCode.ENTER){
                sure();
            }
        });
    }
    /**
     * Returns this for chaining; sure() dereferences the stored account without a null check.
     */
    public ProductDiscountDialogController setStaffAccount(StaffAccountData staffAccountData){
        this.staffAccountData=staffAccountData;
        return this;
    }

    @FXML
    public void sure(){
        if(!textField.getText().isEmpty()){
            // The stored minimum is a fraction scaled by 100. With a minimum of 0.85 the bound is
            // 85, so an entry of 80 is refused with a toast, while 85 or more passes.
            if(MXUtilsBigDecimal.getBigDecimal(textField.getText()).compareTo(staffAccountData.getProductMinDiscount().multiply(MXUtilsBigDecimal.getBigDecimal("100"))) == -1){
                CateDialogHelper.showToastDialog(String.format("当前员工整单最低优惠折扣为%s折",MXUtilsBigDecimal.bigDecimal2String_0(staffAccountData.getProductMinDiscount().multiply(MXUtilsBigDecimal.getBigDecimal("100")))),1);
                return;
            }
            // The dialog closes first, then the listener receives the text.
            close();
            if (listener != null){
                listener.setProductDiscount(textField.getText());
            }
        }else {
            // An empty field only shows a toast and keeps the dialog open.
            CateDialogHelper.showToastDialog("输入折扣不能为空",1);
        }
    }
    
    @FXML
    public void cancel(){
        close();
    }

    public void setProductDiscountListener(productDiscountListener listener){
        this.listener = listener;
    }
    
    @FXML
    public void onClick(ActionEvent event){
    	// Clear empties the buffer, delete removes its last character, and every other button
    	// appends its label.
    	keyboardValue = textField.getText().trim();
        Button button =(Button)event.getSource();
        StringBuilder sb = new StringBuilder(keyboardValue);
        if (button == btnDel){
            if (keyboardValue.length() > 0 ){
                keyboardValue = keyboardValue.substring(0, keyboardValue.length()-1);
            }
        }else if(button == btnClear){
            keyboardValue = "";
        }
        else{
            keyboardValue =  sb.append(((Button) event.getSource()).getText()).toString();
        }
        textField.setText(keyboardValue.trim());
        textField.requestFocus();
        textField.selectEnd();
    }
}
