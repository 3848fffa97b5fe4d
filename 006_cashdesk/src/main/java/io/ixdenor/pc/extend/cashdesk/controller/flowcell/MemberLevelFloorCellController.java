/*
 * Draws one member level as a toggle and name label, taking both the toggle state and the
 * label-selected style from the item's selected flag.
 */
package io.ixdenor.pc.extend.cashdesk.controller.flowcell;

import com.drasatro.javafx.cell.MXPaneCellController;

import io.ixdenor.pc.extend.cashdesk.model.table.MemberTypeName;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;

public class MemberLevelFloorCellController extends MXPaneCellController<MemberTypeName> {

	public final static String PANE_NAME = "flowcell/member_level_flow_cell";
	@FXML
	private ToggleButton tbSelect;
	@FXML
	private Label lbName;

	@Override
	public void initView(int position) {
		MemberTypeName item = getData();
		lbName.setText(item.getName());
		tbSelect.setSelected(item.isSelected());

		if (item.isSelected()) {
			lbName.getStyleClass().add("label-selected");
		} else {
			// removeAll clears every copy of the class, including repeats added by earlier redraws
			// of a selected item.
			lbName.getStyleClass().removeAll("label-selected");
		}
	}
}
