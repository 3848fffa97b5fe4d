/*
 * Lets the user pick a table. Floors that have at least one table fill a paged floor grid, and
 * clicking a floor fills a paged table grid with that floor's tables. Call isChangeTable to load
 * data; it sets the filter mode and fills both grids in order. In change-table mode, the table
 * list drops the current table and keeps only tables whose status is TABLE_STATUS_EMPTY. Observers
 * on the floor and table tables reload the floors, or the selected floor's tables, when their data
 * changes, and sure passes the selected table to the listener.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.javafx.cell.MXToggleCellManager;
import com.drasatro.javafx.observer.MXDataObserverFx;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.controller.flowcell.EatinFloorCellController4Dialog;
import io.ixdenor.pc.cashdesk.controller.flowcell.TableCellController4Dialog;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.PageController;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.table.SubbranchFloorData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.layout.FlowPane;

public class SelectTableController extends MXDialogController{

    public static String PANE_NAME = "dialog/select_table";

    @FXML private Button btnFloorUp;
    @FXML private Button btnFloorDown;
    @FXML private Button btnTableUp;
    @FXML private Button btnTableDown;
    @FXML private FlowPane flowFloor;
    private MXToggleCellManager<SubbranchFloorData> floorFlowManager;
    @FXML private FlowPane flowTable;
    private MXToggleCellManager<SubbranchTableData> tableFlowManager;
    /**
     * Page sizes: 5 floors and 29 tables per page.
     */
    private int MAX_FLOOR_NUM = 5;
    private int MAX_TABLE_NUM = 29;
    private CateSerializableManager cateSM;
    private PageController floorPageController;
    private PageController tablePageController;
    private SelectTableListener listener;
    /**
     * Set only by isChangeTable; when true, initCurrFloorData filters out the current table and
     * any table that is not empty.
     */
    private boolean isChangeTable = false;

    @Override
    protected void onCreate() {
        cateSM = CateSerializableManager.getInstance();
        //点击楼层时刷新该楼层的餐台
        floorFlowManager = MXToggleCellManager.createInstanceSingleM(flowFloor, EatinFloorCellController4Dialog.class, data -> initCurrFloorData());
        floorFlowManager.setPageSize(MAX_FLOOR_NUM);
        tableFlowManager = MXToggleCellManager.createInstanceSingleM(flowTable, TableCellController4Dialog.class);
        tableFlowManager.setPageSize(MAX_TABLE_NUM);
        floorPageController = new PageController(floorFlowManager, btnFloorUp, btnFloorDown);
        tablePageController = new PageController(tableFlowManager, btnTableUp, btnTableDown);
    }

    @Override
    protected void onControl() {
        addObservable(CateAppManager.getInstance().getCateTableManager().getSubbranchFloorTable().getTableObservable(), (MXDataObserverFx) observer -> initFloorData());
        // A change to the table data rebuilds only the selected floor's tables; with no floor
        // selected the grid ends up empty.
        addObservable(CateAppManager.getInstance().getCateTableManager().getSubbranchTableTable().getTableObservable(), (MXDataObserverFx) observer -> initCurrFloorData());
    }

    @FXML
    public void sure(){
        SubbranchTableData currTableData = tableFlowManager.getSelectedData();
        if(currTableData != null){
            close();
            if(listener != null){
                listener.onConfirm(currTableData);
            }
        }
        else{
            CateDialogHelper.showToastDialog("请选择一个餐台", 1);
        }
    }

    @FXML
    public void cancel(){
        close();
        // Cancel clears both grids, so leftover cells and selection do not carry into the next
        // use.
        floorFlowManager.clear();
        tableFlowManager.clear();
    }

    private void initFloorData(){
        floorFlowManager.initDatas(getFloorDatas());
        floorPageController.init();
    }

    /**
     * 设置是否为换台，换台时排除当前餐台，只列出状态为1的餐台
     * @param isChangeTable 是否为换台
     */
    public SelectTableController isChangeTable(boolean isChangeTable){
        this.isChangeTable = isChangeTable;
        initFloorData();
        // Floors load first because the table list depends on the selected floor; right after
        // loading, with no floor selected, the table grid is empty.
        initCurrFloorData();
        return this;
    }

    /**
     * 获取指定楼层餐桌信息
     */
    private void initCurrFloorData(){
        List<SubbranchTableData> all = new ArrayList<>();
        for(SubbranchTableData temp : getTableDatas()){
            if(isChangeTable){
                // The comparison is by reference, so only the very object held as the current
                // table is excluded.
                if(temp != CateSerializableManager.getInstance().getCurSubbranchTableData() && temp.getStatus() == ApplicationConfig.TABLE_STATUS_EMPTY){
                    all.add(temp);
                }
            }
            else{
                all.add(temp);
            }
        }
        tableFlowManager.initDatas(all);
        tablePageController.init();
    }

    /**
     * 获取有餐台的楼层数据
     * @return
     */
    private List<SubbranchFloorData> getFloorDatas(){
        // Floors come from the map values, keep only those with a non-empty table list, and are
        // sorted by the floor type's natural order.
        List<SubbranchFloorData> temps = new ArrayList<>(cateSM.getSubbranchFloorDataMap().values());
        List<SubbranchFloorData> datas = new ArrayList<>();
        for (SubbranchFloorData subbranchFloorData : temps){
            if(!CateSerializableManager.getInstance().getTableListByFloorId(subbranchFloorData.getId()).isEmpty()){
                datas.add(subbranchFloorData);
            }
        }
        Collections.sort(datas);
        return datas;
    }

    /**
     * 获取楼层关联的餐桌
     * @return
     */
    private List<SubbranchTableData> getTableDatas(){
        List<SubbranchTableData> tableDataList = new ArrayList<>();
        // With no floor selected this returns an empty list.
        if(floorFlowManager.getSelectedData() != null){
            List<SubbranchTableData> temps = CateSerializableManager.getInstance().getTableListByFloorId(floorFlowManager.getSelectedData().getId());
            for(SubbranchTableData temp : temps){
                tableDataList.add(temp);
            }
        }
        // Sorting happens on this new list, so the list returned by getTableListByFloorId is not
        // reordered.
        Collections.sort(tableDataList);
        return tableDataList;
    }

    public interface SelectTableListener{
        /**
         * Although the parameter is named floorData, it carries the selected table.
         */
        void onConfirm(SubbranchTableData floorData);
    }

    public void setSelectTableListener(SelectTableListener listener){
        this.listener = listener;
    }
}
