/*
 * A dialog for returning dishes from the current orders. Each start clears any return reasons left
 * on the order lines and flattens the lines of every current order into one list. On confirm,
 * lines whose getApplyCancelCount is above zero are sent to the "cate" socket client as action
 * 2132, with the first order attached.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.view.dialog.MXDialogController;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;

import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionFastOperateOrder;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;

import java.util.ArrayList;
import java.util.function.Consumer;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ListView;

public class FastFoodBackController extends MXDialogController {
    public  static String PANE_NAME = "dialog/checkout_order_food_back";

    @FXML private ListView<OrderDetailData> listViewOrder;
    /**
     * The backing list of listViewOrder, created once and bound in onControl. onStartRepeat
     * refills it in place so the binding is kept.
     */
    private ObservableList<OrderDetailData> orderDetailDatas;
    private ArrayList<OrderInfoData> orderInforDataList;
    private ArrayList<OrderDetailData> cancelList;

    private FoodBackCancelListenner listenner;

    @Override
    protected void onCreate() {
        orderDetailDatas = FXCollections.observableArrayList();
        cancelList = new ArrayList<>();
     }

    @Override
    public void onStartRepeat() {
        // Several orders may be current, and their detail lines are shown together in one list.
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

        // Forces the cells to redraw, since a line object can come back with the same identity but
        // changed fields.
        listViewOrder.refresh();
    }

    @Override
    protected void onControl() {
        listViewOrder.setCellFactory(MXListCell.forListView(OrderDetailData.class, "listcell/checkout_food_back_list_cell"));
        listViewOrder.setItems(orderDetailDatas);

    }

    @FXML
    public void onConfirm() {
        // The list is rebuilt on every confirm so that repeated presses do not collect a line
        // twice.
        cancelList.clear();
        for (OrderDetailData orderDetailData : orderDetailDatas) {
            if (orderDetailData.getApplyCancelCount() > 0) {
                cancelList.add(orderDetailData);
            }
        }

        if (cancelList.size() > 0) {
            // The dialog closes and a waiting message is shown before the request is sent.
            close();
            CateAppManager.getInstance().showMessageDialog("退菜中...");
            ActionFastOperateOrder actionFastOperateOrder = new ActionFastOperateOrder();
            // The request is marked for "local_printer" only when a "cancel_product" print setting
            // exists.
            if (CateSerializableManager.getInstance().existPrintSetting("cancel_product"))
                actionFastOperateOrder.setIp("local_printer");

            actionFastOperateOrder.getOrderDetailDataList().addAll(cancelList);
            // The first order is attached even when the lines come from several orders. A
            // non-empty cancelList implies at least one order, so get(0) is reached only with
            // data.
            actionFastOperateOrder.setOrderInfoData(orderInforDataList.get(0));

            MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setAction(2132).setData(actionFastOperateOrder));
        } else {
            CateAppManager.getInstance().showToastDialogInRunnable("请选中退菜菜品并设置退菜数量！", 1);
        }

    }


    @FXML
    public void onCancel() {
        if (listenner != null) {
            listenner.onCancel();
            close();
        }
    }

    public void setFoodBackCancelListenner(FoodBackCancelListenner listenner) {
        this.listenner = listenner;
    }

    public interface FoodBackCancelListenner {
        void onCancel();      //关闭
    }
}
