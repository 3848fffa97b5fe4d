/*
 * Toggle cell for a reason list in a dialog: after the base init, the view gets the reason-toggle
 * style class, and initView labels the toggle with the item's reason text.
 */
package io.ixdenor.pc.extend.cashdesk.controller.flowcell;

import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.cell.MXToggleCellController;

import io.ixdenor.pc.extend.cashdesk.model.table.DictReasonData;

import javafx.scene.Node;

public class DictReasonCellController4Dialog extends MXToggleCellController<DictReasonData> {

	@Override
	protected void init(MXPaneCellManager<DictReasonData> manager, Node view) {
		super.init(manager, view);
		view.getStyleClass().add("reason-toggle");
		
	}

	@Override
	public void initView(int position) {
		this.getView().setText(this.getData().getReason());
	}

	

}
