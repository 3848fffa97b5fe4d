/*
 * Toggle cell for picking a floor in a dialog: after the base init, the view gets the floor-toggle
 * style class, and initView labels the toggle with the floor name.
 */
package io.ixdenor.pc.extend.cashdesk.controller.flowcell;

import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.cell.MXToggleCellController;

import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchFloorData;

import javafx.scene.Node;

public class EatinFloorCellController4Dialog extends MXToggleCellController<SubbranchFloorData> {

	@Override
	protected void init(MXPaneCellManager<SubbranchFloorData> manager, Node view) {
		super.init(manager, view);
		view.getStyleClass().add("floor-toggle");
	}

	@Override
	public void initView(int position) {
		this.getView().setText(this.getData().getFloorName());
	}

	

}
