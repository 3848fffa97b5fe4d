/*
 * Collects a per-item discount amount for the cashier. The text field is filtered as it changes,
 * and both the on-screen keypad and Enter feed the same field. sure() validates the amount against
 * the staff limit and then passes the text to the registered listener. setStaffAccount must be
 * called before sure() runs, because sure() reads the staff account.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.view.dialog.MXDialogController;
import com.drasatro.javafx.view.field.MXFieldDecimal;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.input.KeyCode;

public class ProductCouponDialogController extends MXDialogController {

    /**
     * Receives the raw field text only after it has passed the empty and staff-limit checks in
     * sure().
     */
    public interface productCouponListener {
        void setProductCoupon(String coupon);
    }
	public static String PANE_NAME = "dialog/product_coupon_dialog";

    @FXML
    private MXFieldDecimal textField;

    private productCouponListener listener;

    //员工账号数据
    private StaffAccountData staffAccountData;
    @FXML
    private Button btnDel,btnPoint;

    /**
     * Scratch buffer for keypad edits; onClick rebuilds it from the field's trimmed text on every
     * press.
     */
    private String keyboardValue="";

    @Override
    protected void onStartRepeat() {
        // Clears the previous entry each time the dialog is shown again, so an old amount is never
        // resubmitted.
        textField.setText("");
        textField.requestFocus();
    }

    @Override
    protected void onControl() {

		// Reverting with setText(oldValue) fires this listener again with the old text, which
		// already passed, so the revert settles. Any parse exception is swallowed and leaves the
		// text as it is.
		textField.textProperty().addListener((observable, oldValue, newValue) -> {
			try {
				if(newValue == null || newValue.isEmpty()){
					return;
				}
				// A lone "-" or "." is refused, so the field never holds an unparsable prefix; a
				// leading minus sign therefore can't be typed first.
				if(newValue.equals("-") || newValue.equals(".")){
					textField.setText(oldValue);
					return;
				}
				// compareTo == 1 means strictly greater: 100001 is reverted, while 100000 is kept.
				if(MXUtilsBigDecimal.getBigDecimal(textField.getText().trim()).compareTo(MXUtilsBigDecimal.getBigDecimal("100000")) == 1){
					textField.setText(oldValue);
					return;
				}
			}catch (Exception e){

			}
		});

        // Enter runs the same validation path as the confirm button.
        textField.setOnKeyPressed(event -> {
            if(event.getCode()== KeyCode.ENTER){
                sure();
            }
        });
    }
    /**
     * Returns this so it can be chained when the dialog is set up.
     */
    public ProductCouponDialogController setStaffAccount(StaffAccountData staffAccountData){
        this.staffAccountData=staffAccountData;
        return this;
    }

    @FXML
    public void sure(){
    	if (textField.getText().trim().isEmpty()){
			CateDialogHelper.showToastDialog("优惠金额不能为空",1);
			return;
		}
    	//1.判断优惠金额是否大于当前员工单品最大优惠金额
        if(MXUtilsBigDecimal.getBigDecimal(textField.getText().trim()).compareTo(staffAccountData.getProductMaxCoupon()) == 1){
        	// If the staff maximum is 10 and the entry is 15, the field is reset to 10 and a toast
        	// shows the limit. The dialog stays open, so the cashier must confirm again.
        	textField.setText(MXUtilsBigDecimal.bigDecimal2String_0(staffAccountData.getProductMaxCoupon()));
			CateDialogHelper.showToastDialog(String.format("当前员工单品最大优惠金额为%s元",MXUtilsBigDecimal.bigDecimal2String_0(staffAccountData.getProductMaxCoupon())),1);
			return;
        }
        // The dialog closes before the listener is notified, so the listener runs with the dialog
        // already gone.
        close();
        if (listener != null){
            listener.setProductCoupon(textField.getText());
        }
    }
    
    @FXML
    public void cancel(){
        close();
    }

    public void setProductCouponListener(productCouponListener listener){
        this.listener = listener;
    }
    
    @FXML
    public void onClick(ActionEvent event){
    	// Delete drops the last character and the point key appends "." to the trimmed text. Any
    	// other key appends its own label, so digit buttons are expected. The result goes through
    	// the text listener above.
    	keyboardValue = textField.getText().trim();
        Button button =(Button)event.getSource();
        StringBuilder sb = new StringBuilder(keyboardValue);
        if (button == btnDel){
            if (keyboardValue.length() > 0 ){
                keyboardValue = keyboardValue.substring(0, keyboardValue.length()-1);
            }
        }
        else if (button == btnPoint){
            keyboardValue =  sb.append(".").toString();
        }
        else{
            keyboardValue =  sb.append(((Button) event.getSource()).getText()).toString();
        }
        textField.setText(keyboardValue.trim());
        textField.requestFocus();
        textField.selectEnd();
    }
}
