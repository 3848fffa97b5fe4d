/*
 * Renders one row of a table's order list: row number, order id, creation time, amount and a
 * status text. The amount is the order's own total when there is no trade or the order is flagged
 * for re-checkout; otherwise it is the linked trade's income from the local trade table. The
 * status wording depends on the branch's online method setting and, for the other method, on the
 * delivery status.
 */
package io.ixdenor.pc.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.cell.MXListCellController;
import com.drasatro.javafx.database.MixunTableData;

import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class MoreTableOrderInfoCellController implements MXListCellController<OrderInfoData> {

    public static final String PANE_NAME = "listcell/more_table_order_list_cell";

    // 编号
    @FXML
    private Label lbIndex;

    // 订单号
    @FXML
    private Label lbNumber;

    // 下单时间
    @FXML
    private Label lbOrderTime;

    // 订单金额
    @FXML
    private Label lbAmount;

    // 订单状态
    @FXML
    private Label lbStatus;

    /**
     * Keeps the item from the latest initView call.
     */
    private OrderInfoData orderInfoData;

    @Override
    public void initView(int index, OrderInfoData data, boolean empty) {

        orderInfoData = data;

        // 编号
        lbIndex.setText(String.valueOf(index + 1));

        // 订单号
        lbNumber.setText(String.valueOf(orderInfoData.getId()));

        // 下单时间
        lbOrderTime.setText(MXUtilsDateTime.date2String(orderInfoData.getCreateTime()));

        // 金额
        BigDecimal amount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

        // With no trade yet (tradeId 0) or a re-checkout flag, the order's getAllTruePrice total
        // is shown.
        if (orderInfoData.getTradeId() == 0 || orderInfoData.getIsReCheckout() == MixunTableData.TRUE) {

            amount = orderInfoData.getAllTruePrice();

        } else { //  有收银记录

            OrderTradeData trade = CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().findDataById(orderInfoData.getTradeId());
            // If the trade is missing from the local table, the amount stays at zero.
            if (trade != null) {

                amount = trade.getIncomeAmount();
            }
        }
        lbAmount.setText(MXUtilsBigDecimal.bigDecimal2String_2(amount));

        // 订单状态
        String status = "";
        if (CateSerializableManager.getInstance().getCurSubbranchSettingData().getOnlineMethod() == ApplicationConfig.EAT_METHOD_EAT_PAY) {
            // Under EAT_METHOD_EAT_PAY the status is only "to be completed" or "completed", using
            // the same trade and re-checkout test as the amount.
            status = orderInfoData.getTradeId() == 0 || orderInfoData.getIsReCheckout() == MixunTableData.TRUE ? "待完成" : "已完成";
        } else {

            // Ordered or complete deliveries show a cashier state; any other delivery status takes
            // its name from ApplicationConfig.ORDER_STATUS.
            if (orderInfoData.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_HAVE_ORDERED || orderInfoData.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_COMPLETE) {

                status = orderInfoData.getTradeId() == 0 || orderInfoData.getIsReCheckout() == MixunTableData.TRUE ? "待收银" : "已收银";
            } else {

                // ORDER_STATUS is indexed by delivery status minus one, so status 1 picks the
                // first entry.
                status = ApplicationConfig.ORDER_STATUS[orderInfoData.getDeliverStatus() - 1];
            }
        }

        lbStatus.setText(status);

    }

    public void initialize(URL location, ResourceBundle resources) {

    }

    @FXML
    public void checkDetail() {
    }
}
