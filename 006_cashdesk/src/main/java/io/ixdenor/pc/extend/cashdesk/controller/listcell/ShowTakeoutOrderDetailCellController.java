/*
 * Fills a read-only list cell for one takeout order line with its position, product name,
 * privileged amount with a currency sign and two decimals, and count.
 */
package io.ixdenor.pc.extend.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXListCellController;

import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class ShowTakeoutOrderDetailCellController implements MXListCellController<OrderDetailData> {
    public static final String PANE_NAME = "listcell/show_takeout_order_detail_list_cell";

    @FXML
    private Label labelIndex, labelName, labelPrice, labelCount;

    public void initialize(URL location, ResourceBundle resources) {

    }

    @Override
    public void initView(int index, OrderDetailData item, boolean isEmpty) {
        // The row number here always comes from the cell index. The amount is shown as is, without
        // clamping negatives to zero.
        labelIndex.setText(String.valueOf(index + 1));
        labelName.setText(item.getProductName());
        labelPrice.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(item.getAmountWithPrivilege())));
        labelCount.setText(String.valueOf(item.getCount()));
    }
}
