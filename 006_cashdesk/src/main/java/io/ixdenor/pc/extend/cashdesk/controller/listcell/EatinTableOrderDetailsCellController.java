/*
 * Renders one row of an order's dish list in the eat-in check-bill view: its position, full name,
 * count and line total. The edit box, which opens the weigh-info dialog, is shown for eatIn lines
 * of product type 4, or of type 3 with a positive timePrice. It is then hidden when the order,
 * looked up by id in CateSerializableManager, has a trade not marked for re-checkout, or a deliver
 * status of 1, 3 or 5.
 */
package io.ixdenor.pc.extend.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXListCellController;

import io.ixdenor.pc.extend.cashdesk.controller.dialog.EditWeighInfoController;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

/**
 * 堂吃——结账——查看账单——菜品列表
 * 
 *
 */
public class EatinTableOrderDetailsCellController implements MXListCellController<OrderDetailData> {

    public static final String PANE_NAME = "listcell/eatin_table_order_details_list_cell";

    @FXML
    private Label labelIndex;
    @FXML
    private Label labelName;
    @FXML
    private Label labelMethodProperty;
    @FXML
    private Label labelCount;
    @FXML
    private Label labelTotal;

    @FXML
    private HBox hboxEdit;

    public void initialize(URL location, ResourceBundle resources) {

    }

    @Override
    public void initView(int index, OrderDetailData item, boolean empty) {
        // index is zero-based, so the first row shows 1.
        labelIndex.setText(String.valueOf(index + 1));
        // The method/property label is always hidden in this cell.
        labelMethodProperty.setManaged(false);
        labelMethodProperty.setVisible(false);

        if (item.getProductType() == 7) {
            labelName.setText(String.format("  %s", item.getAllName()));
        } else {
            labelName.setText(item.getAllName());
        }
        labelCount.setText(String.valueOf(item.getCount()));
        // The line total is amountWithPrivilege times count, e.g. 12.5 × 2 = 25.0, formatted by
        // bigDecimal2String_2 after a ￥ sign.
        labelTotal.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(
                item.getAmountWithPrivilege().multiply(MXUtilsBigDecimal.getBigDecimal(String.valueOf(item.getCount()))))));

        // The edit box starts hidden; the hiding checks come after the showing ones, so they
        // override them.
        hboxEdit.setVisible(false);
        hboxEdit.setManaged(false);
        if (item.getModuleKey() != null && item.getModuleKey().equals("eatIn") && item.getProductType() == 4) {
            hboxEdit.setVisible(true);
            hboxEdit.setManaged(true);
        }

        if (item.getModuleKey() != null && item.getModuleKey().equals("eatIn")
                && item.getProductType() == 3 && item.getTimePrice().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
            hboxEdit.setVisible(true);
            hboxEdit.setManaged(true);
        }

        // A missing order gives null, which skips both hiding checks below.
        OrderInfoData orderInfoData = CateSerializableManager.getInstance().getOrderInfoDataHashMap().get(item.getOrderId());

        if (orderInfoData != null && orderInfoData.getTradeId() != 0 && orderInfoData.getIsReCheckout() != 1) {
            hboxEdit.setVisible(false);
            hboxEdit.setManaged(false);
        }

        if(orderInfoData != null && (orderInfoData.getDeliverStatus() == 5 || 
            orderInfoData.getDeliverStatus() == 1  || orderInfoData.getDeliverStatus() == 3)){
            hboxEdit.setVisible(false);
            hboxEdit.setManaged(false);
        }

        // The handler is replaced on each render so the dialog always gets the item now in this
        // cell.
        hboxEdit.setOnMouseClicked(new EventHandler<Event>() {
            @Override
            public void handle(Event event) {
                CateDialogHelper.showDialog(EditWeighInfoController.class).setOrderDetailData(item);
            }
        });

    }

}
