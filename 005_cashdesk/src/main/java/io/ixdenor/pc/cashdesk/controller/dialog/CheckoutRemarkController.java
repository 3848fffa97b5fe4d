/*
 * Edits a free-text remark. setRemark fills the text area only once it has been injected, sure
 * closes the dialog and passes the trimmed text to the listener, and cancel just closes.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.javafx.view.dialog.MXDialogController;

import javafx.fxml.FXML;
import javafx.scene.control.TextArea;

public class CheckoutRemarkController extends MXDialogController {
	public static String PANE_NAME = "dialog/checkout_remark";

	@FXML
	private TextArea taRemark;

	private CheckoutRemarkListener listener;

	public void setRemark(String remark) {
		if (taRemark != null) {
			taRemark.setText(remark);
		}
	}

	@FXML
	public void onSure() {
		close();
		if (listener != null) {
			listener.onConfirm(taRemark.getText().trim());
		}
	}

	@FXML
	public void onCancel() {
		close();
	}

	public void setCheckoutRemarkListenerListener(CheckoutRemarkListener listener) {
		this.listener = listener;
	}

	public static interface CheckoutRemarkListener {
		void onConfirm(String remark);
	}
}
