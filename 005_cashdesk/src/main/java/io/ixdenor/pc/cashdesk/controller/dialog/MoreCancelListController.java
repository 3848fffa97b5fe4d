/*
 * Dialog that lists the refund orders of one work record; initData fills the list and onCancel
 * closes the dialog.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.table.OrderRefundData;
import io.ixdenor.pc.cashdesk.model.table.WorkRecordData;

import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.ListView;

public class MoreCancelListController extends MXDialogController {

    public static String PANE_NAME = "dialog/more_cancel_list";

    @FXML
    private ListView<OrderRefundData> lvRefund;

    @Override
    protected void onCreate() {
        super.onCreate();
        lvRefund.setCellFactory(MXListCell.forListView(OrderRefundData.class, "listcell/more_refund_list_cell"));
        lvRefund.setItems(FXCollections.observableArrayList());
    }

    @FXML
    public void onCancel() {
        close();
    }

    public void initData(WorkRecordData curWorkRecordData) {
        // Clears first so repeated calls don't append to earlier results; the items are the values
        // of the map the restaurant worker builds for this work record, in the map's iteration
        // order.
        lvRefund.getItems().clear();
        lvRefund.getItems().addAll(CateAppManager.getInstance().getRestaurantWorker().sumarryWorkerRefundOrder(curWorkRecordData).values());
    }
}
