/*
 * Renders a coupon cell with the title styled by selection and the use count shown only when
 * selected. It also keeps the last bound CouponData so callers can read it through getItem.
 */
package io.ixdenor.pc.extend.cashdesk.controller.flowcell;

import com.drasatro.javafx.cell.MXPaneCellController;

import io.ixdenor.pc.extend.cashdesk.model.table.CouponData;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class CouponCellController extends MXPaneCellController<CouponData> {

    public static final String PANE_NAME = "flowcell/coupon_flow_cell";

    @FXML
    private Label lbName;

    @FXML
    private Label lbUseCount;

    /**
     * Null until initView first runs, then the data from the most recent call. getItem returns
     * whatever this holds.
     */
    private CouponData item;

    @Override
    public void initView(int position) {
        item = getData();

        // Clearing first ensures just one of the two name classes is present after each call.
        lbName.getStyleClass().clear();
        lbName.setText(item.getTitle());
        lbName.getStyleClass().add(item.isSelected() ? "lb-name-selected":"lb-name");
        lbUseCount.setText(String.valueOf(item.getUseCount()));

        // The count is set every time but is shown and laid out only for a selected coupon.
        lbUseCount.setManaged(item.isSelected());
        lbUseCount.setVisible(item.isSelected());
    }

    public CouponData getItem() {
        return item;
    }
}
