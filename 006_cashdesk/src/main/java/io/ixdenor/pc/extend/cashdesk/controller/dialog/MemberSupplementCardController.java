/*
 * Collects a card number for issuing a replacement card. sure() rejects empty input with a toast.
 * Otherwise it closes the dialog and passes the text, untrimmed, to the registered callback.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;

import javafx.fxml.FXML;
import javafx.scene.control.TextField;

public class MemberSupplementCardController extends MXDialogController {
    public static String PANE_NAME = "dialog/member_supplement_card";

    @FXML
    private TextField textField;
    private SupplementCardConfirm supplementCardConfirm;

    @FXML
    public void sure() {
        // Only a zero-length string is rejected here, since the text is not trimmed first.
        if (!textField.getText().isEmpty()) {
            // The dialog is closed before the callback runs, and a missing callback just closes
            // it.
            close();

            if (null != supplementCardConfirm) {
                supplementCardConfirm.setCardNumberConfirm(textField.getText());
            }
        } else {
            CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("tips_input_the_member_car_number"), 1);
        }
    }

    @FXML
    public void cancel() {
        close();
    }

    public void setSupplementCardConfirm(SupplementCardConfirm supplementCardConfirm) {
        this.supplementCardConfirm = supplementCardConfirm;
    }

    public interface SupplementCardConfirm {
        void setCardNumberConfirm(String cardNumber);
    }
}
