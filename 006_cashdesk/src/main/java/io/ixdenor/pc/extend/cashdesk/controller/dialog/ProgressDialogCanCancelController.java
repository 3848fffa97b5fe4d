/*
 * Backs a dialog that shows a message and a progress indicator the user can dismiss. Each time the
 * dialog starts, the indicator is shown and laid out; on hide it is removed from the layout.
 * Cancelling closes the dialog and then notifies an optional listener.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.javafx.view.dialog.MXDialogController;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;

public class ProgressDialogCanCancelController extends MXDialogController {
	public static String PANE_NAME = "dialog/progress_can_cancel_dialog";

	@FXML
	private Label labelMessage;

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

	public void setMessage(String message) {
		labelMessage.setText(message);
	}

	@FXML
	public void goCancel() {
		// The dialog closes before the listener runs, so the listener sees it already gone. With
		// no listener set, cancelling just closes.
		close();
		if(cancelListenner != null) {
			cancelListenner.onCancel();
		}
	}

	public void setCancelListenner(CancelListenner cancelListenner) {
		this.cancelListenner = cancelListenner;
	}

	public interface CancelListenner {
		public void onCancel();
	}

}
