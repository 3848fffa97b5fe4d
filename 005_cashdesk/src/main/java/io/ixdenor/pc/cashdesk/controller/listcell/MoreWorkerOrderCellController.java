/*
 * Fills one row of a shift's order list with a 1-based position, the order id, the product count
 * and the income amount. The amount is formatted with a currency pattern read from the default
 * resource bundle in initialize. The injected checkbox is not touched by initView.
 */
package io.ixdenor.pc.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.cell.MXListCellController;

import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;

public class MoreWorkerOrderCellController implements MXListCellController<OrderTradeData> {

    public static final String PANE_NAME = "listcell/more_worker_order_list_cell";

    @FXML
    private CheckBox chbSelect;
    @FXML
    private Label lbIndex;
    @FXML
    private Label lbOrderNumber;
    @FXML
    private Label lbCount;
    @FXML
    private Label lbAmount;

    String formatRMB = "";

    public void initialize(URL location, ResourceBundle resources) {
        formatRMB = MXUtilsResources.getDefaultResourceBundle().getString("label_unit_rmb");

    }

    @Override
    public void initView(int index, OrderTradeData data, boolean empty) {


        // index is zero-based, so the first row shows 1.
        lbIndex.setText(String.valueOf(index + 1));
        lbOrderNumber.setText(data.getOrderId());
        lbCount.setText(String.valueOf(data.getProductCount()));
        lbAmount.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(data.getIncomeAmount())));
    }

}
