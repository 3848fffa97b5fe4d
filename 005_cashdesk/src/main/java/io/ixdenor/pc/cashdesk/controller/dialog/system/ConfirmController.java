/*
 * A confirmation dialog controller. Callers set the title and message and register a
 * ConfirmListener. The FXML buttons close the dialog and then notify the listener of submit or
 * cancel.
 */
package io.ixdenor.pc.cashdesk.controller.dialog.system;

import com.drasatro.javafx.view.dialog.MXDialogController;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class ConfirmController extends MXDialogController {

	public static String PANE_NAME = "dialog/system/confirm";
	
	public interface ConfirmListener {
		void onSubmit();
		default void onCancel() {}
	}
	
	@FXML Label message;
	@FXML Label title;
	
	private ConfirmListener onConfirmListener;

	/**
	 * The dialog closes first, then onCancel runs, which does nothing unless the listener
	 * overrides it.
	 */
	@FXML
	public void onClose() {
		close();
		if(onConfirmListener!=null) onConfirmListener.onCancel();
	}
	
	public void setTitle(String title) {
		this.title.setText(title);
	}

	public ConfirmController setMessage(String message) {
		this.message.setText(message);
		return this;
	}
	
	@FXML
	public void onSubmit() {
		close();
		if(onConfirmListener!=null) onConfirmListener.onSubmit();
	}

	public void setOnConfirmListener(ConfirmListener onConfirmListener) {
		this.onConfirmListener = onConfirmListener;
	}
	
}
