package io.ixdenor.pc.cashdesk.controller.dialog.system;

import com.drasatro.javafx.view.dialog.MXDialogController;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

/**
 * A notice with one button that only closes it. While it is showing, a newer notice replaces the
 * text instead of opening another dialog.
 */
public class InformationController extends MXDialogController {

	public static String PANE_NAME = "dialog/system/information";

	@FXML Label message;
	@FXML Label title;

	public void setTitle(String title) {
		this.title.setText(title);
	}

	public InformationController setMessage(String message) {
		this.message.setText(message);
		return this;
	}

	@FXML
	public void onSubmit() {
		close();
	}
}
