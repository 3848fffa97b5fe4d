/*
 * An error dialog controller with a single acknowledgement button; callers set the title and
 * message and may register an ErrorListener.
 */
package io.ixdenor.pc.cashdesk.controller.dialog.system;

import com.drasatro.javafx.view.dialog.MXDialogController;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class ErrorController extends MXDialogController {

	public static String PANE_NAME = "dialog/system/error";
	
	public interface ErrorListener {
		void onSubmit();
	}
	
	@FXML Label message;
	@FXML Label title;
	
	private ErrorListener onErrorListener;

	public void setTitle(String title) {
		this.title.setText(title);
	}

	public ErrorController setMessage(String message) {
		this.message.setText(message);
		return this;
	}
	
	@FXML
	public void onSubmit() {
		// Unlike the confirm dialog, the listener runs before the dialog closes.
		if(onErrorListener!=null) onErrorListener.onSubmit();
		close();
	}

	public void setOnErrorListener(ErrorListener onErrorListener) {
		this.onErrorListener = onErrorListener;
	}
	
	
}
