/*
 * Renders one CouponData entry as a cell: the title always shows, and the use count shows only
 * while the coupon is selected. The title style switches between a selected class and a normal
 * class.
 */
package io.ixdenor.pc.cashdesk.controller.flowcell;

import com.drasatro.javafx.cell.MXPaneCellController;

import io.ixdenor.pc.cashdesk.model.table.CouponData;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class CollectionCouponCellController extends MXPaneCellController<CouponData> {

    public static final String PANE_NAME = "flowcell/collection_coupon_flow_cell";

    @FXML
    private Label lbName;
    @FXML
    private Label lbUseCount;

    @Override
    public void initView(int position) {
        CouponData item = getData();
        // Clearing all style classes before adding one keeps exactly one of "lb-name-selected" or
        // "lb-name" on the label. It also removes any other class the label had.
        lbName.getStyleClass().clear();
        lbName.setText(item.getTitle());
        lbName.getStyleClass().add(item.isSelected() ? "lb-name-selected" : "lb-name");
        lbUseCount.setText(String.valueOf(item.getUseCount()));
        // The count is written on every call, but an unselected coupon hides it and removes it
        // from layout.
        lbUseCount.setManaged(item.isSelected());
        lbUseCount.setVisible(item.isSelected());
    }
}
