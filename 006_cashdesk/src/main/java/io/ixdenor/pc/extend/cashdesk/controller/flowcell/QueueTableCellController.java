/*
 * Drives a toggle-button cell for a queue table group and keeps the button in step with the
 * manager's single selection.
 */
package io.ixdenor.pc.extend.cashdesk.controller.flowcell;

import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.cell.MXSelectedCellController;

import io.ixdenor.pc.extend.cashdesk.model.table.QueueTableData;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;

public class QueueTableCellController extends MXSelectedCellController<QueueTableData> {
	public static final String PANE_NAME = "flowcell/queue_table_flow_cell";
	
	@FXML
	private ToggleButton tbSelect;
	@FXML
	private Label lbTableName;
	@FXML
	private Label lbCount;
	
	@Override
	protected void init(MXPaneCellManager<QueueTableData> manager, Node view) {
		super.init(manager, view);
		
		// Checking the button asks the manager to select this position, unless the manager already
		// holds this cell's data. Unchecking the currently selected cell is undone, so the
		// selection can only move by picking another cell.
		tbSelect.selectedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				if(newValue) {
					if(getManager().getSelectedData() != getData()) {
						getManager().select(position);
					}
				} else {
					if(getManager().getSelectedData() == getData()) {
						tbSelect.setSelected(true);
					}
				}
			}
		});
	}
	
	
	public void initView(int position) {
		QueueTableData item = getData();
		// A positive history count switches the cell to the history label with the count and hides
		// the queue badge. Otherwise the cell shows the table type, and the badge appears only for
		// a positive queueing count.
		if(item.getHisturyCount() > 0) {
			lbCount.setVisible(false);
			lbTableName.setText(String.format("历史(%s)", item.getHisturyCount()));
		} else {
			lbTableName.setText(item.getTableType());
			if(item.getQueueingCount() > 0) {
				lbCount.setVisible(true);
				lbCount.setText(String.valueOf(item.getQueueingCount()));
			}else {
				lbCount.setVisible(false);
			}
		}
	}
	
	protected void onSeleted(boolean flag) {
		// Sets the button only when the value changes, which avoids firing the listener again with
		// the same value.
		if(tbSelect.isSelected() != flag)
			tbSelect.setSelected(flag);
	}
}
