/*
 * A message dialog with a progress indicator that is shown when the dialog starts again and hidden
 * when it hides.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.javafx.view.dialog.MXDialogController;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;

public class PopupDialogController extends MXDialogController {
	public static String PANE_NAME = "dialog/popup_dialog";
	@FXML
	private Label labelMessage;
	@FXML
	ProgressIndicator progress;

	@Override
	protected void onStartRepeat() {
		progress.setVisible(true);
		// Setting managed along with visible means the hidden indicator also gives up its layout
		// space.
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
}
