/*
 * Shows one table in the cancel-table dialog as a toggle: selected, with white text, when it is
 * the dialog's current table. It adds a coloured status badge for statuses 2 to 5 and hides the
 * badge for any other status. Without an open CancelTableController, the toggle is cleared and the
 * text uses the default colour.
 */
package io.ixdenor.pc.cashdesk.controller.flowcell;

import com.drasatro.javafx.cell.MXPaneCellController;
import com.drasatro.javafx.core.MXController;

import io.ixdenor.pc.cashdesk.controller.dialog.CancelTableController;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;

public class CancelTableCellController extends MXPaneCellController<SubbranchTableData> {

    public static final String PANE_NAME = "flowcell/cancel_table_flow_cell";

    @FXML
    ToggleButton tbSelect;
    @FXML
    Label lbTableName;
    @FXML
    Label lbStatus;

    @Override
    public void initView(int position) {
        SubbranchTableData tableData = getData();

        if (MXController.getController(CancelTableController.class) != null) {
            SubbranchTableData data = MXController.getController(CancelTableController.class).getCurrTableData();
            // This is an identity comparison, so the cell is selected only when the dialog holds
            // this same SubbranchTableData object, not an equal copy.
            tbSelect.setSelected(data == tableData);
            lbTableName.setStyle(String.format("-fx-text-fill: %s ;", data == tableData ? "white" : "#333333"));
        } else {
            tbSelect.setSelected(false);
            lbTableName.setStyle("-fx-text-fill: #333333 ;");
        }
        lbTableName.setText(tableData.getTableName());

        // The badge is made visible first so that only the default branch hides it. Statuses 3 and
        // 4 share the same text and colour.
        lbStatus.setVisible(true);
        switch (tableData.getStatus()) {
            case 2:
                lbStatus.setText("待点单");
                lbStatus.setStyle("-fx-background-color: #5EB11B;");
                break;
            case 3:
            case 4:
                lbStatus.setText("待收银");
                lbStatus.setStyle("-fx-background-color: #ED622C;");
                break;
            case 5:
                lbStatus.setText("已结账");
                lbStatus.setStyle("-fx-background-color: #333333;");
                break;
            default:
                lbStatus.setVisible(false);
                break;
        }
    }
}
