/*
 * Shows a booking check-in reminder whose label shows the table name passed to showTableName, and
 * closes the dialog on cancel.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.javafx.view.dialog.MXDialogController;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

/**
 * description: 签到提醒
 **/
public class BookArriveTipsController extends MXDialogController {

    public static String PANE_NAME = "dialog/book_arrive_tips";

    @FXML
    private Label labelTableName;

    /**
     * Empty start hook; nothing is set up when the dialog opens.
     */
    protected void onStart() {
    }

    public void showTableName(String tableName) {
        labelTableName.setText(tableName);
    }

    @FXML
    public void onCancel() {
        close();
    }
}
