/*
 * Dialog for returning dishes from the current dine-in orders. Each showing flattens the detail
 * lines of every current order into one list shown through list cells. Confirm passes the lines
 * with a positive apply-cancel count to the restaurant worker's mainCancelProduct. Cancel reloads
 * each order's details from the detail table.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;

import java.util.ArrayList;
import java.util.function.Consumer;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ListView;

public class TableOrderBackFoodController extends MXDialogController {
    public static String PANE_NAME = "dialog/table_order_back_food";
    @FXML
    private ListView<OrderDetailData> listViewOrder;

    /**
     * Created once in onCreate and bound to the list view in onControl, so later clear and addAll
     * calls update the view without rebinding.
     */
    private ObservableList<OrderDetailData> orderDetailDatas;


    private ArrayList<OrderInfoData> orderInforDataList;


    @Override
    protected void onCreate() {
        orderDetailDatas = FXCollections.observableArrayList();
    }

    @Override
    public void onStartRepeat() {
        orderInforDataList = CateSerializableManager.getInstance().getCurOrderInfoDatas();
        // Cleared before refilling so lines from the previous showing don't remain.
        orderDetailDatas.clear();
        orderInforDataList.forEach(new Consumer<OrderInfoData>() {
            @Override
            public void accept(OrderInfoData orderInfoData) {
                // A reason left from an earlier return is cleared once per load, not per cell draw.
                orderInfoData.getOrderDetailDatas().forEach(detail -> { detail.setCancelReasonId(0L); detail.setCancelReasonText(""); });
                orderDetailDatas.addAll(orderInfoData.getOrderDetailDatas());
            }
        });
        // The refresh redraws cells even when the list holds the same objects as before, whose
        // fields may have changed.
        listViewOrder.refresh();
    }

    @Override
    protected void onControl() {
        listViewOrder.setCellFactory(MXListCell.forListView(OrderDetailData.class, "listcell/checkout_food_back_list_cell"));
        listViewOrder.setItems(orderDetailDatas);
    }

    @FXML
    public void onConfirm() {
        ArrayList<OrderDetailData> cancelDetailDataList = new ArrayList<>();
        for (OrderDetailData orderDetailData : orderDetailDatas) {
            // Lines with a zero apply-cancel count are left out; the worker is called whether or
            // not any line qualifies.
            if (orderDetailData.getApplyCancelCount() > 0) {
                cancelDetailDataList.add(orderDetailData);
            }
        }
        // All current orders are passed along with the chosen lines, with an empty string and true
        // as the last two arguments.
        CateAppManager.getInstance().getRestaurantWorker().mainCancelProduct(orderInforDataList, cancelDetailDataList, "", true);
        close();
    }

    @FXML
    public void onCancel() {
        orderInforDataList.forEach(new Consumer<OrderInfoData>() {
            @Override
            public void accept(OrderInfoData orderInfoData) {
                // Replacing each detail list with a fresh read by order id drops any changes made
                // to the shown detail objects while the dialog was open.
                orderInfoData.setOrderDetailDatas(CateAppManager.getInstance().getCateTableManager().getOrderDetailTable().findDataListByOrderId(orderInfoData.getId()));
            }
        });
        close();
    }
}
