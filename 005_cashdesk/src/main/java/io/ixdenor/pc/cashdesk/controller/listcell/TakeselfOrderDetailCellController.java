/*
 * Fills a plain order-detail row from an OrderDetailData item with count, full name and line
 * total, and has no badges or templates.
 */
package io.ixdenor.pc.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXListCellController;

import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class TakeselfOrderDetailCellController implements MXListCellController<OrderDetailData> {

    public static final String PANE_NAME = "listcell/takeself_order_detail_list_cell";

    @FXML
    private Label lbTakeoutDetailCount;
    @FXML
    private Label lbTakeoutDetailName;
    @FXML
    private Label lbTakeoutDetailPrice;

    /**
     * Nothing to prepare: initView writes every label directly.
     */
    public void initialize(URL location, ResourceBundle resources) {

    }

    @Override
    public void initView(int index, OrderDetailData data, boolean empty) {
        lbTakeoutDetailCount.setText(String.valueOf(data.getCount()));
        lbTakeoutDetailName.setText(data.getAllName());
        // Line total is amountWithPrivilege times count. For example, 8.5 × 3 gives 25.50.
        lbTakeoutDetailPrice.setText(MXUtilsBigDecimal.bigDecimal2String_2(data.getAmountWithPrivilege().multiply(MXUtilsBigDecimal.getBigDecimal(String.valueOf(data.getCount())))));
    }
}
