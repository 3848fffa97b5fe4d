/*
 * A one-button warning dialog: setTitle and setMessage fill the two FXML labels, setMessage
 * returns this so calls can be chained, and onSubmit only closes it.
 */
package io.ixdenor.pc.cashdesk.controller.dialog.system;

import com.drasatro.javafx.view.dialog.MXDialogController;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

/**
 * A warning with one button that only closes it.
 */
public class WarningController extends MXDialogController {

	public static String PANE_NAME = "dialog/system/warning";

	@FXML Label message;
	@FXML Label title;

	public void setTitle(String title) {
		this.title.setText(title);
	}

	public WarningController setMessage(String message) {
		this.message.setText(message);
		return this;
	}

	@FXML
	public void onSubmit() {
		close();
	}
}
