/*
 * Lists order details for returning dishes and reports back without passing any data. Confirm
 * closes the dialog and notifies the listener, which reads whatever state the shared items hold.
 * Cancel first resets each item's apply-cancel count to 0 and then closes.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;

//选择退菜
public class OrderDetailReturnController extends MXDialogController {
    public static String PANE_NAME = "dialog/order_detail_return";

    @FXML
    private Button buttonConfirm;//选择退菜

    @FXML
    private ListView<OrderDetailData> lvOrderDetail;

    private ObservableList<OrderDetailData> orderDetailDatas;
    private ArrayList<OrderDetailData> dataList;
    private OrderDetailReturnController.ConfirmListener confirmListener;

    @Override
    protected void onCreate() {

        //选中退菜
        lvOrderDetail.setCellFactory(MXListCell.forListView(OrderDetailData.class, "listcell/order_detail_return_cell"));
        orderDetailDatas = FXCollections.observableArrayList();
        lvOrderDetail.setItems(orderDetailDatas);
    }

    private void initData(){

        // The items are copied into a new observable list, but the OrderDetailData objects are
        // still the caller's own, so any change to an item is visible to the caller.
        orderDetailDatas = FXCollections.observableArrayList(dataList);
        lvOrderDetail.setItems(orderDetailDatas);
        // Forces the cells to re-render so they show the newly supplied items.
        lvOrderDetail.refresh();
    }


    @Override
    protected void onStartRepeat() {
        super.onStartRepeat();
    }


    @FXML
    public void onConfirm() {

        close();
        if (confirmListener != null)
            confirmListener.onConfirm();

    }

    @FXML
    public void onCancel() {

        // Because the items are shared, this reset also clears the counts in the caller's list.
        for (OrderDetailData orderDetailData:dataList)
        {
            orderDetailData.setApplyCancelCount(0);//数量0
        }
        close();
    }



    public void setDataList(ArrayList< OrderDetailData> dataList) {

        this.dataList = dataList;
        initData();
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public interface ConfirmListener {
        void onConfirm();
    }
}
