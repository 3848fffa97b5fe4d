/*
 * Fills one self-pickup order row with position, pickup time, short order number, source badge,
 * name, phone, pickup status, payment status and creation time. The position is taken from the
 * order's place in MainTakeSelfController's order list when that controller exists and the list
 * contains the item, and from the cell index otherwise. The payment label carries exactly one of
 * two style classes.
 */
package io.ixdenor.pc.extend.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.cell.MXListCellController;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.manager.MXResourcesManager;

import io.ixdenor.pc.extend.cashdesk.controller.main.MainTakeSelfController;
import io.ixdenor.pc.extend.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

public class TakeselfOrderinfoCellController implements MXListCellController<OrderInfoData> {

    public static final String PANE_NAME = "listcell/takeself_orderinfo_list_cell";

    @FXML
    private Label lbIndex;
    @FXML
    private Label lbTakeTime;
    @FXML
    private Label lbOrderNo;
    @FXML
    private Button btnOrderFrom;
    @FXML
    private Label lbTakeName;
    @FXML
    private Label lbPhone;
    @FXML
    private Label lbTakeStatus;
    @FXML
    private Label lbPayStatus;
    @FXML
    private Label lbCreateTime;

    /**
     * 自取订单cell初始化
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {
    }

    @Override
    public void initView(int index, OrderInfoData item, boolean empty) {
        // The default position is the one-based cell index, so index 0 shows 1.
        lbIndex.setText(String.valueOf(index + 1));
        // 加入订单前序号
        if (MXController.getController(MainTakeSelfController.class) != null) {
            ObservableList<OrderInfoData> infoDatas = ((MainTakeSelfController) MXController
                    .getController(MainTakeSelfController.class))
                    .getOrderObList();
            // indexOf returns -1 when the item is absent, which keeps the cell-index number. An
            // item at list position 4 shows 5.
            if (infoDatas.indexOf(item) > -1) lbIndex.setText(String.valueOf(infoDatas.indexOf(item) + 1));
        }
        // The booking time is used without a null check here, so it must be present for
        // self-pickup orders.
        lbTakeTime.setText(MXUtilsDateTime.date2String(item.getBookingTime().getTime(), "yyyy-MM-dd HH:mm"));
        String idstr = String.valueOf(item.getId());
        // Shows the last six digits, so 12345678 gives 345678. Ids of five digits or fewer are
        // shown whole.
        if (idstr.length() > 5) lbOrderNo.setText(idstr.substring(idstr.length() - 6, idstr.length()));
        else lbOrderNo.setText(idstr);
        // Each orderFrom value from 1 to 4 selects a badge image, and any other value leaves the
        // button style as it was.
        switch (item.getOrderFrom()) {
            case 1:
                btnOrderFrom.setStyle(String.format("-fx-background-image: url(%s)",
                        MXResourcesManager.getDataImageURL("order_source_wechat_label.png")));
                break;
            case 2:
                btnOrderFrom.setStyle(String.format("-fx-background-image: url(%s)",
                        MXResourcesManager.getDataImageURL("order_source_master_cashier_label.png")));
                break;
            case 3:
                btnOrderFrom.setStyle(String.format("-fx-background-image: url(%s)",
                        MXResourcesManager.getDataImageURL("order_source_point_machine_label.png")));
                break;
            case 4:
                btnOrderFrom.setStyle(String.format("-fx-background-image: url(%s)",
                        MXResourcesManager.getDataImageURL("payment_way_alipay_label.png")));
                break;
            default:
                break;
        }
        lbTakeName.setText(item.getNickname());
        lbPhone.setText(item.getTelephone());
        // deliverStatus is one-based here, so status 1 reads element 0 of ORDER_STATUS.
        lbTakeStatus.setText(ApplicationConfig.ORDER_STATUS[item.getDeliverStatus() - 1]);
        // Both classes are removed before one is added, so the label never carries both at once.
        lbPayStatus.getStyleClass().removeAll("label-pay-yes", "label-pay-wait");
        // Only a payStatus of 3 counts as paid. Every other value shows 到付 with the waiting style.
        if (item.getPayStatus() == 3) {
            lbPayStatus.setText("已付");
            lbPayStatus.getStyleClass().add("label-pay-yes");
        } else {
            lbPayStatus.setText("到付");
            lbPayStatus.getStyleClass().add("label-pay-wait");
        }
        lbCreateTime.setText(MXUtilsDateTime.date2String(item.getCreateTime().getTime(), "yyyy-MM-dd HH:mm"));
    }
}
