/*
 * Cell controller for a dialog toggle whose text is the cell's integer followed by a fixed suffix;
 * init also tags the view with the table-toggle style class.
 */
package io.ixdenor.pc.cashdesk.controller.flowcell;

import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.cell.MXToggleCellController;

import javafx.scene.Node;

public class CountCellController4Dialog extends MXToggleCellController<Integer> {
    
    @Override
    protected void init(MXPaneCellManager<Integer> manager, Node view) {
        super.init(manager, view);
        view.getStyleClass().add("table-toggle");
    }
    
    @Override
    public void initView(int position) {
        getView().setText(String.format("%s 人", getData()));
    }
    
}
