/*
 * Floor toggle used in a dialog: init adds the floor-toggle style class, and initView puts the
 * floor name on the toggle.
 */
package io.ixdenor.pc.cashdesk.controller.flowcell;

import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.cell.MXToggleCellController;
import com.drasatro.javafx.cell.MXToggleCellManager;

import io.ixdenor.pc.cashdesk.model.table.SubbranchFloorData;

import javafx.scene.Node;

public class EatinFloorCellController4Dialog extends MXToggleCellController<SubbranchFloorData> {

    /**
     * Adds no methods; it only gives the floor choose-listener type its own name.
     */
    public interface IEatinFloorOnClick2 extends MXToggleCellManager.ChooseListener<SubbranchFloorData> {
    }
    
    @Override
    protected void init(MXPaneCellManager<SubbranchFloorData> manager, Node view) {
        super.init(manager, view);
        view.getStyleClass().add("floor-toggle");
    }
    
    @Override
    public void initView(int position) {
        getView().setText(getData().getFloorName());
    }
    
}
