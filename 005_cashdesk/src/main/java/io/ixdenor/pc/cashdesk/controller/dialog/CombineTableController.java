/*
 * Lets the cashier pick one more table to combine with the current table, which acts as the main
 * table. When the dialog opens, the main table is resolved (the current table's parent if it has
 * one), the floor list is rebuilt and the first floor is selected. Selecting a floor rebuilds one
 * toggle button per eligible table on it. Picking a toggle stores that table, and confirm hands it
 * to the registered listener. The floor list is rebuilt again whenever the floor table's
 * observable fires.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.observer.MXDataObserverFx;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.table.SubbranchFloorData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;

import java.util.ArrayList;
import java.util.Collections;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.FlowPane;

/**
 * 合台页面
 */

public class CombineTableController extends MXDialogController {

    public static String PANE_NAME = "dialog/combine_table";

    @FXML
    private FlowPane flowpaneTable;
    @FXML
    private ListView<SubbranchFloorData> listviewFloor;
    @FXML
    private Button buttonConfirm;
    @FXML
    private Label mainTable;

    /**
     * Every table button on the shown floor joins this group, so at most one candidate table is
     * selected at a time.
     */
    private final ToggleGroup tableGroup = new ToggleGroup(); // 桌台组
    private ObservableList<SubbranchFloorData> floorObList; // 楼层列表
    /**
     * Refilled on each floor selection with only the tables that may be combined into the main
     * table.
     */
    private ArrayList<SubbranchTableData> currTableDataList;    // 未并桌台列表
    private SubbranchFloorData currFloorData;    // 当前楼层数据
    /**
     * Reset to null on every floor change, so confirm does nothing until a table on the shown
     * floor is picked.
     */
    private SubbranchTableData selectedTableData;
    private CombineTableSelectListener combineTableChooseListener;
    /**
     * Set in onStartRepeat and excluded from the candidates, so a table cannot be combined with
     * itself.
     */
    private SubbranchTableData mainTableData;

    private ArrayList<SubbranchFloorData> floorDatas;

    public interface CombineTableSelectListener {
        void onListening(SubbranchTableData data);
    }

    @Override
    protected void onCreate() {
        // Created once here and later cleared and refilled rather than replaced.
        floorDatas = new ArrayList<SubbranchFloorData>();
        currTableDataList = new ArrayList<SubbranchTableData>();
        listviewFloor.setCellFactory(MXListCell.forListView(SubbranchFloorData.class, "listcell/choose_table_list_cell"));
    }

    private void initData() {
        // Rebuilt from the serialized floor map on each open and on each floor-table change,
        // skipping the floor whose id equals getRecheckoutFloorId().
        floorDatas.clear();
        for (SubbranchFloorData subbranchFloorData : CateSerializableManager.getInstance().getSubbranchFloorDataMap().values()) {
            if (subbranchFloorData.getId() != CateSerializableManager.getInstance().getRecheckoutFloorId()) {
                floorDatas.add(subbranchFloorData);
            }
        }

        floorObList = FXCollections.observableArrayList(floorDatas);
        // Sorted by SubbranchFloorData's natural ordering, so the list order does not depend on
        // the map's iteration order.
        Collections.sort(floorObList);
        listviewFloor.setItems(floorObList);
    }

    @Override
    protected void onStartRepeat() {
        super.onStartRepeat();
        // If the current table is a child in a combined group, the group's parent becomes the main
        // table shown in the label.
        mainTableData = CateSerializableManager.getInstance().getCurSubbranchTableData();
        if (mainTableData.getParentData() != null) {
            mainTableData = mainTableData.getParentData();
        }
        mainTable.setText(mainTableData.getTableName());
        initData();
        // Selecting the first floor fires the floor listener, which builds the table buttons. With
        // no floors, the table area stays as it was.
        if (listviewFloor.getItems().size() > 0) {
            listviewFloor.getSelectionModel().clearAndSelect(0);
        }

    }

    @Override
    protected void onControl() {
        // Reloads the floor list whenever the floor table changes, so floors added or removed
        // elsewhere show up while the dialog is open.
        addObservable(CateAppManager.getInstance().getCateTableManager().getSubbranchFloorTable().getTableObservable(), (MXDataObserverFx) event -> initData());
        listviewFloor.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            // A null value comes when the selection is cleared; the old buttons are then left in
            // place.
            if (newValue != null) {
                currFloorData = newValue;
                // Clears the previous floor's choice, buttons and candidates before the new
                // floor's tables are added.
                selectedTableData = null;
                flowpaneTable.getChildren().clear();
                tableGroup.getToggles().clear();
                currTableDataList.clear();
                for (SubbranchTableData data : CateSerializableManager.getInstance().getTableDatas(currFloorData.getId())) {
                    //对台(包括台)的数量为1且没被并的桌台, 排除状态为1和5的桌台
                    if (data.getStatus() != ApplicationConfig.TABLE_STATUS_EMPTY && data.getStatus() != ApplicationConfig.TABLE_STATUS_PAID && data != mainTableData && data.getCombineTableDataList().size() == 1 && data.getCombineId() == 0 && data.getShareTableDataList().size() == 1) {
                        currTableDataList.add(data);
                    }
                }
                for (SubbranchTableData table : currTableDataList) {
                    // Only tables whose floorId matches the selected floor get a button.
                    if (table.getFloorId() == currFloorData.getId()) {
                        ToggleButton tgb = new ToggleButton();
                        tgb.setText(table.getTableName());
                        tgb.setToggleGroup(tableGroup);
                        // The table travels with its button, so the toggle listener can read it
                        // back without a lookup.
                        tgb.setUserData(table);
                        flowpaneTable.getChildren().add(tgb);
                    }
                }
            }
        });
        tableGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null) { //把被选中Toggle控件的用户数据传递过去
                selectedTableData = (SubbranchTableData) newValue.getUserData();
            }
        });
    }

    public void setCombineTableChooseListener(CombineTableSelectListener multiTableActionListener) {
        this.combineTableChooseListener = multiTableActionListener;
    }

    @FXML
    public void onConfirm() {
        // A table must be selected; closes first, then notifies the listener, which must have been
        // set through setCombineTableChooseListener.
        if (selectedTableData != null) {
            close();
            combineTableChooseListener.onListening(selectedTableData);
        }
    }

    @FXML
    public void onCancel() {
        close();
    }

}
