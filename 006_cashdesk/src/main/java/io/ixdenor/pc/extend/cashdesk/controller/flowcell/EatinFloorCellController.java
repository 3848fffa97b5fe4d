/*
 * Shows one floor as a toggle button with an optional count badge and keeps the toggle tied to the
 * cell manager's selection. The listener added in init, after the base setup, asks the manager to
 * select this position when toggled on, and onSeleted writes the manager's state back into the
 * button.
 */
package io.ixdenor.pc.extend.cashdesk.controller.flowcell;

import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.cell.MXSelectedCellController;

import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchFloorData;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;

public class EatinFloorCellController extends MXSelectedCellController<SubbranchFloorData> {

	public final static String PANE_NAME = "flowcell/eatin_floor_flow_cell";

	@FXML
	private ToggleButton tbSelect;

	@FXML
	private Label lbCount;

	@Override
	protected void init(MXPaneCellManager<SubbranchFloorData> manager, Node view) {
		super.init(manager, view);
		

		tbSelect.selectedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				if (newValue) {
					if (EatinFloorCellController.this.getManager().getSelectedData() != EatinFloorCellController.this.getData()) {
						EatinFloorCellController.this.getManager().select(EatinFloorCellController.this.position);
					}
				} else {
					// Turning off the floor that is still selected turns it back on, so only
					// picking another floor changes the selection.
					if (EatinFloorCellController.this.getManager().getSelectedData() == EatinFloorCellController.this.getData()) {
						tbSelect.setSelected(true);
					}
				}
			}
		});
	}

	@Override
	public void initView(int position) {
		tbSelect.setText(getData().getFloorName());
		SubbranchFloorData item = getData();
		// A zero count hides the badge and, by unmanaging it, frees its layout space; the text is
		// still set, so count 0 leaves a hidden "0".
		lbCount.setVisible(item.getCount() != 0);
		lbCount.setManaged(item.getCount() != 0);
		lbCount.setText(String.valueOf(item.getCount()));
	}

	@Override
	public void onSeleted(boolean selected) {
		if (tbSelect.isSelected() != selected) {
			tbSelect.setSelected(selected);
		}
	}
}
