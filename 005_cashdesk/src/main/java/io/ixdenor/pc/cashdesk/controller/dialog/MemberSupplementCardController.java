/*
 * Reads a card number from a text field and passes it to the registered callback on confirm.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;

import javafx.fxml.FXML;
import javafx.scene.control.TextField;

/**
 * 功能：会员补录卡号
 */

public class MemberSupplementCardController extends MXDialogController {

    public static String PANE_NAME = "dialog/member_supplement_card";

    @FXML
    private TextField textField;

    private SupplementCardConfirm supplementCardConfirm;  //补充卡号回调

    @FXML
    public void sure(){

        // An empty field and a missing callback show the same prompt and keep the dialog open; the
        // text is not trimmed, so spaces alone count as input.
        if (textField.getText().isEmpty() || supplementCardConfirm == null){

            CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("tips_input_the_member_car_number"), 1);
        } else {

            close();
            // The dialog is closed before the callback runs.
            if(supplementCardConfirm != null){

                supplementCardConfirm.setCardNumberConfirm(textField.getText());
            }
        }
    }

    @FXML
    public void cancel(){

        close();
    }

    public void setSupplementCardConfirm(SupplementCardConfirm supplementCardConfirm){

        this.supplementCardConfirm = supplementCardConfirm;
    }

    public interface SupplementCardConfirm{

        public void setCardNumberConfirm(String cardNumber);
    }


}
