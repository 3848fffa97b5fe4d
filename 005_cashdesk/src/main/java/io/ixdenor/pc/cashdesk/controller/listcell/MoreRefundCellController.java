/*
 * Fills one row of the refund records list with the row number, order id, real cancel count and
 * refunded product fee. initialize reads the "label_unit_rmb" pattern from the default resource
 * bundle once, and initView formats every fee through that pattern. initialize must therefore run
 * before the first initView.
 */
package io.ixdenor.pc.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.cell.MXListCellController;

import io.ixdenor.pc.cashdesk.model.table.OrderRefundData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

/**
 * 更多 退款记录列表格子
 */
public class MoreRefundCellController implements MXListCellController<OrderRefundData> {

    public static final String PANE_NAME = "listcell/more_refund_list_cell";

    @FXML
    private Label lbIndex;

    @FXML
    private Label lbOrderNumber;

    @FXML
    private Label lbCancelCount;

    @FXML
    private Label lbCancelAmount;

    /**
     * Stays empty until initialize replaces it with the currency pattern; formatting an amount
     * with the empty pattern would drop the amount.
     */
    String formatRMB = "";

    public void initialize(URL location, ResourceBundle resources) {

        formatRMB = MXUtilsResources.getDefaultResourceBundle().getString("label_unit_rmb");
    }

    @Override
    public void initView(int index, OrderRefundData data, boolean empty) {

        lbIndex.setText(String.valueOf(index + 1));
        lbOrderNumber.setText(data.getOrderId());
        lbCancelCount.setText(String.valueOf(data.getRealCancelCount()));
        lbCancelAmount.setText(String.format(formatRMB,MXUtilsBigDecimal.bigDecimal2String_2(data.getProductRefundFee())));
    }
}
