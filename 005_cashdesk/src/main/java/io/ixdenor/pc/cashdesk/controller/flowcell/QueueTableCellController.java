/*
 * Shows one queue table type as a single-selection cell. The toggle button and the manager's
 * selected item are kept in step in both directions. Pressing the toggle asks the manager to
 * select this position. onSeleted pushes the manager's choice back to the toggle. The cell
 * displays either a history count or the table type with its waiting count.
 */
package io.ixdenor.pc.cashdesk.controller.flowcell;

import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.cell.MXSelectedCellController;

import io.ixdenor.pc.cashdesk.model.table.QueueTableData;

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
		tbSelect.selectedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable,
					Boolean oldValue, Boolean newValue) {
				// Selecting calls manager.select only if this item is not already selected, which
				// prevents a loop with onSeleted. Unselecting the item the manager holds as
				// selected re-selects the toggle, so a click cannot leave the group with nothing
				// selected.
				if (newValue) {
					if (getManager().getSelectedData() != getData()) {
						getManager().select(position);
					}
				} else {
					if (getManager().getSelectedData() == getData()) {
						tbSelect.setSelected(true);
					}
				}
			}
		});
	}

	@Override
	public void initView(int position) {
		QueueTableData item = getData();
		// A positive history count turns the cell into the history entry, shown as "历史(n)" with
		// the queue count hidden. For example, 3 shows "历史(3)".
		if (item.getHisturyCount() > 0) {
			lbCount.setVisible(false);
			lbTableName.setText(String.format("历史(%s)", item.getHisturyCount()));
		} else {
			lbTableName.setText(item.getTableType());
			// The waiting-count badge is visible only when more than zero entries are queued.
			if (item.getQueueingCount() > 0) {
				lbCount.setVisible(true);
				lbCount.setText(String.valueOf(item.getQueueingCount()));
			} else {
				lbCount.setVisible(false);
			}
			
		}
	}

	@Override
	protected void onSeleted(boolean selected) {
		// The toggle is set only when it differs from the selected argument, so the listener is
		// not fired again for an unchanged state.
		if (tbSelect.isSelected() != selected) {
			tbSelect.setSelected(selected);
		}
	}
	
}
