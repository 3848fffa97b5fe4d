/*
 * Runs a dialog that moves an on-duty order to another table. It fills three paged lists: orders
 * found from the search text, floors that have at least one table, and the tables of the selected
 * floor. Choosing a floor reloads the table list through the floor manager's callback. Typing in
 * the search field reloads the order list through inputListener, which is attached on each open
 * and removed on close. Confirming sends a change-table action through the "cate" socket client,
 * then closes and clears every list.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.cell.MXSelectedCellManager;
import com.drasatro.javafx.cell.MXToggleCellManager;
import com.drasatro.javafx.view.dialog.MXDialogController;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;

import io.ixdenor.pc.extend.cashdesk.controller.flowcell.EatinFloorCellController4Dialog;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.PageController;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionOrderChangeTable;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchFloorData;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchTableData;
import io.ixdenor.pc.extend.cashdesk.view.TextFieldStringImagePane;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.VBox;

/**
 * 订单换桌
 */
public class ChangeOrderTableController extends MXDialogController {
    public static String PANE_NAME = "dialog/change_order_table";

    @FXML
    Button btnFloorUp, btnFloorDown, btnOrderUp, btnOrderDown, btnTableUp, btnTableDown;

    /////// --- 订单列表 --- ///////
    @FXML
    VBox vboxOrder;
    private MXSelectedCellManager<OrderInfoData> orderFlowManager;
    /////// --- 楼层列表 --- ///////
    @FXML
    FlowPane flowFloor;
    private MXToggleCellManager<SubbranchFloorData> floorFlowManager;
    /////// --- 桌位列表 --- ///////
    @FXML
    FlowPane flowTable;
    private MXToggleCellManager<SubbranchTableData> tableFlowManager;

    /**
     * Page sizes for the floor, table and order lists, each passed to its cell manager.
     */
    private int MAX_FLOOR_NUM = 3;
    private int MAX_TABLE_NUM = 19;
    private int MAX_ORDER_NUM = 7;

    private CateSerializableManager cateSM;
    private ResourceBundle rb;

    private PageController floorPageController;
    private PageController orderPageController;
    private PageController tablePageController;

    @Override
    protected void onCreate() {
        cateSM = CateSerializableManager.getInstance();
        rb = MXUtilsResources.getDefaultResourceBundle();

        // The callback ignores the selected item and rebuilds the table list from getSelectedData,
        // so floor selection drives the table list.
        floorFlowManager = MXToggleCellManager.createInstanceSingleM(flowFloor, EatinFloorCellController4Dialog.class, data -> initCurrFloorData());
        floorFlowManager.setPageSize(MAX_FLOOR_NUM);

        orderFlowManager = MXSelectedCellManager.createInstance(vboxOrder, "flowcell/change_order_table_flow_cell");
        orderFlowManager.setPageSize(MAX_ORDER_NUM);

        tableFlowManager = MXToggleCellManager.createInstanceSingleM(flowTable, TableCellController4Dialog.class);
        tableFlowManager.setPageSize(MAX_TABLE_NUM);

        // Each PageController ties one manager to its up and down buttons. init must be re-run
        // after every initDatas so paging matches the new data.
        orderPageController = new PageController(orderFlowManager, btnOrderUp, btnOrderDown);
        floorPageController = new PageController(floorFlowManager, btnFloorUp, btnFloorDown);
        tablePageController = new PageController(tableFlowManager, btnTableUp, btnTableDown);

        // Built once, so the same instance can be removed later. Each text change re-queries the
        // orders with the current trimmed text.
        inputListener = (observable, oldValue, newValue) -> initOrderData();

        // The parent onCreate runs last, after the managers and paging controllers exist.
        super.onCreate();
    }

    private ChangeListener<String> inputListener;

    @Override
    protected void onStartRepeat() {
        super.onStartRepeat();

        tfInput.getTextField().clear();
        tfInput.getTextField().requestFocus();
        // Added on every open. cancel removes it, so listeners do not pile up across repeated
        // openings.
        tfInput.getTextField().textProperty().addListener(inputListener);

        initFloorData();
        // Floors load before orders. Tables are filled only when a floor gets selected.
        initOrderData();
    }

