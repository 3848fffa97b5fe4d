/*
 * Draws one order row in a selectable list. The row shows a shortened order number, the table name
 * or 无餐台, and the order total with privileges applied. It also shows a status badge chosen from
 * delivery status, trade id, re-checkout flag and order source.
 */
package io.ixdenor.pc.extend.cashdesk.controller.flowcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXSelectedCellController;
import com.drasatro.javafx.database.MixunTableData;

import io.ixdenor.pc.extend.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;

import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;

public class ChangeOrderTableCellController extends MXSelectedCellController<OrderInfoData> {

    public static final String PANE_NAME = "flowcell/change_order_table_flow_cell";

    @FXML
    CheckBox checkBox;
    @FXML
    Label lbNum;
    @FXML
    Label lbTable;
    @FXML
    Label lbStatus;
    @FXML
    Label lbAmount;

    @Override
    public void initView(int position) {
        OrderInfoData item = getData();
        String id = String.valueOf(item.getId());
        // Keeps the last 7 digits; for example, id 123456789 has length 9, substring(2, 9) is
        // "3456789", and it shows NO.3456789. Ids of 7 digits or fewer, including exactly 7, all
        // show NO.0000000.
        if (id.length()>7) {
            lbNum.setText(String.format("NO.%s", id.substring(id.length() - 7, id.length())));
        }else {
            lbNum.setText("NO.0000000");
        }
        if (item.getTableName() == null || item.getTableName().isEmpty()) {
            lbTable.setText("无餐台");
        }else {
            lbTable.setText(item.getTableName());
        }
        // Status 3 or 5 reads ORDER_STATUS at index status minus 1, so status 3 uses element 2.
        // The array therefore needs at least 5 entries.
        if (item.getDeliverStatus() == 3 || item.getDeliverStatus() == 5){
            lbStatus.setText(ApplicationConfig.ORDER_STATUS[item.getDeliverStatus()-1]);
            lbStatus.setStyle("-fx-background-color: white;-fx-text-fill: #333333;-fx-border-color: #a0a0a0;-fx-border-width: 1;");
        }else {
            // A non-zero trade id with re-checkout off reads 已收银 on a dark badge. Otherwise the
            // badge is red and reads 申请结账 for order sources 1 and 4, and 待收银 for any other source.
            if (item.getTradeId() != 0 && item.getIsReCheckout() == MixunTableData.FALSE) {
                lbStatus.setStyle("-fx-background-color: #07121C;-fx-text-fill: white;");
                lbStatus.setText("已收银");
            }else {
                lbStatus.setStyle("-fx-background-color: #E7402B;-fx-text-fill: white;");
                if (item.getOrderFrom() == 4 || item.getOrderFrom() == 1) {
                    lbStatus.setText("申请结账");
                }else {
                    lbStatus.setText("待收银");
                }
            }
            // Runs after the paid/unpaid choice and overrides it, so status 1 always shows
            // ORDER_STATUS[0] on a blue badge.
            if (item.getDeliverStatus() == 1) {
                lbStatus.setText(ApplicationConfig.ORDER_STATUS[item.getDeliverStatus()-1]);
                lbStatus.setStyle("-fx-background-color: #0096FF;-fx-text-fill: white;");
            }
        }

        // The total is computed from the order's detail list with privileges applied, then
        // formatted by bigDecimal2String_2 behind a ￥ sign.
        lbAmount.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.getAllAmountWithPrivilege(item.getOrderDetailDatas())) ));
    }

}
