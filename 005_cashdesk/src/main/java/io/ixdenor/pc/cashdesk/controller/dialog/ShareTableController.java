/*
 * Dialog for picking a table to share and a guest count. The dialog holds three single-select
 * toggle cell panes: floors (three per page), tables (nineteen per page) and counts from 1 to 24.
 * initData fills the floor and count panes. Choosing a floor fills the table pane with that
 * floor's eligible tables. Observers on the floor, order and table data refresh the panes while
 * the dialog is open. sure() hands the chosen table and count to the restaurant worker's
 * shareTable and then clears the dialog.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.javafx.cell.MXToggleCellManager;
import com.drasatro.javafx.observer.MXDataObserverFx;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.controller.flowcell.CountCellController4Dialog;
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
    //    每页显示的区域数量
    private int MAX_FLOOR_NUM = 3;
    //    每页显示的桌台数量
    private int MAX_TABLE_NUM = 19;
    /**
     * Source of the floor map and of each floor's table list.
     */
    private CateSerializableManager cateSM;
    private PageController floorPageController;
    private PageController tablePageController;

    @Override
    protected void onCreate() {
        cateSM = CateSerializableManager.getInstance();
        // The callback runs on floor selection and reloads the table pane for that floor.
        floorFlowManager = MXToggleCellManager.createInstanceSingleM(flowFloor, EatinFloorCellController4Dialog.class, (data) -> initCurrFloorData());
        floorFlowManager.setPageSize(MAX_FLOOR_NUM);

        tableFlowManager = MXToggleCellManager.createInstanceSingleM(flowTable, TableCellController4Dialog.class);
        tableFlowManager.setPageSize(MAX_TABLE_NUM);

        // No page size is set here; the count pane has no paging controller.
        countFlowManager = MXToggleCellManager.createInstanceSingleM(flowCount, CountCellController4Dialog.class);

        // Links each paged pane to its up/down buttons.
        floorPageController = new PageController(floorFlowManager, btnFloorUp, btnFloorDown);
        tablePageController = new PageController(tableFlowManager, btnTableUp, btnTableDown);
        super.onCreate();
    }

    /**
     * 初始化区域和人数的数据。
     */
    public void initData() {
        initFloorData();
        initCountData();
    }

    @Override
    protected void onControl() {
        super.onControl();
        addObservable(CateAppManager.getInstance().getCateTableManager().getSubbranchFloorTable().getTableObservable(), (MXDataObserverFx) observable -> {
            // A floor change rebuilds the floor list; the table pane is refreshed by the other two
            // observers.
            initFloorData();
        });
        addObservable(CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().getTableObservable(), (MXDataObserverFx) observable -> {
            initCurrFloorData();
        });
        addObservable(CateAppManager.getInstance().getCateTableManager().getSubbranchTableTable().getTableObservable(), (MXDataObserverFx) observable -> {
            initCurrFloorData();
        });
    }

    @FXML
    public void sure() {
        SubbranchTableData currTableData = tableFlowManager.getSelectedData();
        Integer selectCount = countFlowManager.getSelectedData();
        // A count of zero or less is refused in the same way as a missing selection.
        if (currTableData == null || selectCount == null || selectCount <= 0) {
            CateDialogHelper.showToastDialog("请选择餐台和人数再点击确定", 1);
            return;
        }
        // The current user id and work record id come from CateSerializableManager.
        CateAppManager.getInstance().getRestaurantWorker().shareTable(currTableData, selectCount, CateSerializableManager.getInstance().getUserId(), CateSerializableManager.getInstance().getWorkRecordDataId());

        cancel();
    }

    @FXML
    public void cancel() {
        // Closes the dialog and empties all three panes, so the next initData starts with no
        // selection.
        close();
        floorFlowManager.clear();
        tableFlowManager.clear();
        countFlowManager.clear();
    }

    private void initFloorData() {
        floorFlowManager.initDatas(getFloorDatas());
        // Floor paging uses initNotHide, while table paging uses init.
        floorPageController.initNotHide();
    }

    /**
     * Rebuilds the table pane and keeps the chosen table, matched by id. If the table no longer
     * qualifies, the selection is dropped. Otherwise its position in the new list is selected.
     */
    private void initCurrFloorData() {
        SubbranchTableData subbranchTableData = tableFlowManager.getSelectedData();
        List<SubbranchTableData> datas = getTableDatas();
        if (subbranchTableData != null) {
            boolean select = false;
            for (SubbranchTableData data : datas) {
                if (data.getId() == subbranchTableData.getId()) {
                    subbranchTableData = data;
                    select = true;
                    break;
                }
            }
            if (!select) subbranchTableData = null;
        }
        tableFlowManager.initDatas(datas);
        if (subbranchTableData != null) {
            tableFlowManager.selectPosition(datas.indexOf(subbranchTableData));
        }
        tablePageController.init();
    }

    private void initCountData() {
        countFlowManager.initDatas(getCountDatas());
    }

    /**
     * Only floors with at least one table are listed, in natural order.
     */
    private List<SubbranchFloorData> getFloorDatas() {
        List<SubbranchFloorData> temps = new ArrayList<>(cateSM.getSubbranchFloorDataMap().values());
        List<SubbranchFloorData> datas = new ArrayList<>();
        for (SubbranchFloorData subbranchFloorData : temps) {
            if (!CateSerializableManager.getInstance().getTableListByFloorId(subbranchFloorData.getId()).isEmpty()) {
                datas.add(subbranchFloorData);
            }
        }
        Collections.sort(datas);
        return datas;
    }

    private List<SubbranchTableData> getTableDatas() {
        // With no floor chosen, the table pane is empty.
        if (floorFlowManager.getSelectedData() == null) {
            return new ArrayList<>();
        }
        List<SubbranchTableData> temps = CateSerializableManager.getInstance().getTableListByFloorId(floorFlowManager.getSelectedData().getId());

        List<SubbranchTableData> tableDataList = new ArrayList<>();
        for (SubbranchTableData temp : temps) {
            // A table qualifies only when all of these hold: it has order info with trade id 0,
            // its status is ORDER or EATING, its combineId is 0, it has exactly one entry in its
            // combine table list, and its shareId is 0.
            if (temp.getOrderInfoData() != null && temp.getOrderInfoData().getTradeId() == 0 && (temp.getStatus() == ApplicationConfig.TABLE_STATUS_ORDER || temp.getStatus() == ApplicationConfig.TABLE_STATUS_EATING) && temp.getCombineId() == 0 && temp.getCombineTableDataList().size() == 1 && temp.getShareId() == 0) {
                tableDataList.add(temp);
            }
        }

        Collections.sort(tableDataList);

        return tableDataList;
    }

    /**
     * Counts 1 through 24; the loop stops before 25.
     */
    private List<Integer> getCountDatas() {
        List<Integer> countList = new ArrayList<>();
        for (int i = 1; i < 25; i++) {
            countList.add(i);
        }
        return countList;
    }
}
