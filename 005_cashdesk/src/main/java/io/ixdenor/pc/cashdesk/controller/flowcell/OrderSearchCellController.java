/*
 * Fills one row of the order search list with the table name and a source icon, the total, the
 * creation time as HH:mm, a short order number and a customer name. The table-name colour is
 * layered. It is first set by payment state, then replaced by a highlight when the order's table
 * in the serialized subbranch map is in order status and that table's current order is this one.
 * The name fallbacks use the same table lookup.
 */
package io.ixdenor.pc.cashdesk.controller.flowcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.cell.MXPaneCellController;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.manager.MXResourcesManager;

import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;

public class OrderSearchCellController  extends MXPaneCellController<OrderInfoData> {
    public static final String PANE_NAME = "flowcell/order_search_flow_cell";

    @FXML private Label lbTableName;
    @FXML private Label lbAmount;
    @FXML private Label lbTime;
    @FXML private Label lbOrderNum;
    @FXML private Label lbName;
    @FXML private GridPane rootPane;

    public void initView(int position) {
        OrderInfoData item = getData();
        // With no table name both the text and the graphic are cleared, so a source icon only
        // appears next to a table name.
        if(item.getTableName() == null || item.getTableName().isEmpty())  {
            this.lbTableName.setText("");
            this.lbTableName.setGraphic(null);
        } else {
            this.lbTableName.setText(item.getTableName());
            // A source outside 1–4 clears the graphic.
            switch (item.getOrderFrom()) {
                case ApplicationConfig.ORDER_FROM_WX:
                    this.lbTableName.setGraphic(new ImageView(MXResourcesManager.getDataImage("order_source_wechat_label.png")));
                    break;
                case ApplicationConfig.ORDER_FROM_MAIN_CLIENT:
                    this.lbTableName.setGraphic(new ImageView(MXResourcesManager.getDataImage("order_source_master_cashier_label.png")));
                    break;
                case ApplicationConfig.ORDER_FROM_EXTENTION_CLIENT:
                    this.lbTableName.setGraphic(new ImageView(MXResourcesManager.getDataImage("order_source_point_machine_label.png")));
                    break;
                case ApplicationConfig.ORDER_FROM_ALIPAY:
                    this.lbTableName.setGraphic(new ImageView(MXResourcesManager.getDataImage("payment_way_alipay_label.png")));
                    break;
                default:
                    this.lbTableName.setGraphic(null);
                    break;
            }
        }
        // getAllTruePrice is rendered with two decimals by the helper.
        this.lbAmount.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(item.getAllTruePrice())));
        this.lbTime.setText(MXUtilsDateTime.date2String(item.getCreateTime().getTime(), "HH:mm"));
        // Keeps the last seven characters of the id's decimal form, so id 1234567890 shows
        // "NO.4567890". An id with fewer than seven digits gives a negative start index and
        // throws.
        this.lbOrderNum.setText(String.format("NO.%s", String.valueOf(item.getId()).substring(String.valueOf(item.getId()).length() - 7, String.valueOf(item.getId()).length())));

        // A tradeId of 0 or a TRUE re-checkout flag marks the order as unpaid and gives it the
        // blue text. Any other order gets dark text.
        if(item.getTradeId() == 0 || item.getIsReCheckout() == MixunTableData.TRUE) {
            this.lbTableName.setStyle("-fx-text-fill: #0096FF;");
        } else {
            this.lbTableName.setStyle("-fx-text-fill: #333333;");
        }
        // The lookup is keyed by the order's tableId. A missing table gives null, which skips both
        // the colour override and the "无" name fallback below.
        SubbranchTableData tableData = CateSerializableManager.getInstance().getSubbranchTableDataMap().get(item.getTableId());
        if(tableData != null && tableData.getStatus() == ApplicationConfig.TABLE_STATUS_ORDER) {
            // The highlight replaces the payment colour only when the table's current order has
            // this order's id.
            if(tableData.getOrderInfoData() != null && tableData.getOrderInfoData().getId() == item.getId()) {
                this.lbTableName.setStyle("-fx-text-fill: #E99400;");
            }
        }

        // An empty username becomes the self-order label for WeChat and Alipay sources and stays
        // blank otherwise. A table in order status overrides either with "无", because that
        // assignment runs last.
        if(item.getUsername() == null || item.getUsername().isEmpty()) {
            this.lbName.setText("");
            if(item.getOrderFrom() == ApplicationConfig.ORDER_FROM_ALIPAY || item.getOrderFrom() == ApplicationConfig.ORDER_FROM_WX) {
                this.lbName.setText("自助点餐");
            }
            if(tableData != null && tableData.getStatus() == ApplicationConfig.TABLE_STATUS_ORDER) {
                this.lbName.setText("无");
            }
        }
        else {
            this.lbName.setText(item.getUsername());
        }
    }
}
