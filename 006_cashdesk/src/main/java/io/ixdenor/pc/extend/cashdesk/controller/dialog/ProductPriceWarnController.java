/*
 * Shows a price warning message and reports the user's answer: both buttons close the dialog
 * first, then tell the optional listener true for confirm or false for cancel.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.javafx.view.dialog.MXDialogController;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class ProductPriceWarnController extends MXDialogController {

	public static String PANE_NAME = "dialog/product_price_warn";
	
	private ProductPriceWarnCancelListener cancelListener;

	@FXML
	private Label labelMessage;
	
	public void setProductPriceWarnCancelListener(ProductPriceWarnCancelListener cancelListener){
		this.cancelListener = cancelListener;
	}
	
	public void setProductPriceWarnInfo(String message){
		this.labelMessage.setText(message);
	}
	
	@FXML
	public void onConfirm(){
		close();
		if (cancelListener != null)
			cancelListener.onListening(true);
	}
	
	@FXML
	public void onCancel(){
		close();
		if (cancelListener != null)
			cancelListener.onListening(false);
	}

    /**
     * 产品价格警告接口
     *
     */
    public interface ProductPriceWarnCancelListener {
        
    	/**
    	 * Receives true from onConfirm and false from onCancel, after the dialog has closed.
    	 */
    	public void onListening(boolean confirm);
    	
    }
	
}
