/*
 * Dialog for moving order lines from one table group to another table. setDataList takes the lines
 * and the source tables. showFloorData then builds one paged row of floor toggles, and
 * initCurrFloorData builds a paged grid of candidate tables for the chosen floor. The chosen floor
 * and table are kept in currFloorData and currTableData, which the two toggle-group listeners
 * update. Data-change observers rebuild the view while it is open. sure sends the lines that have
 * a positive turn count to shiftProduct, with the first source table as origin; a finished
 * transfer and cancel each detach the listeners before closing.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.observer.MXDataObserverFx;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.data.PageBean;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchFloorData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;

public class ProductTurnController extends MXDialogController {
    public static String PANE_NAME = "dialog/product_turn";

    @FXML
    private ListView<OrderDetailData> lvProdut;//转入产品

    @FXML
    private GridPane floor;//楼层
    @FXML
    private Button btnFloorUp;
    @FXML
    private Button btnFloorDown;

    @FXML
    private GridPane table;//餐台
    @FXML
    private Button btnTableUp;
    @FXML
    private Button btnTableDown;


    private PageBean floorPageBean;
    /**
     * One-based floor page, kept across rebuilds and reset to 1 only when it points past the last
     * page.
     */
    private int curFloorPage = 1;
    /**
     * Floors per page; all floor buttons of a page sit in grid row 0, one column each.
     */
    private int MAX_FLOOR_NUM = 3;
    private SubbranchFloorData currFloorData;//当前楼层
    private SubbranchTableData currTableData;//当前餐台
    private ToggleGroup floorGroup;
    private ToggleGroup tableGroup;
    private PageBean tablePageBean;
    private int curTablePage = 1;
    /**
     * Tables per page, laid out in colunms columns: with 4 columns, 18 buttons fill rows 0 to 3
     * and put two in row 4.
     */
    private int MAX_TABLE_NUM = 18;
    private int colunms = 4;


    private CateSerializableManager cateSM;
    private ChangeListener<Toggle> floorListener;
    private ChangeListener<Toggle> tableListener;


    /**
     * Source tables of the transfer; they are left out of the candidate grid.
     */
    private ArrayList<SubbranchTableData> curTableList;//选中的所有餐台
    private ArrayList<OrderDetailData> dataList ;//要转单的所有产品
    /**
     * First element of the source list; used as the origin table in shiftProduct and as the null
     * check in sure.
     */
    private SubbranchTableData tableData;//用于判断是否要转单的餐台对象


    @Override
    protected void onCreate() {
        curTableList = new ArrayList<>();
        dataList = new ArrayList<>();
        cateSM = CateSerializableManager.getInstance();
        floorGroup = new ToggleGroup();
        tableGroup = new ToggleGroup();
        // Picking a different floor clears the table choice, because that table belongs to the old
        // floor, then rebuilds the table grid. A null new value (the selected toggle clicked
        // again) re-selects the old toggle so a floor always stays chosen.
        floorListener = (observable, oldValue, newValue) -> {
            if(newValue != null){
                if(!newValue.getUserData().equals(currFloorData)){
                    currTableData = null;
                }
                currFloorData = (SubbranchFloorData) newValue.getUserData();
                initCurrFloorData();
            }else if(oldValue != null){
                oldValue.setSelected(true);
            }
        };
        // Stores the clicked table; same re-select rule as the floor listener.
        tableListener = (observable, oldValue, newValue) -> {
            if(newValue!= null){
                currTableData = (SubbranchTableData) newValue.getUserData();
            }else if(oldValue != null)
                oldValue.setSelected(true);
        };
        lvProdut.setCellFactory(MXListCell.forListView(OrderDetailData.class, "listcell/order_detail_turn_list_cell"));
    }


    /**
     * datas must be non-empty, since get(0) throws otherwise. The listeners are attached here and
     * removed in sure and cancel. Clearing both choices makes showFloorData select the first floor
     * on the page.
     */
    @SuppressWarnings("unchecked")
    public void setDataList(ArrayList<OrderDetailData> dataList, ArrayList<SubbranchTableData> datas){
        floorGroup.selectedToggleProperty().addListener(floorListener);
        tableGroup.selectedToggleProperty().addListener(tableListener);
        currFloorData = null;
        currTableData = null;
        tableData = datas.get(0);
        curTableList = datas;
        this.dataList = dataList;
        showFloorData();
        lvProdut.getItems().clear();
        lvProdut.getItems().addAll(dataList);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onControl() {
        // Any change to the floor or table tables rebuilds the floor row and, through it, the
        // table grid, so statuses stay current while the dialog is open.
        addObservable(CateAppManager.getInstance().getCateTableManager().getSubbranchFloorTable().getTableObservable(), (MXDataObserverFx<SubbranchFloorData>) data -> showFloorData());
        addObservable(CateAppManager.getInstance().getCateTableManager().getSubbranchTableTable().getTableObservable(), (MXDataObserverFx<SubbranchTableData>) data -> showFloorData());
    }

    private void showFloorData() {
        // Before setDataList supplies source tables, change notifications are ignored.
        if(curTableList == null || curTableList.size() ==0){
            return;
        }
        ArrayList<SubbranchFloorData> datas = new ArrayList<>();
        for (SubbranchFloorData subbranchFloorData : cateSM.getSubbranchFloorDataMap().values()) {
            // Skips the floors whose ids cateSM reports as the recheckout floor and the wait-list
            // floor.
            if(subbranchFloorData.getId() != cateSM.getRecheckoutFloorId() && subbranchFloorData.getId() != cateSM.getWaitListFloorId())
            datas.add(subbranchFloorData);
        }
        Collections.sort(datas);
        if(datas.size() <= MAX_FLOOR_NUM){
            btnFloorUp.setVisible(false);
            btnFloorDown.setVisible(false);
        }else{
            btnFloorUp.setVisible(true);
            btnFloorDown.setVisible(true);
        }
        floorPageBean = new PageBean(datas.size(), MAX_FLOOR_NUM);
        floorPageBean.setCurPage(curFloorPage);
        int pagesSize = floorPageBean.getPageSize();
        // With a page size of 3 and 7 floors on page 3: firstIndex 6 and toIndex 9, clipped to 7,
        // so one floor shows. If floors drop to 5, firstIndex 6 >= 5 and the view falls back to
        // page 1, indices 0 to 3. An empty list gives subList(0, 0).
        int firstIndex = (curFloorPage - 1) * pagesSize;
        int toIndex = curFloorPage * pagesSize;
        if (toIndex > datas.size()) {
            toIndex = datas.size();
        }
        if (firstIndex >= toIndex) {
            curFloorPage = 1;
            firstIndex = 0;
            toIndex = Math.min(pagesSize, datas.size());
            floorPageBean.setCurPage(1);
        }
        List<SubbranchFloorData> floors = datas.subList(firstIndex, toIndex);
        // Iterates over a copy, because setToggleGroup(null) removes the toggle from the group's
        // own toggle list.
        for (Toggle t : new ArrayList<>(floorGroup.getToggles())) {
            t.setToggleGroup(null);
        }
        floor.getChildren().clear();
        for (int i = 0; i < floors.size(); i++) {
            ToggleButton tb = new ToggleButton(floors.get(i).getFloorName());
            tb.setUserData(floors.get(i));
            tb.getStyleClass().add("tb-floor");
            tb.setToggleGroup(floorGroup);
            floor.add(tb, i, 0);
            // With no floor chosen, selecting the first button fires floorListener, which sets
            // currFloorData. Later buttons then take the other branches, so only the first stays
            // selected.
            if(currFloorData == null && datas.size() > 0){
                tb.setSelected(true);
            }else if(datas.contains(currFloorData)){
                if(currFloorData == floors.get(i)){
                    tb.setSelected(true);
                }
            }else{
                int index = floors.indexOf(currFloorData);
                if(index >= 0 && index <floors.size()){
                    if(i == index)
                        tb.setSelected(true);
                }else{
                    if(i == 0)
                        tb.setSelected(true);
                }
            }

        }
        initCurrFloorData();
        //设置箭头颜色
        if (curFloorPage == 1) {
            btnFloorUp.setGraphic(new ImageView(MXResourcesManager.getDataImageURL("arrows_page_previous_null_icon.png").toExternalForm()));
        } else {
            btnFloorUp.setGraphic(new ImageView(MXResourcesManager.getDataImageURL("arrows_page_previous_valid_icon.png").toExternalForm()));
        }
        if (curFloorPage == floorPageBean.getPageCount()) {
            btnFloorDown.setGraphic(new ImageView(MXResourcesManager.getDataImage("arrows_page_last_null_icon.png")));
        } else {
            btnFloorDown.setGraphic(new ImageView(MXResourcesManager.getDataImage("arrows_page_last_valid_icon.png")));
        }
    }

    /**
     * Does nothing until a floor is chosen. Candidates are the floor's tables, minus the source
     * tables and those with TABLE_STATUS_PAID. curTablePage carries over between floors and falls
     * back to 1 only when it is past the last page.
     */
    private void initCurrFloorData() {
        if(currFloorData != null){
            ArrayList<SubbranchTableData> tableDataList = new ArrayList<>();
            for (SubbranchTableData subbranchTableData : cateSM.getTableListByFloorId(currFloorData.getId())) {
                if (!curTableList.contains(subbranchTableData) && subbranchTableData.getStatus() != ApplicationConfig.TABLE_STATUS_PAID) {
                    tableDataList.add(subbranchTableData);
                }
            }
            Collections.sort(tableDataList);
            if (tableDataList.size() <= MAX_TABLE_NUM) {
                btnTableUp.setVisible(false);
                btnTableDown.setVisible(false);
            } else {
                btnTableUp.setVisible(true);
                btnTableDown.setVisible(true);
            }
            tablePageBean = new PageBean(tableDataList.size(), MAX_TABLE_NUM);
            tablePageBean.setCurPage(curTablePage);

            int pagesSize = tablePageBean.getPageSize();
            // Same clipping as for floors: 20 tables on page 2 give indices 18 and 19.
            int firstIndex = (curTablePage - 1) * pagesSize;
            int toIndex = curTablePage * pagesSize;
            if (toIndex > tableDataList.size()) {
                toIndex = tableDataList.size();
            }
            if (firstIndex >= toIndex) {
                curTablePage = 1;
                firstIndex = 0;
                toIndex = Math.min(pagesSize, tableDataList.size());
                tablePageBean.setCurPage(1);
            }
            List<SubbranchTableData> tables = tableDataList.subList(firstIndex, toIndex);

            for (Toggle t : new ArrayList<>(tableGroup.getToggles())) {
                t.setToggleGroup(null);
            }
            table.getChildren().clear();
            for (int i = 0; i < tables.size(); i++) {
                ToggleButton tb = new ToggleButton(tables.get(i).getTableName());
                tb.setUserData(tables.get(i));
                tb.getStyleClass().add("tb-table");
                tb.setToggleGroup(tableGroup);
                // Row-major placement: index 13 goes to column 13 % 4 = 1, row 13 / 4 = 3.
                table.add(tb, i % colunms, i / colunms);
                // A button is marked only when it holds the same object as currTableData; a table
                // on another page leaves the grid unmarked but keeps currTableData set.
                if(currTableData != null && tableDataList.size() > 0){
                if( currTableData == tables.get(i))
                    tb.setSelected(true);
                }
            }
            if (curTablePage == 1) {
                btnTableUp.setGraphic(new ImageView(MXResourcesManager.getDataImageURL("arrows_page_previous_null_icon.png").toExternalForm()));
            } else {
                btnTableUp.setGraphic(new ImageView(MXResourcesManager.getDataImageURL("arrows_page_previous_valid_icon.png").toExternalForm()));
            }
            if (curTablePage == tablePageBean.getPageCount()) {
                btnTableDown.setGraphic(new ImageView(MXResourcesManager.getDataImage("arrows_page_last_null_icon.png")));
            } else {
                btnTableDown.setGraphic(new ImageView(MXResourcesManager.getDataImage("arrows_page_last_valid_icon.png")));
            }
        }

    }

    @FXML
    public void onPageUp() {
        if (curFloorPage > 1) {
            curFloorPage--;
            showFloorData();
        }
    }

    @FXML
    public void onPageDown() {
        // floorPageBean is null before the first showFloorData.
        if (floorPageBean != null && curFloorPage < floorPageBean.getPageCount()) {
            curFloorPage++;
            showFloorData();
        }
    }

    @FXML
    public void onTableUp() {
        // Table paging rebuilds only the grid and leaves the floor row as it is.
        if (curTablePage > 1) {
            curTablePage--;
            initCurrFloorData();
        }
    }

    @FXML
    public void onTableDown() {
        if (tablePageBean != null && curTablePage < tablePageBean.getPageCount()) {
            curTablePage++;
            initCurrFloorData();
        }
    }

    /**
     * Needs a source table, a target and at least one line with a turn count above zero; otherwise
     * it returns or shows a toast and the dialog stays open.
     */
    @FXML
    public void sure(){
        if(tableData == null)
            return;
        if(currTableData != null){
            if(dataList.size() == 0)
                return;
            ArrayList<OrderDetailData> selectedDatas = new ArrayList<>();
            for (OrderDetailData data : dataList) {
                if(data.getTurnCount() > 0){
                    selectedDatas.add(data);
                }
            }
            if(selectedDatas.size()==0) {
                CateDialogHelper.showToastDialog("请选择要转出的菜品", 1);
                return;
            }
            // On a false result a toast is shown, but the dialog still closes.
            if(!CateAppManager.getInstance().getRestaurantWorker().shiftProduct(tableData,currTableData, selectedDatas,CateSerializableManager.getInstance().getCurStaffAccountData().getRealName(), true,"",CateSerializableManager.getInstance().getCurStaffAccountData().getId())){
                CateDialogHelper.showToastDialog("您所选的餐桌申请结账或已经结账",1);
            }
            floorGroup.selectedToggleProperty().removeListener(floorListener);
            tableGroup.selectedToggleProperty().removeListener(tableListener);
            close();
        }else{
            CateDialogHelper.showToastDialog("请选择转入的餐台",1);
        }
    }

    @FXML
    public void cancel(){
        // The lines are the caller's own objects, stored by setDataList, so resetting turn counts
        // here stops abandoned choices from carrying over.
        for (OrderDetailData data : dataList) {
            if(data != null){
                data.setTurnCount(0);
            }
        }
        floorGroup.selectedToggleProperty().removeListener(floorListener);
        tableGroup.selectedToggleProperty().removeListener(tableListener);
        close();
    }


}
