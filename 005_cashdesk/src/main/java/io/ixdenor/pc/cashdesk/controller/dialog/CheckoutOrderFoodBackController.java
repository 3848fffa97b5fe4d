/*
 * Lists every detail line of the current orders so the cashier can return dishes, then sends the
 * lines with a requested return count to the restaurant worker. onStartRepeat and setOrderData
 * load the list in the same way: they flatten each order's details into one ObservableList that
 * backs the ListView, and they clear any earlier cancel reason. onConfirm passes the chosen lines
 * to mainCancelProduct, closes the dialog and gives the listener marked copies. onCancel zeroes
 * the requested counts instead.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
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

/**
 * 退菜对话框<br>布局文件:dialog/checkout_order_food_back<br>
 */
public class CheckoutOrderFoodBackController extends MXDialogController {

    /**
     * Receives the copies built in onConfirm, one for each chosen line whose count and cancelCount
     * are both above zero; the list can be empty.
     */
    public interface FoodBackListenner {
        void onConfirm(ArrayList<OrderDetailData> backFoodData);
    }

    public static String PANE_NAME = "dialog/checkout_order_food_back";
    @FXML
    private ListView<OrderDetailData> listViewOrder;
    /**
     * This is the same list the ListView shows, so clearing or adding to it changes the view
     * directly.
     */
    private ObservableList<OrderDetailData> orderDetailDatas;
    /**
     * Passed unchanged to mainCancelProduct together with the chosen lines.
     */
    private ArrayList<OrderInfoData> orderInforDataList;
    private FoodBackListenner listenner;

    @Override
    protected void onCreate() {
        orderDetailDatas = FXCollections.observableArrayList();
        listViewOrder.setCellFactory(MXListCell.forListView(OrderDetailData.class, "listcell/checkout_food_back_list_cell"));
        listViewOrder.setItems(orderDetailDatas);
    }

    @Override
    public void onStartRepeat() {
        // Replaces whatever list was loaded before with the manager's current orders, then
        // rebuilds the rows in order sequence.
        orderInforDataList = CateSerializableManager.getInstance().getCurOrderInfoDatas();
        orderDetailDatas.clear();
        orderInforDataList.forEach(new Consumer<OrderInfoData>() {
            @Override
            public void accept(OrderInfoData orderInfoData) {
                // A reason left from an earlier return is cleared once per load, not per cell draw.
                orderInfoData.getOrderDetailDatas().forEach(detail -> { detail.setCancelReasonId(0L); detail.setCancelReasonText(""); });
                orderDetailDatas.addAll(orderInfoData.getOrderDetailDatas());
            }
        });
    }

    /**
     * Loads the same way as onStartRepeat and returns this, so the call can be chained after
     * creating the dialog.
     */
    public CheckoutOrderFoodBackController setOrderData(ArrayList<OrderInfoData> orderList) {
        this.orderInforDataList = orderList;
        orderDetailDatas.clear();
        orderInforDataList.forEach(new Consumer<OrderInfoData>() {
            @Override
            public void accept(OrderInfoData orderInfoData) {
                // A reason left from an earlier return is cleared once per load, not per cell draw.
                orderInfoData.getOrderDetailDatas().forEach(detail -> { detail.setCancelReasonId(0L); detail.setCancelReasonText(""); });
                orderDetailDatas.addAll(orderInfoData.getOrderDetailDatas());
            }
        });
        return this;
    }

    @FXML
    public void onConfirm() {
        ArrayList<OrderDetailData> cancelDetailDataList = new ArrayList<>();
        for (OrderDetailData orderDetailData : orderDetailDatas) {
            // A line counts as chosen only when its applyCancelCount is above zero.
            if (orderDetailData.getApplyCancelCount() > 0) {
                cancelDetailDataList.add(orderDetailData);
            }
        }
        if (cancelDetailDataList.size() > 0) {

            // The return is sent before the copies are built, so count and cancelCount are read as
            // they stand after this call returns.
            CateAppManager.getInstance().getRestaurantWorker().mainCancelProduct(orderInforDataList, cancelDetailDataList, "", true);
            ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<>();
            for (OrderDetailData orderDetailData : cancelDetailDataList) {
                //如果订单详细信息数量不为零，并且退菜数量大于了零
                if (orderDetailData.getCount() > 0 && orderDetailData.getCancelCount() > 0) {
                    try {
                        // The copy is a separate object, so marking it with setBackTemp and a
                        // count of zero does not change the listed detail.
                        OrderDetailData cancelData = orderDetailData.clone();
                        cancelData.setBackTemp(true);
                        cancelData.setCount(0);
                        //添加退菜临时对象
                        orderDetailDatas.add(cancelData);
                    } catch (CloneNotSupportedException e) {
                        // If the clone fails, the stack trace is printed and that line is left out
                        // of the listener's list.
                        e.printStackTrace();
                    }
                }
            }
            // The dialog closes before the listener runs.
            close();
            if (listenner != null) {
                listenner.onConfirm(orderDetailDatas);
            }
        } else {
            // When nothing is chosen the dialog stays open.
            CateDialogHelper.showToastDialog("请设置退菜数量!", 1);
        }

    }

    @FXML
    public void onCancel() {
        // The rows are the orders' own detail objects, so without this step the requested counts
        // would stay set on them after the dialog closes.
        for (OrderDetailData orderDetailData : orderDetailDatas) {
            if (orderDetailData.getApplyCancelCount() > 0) {
                orderDetailData.setApplyCancelCount(0);
            }
        }
        close();
    }

    public void setFoodBackListenner(FoodBackListenner listenner) {
        this.listenner = listenner;
    }
}
