/*
 * Renders one table cell in the cancel-table list. The cell counts as selected when its data is
 * the exact object that an open CancelTableController reports as current. It then shows the table
 * name and turns the status code into a coloured badge.
 */
package io.ixdenor.pc.extend.cashdesk.controller.flowcell;

import com.drasatro.javafx.cell.MXPaneCellController;
import com.drasatro.javafx.core.MXController;

import io.ixdenor.pc.extend.cashdesk.controller.dialog.CancelTableController;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchTableData;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;

public class CancelTableCellController extends MXPaneCellController<SubbranchTableData> {

    public static  final String PANE_NAME = "flowcell/cancel_table_flow_cell";

    @FXML
    ToggleButton tbSelect;
    @FXML
    Label lbTableName;

    @FXML
    Label lbStatus;

    @Override
    public void initView(int position) {
        SubbranchTableData tableData = getData();
        // A null controller means no cancel dialog is registered, so every cell is drawn
        // unselected with dark text.
        if (MXController.getController(CancelTableController.class)!=null) {
            SubbranchTableData data = MXController.getController(CancelTableController.class).getCurrTableData();
            // The check is identity (==), not equals, so only the very object the dialog holds is
            // marked selected.
            tbSelect.setSelected(data==tableData);
            lbTableName.setStyle(String.format("-fx-text-fill: %s ;", data==tableData?"white":"#333333"));
        }else {
            tbSelect.setSelected(false);
            lbTableName.setStyle("-fx-text-fill: #333333 ;");
        }
        lbTableName.setText(tableData.getTableName());
        // The label is made visible before the switch because only the default branch hides it.
        // Without this, a label hidden by one initView call would stay hidden on later calls.
        lbStatus.setVisible(true);
        // Codes 3 and 4 share the same 待收银 badge. Any code outside 2 to 5 hides the badge; for
        // example, status 1 shows nothing.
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
