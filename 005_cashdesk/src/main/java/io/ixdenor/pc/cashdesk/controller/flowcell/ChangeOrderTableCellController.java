/*
 * Renders one order in the change-order-table list. It shows the last seven digits of the order
 * id, the table name or a no-table label, and a status badge. The badge is decided by deliver
 * status, trade id, re-checkout flag and order source, in that order of precedence. It also shows
 * the order total with privileges, computed from the order's non-package detail rows.
 */
package io.ixdenor.pc.cashdesk.controller.flowcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXSelectedCellController;
import com.drasatro.javafx.database.MixunTableData;

import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;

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

        // Ids longer than seven characters show their last seven, so 1234567890 shows NO.4567890;
        // shorter ids show the fixed NO.0000000.
        if (id.length() > 7)
            lbNum.setText(String.format("NO.%s", id.substring(id.length() - 7, id.length())));
        else lbNum.setText("NO.0000000");

        if (item.getTableName() == null || item.getTableName().isEmpty()) lbTable.setText("无餐台");
        else lbTable.setText(item.getTableName());

        // Refused and cancelled orders take their text from ORDER_STATUS at deliverStatus - 1, so
        // that array is read 0-based against these status values.
        if (item.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_REFUSE_ORDERED || item.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_CANCEL) {

            lbStatus.setText(ApplicationConfig.ORDER_STATUS[item.getDeliverStatus() - 1]);
            lbStatus.setStyle("-fx-background-color: white;-fx-text-fill: #333333;-fx-border-color: #a0a0a0;-fx-border-width: 1;");

        } else {
            // A trade id of 0, or any re-checkout value other than FALSE, gives the red awaiting
            // badge. Alipay and WeChat orders read "apply for checkout" and every other source
            // reads "awaiting cashier". Otherwise, the order shows as cashed.
            if (item.getTradeId() == 0 || item.getIsReCheckout() != MixunTableData.FALSE) {
                lbStatus.setStyle("-fx-background-color: #E7402B;-fx-text-fill: white;");

                if (item.getOrderFrom() == ApplicationConfig.ORDER_FROM_ALIPAY || item.getOrderFrom() == ApplicationConfig.ORDER_FROM_WX) {
                    lbStatus.setText("申请结账");
                } else {
                    lbStatus.setText("待收银");
                }
            } else {
                lbStatus.setStyle("-fx-background-color: #07121C;-fx-text-fill: white;");
                lbStatus.setText("已收银");
            }

            // A waiting-list status overrides the text and colour set just above, whatever the
            // trade state was.
            if (item.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_WAITING_LIST) {
                lbStatus.setText(ApplicationConfig.ORDER_STATUS[item.getDeliverStatus() - 1]);
                lbStatus.setStyle("-fx-background-color: #0096FF;-fx-text-fill: white;");
            }
        }

        // Detail rows are fetched by order id excluding package rows, totalled with privileges by
        // getAllAmountWithPrivilege, then formatted by bigDecimal2String_2 after a yuan sign.
        lbAmount.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(
                OrderInfoData.getAllAmountWithPrivilege(CateAppManager.getInstance().getCateTableManager().getOrderDetailTable()
                        .findDataListByOrderIdNotPackage(item.getId())))));
    }
}
