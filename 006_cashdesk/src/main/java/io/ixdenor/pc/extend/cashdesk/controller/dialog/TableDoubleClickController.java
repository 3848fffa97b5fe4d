/*
 * Action chooser for a single table. setTableData shows the table name and only the buttons that
 * fit the table's status. Each button closes the dialog and reports a type code to the listener: 1
 * for clear table, 2 for continue ordering, 3 for checkout. The listener must be set before any
 * button is pressed, because the handlers call it directly.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchTableData;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

public class TableDoubleClickController extends MXDialogController {
    public static String PANE_NAME = "dialog/table_double_click";

    private DoubleClickConfirmListener confirmListener;

    @FXML
    private Label lbTableName;
    @FXML
    private Button btnClearTable;
    @FXML
    private Button btnContinueOrder;
    @FXML
    private Button btnCheckout;

    @Override
    protected void onControl() {
        btnCheckout.setOnAction(event -> {
            close();
            confirmListener.onConfirm(3);
        });
        btnClearTable.setOnAction(event -> {
            close();
            confirmListener.onConfirm(1);
        });
        btnContinueOrder.setOnAction(event -> {
            close();
            confirmListener.onConfirm(2);
        });
    }

    /**
     * Every button is hidden and unmanaged first so nothing from an earlier table remains. Being
     * unmanaged also takes a button out of layout, so the visible ones close up. Status 2 shows
     * clear and continue. Statuses 3 and 4 show the same pair, plus checkout when
     * isExtentionCheckout is true. Status 5 shows only clear, and any other status shows no
     * buttons.
     */
    public void setTableData(SubbranchTableData currTableData) {
        lbTableName.setText(currTableData.getTableName());
        btnClearTable.setManaged(false);
        btnContinueOrder.setManaged(false);
        btnCheckout.setManaged(false);
        btnClearTable.setVisible(false);
        btnContinueOrder.setVisible(false);
        btnCheckout.setVisible(false);
        switch (currTableData.getStatus()) {
            case 2:
                btnClearTable.setManaged(true);
                btnContinueOrder.setManaged(true);
                btnClearTable.setVisible(true);
                btnContinueOrder.setVisible(true);
                break;
            case 3:
            case 4:
                btnClearTable.setManaged(true);
                btnContinueOrder.setManaged(true);
                btnClearTable.setVisible(true);
                btnContinueOrder.setVisible(true);
                if (CateSerializableManager.getInstance().isExtentionCheckout()) {
                    btnCheckout.setManaged(true);
                    btnCheckout.setVisible(true);
                }
                break;
            case 5:
                btnClearTable.setManaged(true);
                btnClearTable.setVisible(true);
                break;
            default:
                break;
        }
        // Tables on the floor whose id getRecheckoutFloorId returns never offer clear, whatever
        // their status. For example, a status 5 table there is left with no action button.
        if (currTableData.getFloorId() == CateSerializableManager.getInstance().getRecheckoutFloorId()) {
            btnClearTable.setManaged(false);
            btnClearTable.setVisible(false);
        }
    }

    @FXML
    public void cancel() {
        close();
    }


    public void setConfirmListener(DoubleClickConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public interface DoubleClickConfirmListener {
        void onConfirm(int type);
    }
}
