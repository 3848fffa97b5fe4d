/*
 * Dialog for choosing a table and a head count, which sure passes to the restaurant worker's
 * shareTable. Floors that have at least one table fill a paged toggle row. Selecting a floor
 * rebuilds the paged table row, and an earlier table choice is kept if that table is still listed.
 * The count row offers 1 to 24. onCreate must build the managers before initData fills the floor
 * and count rows, and every path out through sure or cancel clears all three rows.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.javafx.cell.MXToggleCellManager;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.extend.cashdesk.controller.flowcell.CountCellController4Dialog;
import io.ixdenor.pc.extend.cashdesk.controller.flowcell.EatinFloorCellController4Dialog;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.PageController;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchFloorData;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchTableData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.layout.FlowPane;

/*
* 功能： 选择并菜并台
*/
public class ShareTableController extends MXDialogController {


    public static String PANE_NAME = "dialog/share_table";
    @FXML
    Button btnFloorUp;
    @FXML
    Button btnFloorDown;
    @FXML
    Button btnTableUp;
    @FXML
    Button btnTableDown;
    @FXML
    FlowPane flowFloor;
    private MXToggleCellManager<SubbranchFloorData> floorFlowManager;
    @FXML
    FlowPane flowTable;
    private MXToggleCellManager<SubbranchTableData> tableFlowManager;

    @FXML
    FlowPane flowCount;
    private MXToggleCellManager<Integer> countFlowManager;
    @FXML
    private FlowPane flowpaneCount;

    /**
     * Page sizes for the paged rows: three floor cells and nineteen table cells per page. The page
     * controllers built in onCreate step through them with the up and down buttons.
     */
    private int MAX_FLOOR_NUM = 3;
    private int MAX_TABLE_NUM = 19;
    private CateSerializableManager cateSM;

    private PageController floorPageController;
    private PageController tablePageController;

    @Override
    protected void onCreate() {
        cateSM = CateSerializableManager.getInstance();
        // The table row follows the floor selection through this callback. Each floor pick calls
        // initCurrFloorData, which reloads the tables for that floor.
        floorFlowManager = MXToggleCellManager.createInstanceSingleM(flowFloor, EatinFloorCellController4Dialog.class, data -> {
            initCurrFloorData();
        });
        floorFlowManager.setPageSize(MAX_FLOOR_NUM);
        tableFlowManager = MXToggleCellManager.createInstanceSingleM(flowTable, TableCellController4Dialog.class);
        tableFlowManager.setPageSize(MAX_TABLE_NUM);

        countFlowManager = MXToggleCellManager.createInstanceSingleM(flowCount, CountCellController4Dialog.class);
        floorPageController = new PageController(floorFlowManager, btnFloorUp, btnFloorDown);
        tablePageController = new PageController(tableFlowManager, btnTableUp, btnTableDown);
        // super.onCreate is called last, after every manager and page controller has been
        // assigned.
        super.onCreate();
    }

    /**
     * Fills only the floor and count rows. The table row is filled once a floor is selected and
     * the callback runs.
     */
    public void initData(){
        initFloorData();
        initCountData();
    }

    @FXML
    public void sure() {
        SubbranchTableData currTableData = tableFlowManager.getSelectedData();
        Integer selectCount = countFlowManager.getSelectedData();

        // Counts come from getCountDatas (1 to 24), so a missing table or a missing count is what
        // fails here. That case shows a toast and leaves the dialog open.
        if (currTableData != null && selectCount != null && selectCount > 0) {
            //加菜并台
            CateAppManager.getInstance().getRestaurantWorker().shareTable(currTableData,selectCount);
            cancel();
        } else {
            CateDialogHelper.showToastDialog("请选择餐台和人数再点击确定", 1);
        }
    }

    @FXML
    public void cancel() {
        close();
        // Clearing after close drops the data and the selections, so initData must run again
        // before the dialog is reused.
        floorFlowManager.clear();
        tableFlowManager.clear();
        countFlowManager.clear();
    }
    public void initFloorData() {
        floorFlowManager.initDatas(getFloorDatas());
        floorPageController.initNotHide();
    }
    /**
     * Rebuilds the table row for the selected floor and keeps the earlier table choice. The old
     * choice is matched by id against the fresh list and swapped for the fresh object, so indexOf
     * finds it in the new list. For example, if id 7 was chosen and sits at index 4 of the new
     * list, position 4 is selected again. If id 7 is absent, no position is selected.
     */
    public void initCurrFloorData() {
        SubbranchTableData subbranchTableData = tableFlowManager.getSelectedData();
        List<SubbranchTableData> datas = getTableDatas();
        if(subbranchTableData!= null) {
            boolean select = false;
            for (SubbranchTableData data : datas) {
                if(data.getId()==subbranchTableData.getId()) {
                    subbranchTableData = data;
                    select = true;
                    break;
                }
            }
            if (!select) {
                subbranchTableData = null;
            }
        }
        tableFlowManager.initDatas(datas);
        if(subbranchTableData!= null) {
            tableFlowManager.selectPosition(datas.indexOf(subbranchTableData));
        }
        tablePageController.init();
    }

    private void initCountData(){
        countFlowManager.initDatas(getCountDatas());
    }


    /**
     * Returns every floor that has at least one table, sorted by SubbranchFloorData's natural
     * order. Floors with no tables are never offered.
     */
    private List<SubbranchFloorData> getFloorDatas(){
        List<SubbranchFloorData> temps = new ArrayList<>(cateSM.getSubbranchFloorDataMap().values());
        List<SubbranchFloorData> datas = new ArrayList<>();
        for(SubbranchFloorData subbranchFloorData : temps) {
            if(CateSerializableManager.getInstance().getTableListByFloorId(subbranchFloorData.getId()).isEmpty())
                continue;
            datas.add(subbranchFloorData);
        }
        Collections.sort(datas);
        return datas;
    }
    /**
     * Returns an empty list when no floor is selected. A table qualifies only if all of these
     * hold: it has order info, its trade id is 0, its status is 2 or 3, its combine id is 0, its
     * combine list holds exactly one entry, and its share id is 0.
     */
    private List<SubbranchTableData> getTableDatas(){
        if(floorFlowManager.getSelectedData()==null)
            return new ArrayList<>();
        List<SubbranchTableData> temps = CateSerializableManager.getInstance().getTableListByFloorId(floorFlowManager.getSelectedData().getId());
        List<SubbranchTableData> tableDataList  = new ArrayList<SubbranchTableData>();
        for (SubbranchTableData temp : temps){
            if(temp.getOrderInfoData()==null)
                continue;
            if (temp.getOrderInfoData().getTradeId()==0) {
                if ((temp.getStatus() == 2||temp.getStatus() == 3)&&temp.getCombineId()==0
                        &&temp.getCombineTableDataList().size()==1
                        &&temp.getShareId()==0) {
                    tableDataList.add(temp);
                }
            }
        }
        Collections.sort(tableDataList);
        return tableDataList;
    }

    /**
     * Head counts 1 through 24, because the loop stops before 25.
     */
    private List<Integer> getCountDatas() {
        List<Integer> countList = new ArrayList<>();
        for (int i =1;i<25;i++){
            countList.add(i);
        }
        return countList;
    }
}
