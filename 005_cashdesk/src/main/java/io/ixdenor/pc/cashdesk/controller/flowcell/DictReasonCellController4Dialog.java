/*
 * Toggle cell for a reason entry: init adds the reason-toggle style class, and initView shows the
 * data's reason text on the toggle.
 */
package io.ixdenor.pc.cashdesk.controller.flowcell;

import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.cell.MXToggleCellController;

import io.ixdenor.pc.cashdesk.model.table.DictReasonData;

import javafx.scene.Node;

public class DictReasonCellController4Dialog extends MXToggleCellController<DictReasonData> {
    
    @Override
    protected void init(MXPaneCellManager<DictReasonData> manager, Node view) {
        super.init(manager, view);
        view.getStyleClass().add("reason-toggle");
    }
    
    @Override
    public void initView(int position) {
        getView().setText(getData().getReason());
    }
}
