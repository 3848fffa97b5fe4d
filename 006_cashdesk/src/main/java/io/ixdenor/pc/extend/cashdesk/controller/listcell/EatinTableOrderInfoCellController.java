/*
 * Renders one order in the eat-in check-bill order list: position, a short order number, creation
 * time, amount and a coloured status. The amount and status come from the order's trade when one
 * is found by trade id in CateSerializableManager. Otherwise they come from the order's own detail
 * lines and deliver status. Each render first clears every status style class it may have added
 * before.
 */
package io.ixdenor.pc.extend.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.cell.MXListCellController;

import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

/**
 * 堂吃——结账——查看账单——订单列表
 * 
 *
 */
public class EatinTableOrderInfoCellController implements MXListCellController<OrderInfoData> {

    public static final String PANE_NAME = "listcell/eatin_table_order_info_list_cell";

    @FXML
    private Label labelIndex;
    @FXML
    private Label labelOrderNo;
    @FXML
    private Label labelCreateTime;
    @FXML
    private Label labelAmount;
    @FXML
    private Label labelStatus;

    public void initialize(URL location, ResourceBundle resources) {

    }

    @Override
    public void initView(int index, OrderInfoData item, boolean empty) {
        // The zero-based index is shown from 1.
        labelIndex.setText(String.valueOf(index + 1));
        // Shows the last seven digits of the id; for example, 123456789012 gives 6789012.
        labelOrderNo.setText(String.valueOf(item.getId()).substring(String.valueOf(item.getId()).length() - 7, String.valueOf(item.getId()).length()));
        // The creation time is shown as month-day hour:minute.
        labelCreateTime.setText(MXUtilsDateTime.date2String(item.getCreateTime().getTime(), "MM-dd HH:mm"));

        // A null here, meaning no trade is stored for this trade id, selects the fallback for both
        // amount and status.
        OrderTradeData tradeData = CateSerializableManager.getInstance().getOrderTradeDataHashMap().get(item.getTradeId());
        if (tradeData != null) {
            // With a trade, its income amount is shown; without one, the sum over the order's
            // detail lines from getAllAmountWithPrivilege is shown.
            labelAmount.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(tradeData.getIncomeAmount())));
        } else {
            labelAmount.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.getAllAmountWithPrivilege(item.getOrderDetailDatas()))));
        }

        // All six status classes are removed so a reused cell keeps only the one added below.
        labelStatus.getStyleClass().removeAll("label-status-wait-list");
        labelStatus.getStyleClass().removeAll("label-status-wait-checkout");
        labelStatus.getStyleClass().removeAll("label-status-refuse");
        labelStatus.getStyleClass().removeAll("label-status-cancel");
        labelStatus.getStyleClass().removeAll("label-status-recheckout");
        labelStatus.getStyleClass().removeAll("label-status-complete");
        // Deliver statuses 1, 3 and 5 take their text from ORDER_STATUS at status minus 1, which
        // is entries 0, 2 and 4; any other status is settled by the trade.
        switch (item.getDeliverStatus()) {
            case 1:
                labelStatus.setText(ApplicationConfig.ORDER_STATUS[item.getDeliverStatus() - 1]);
                labelStatus.getStyleClass().add("label-status-wait-list");
                break;
            case 3:
                labelStatus.setText(ApplicationConfig.ORDER_STATUS[item.getDeliverStatus() - 1]);
                labelStatus.getStyleClass().add("label-status-refuse");
                break;
            case 5:
                labelStatus.setText(ApplicationConfig.ORDER_STATUS[item.getDeliverStatus() - 1]);
                labelStatus.getStyleClass().add("label-status-cancel");
                break;
            default:
                // Trade status 4 shows 待重新结账 (awaiting re-checkout), any other trade status shows
                // 已完成 (completed), and no trade shows 待收银 (awaiting cashier).
                if (tradeData != null) {
                    if (Integer.valueOf(tradeData.getTradeStatus()) == 4) {
                        labelStatus.setText("待重新结账");
                        labelStatus.getStyleClass().add("label-status-recheckout");
                    } else {
                        labelStatus.setText("已完成");
                        labelStatus.getStyleClass().add("label-status-complete");
                    }
                } else {
                    labelStatus.setText("待收银");
                    labelStatus.getStyleClass().add("label-status-wait-checkout");
                }
                break;
        }

    }

}
