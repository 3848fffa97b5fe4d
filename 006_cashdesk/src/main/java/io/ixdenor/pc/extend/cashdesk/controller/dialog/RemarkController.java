/*
 * Backs a dialog for editing a remark. setRemark preloads the text area and focuses it. sure
 * rejects blank text, and otherwise closes and passes the trimmed remark to an optional listener.
 * cancel just closes.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;

import javafx.fxml.FXML;
import javafx.scene.control.TextArea;

public class RemarkController extends MXDialogController {
	public static final String PANE_NAME = "dialog/remark";
	@FXML
	private TextArea taRemark;

	private RemarkListener listener;

	public RemarkController setRemark(String remark) {
		// Null or empty input clears the area, so text from a previous showing does not linger.
		if (remark != null && !remark.isEmpty()) {
			taRemark.setText(remark);
		} else {
			taRemark.clear();
		}
		taRemark.requestFocus();
		return this;
	}

	@FXML
	public void sure() {
		// Whitespace-only text counts as empty, and the dialog stays open.
		if (taRemark.getText().trim().isEmpty()) {
			CateDialogHelper.showToastDialog("备注不能为空!", 1);
		} else {
			close();
			if (listener != null) {
				listener.onConfirm(taRemark.getText().trim());
			}
		}
	}

	@FXML
	public void cancel() {
		close();
	}

	public void setRemarkListener(RemarkListener listener) {
		this.listener = listener;
	}

	public interface RemarkListener {
		public void onConfirm(String remark);
	}
}
