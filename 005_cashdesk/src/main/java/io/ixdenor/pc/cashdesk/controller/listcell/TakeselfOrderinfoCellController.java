/*
 * Fills one row of the self-pickup order list from an OrderInfoData item: position, booking time,
 * short order number, source badge, name, phone, delivery status, pay status and create time. The
 * row number comes from the item's place in the MainTakeSelfController order list when that
 * controller exists and holds the item, and from the cell index otherwise. The source badge is a
 * background image chosen through MXResourcesManager. Pay status swaps between two style classes.
 */
package io.ixdenor.pc.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.cell.MXListCellController;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.manager.MXResourcesManager;

import io.ixdenor.pc.cashdesk.controller.main.MainTakeSelfController;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

public class TakeselfOrderinfoCellController implements MXListCellController<OrderInfoData> {

    public static final String PANE_NAME = "listcell/takeself_orderinfo_list_cell";
    @FXML    private Label lbIndex;
    @FXML    private Label lbTakeTime;
    @FXML    private Label lbOrderNo;
    @FXML    private Button btnOrderFrom;
    @FXML    private Label lbTakeName;
    @FXML    private Label lbPhone;
    @FXML    private Label lbTakeStatus;
    @FXML    private Label lbPayStatus;
    @FXML    private Label lbCreateTime;

    public void initialize(URL location, ResourceBundle resources) {}

    @Override
    public void initView(int index, OrderInfoData item, boolean empty) {

        // Fallback number from the cell index. It is replaced below when the main list contains
        // the item.
        lbIndex.setText(String.valueOf(index + 1));
        if (MXController.getController(MainTakeSelfController.class) != null) {
            ObservableList<OrderInfoData> infoDatas = MXController.getController(MainTakeSelfController.class).getOrderObList();
            // indexOf uses equals. For example, an item at list position 4 shows "5".
            if (infoDatas.indexOf(item) > -1) {
                lbIndex.setText(String.valueOf(infoDatas.indexOf(item) + 1));
            }
        }
        lbTakeTime.setText(MXUtilsDateTime.date2String(item.getBookingTime().getTime(), "yyyy-MM-dd HH:mm"));
        String idstr = String.valueOf(item.getId());
        // Only ids of six or more digits are shortened to their last six, for example 123456789
        // gives "456789". Shorter ids leave the label unchanged.
        if (idstr.length() > 5) {
            lbOrderNo.setText(idstr.substring(idstr.length() - 6, idstr.length()));
        }
        // Sources 1 to 4 each pick a background image. Any other value clears the button style.
        switch (item.getOrderFrom()) {
            case ApplicationConfig.ORDER_FROM_WX:
                btnOrderFrom.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("order_source_wechat_label.png")));
                break;
            case ApplicationConfig.ORDER_FROM_MAIN_CLIENT:
                btnOrderFrom.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("order_source_master_cashier_label.png")));
                break;
            case ApplicationConfig.ORDER_FROM_EXTENTION_CLIENT:
                btnOrderFrom.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("order_source_point_machine_label.png")));
                break;
            case ApplicationConfig.ORDER_FROM_ALIPAY:
                btnOrderFrom.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("payment_way_alipay_label.png")));
                break;
            default:
                btnOrderFrom.setStyle("");
                break;
        }
        lbTakeName.setText(item.getNickname());
        lbPhone.setText(item.getTelephone());
        // deliverStatus is one-based and must lie between 1 and the array length.
        lbTakeStatus.setText(ApplicationConfig.ORDER_STATUS[item.getDeliverStatus() - 1]);
        // Both pay classes are removed first, so only the one added below stays on the label.
        lbPayStatus.getStyleClass().removeAll("label-pay-yes", "label-pay-wait");
        if (item.getPayStatus() == ApplicationConfig.PAY_STATUS_COMPLETE_PAY) {
            lbPayStatus.setText("已付");
            lbPayStatus.getStyleClass().add("label-pay-yes");
        } else {
            lbPayStatus.setText("到付");
            lbPayStatus.getStyleClass().add("label-pay-wait");
        }
        // Shows the full date with minutes, unlike the booking time only in its source field.
        lbCreateTime.setText(MXUtilsDateTime.date2String(item.getCreateTime().getTime(), "yyyy-MM-dd HH:mm"));
    }
}
