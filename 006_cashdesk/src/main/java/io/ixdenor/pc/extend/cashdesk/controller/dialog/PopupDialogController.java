/*
 * Message dialog whose label is set by setMessage and which closeMainDialog closes through the
 * base close.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.javafx.view.dialog.MXDialogController;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class PopupDialogController extends MXDialogController{
	public static String PANE_NAME = "dialog/popup_dialog";
	
	@FXML
	private Label labelMessage;
	
	public void setMessage(String message) {
		labelMessage.setText(message);
	}
	
	public void closeMainDialog() {
		close();
	}
}
