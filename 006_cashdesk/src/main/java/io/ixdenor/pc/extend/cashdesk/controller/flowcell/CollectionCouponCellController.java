/*
 * Draws a coupon cell: the title is styled as selected or not, and the use count appears only when
 * the coupon is selected.
 */
package io.ixdenor.pc.extend.cashdesk.controller.flowcell;

import com.drasatro.javafx.cell.MXPaneCellController;

import io.ixdenor.pc.extend.cashdesk.model.table.CouponData;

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

        // clear() drops every style class, including ones from the FXML, so exactly one of lb-name
        // or lb-name-selected remains afterwards.
        lbName.getStyleClass().clear();
        lbName.setText(item.getTitle());
        lbName.getStyleClass().add(item.isSelected() ? "lb-name-selected":"lb-name");
        lbUseCount.setText(String.valueOf(item.getUseCount()));

        // An unselected coupon hides the count and removes it from layout, though the text is
        // still set.
        lbUseCount.setManaged(item.isSelected());
        lbUseCount.setVisible(item.isSelected());
    }

}