    @FXML
    public void sure() {

        OrderInfoData currOrderInfoData = orderFlowManager.getSelectedData();
        SubbranchTableData currTableData = tableFlowManager.getSelectedData();

        // Both an order and a target table must be chosen, otherwise a toast asks the user to pick
        // a table.
        if (currOrderInfoData != null && currTableData != null) {
            tfInput.getTextField().textProperty().removeListener(inputListener);
            final ActionOrderChangeTable actionReCheck = new ActionOrderChangeTable();
            // The printer target is set only when a change_table print setting exists. Otherwise
            // the action is sent without one.
            if (cateSM.existPrintSetting("change_table")) {
                actionReCheck.setIp("local_printer");
            }
            actionReCheck.setOrderId(currOrderInfoData.getId());
            actionReCheck.setTableId(currTableData.getId());
            // Action code 24013 carries the order id and the new table id.
            MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setAction(24013).setData(actionReCheck));

            // cancel closes the dialog and empties all three lists after the request is written.
            cancel();
        } else {
            CateDialogHelper.showToastDialog(rb.getString("tips_choose_table_please"), 1);
        }

    }

    @FXML
    public void cancel() {
        close();

        tfInput.getTextField().textProperty().removeListener(inputListener);
        orderFlowManager.clear();
        floorFlowManager.clear();
        tableFlowManager.clear();
    }

    @FXML TextFieldStringImagePane tfInput;

    private void initFloorData() {
        // The floor list is built from the shared manager at each open, so floor changes show up
        // on the next opening.
        floorFlowManager.initDatas(getFloorDatas(), new Object[0]);
        floorPageController.init();
    }

    private void initOrderData() {
        orderFlowManager.initDatas(getOrderDatas(), new Object[0]);
        orderPageController.init();
    }

    private void initCurrFloorData() {
        tableFlowManager.initDatas(getTableDatas(), new Object[0]);
        tablePageController.init();
    }

    /**
     * 获取桌位楼层列表数据
     */
    private List<SubbranchFloorData> getFloorDatas() {
        List<SubbranchFloorData> temps = new ArrayList<>(cateSM.getSubbranchFloorDataMap().values());
        List<SubbranchFloorData> datas = new ArrayList<>();
        // 添加数据
        for (SubbranchFloorData subbranchFloorData : temps) {
            // Floors with no tables are dropped, so every listed floor has something to choose.
            if (!CateSerializableManager.getInstance().getTableListByFloorId(subbranchFloorData.getId()).isEmpty()) {
                datas.add(subbranchFloorData);
            }
        }

        // 排序
        Collections.sort(datas);
        return datas;
    }

    /**
     * 获取订单数据
     */
    private List<OrderInfoData> getOrderDatas() {
        List<OrderInfoData> orderInfoDatas = new ArrayList<>();
        // The trimmed search text is passed to getOrderByOnDuty. An empty field passes an empty
        // string.
        orderInfoDatas.addAll(cateSM.getOrderByOnDuty(tfInput.getTextField().getText().trim()));
        // 排序
        Collections.sort(orderInfoDatas);
        return orderInfoDatas;
    }

    /**
     * 获取当前楼层的桌位列表数据
     */
    private List<SubbranchTableData> getTableDatas() {
        // Assumes a floor is selected. It is reached through the floor manager's selection
        // callback.
        List<SubbranchTableData> temps = CateSerializableManager.getInstance().getTableListByFloorId(floorFlowManager.getSelectedData().getId());
        List<SubbranchTableData> tableDataList = new ArrayList<>();
        // 添加数据
        for (SubbranchTableData temp : temps) {
            // Null entries in the floor's table list are skipped before sorting, so
            // Collections.sort never compares a null.
            if (temp != null) {
                tableDataList.add(temp);
            }
        }

        // 排序
        Collections.sort(tableDataList);
        return tableDataList;
    }
}
