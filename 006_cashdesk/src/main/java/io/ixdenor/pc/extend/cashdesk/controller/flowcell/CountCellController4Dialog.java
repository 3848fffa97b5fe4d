/*
 * A toggle cell for choosing a head count in a dialog. It adds the table-toggle style when
 * initialised and labels itself with the number plus 人; for example, data 4 shows "4 人".
 */
package io.ixdenor.pc.extend.cashdesk.controller.flowcell;

import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.cell.MXToggleCellController;

import javafx.scene.Node;

public class CountCellController4Dialog extends MXToggleCellController<Integer>{


	@Override
	protected void init(MXPaneCellManager<Integer> manager, Node view) {
		super.init(manager, view);
		// The style is added after super.init, so the view is already bound when the class is
		// attached.
		view.getStyleClass().add("table-toggle");
	}

	@Override
	public void initView(int position) {
		getView().setText(String.format("%s 人", getData()));
	}
}
