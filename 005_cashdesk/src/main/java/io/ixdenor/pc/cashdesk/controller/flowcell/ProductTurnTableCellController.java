/*
 * Renders one table as a cell: its selected toggle comes from the item's isTurnIsSelected, and it
 * shows the table name and a status label. The status text and style are looked up by status index
 * in ApplicationConfig arrays.
 */
package io.ixdenor.pc.cashdesk.controller.flowcell;

import com.drasatro.javafx.cell.MXPaneCellController;

import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;

public class ProductTurnTableCellController extends MXPaneCellController<SubbranchTableData> {

	public static final String PANE_NAME = "flowcell/product_turn_table_flow_cell";

	@FXML
	ToggleButton tbIsSelected;

	@FXML
	Label tableName;

	@FXML
	Label tableStatus;

	@Override
	public void initView(int position) {
		SubbranchTableData item = getData();
		tbIsSelected.setSelected(item.isTurnIsSelected());
		tableName.setText(item.getTableName());
		// Any status above 5 uses index 0 of both arrays. Statuses 0 to 5 index the arrays
		// directly.
		if (item.getStatus() > 5) {
			tableStatus.setText(ApplicationConfig.TABLE_STATUS[0]);
		} else {
			tableStatus.setText(ApplicationConfig.TABLE_STATUS[item.getStatus()]);
		}
		tableStatus.setStyle(ApplicationConfig.TABLE_STATUS_BACKGROUND[item.getStatus() > 5 ? 0 : item.getStatus()]);
	}

}
