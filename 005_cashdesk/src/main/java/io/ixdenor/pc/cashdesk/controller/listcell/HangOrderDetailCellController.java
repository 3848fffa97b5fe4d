/*
 * Fills one row of the held-order detail list with the row position, product name and count of an
 * OrderDetailData.
 */
package io.ixdenor.pc.cashdesk.controller.listcell;

import com.drasatro.javafx.cell.MXListCellController;

import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class HangOrderDetailCellController implements MXListCellController<OrderDetailData> {

    public static final String PANE_NAME = "listcell/hang_order_detail_cell";

    @FXML Label lbIndex;
    @FXML Label lbName;
    @FXML Label lbCount;

    @Override
    public void initView(int index, OrderDetailData item, boolean empty) {
        // The index is zero-based, so the first row reads 1.
        lbIndex.setText(String.valueOf(index + 1));
        lbName.setText(item.getProductName());
        lbCount.setText(String.valueOf(item.getCount()));
    }
}
