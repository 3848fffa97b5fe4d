/*
 * Lets the cashier pick tables to combine with the main table. Each showing resolves the main
 * table to its parent, if it has one. It then collects the floors, other than the recheckout
 * floor, that hold at least one eligible table, sorts them, and shows up to FLOOR_MAX_SIZE floor
 * buttons per page. Choosing a floor fills flowpaneTable with one toggle per eligible table. Each
 * toggle adds or removes its table in selectDatas, which persists across floor changes and is what
 * onConfirm hands to the listener. showData rebuilds the floor buttons, and reselecting the
 * current floor makes the listener set up in onControl redraw the tables.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchFloorData;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchTableData;

import java.util.ArrayList;
import java.util.Collections;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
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

    public static String PANE_NAME = "dialog/combine_table_checkbox";

    @FXML
    private FlowPane flowpaneTable;
    @FXML
    private Button buttonConfirm;
    @FXML
    private Label mainTable;

    private ArrayList<SubbranchTableData> currTableDataList;
    /**
     * Floor whose tables are shown; null until the first floor button is selected after each
     * showing.
     */
    private SubbranchFloorData currFloorData;

    private CombineTableCheckboxSelectListener combineTableChooseListener;

    /**
     * Tables are compared with it by reference to keep it out of the choice.
     */
    private SubbranchTableData mainTableData;

    private ArrayList<SubbranchFloorData> floorDatas;

    @FXML
    private VBox vboxFloor;

    private static final int FLOOR_MAX_SIZE = 4;// 分区最多显示4个

    private ToggleGroup floorGroup = new ToggleGroup();

    /**
     * Selected tables across all floors; initData clears it on every showing.
     */
    private ArrayList<SubbranchTableData> selectDatas;
    private ArrayList<SubbranchTableData> allTableDatas;

    @FXML
    private HBox hboxPage;
    @FXML
    private Button btnPageUp, btnPageDown;
    /**
     * Position in floorDatas of the first floor button on the current page; it moves in steps of
     * FLOOR_MAX_SIZE.
     */
    private int index = 0;
    @FXML
    private HBox hboxSelect, hboxUnSelect;
    @FXML
    private ImageView ivAllSelect, ivAllUnSelect;

    @Override
    protected void onCreate() {
        floorDatas = new ArrayList<>();
        currTableDataList = new ArrayList<>();
        selectDatas = new ArrayList<>();
        allTableDatas = new ArrayList<>();
    }

    private void initData(){
        selectDatas.clear();
        floorDatas.clear();
        allTableDatas.clear();
        for(SubbranchFloorData subbranchFloorData : CateSerializableManager.getInstance().getSubbranchFloorDataMap().values()){
            // A floor is kept only if it is not the recheckout floor and findCombineTableByFloorId
            // accepts at least one of its tables.
            if(subbranchFloorData.getId() != CateSerializableManager.getInstance().getRecheckoutFloorId() && findCombineTableByFloorId(subbranchFloorData).size() > 0){
                floorDatas.add(subbranchFloorData);
                allTableDatas.addAll(findCombineTableByFloorId(subbranchFloorData));
            }
        }
        Collections.sort(floorDatas);
        showData();
    }

    private void showData(){
        vboxFloor.getChildren().clear();
        // When floors remain beyond this page, exactly FLOOR_MAX_SIZE buttons are built; otherwise
        // only the rest. With 6 floors, index 0 shows floors 0 to 3 and index 4 shows floors 4 and
        // 5.
        if(index + FLOOR_MAX_SIZE < floorDatas.size()){
            for(int i = index; i< index + FLOOR_MAX_SIZE; i ++){
                ToggleButton button=new ToggleButton();
                button.setText(floorDatas.get(i).getFloorName());
                button.setUserData(floorDatas.get(i));
                button.setToggleGroup(floorGroup);
                button.getStyleClass().add("toggle-button-floor");
                vboxFloor.getChildren().add(button);

                // With no current floor, the first floor overall is preselected, which can happen
                // only when index is 0. Later, the button holding the same currFloorData object is
                // selected, and that selection fires the floor listener, which rebuilds the
                // tables.
                if(currFloorData == null && i== 0){
                    button.setSelected(true);
                }else if(currFloorData == floorDatas.get(i)){
                    button.setSelected(true);
                }
            }
        }else{
            for(int i = index; i < floorDatas.size(); i ++){
                ToggleButton button=new ToggleButton();
                button.setText(floorDatas.get(i).getFloorName());
                button.setUserData(floorDatas.get(i));
                button.setToggleGroup(floorGroup);
                button.getStyleClass().add("toggle-button-floor");
                vboxFloor.getChildren().add(button);

                if(currFloorData == null && i== 0){
                    button.setSelected(true);
                }else if(currFloorData == floorDatas.get(i)){
                    button.setSelected(true);
                }
            }
        }
        // Without floor buttons no selection fires, so the table pane is cleared here instead.
        if(vboxFloor.getChildren().size() == 0){
            flowpaneTable.getChildren().clear();
        }
    }

    @Override
    protected void onStartRepeat() {
        ivAllSelect.setImage(MXResourcesManager.getDataImage("no_radio_icon.png"));
        ivAllUnSelect.setImage(MXResourcesManager.getDataImage("no_radio_icon.png"));
        // Resets page and floor so that the first floor is auto-selected when initData calls
        // showData.
        currFloorData = null;
        index = 0;
        mainTableData=CateSerializableManager.getInstance().getCurrSubbranchTableData();//初始化主台
        if(mainTableData.getParentData() != null){
            mainTableData = mainTableData.getParentData();
        }
        mainTable.setText(mainTableData.getTableName());
        initData();
        setPageButton();
    }

    @Override
    protected void onControl(){
        floorGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
            @Override
            public void changed(ObservableValue<? extends Toggle> observable,Toggle oldValue, Toggle newValue) {
                // Deselecting the selected floor button gives null; the old button is reselected
                // so that a floor always stays chosen.
                if(newValue!=null){
                    currFloorData = (SubbranchFloorData) newValue.getUserData();
                    flowpaneTable.getChildren().clear();
                    currTableDataList.clear();
                    currTableDataList.addAll(findCombineTableByFloorId(currFloorData));
                    for(final SubbranchTableData table : currTableDataList){
                        if(table.getFloorId() == currFloorData.getId()){
                            ToggleButton tgb = new ToggleButton();
                            tgb.setText(table.getTableName());
                            tgb.setUserData(table);
                            flowpaneTable.getChildren().add(tgb);
                            //设置选中状态
                            if(selectDatas.contains(table)){
                                tgb.setSelected(true);
                            }
                            // The listener is attached after the initial setSelected, so restoring
                            // a selection does not touch selectDatas; the contains checks keep the
                            // list free of duplicates.
                            tgb.selectedProperty().addListener(new ChangeListener<Boolean>() {
                                @Override
                                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                                    if(newValue){
                                        if(!selectDatas.contains(table))
                                            selectDatas.add(table);
                                    }else{
                                        if(selectDatas.contains(table))
                                            selectDatas.remove(table);
                                    }
                                }
                            });
                        }
                    }
                }else{
                    oldValue.setSelected(true);
                }
            }
        });

        hboxSelect.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // Select-all affects only the current floor's eligible tables. showData then
                // rebuilds the buttons, and its reselection of the current floor redraws the table
                // toggles from selectDatas.
                for(SubbranchTableData data : findCombineTableByFloorId(currFloorData)){
                    if(!selectDatas.contains(data)){
                        selectDatas.add(data);
                    }
                }
                showData();
                ivAllSelect.setImage(MXResourcesManager.getDataImage("yes_radio_icon.png"));
                ivAllUnSelect.setImage(MXResourcesManager.getDataImage("no_radio_icon.png"));
            }
        });
        hboxUnSelect.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // Removes only the current floor's tables from the selection, leaving the choices
                // on other floors.
                for(SubbranchTableData data : findCombineTableByFloorId(currFloorData)){
                    if(selectDatas.contains(data)){
                        selectDatas.remove(data);
                    }
                }
                showData();
                ivAllSelect.setImage(MXResourcesManager.getDataImage("no_radio_icon.png"));
                ivAllUnSelect.setImage(MXResourcesManager.getDataImage("yes_radio_icon.png"));
            }
        });
    }

    /**
     * 根据floorId找到该楼层下所有可用的餐台
     * @param floorData
     * @return
     */
    private ArrayList<SubbranchTableData> findCombineTableByFloorId(SubbranchFloorData floorData){
        // Returns an empty list for a null floor or a floor with no tables, so callers can iterate
        // without checks.
        ArrayList<SubbranchTableData> tableDatas = new ArrayList<>();
        if(floorData == null){
            return tableDatas;
        }
        if(CateSerializableManager.getInstance().getTableDatas(floorData.getId()) == null)
            return tableDatas;
        for(SubbranchTableData data : CateSerializableManager.getInstance().getTableDatas(floorData.getId())){
            // A table qualifies only if all of these hold: its status is neither 1 nor 5, it is
            // not the main table, it is the only member of its own combine and share lists, and
            // its combineId and shareId are both 0.
            if(data.getStatus() != 1 //可用且未被并台
                    && data.getStatus() != 5
                    && data != mainTableData
                    && data.getCombineTableDataList().size() == 1 //主台只有一个餐台
                    && data.getCombineId() == 0 //可用
                    && data.getShareTableDataList().size() == 1 //没有合台
                    && data.getShareId() == 0){//是主台

                tableDatas.add(data);
            }
        }
        return tableDatas;
    }

    public void setCombineTableChooseListener(CombineTableCheckboxSelectListener combineTableChooseListener){
        this.combineTableChooseListener = combineTableChooseListener;
    }

    @FXML
    public void onConfirm(){
        // Needs both a listener and at least one selected table; otherwise a toast is shown and
        // the dialog stays open.
        if(combineTableChooseListener != null && selectDatas.size() > 0){
            close();
            // The listener receives the live selectDatas list, which initData clears on the next
            // showing.
            combineTableChooseListener.onListening(selectDatas);
        }else{
            CateDialogHelper.showToastDialog("请选择并台的餐台", 1);
        }
    }

    @FXML
    public void onCancel(){
        close();
    }

    @FXML
    public void onPageUp() {
        // Clamps at the first page; index moves by FLOOR_MAX_SIZE, so it stays a multiple of it.
        if (index - FLOOR_MAX_SIZE < 0) {
            index = 0;
            showData();
        } else {
            index -= FLOOR_MAX_SIZE;
            showData();
        }
        setPageButton();
    }

    @FXML
    public void onPageDown() {
        // No upper bound is checked here; setPageButton disables page-down on the last page.
        index += FLOOR_MAX_SIZE;
        showData();
        setPageButton();
    }

    private void setPageButton() {
        btnPageUp.setDisable(false);
        btnPageDown.setDisable(false);
        if (floorDatas.size() > FLOOR_MAX_SIZE) {
            hboxPage.setVisible(true);
            // With 6 floors, index 0 gives 5, which is not above 6, so page-down stays enabled;
            // index 4 gives 9, so it is disabled.
            if (index + FLOOR_MAX_SIZE + 1 > floorDatas.size()) {
                btnPageDown.setDisable(true);
            }
            // Page-up is disabled only on the first page, where index is 0.
            if (index - FLOOR_MAX_SIZE < 0) {
                btnPageUp.setDisable(true);
            }
        } else {
            // With FLOOR_MAX_SIZE floors or fewer, all fit on one page and the page bar is hidden.
            hboxPage.setVisible(false);
        }
    }

    /**
     * 并台选择 listener
     */
    public interface CombineTableCheckboxSelectListener {
        void onListening(ArrayList<SubbranchTableData> tableDatas);
    }
}
