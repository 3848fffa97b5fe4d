/*
 * Dialog for choosing which tables to combine with the current main table. On each showing,
 * onStartRepeat resolves the main table, which is the current table or its parent. initData then
 * gathers floors that have at least one eligible table and showData renders those floors as toggle
 * buttons, FLOOR_MAX_SIZE per page. Picking a floor fills the table pane with toggle buttons whose
 * state is mirrored into selectDatas, a selection that spans all floors. On confirm, the selection
 * goes to the registered listener.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.observer.MXDataObserverFx;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.table.SubbranchFloorData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;

import java.util.ArrayList;
import java.util.Collections;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class CombineTableCheckboxController extends MXDialogController {
    /**
     * Callback that receives the chosen tables when the user confirms.
     */
    public interface CombineTableCheckboxSelectListener {
        void onListening(ArrayList<SubbranchTableData> selectedDatas);
    }
    public static String PANE_NAME = "dialog/combine_table_checkbox";
    @FXML
    private FlowPane flowpaneTable;
    @FXML
    private Button buttonConfirm;
    @FXML
    private Label mainTable;
    private ArrayList<SubbranchTableData> currTableDataList;
    private SubbranchFloorData currFloorData;
    private CombineTableCheckboxSelectListener combineTableChooseListener;
    private SubbranchTableData mainTableData;
    private ArrayList<SubbranchFloorData> floorDatas;
    @FXML
    private VBox vboxFloor;
    /**
     * Number of floor buttons shown per page.
     */
    private final static int FLOOR_MAX_SIZE = 4;
    private ToggleGroup floorGroup = new ToggleGroup();
    /**
     * Tables chosen so far across every floor, kept while the user switches floors.
     */
    private ArrayList<SubbranchTableData> selectDatas;
    private ArrayList<SubbranchTableData> allTableDatas;
    @FXML
    private HBox hboxPage;
    @FXML
    private Button btnPageUp;
    @FXML
    private Button btnPageDown;
    /**
     * Position in floorDatas of the first floor on the current page.
     */
    private int index = 0;
    @FXML
    private HBox hboxSelect;
    @FXML
    private HBox hboxUnSelect;
    @FXML
    private ImageView ivAllSelect;
    @FXML
    private ImageView ivAllUnSelect;

    @Override
    protected void onCreate() {
        floorDatas = new ArrayList<>();
        currTableDataList = new ArrayList<>();
        selectDatas = new ArrayList<>();
        allTableDatas = new ArrayList<>();

    }

    /**
     * Rebuilds the floor list and clears the selection. Because it runs on every floor-table
     * change, such a change discards the user's picks. A floor is kept only if it has eligible
     * tables.
     */
    private void initData() {
        selectDatas.clear();
        floorDatas.clear();
        allTableDatas.clear();
        for (SubbranchFloorData subbranchFloorData : CateSerializableManager.getInstance().getSubbranchFloorDataMap().values()) {
            //忽略复台区域
            if (subbranchFloorData.getId() != CateSerializableManager.getInstance().getRecheckoutFloorId()) {
                if (findCombineTableByFloorId(subbranchFloorData).size() > 0) {
                    floorDatas.add(subbranchFloorData);
                    allTableDatas.addAll(findCombineTableByFloorId(subbranchFloorData));
                }
            }
        }
        // Floors are ordered by SubbranchFloorData's own comparison before paging.
        Collections.sort(floorDatas);
        showData();
    }

    /**
     * Shows four floors from index while more than four remain, otherwise the rest. With six
     * floors, index 0 shows floors 0 to 3 and index 4 shows floors 4 and 5. Selecting the current
     * floor's freshly built button fires the floor listener, which redraws the tables.
     */
    private void showData(){
        vboxFloor.getChildren().clear();
        if(index+FLOOR_MAX_SIZE<floorDatas.size()){
            for (int i=index;i<index+FLOOR_MAX_SIZE;i++) {
                ToggleButton button = new ToggleButton();
                button.setText(floorDatas.get(i).getFloorName());
                button.setUserData(floorDatas.get(i));
                button.setToggleGroup(floorGroup);
                button.getStyleClass().add("toggle-button-floor");
                vboxFloor.getChildren().add(button);
                // 默认选择第一地区
                if (currFloorData == null && i == 0) {
                    button.setSelected(true);
                } else if (currFloorData == floorDatas.get(i)) {
                    button.setSelected(true);
                }
            }
        }else{
            for (int i=index;i<floorDatas.size();i++) {
                ToggleButton button = new ToggleButton();
                button.setText(floorDatas.get(i).getFloorName());
                button.setUserData(floorDatas.get(i));
                button.setToggleGroup(floorGroup);
                button.getStyleClass().add("toggle-button-floor");
                vboxFloor.getChildren().add(button);
                // 默认选择第一地区
                if (currFloorData == null && i == 0) {
                    button.setSelected(true);
                } else if (currFloorData == floorDatas.get(i)) {
                    button.setSelected(true);
                }
            }
        }
        // An empty page clears the table pane, because no button selection will redraw it.
        if(vboxFloor.getChildren().size()==0){
            flowpaneTable.getChildren().clear();
        }
    }

    @Override
    protected void onStartRepeat() {
        ivAllSelect.setImage(MXResourcesManager.getDataImage("no_radio_icon.png"));
        ivAllUnSelect.setImage(MXResourcesManager.getDataImage("no_radio_icon.png"));
        currFloorData = null;
        index = 0;
        mainTableData = CateSerializableManager.getInstance().getCurSubbranchTableData();
        // If the current table is a child of another table, the parent acts as the main table, so
        // the parent is the one excluded from the candidates.
        if (mainTableData.getParentData() != null) {
            mainTableData = mainTableData.getParentData();
        }
        mainTable.setText(mainTableData.getTableName());
        initData();
        setPageButton();
    }

    @Override
    protected void onControl() {
        // Any change to the floor table reloads the floors, which also clears the selection.
        addObservable(CateAppManager.getInstance().getCateTableManager().getSubbranchFloorTable().getTableObservable(), (MXDataObserverFx) change -> {
            initData();
        });

        // Switching floors rebuilds the table buttons for that floor. Buttons for tables already
        // in selectDatas start out selected, so picks made on other floors survive the switch.
        floorGroup.selectedToggleProperty().addListener((ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) -> {
            if (newValue != null) {
                currFloorData = (SubbranchFloorData) newValue.getUserData();
                flowpaneTable.getChildren().clear();
                currTableDataList.clear();
                currTableDataList.addAll(findCombineTableByFloorId(currFloorData));
                for(SubbranchTableData table:currTableDataList){
                    if (table.getFloorId() == currFloorData.getId()) {
                        ToggleButton tgb = new ToggleButton();
                        tgb.setText(table.getTableName());
                        tgb.setUserData(table);
                        flowpaneTable.getChildren().add(tgb);
                        if (selectDatas.contains(table)) {
                            tgb.setSelected(true);
                        }
                        // Keeps selectDatas in step with each button; the contains checks stop
                        // duplicates and removals of absent tables.
                        tgb.selectedProperty().addListener(new ChangeListener<Boolean>() {
                            @Override
                            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                                if(newValue){
                                    if(!selectDatas.contains(table)){
                                        selectDatas.add(table);
                                    }
                                }else{
                                    if(selectDatas.contains(table)){
                                        selectDatas.remove(table);
                                    }
                                }
                            }
                        });
                    }
                }
            } else {
                // A null new value means the user clicked the selected floor again. Reselecting
                // the old button keeps one floor always selected.
                oldValue.setSelected(true);
            }
        });

        // Adds every eligible table of the current floor to the selection. Rebuilding the floor
        // buttons then redraws the table buttons as selected.
        hboxSelect.setOnMouseClicked((MouseEvent event) ->{
            for(SubbranchTableData data:findCombineTableByFloorId(currFloorData)){
                if(!selectDatas.contains(data)){
                    selectDatas.add(data);
                }
            }
            showData();
            ivAllSelect.setImage(MXResourcesManager.getDataImage("yes_radio_icon.png"));
            ivAllUnSelect.setImage(MXResourcesManager.getDataImage("no_radio_icon.png"));
        });
        // Removes the current floor's eligible tables from the selection and redraws the same way,
        // leaving picks on other floors in place.
        hboxUnSelect.setOnMouseClicked((MouseEvent event) ->{
            for(SubbranchTableData data:findCombineTableByFloorId(currFloorData)){
                if(selectDatas.contains(data)){
                    selectDatas.remove(data);
                }
            }
            showData();
            ivAllSelect.setImage(MXResourcesManager.getDataImage("no_radio_icon.png"));
            ivAllUnSelect.setImage(MXResourcesManager.getDataImage("yes_radio_icon.png"));
        });
    }

    /**
     * Returns a new list, empty when the floor is null or has no table data, never null. Tables
     * qualify only if they are neither empty nor paid, are not the main table, and are not already
     * part of a combined or shared group.
     */
    private ArrayList<SubbranchTableData> findCombineTableByFloorId(SubbranchFloorData floorData) {
        ArrayList<SubbranchTableData> tableDatas = new ArrayList<>();
        if (floorData != null && CateSerializableManager.getInstance().getTableDatas(floorData.getId()) != null) {
            for (SubbranchTableData data : CateSerializableManager.getInstance().getTableDatas(floorData.getId())) {
                // 搜索区/桌信息：
                // 1、要去掉停用、清理的餐台
                // 2、要去掉主台
                // 3、已并台或拼台的餐台不能再并台
                if (data.getStatus() != ApplicationConfig.TABLE_STATUS_EMPTY
                        && data.getStatus() != ApplicationConfig.TABLE_STATUS_PAID
                        && data != mainTableData
                        && data.getCombineTableDataList().size() == 1
                        && data.getCombineId() == 0
                        && data.getShareTableDataList().size() == 1
                        && data.getShareId() == 0) {
                    tableDatas.add(data);
                }
            }
            return tableDatas;
        }
        return tableDatas;
    }

    public void setCombineTableChooseListener(CombineTableCheckboxSelectListener combineTableChooseListener) {
        this.combineTableChooseListener = combineTableChooseListener;
    }

    @FXML
    public void onConfirm() {
        // Confirming needs both a listener and at least one table. The dialog closes first, and
        // the listener then gets the selectDatas list itself, not a copy.
        if (combineTableChooseListener != null&&selectDatas.size()>0) {
            close();
            combineTableChooseListener.onListening(selectDatas);
        } else {
            CateDialogHelper.showToastDialog("请选择并台的餐台", 1);
        }
    }

    /**
     * Closes without notifying the listener.
     */
    @FXML
    public void onCancel() {
        close();
    }

    @FXML
    public void onPageUp() {
        // Steps back one page but not below index 0.
        if(index-FLOOR_MAX_SIZE<0){
            index = 0;
            showData();
        }else{
            index -= FLOOR_MAX_SIZE;
            showData();
        }
        setPageButton();
    }

    @FXML
    public void onPageDown() {
        // Moves forward one page without a bounds check; setPageButton disables this button on the
        // last page.
        index += FLOOR_MAX_SIZE;
        showData();
        setPageButton();
    }

    /**
     * 修改区域、餐台选择时，设置分页信息
     */
    private void setPageButton() {
        btnPageUp.setDisable(false);
        btnPageDown.setDisable(false);
        // Paging shows only with more than FLOOR_MAX_SIZE floors. Down is disabled once index + 5
        // exceeds the floor count: with six floors, index 4 gives 9 > 6, so it is disabled. Up is
        // disabled while index is below 4.
        if (floorDatas.size() > FLOOR_MAX_SIZE) {
            hboxPage.setVisible(true);
            if (index + FLOOR_MAX_SIZE + 1 > floorDatas.size()) {
                btnPageDown.setDisable(true);
            }
            if (index - FLOOR_MAX_SIZE < 0) {
                btnPageUp.setDisable(true);
            }
        } else {
            hboxPage.setVisible(false);
        }
    }
}
