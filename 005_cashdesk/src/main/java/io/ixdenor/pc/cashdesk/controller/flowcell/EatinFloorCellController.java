/*
 * Floor tab for the eat-in view: a toggle shows the floor name and a badge shows its count. A
 * listener keeps the toggle and the cell manager's selection in step, and the manager pushes
 * selection changes back through onSeleted.
 */
package io.ixdenor.pc.cashdesk.controller.flowcell;

import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.cell.MXSelectedCellController;

import io.ixdenor.pc.cashdesk.model.table.SubbranchFloorData;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;

public class EatinFloorCellController extends MXSelectedCellController<SubbranchFloorData> {
    
    public static final String PANE_NAME = "flowcell/eatin_floor_flow_cell";
    
    @FXML private ToggleButton tbSelect;
    @FXML private Label lbCount;
    
    @Override
    protected void init(MXPaneCellManager<SubbranchFloorData> manager, Node view) {
        super.init(manager, view);
        
        // The listener is added after super.init so getManager is available when it fires.
        // Checking selects this position unless its data is already selected, and unchecking the
        // selected floor is reverted.
        tbSelect.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (newValue) { // 如果为选中则判断选择状态是否是同一个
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
        tbSelect.setText(getData().getFloorName());
        
        SubbranchFloorData item = getData();
        // A zero count hides the badge and removes it from layout; a count of 3 shows the badge
        // with 3.
        lbCount.setVisible(item.getCount() != 0);
        lbCount.setManaged(item.getCount() != 0);
        lbCount.setText(String.valueOf(item.getCount()));
    }
    
    @Override
    public void onSeleted(boolean selected) {
        // The toggle is changed only when it differs from the manager's state, and the change then
        // passes through the listener.
        if (tbSelect.isSelected() != selected) {
            tbSelect.setSelected(selected);
        }
    }
}
