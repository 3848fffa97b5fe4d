/*
 * Dialog for entering a remark that is not blank. setRemark fills or clears the text area, focuses
 * it and returns this for chaining. sure rejects blank text with a toast; otherwise it closes and
 * passes the trimmed text to the RemarkListener.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;

import javafx.fxml.FXML;
import javafx.scene.control.TextArea;

public class RemarkController extends MXDialogController {
    public static final String PANE_NAME = "dialog/remark";

    @FXML
    private TextArea taRemark;

    private RemarkListener listener;


    public RemarkController setRemark(String remark) {
        if (remark == null || remark.isEmpty()) {
            this.taRemark.clear();
        } else {
            this.taRemark.setText(remark);
        }
        taRemark.requestFocus();
        return this;
    }

    @FXML
    public void sure() {
        // Text that is only whitespace counts as empty. The listener gets trimmed text, so "  no
        // onion " arrives as "no onion".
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
        void onConfirm(String remark);
    }
}
