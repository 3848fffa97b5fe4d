/*
 * Fills one row of the eat-in table's order list: a one-based index, a short order number, the
 * creation time, the total amount and a coloured status label. The amount is the sum over the
 * order's detail rows that findDataListByOrderIdNotPackage returns through CateAppManager.
 * Waiting-list, cancelled and refuse-ordered orders take their status text from ORDER_STATUS. Any
 * other order is classified by looking up its trade record.
 */
package io.ixdenor.pc.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.cell.MXListCellController;

import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

/**
 * 堂食tab的订单列表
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
        // The index is zero-based, so the first row shows 1.
        labelIndex.setText(String.valueOf(index + 1));
        // Shows only the last seven characters of the id, e.g. 1234567890123 becomes 7890123.
        labelOrderNo.setText(String.valueOf(item.getId()).substring(String.valueOf(item.getId()).length() - 7, String.valueOf(item.getId()).length()));
        // The creation time is formatted as month-day hour:minute.
        labelCreateTime.setText(MXUtilsDateTime.date2String(item.getCreateTime().getTime(), "MM-dd HH:mm"));
        // The sum runs over the detail rows this lookup returns for the order and is formatted to
        // two decimals with a ￥ prefix.
        labelAmount.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.getAllAmountWithPrivilege(CateAppManager.getInstance().getCateTableManager()
                .getOrderDetailTable().findDataListByOrderIdNotPackage(item.getId())))));
        // All six status classes are removed first, so the label keeps only the one added below
        // even if an earlier initView call gave it another status.
        labelStatus.getStyleClass().removeAll(new String[]{"label-status-wait-list"});
        labelStatus.getStyleClass().removeAll(new String[]{"label-status-wait-checkout"});
        labelStatus.getStyleClass().removeAll(new String[]{"label-status-refuse"});
        labelStatus.getStyleClass().removeAll(new String[]{"label-status-cancel"});
        labelStatus.getStyleClass().removeAll(new String[]{"label-status-recheckout"});
        labelStatus.getStyleClass().removeAll(new String[]{"label-status-complete"});

        switch (item.getDeliverStatus()) {
            case ApplicationConfig.DELIVER_STATUS_WAITING_LIST:
                // ORDER_STATUS is indexed by deliver status minus one, so a status value of n
                // reads element n-1.
                labelStatus.setText(ApplicationConfig.ORDER_STATUS[item.getDeliverStatus() - 1]);//1表示之前点单状态，相当找到列表对应的相关数据
                labelStatus.getStyleClass().add("label-status-wait-list");
                break;
            case ApplicationConfig.DELIVER_STATUS_CANCEL:
                labelStatus.setText(ApplicationConfig.ORDER_STATUS[item.getDeliverStatus() - 1]);
                labelStatus.getStyleClass().add("label-status-cancel");

                break;
            case ApplicationConfig.DELIVER_STATUS_REFUSE_ORDERED:
                labelStatus.setText(ApplicationConfig.ORDER_STATUS[item.getDeliverStatus() - 1]);
                labelStatus.getStyleClass().add("label-status-refuse");

                break;
            default:
                // For any other deliver status, no trade record means the order still waits for
                // checkout. A trade in TRADE_STATUS_AGAINST_CHECKOUT is shown as waiting for
                // re-checkout, and any other trade status as completed.
                OrderTradeData tradeData = CateAppManager.getInstance().getCateTableManager()
                        .getOrderTradeTable().findDataById(item.getTradeId());
                if (tradeData != null) {
                    if (tradeData.getTradeStatus() == ApplicationConfig.TRADE_STATUS_AGAINST_CHECKOUT) {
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
