/*
 * Fills one row of a clearing-record list from an OrderInfoData, turning its amount, trade id and
 * update time into display text.
 */
package io.ixdenor.pc.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.cell.MXListCellController;

import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class ClearRecordOrderInfoCellController implements MXListCellController<OrderInfoData> {
    public static final String PANE_NAME = "listcell/clear_record_order_info_list_cell";

    @FXML private Label lbIndex, lbTableName, lbOrderNum, lbAmount, lbPayStatus, lbClearStatus, lbClearTime;

    public void initialize(URL location, ResourceBundle resources) {

    }

    @Override
    public void initView(int index, OrderInfoData data, boolean empty) {
        lbIndex.setText(String.valueOf(index + 1));
        lbTableName.setText(data.getTableName());
        // The order number column shows the record's id.
        lbOrderNum.setText(String.valueOf(data.getId()));
        // The payable amount is prefixed with ￥ and formatted with two decimals, for example
        // ￥12.50.
        lbAmount.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(data.getPayableAmount())));
        // A trade id of 0 is shown as unpaid (未支付); any other id is shown as paid (已支付).
        lbPayStatus.setText(data.getTradeId() == 0 ? "未支付" : "已支付");
        lbClearTime.setText(MXUtilsDateTime.date2String(data.getUpdateTime()));
    }
}
