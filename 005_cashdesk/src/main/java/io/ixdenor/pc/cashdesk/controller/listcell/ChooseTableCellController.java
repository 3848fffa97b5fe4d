/*
 * Shows a floor's name in one row of a table-choosing list; initialize does nothing, and initView
 * only sets the label from the SubbranchFloorData.
 */
package io.ixdenor.pc.cashdesk.controller.listcell;

import com.drasatro.javafx.cell.MXListCellController;

import io.ixdenor.pc.cashdesk.model.table.SubbranchFloorData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class ChooseTableCellController implements MXListCellController<SubbranchFloorData> {
	public static final String PANE_NAME = "listcell/choose_table_list_cell";

	@FXML private Label labelFloor;
	public void initialize(URL location, ResourceBundle resources) {
	}

	@Override
	public void initView(int index, SubbranchFloorData item, boolean empty) {
		labelFloor.setText(item.getFloorName());
	}
}
