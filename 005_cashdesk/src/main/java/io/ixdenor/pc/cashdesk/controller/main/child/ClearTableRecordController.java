/*
 * Lists cleared orders by table and restores one chosen order. Each time the screen is shown,
 * onStartRepeat rebuilds one toggle button per table from the serialized table map, plus a leading
 * all-tables entry with id 0, and selects that entry. The group listener then loads the cleared
 * orders for the chosen table into the list. The list selection listener keeps
 * selectedOrderInfoData current, and the recover button passes it to the restaurant worker.
 */
package io.ixdenor.pc.cashdesk.controller.main.child;

import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.core.MXController;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.FlowPane;

/**
 * 清台记录还原功能
 */

public class ClearTableRecordController extends MXController {

    public static String PANE_NAME = "main/child/clear_table_record";
    /**
     * A single group is reused across visits; onStartRepeat empties it before adding new buttons.
     */
    private final ToggleGroup tableGroup = new ToggleGroup();
    @FXML
    private ListView<OrderInfoData> lvOrderInfo;
    @FXML
    private Button btnRecoveryOrder;

    private CateSerializableManager cateSM;
    private CateAppManager cateApp;
    private CateDatabaseManager cateTable;
    @FXML
    private FlowPane flowTable;
    private SubbranchTableData selectedTableData;
    private OrderInfoData selectedOrderInfoData;

    @Override
    protected void onCreate() {
        cateSM = CateSerializableManager.getInstance();
        cateApp = CateAppManager.getInstance();
        cateTable = cateApp.getCateTableManager();
    }

    protected void onStart() {
        // Each row is drawn from the clear-record list cell FXML.
        lvOrderInfo.setCellFactory(MXListCell.forListView(OrderInfoData.class, "listcell/clear_record_order_info_list_cell"));
    }

    @Override
    protected void onStartRepeat() {
        super.onStartRepeat();
        // Removes the previous buttons from both the group and the pane, so repeated visits don't
        // duplicate them.
        tableGroup.getToggles().clear();
        flowTable.getChildren().clear();
        SubbranchTableData subbranchTableData = new SubbranchTableData();
        subbranchTableData.setTableName("全部餐桌");
        // Id 0 marks the all-tables entry for initTableOrder, so a real table with id 0 would also
        // be treated as all tables.
        subbranchTableData.setId(0L);
        ToggleButton tb = new ToggleButton();
        tb.setText(subbranchTableData.getTableName());
        tb.setToggleGroup(tableGroup);
        tb.setUserData(subbranchTableData);
        flowTable.getChildren().add(tb);
        for (SubbranchTableData table : cateSM.getSubbranchTableDataMap().values()) {
            ToggleButton tgb = new ToggleButton();
            tgb.setText(table.getTableName());
            tgb.setToggleGroup(tableGroup);
            tgb.setUserData(table);
            flowTable.getChildren().add(tgb);
        }
        // Selected only after every button is added; the group listener fires and loads all
        // cleared orders.
        tb.setSelected(true);
    }

    @Override
    protected void onControl() {
        tableGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
                // Null when the selected button is clicked again and deselected; the list then
                // keeps the previous orders.
                if (newValue != null) {
                    selectedTableData  = (SubbranchTableData) newValue.getUserData();
                    initTableOrder(selectedTableData);
                }
            }
        });

        lvOrderInfo.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<OrderInfoData>() {
            @Override
            public void changed(ObservableValue<? extends OrderInfoData> observable, OrderInfoData oldValue, OrderInfoData orderInfoData) {
                // Null when the list items are replaced, which leaves no order selected.
                selectedOrderInfoData = orderInfoData;
            }
        });
        super.onControl();
    }

    protected void initTableOrder(SubbranchTableData tableData) {
        lvOrderInfo.getItems().clear();
        // Id 0 loads every cleared order; any other id loads only that table's cleared orders.
        if (tableData.getId() == 0) { //全部餐桌
            lvOrderInfo.setItems(FXCollections.observableArrayList(cateTable.getOrderInfoTable().findAllClearDataList()));
        } else {
            lvOrderInfo.setItems(FXCollections.observableArrayList(
                    cateTable.getOrderInfoTable().findClearDataListByTableId(tableData.getId())));
        }
    }

    @FXML
    private void buttonBack() {
        CateAppManager.getInstance().go2MainPane();
    }

    @FXML
    private void buttonRevoceryOrder() {
        // Without a selected order, the user is shown a prompt instead.
        if (selectedOrderInfoData != null) {
            cateApp.getRestaurantWorker().recoveryClearOrder(selectedOrderInfoData);
        } else {
            CateDialogHelper.showToastDialog("请选择需要恢复的订单", 1);
        }
    }
}
