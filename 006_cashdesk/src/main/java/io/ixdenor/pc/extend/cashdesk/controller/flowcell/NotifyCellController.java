/*
 * Toggle cell for a notification: after the base init, the view gets the table-toggle style class,
 * and initView labels the toggle button with the notification's content.
 */
package io.ixdenor.pc.extend.cashdesk.controller.flowcell;

import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.cell.MXToggleCellController;

import io.ixdenor.pc.extend.cashdesk.model.table.NotifyData;

import javafx.scene.Node;
import javafx.scene.control.ToggleButton;

public class NotifyCellController extends MXToggleCellController<NotifyData> {

	@Override
	protected void init(MXPaneCellManager<NotifyData> manager, Node view) {
		super.init(manager, view);
		view.getStyleClass().add("table-toggle");
	}

	@Override
	public void initView(int position) {
		ToggleButton node = getView();

		node.setText(this.getData().getContent());
	}
}
