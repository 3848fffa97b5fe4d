/*
 * Renders one coupon in a flow cell: the title label's style and the use-count label both follow
 * the item's selected flag.
 */
package io.ixdenor.pc.cashdesk.controller.flowcell;

import com.drasatro.javafx.cell.MXPaneCellController;

import io.ixdenor.pc.cashdesk.model.table.CouponData;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class CouponCellController extends MXPaneCellController<CouponData> {
    
    public static final String PANE_NAME = "flowcell/coupon_flow_cell";
    
    @FXML private Label lbName;
    @FXML private Label lbUseCount;
    
    @Override
    public void initView(int position) {
        CouponData item = getData();
        
        // Clearing first drops every style class, including any set in the FXML, so exactly one of
        // lb-name or lb-name-selected remains after each bind.
        lbName.getStyleClass().clear();
        lbName.setText(item.getTitle());
        lbName.getStyleClass().add(item.isSelected() ? "lb-name-selected" : "lb-name");
        
        lbUseCount.setText(String.valueOf(item.getUseCount()));
        // When unselected the count is both hidden and unmanaged, so it takes no layout space.
        lbUseCount.setManaged(item.isSelected());
        lbUseCount.setVisible(item.isSelected());
    }
    
}
