/*
 * Shows a message with a progress spinner. The spinner is made visible and managed each time the
 * dialog starts, and hidden and unmanaged on hide so it takes no layout space. Cancel closes the
 * dialog and notifies the listener.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.javafx.view.dialog.MXDialogController;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;

/**
 * 点餐界面操作进度对话框
 */
public class CheckoutProgressDialogController extends MXDialogController {

	public static String PANE_NAME = "dialog/checkout_progress_dialog";

	@FXML
	private Label labelMessage;
	/**
	 * 取消监听
	 */
	private CancelListenner cancelListenner;

	@FXML
	ProgressIndicator progress;
	@Override
	protected void onStartRepeat() {
		progress.setVisible(true);
		progress.setManaged(true);
	}

	@Override
	public void onHide() {
		progress.setVisible(false);
		progress.setManaged(false);
	}

	/**
	 * 展示的文字
	 */
	public void setMessage(String message) {
		labelMessage.setText(message);
	}

	@FXML
	public void goCancel() {
		// The dialog is closed before onCancel runs, so the listener sees it already closed.
		close();
		cancelListenner.onCancel();
	}

	public void setCancelListenner(CancelListenner cancelListenner) {
		this.cancelListenner = cancelListenner;
	}

	public static interface CancelListenner {
		void onCancel();
	}
}
