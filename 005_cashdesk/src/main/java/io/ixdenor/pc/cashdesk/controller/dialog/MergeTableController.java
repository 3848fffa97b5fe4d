/*
 * Dialog that merges tables. The left side picks one main table (one floor, one table), and the
 * right side picks one or more tables to fold into it (one floor, several tables). Picking a floor
 * on either side reloads that side's table list. Changes to the floor, order and table data
 * sources reload the lists through the observers registered in onControl. On confirm, sure()
 * rejects partial payments and empty selections, drops the main table from the right-hand list and
 * hands both to the restaurant worker's combineTable. It then closes and clears all four cell
 * managers.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsResources;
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
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchFloorData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.layout.FlowPane;

public class MergeTableController extends MXDialogController {

    public static String PANE_NAME = "dialog/merge_table";

    @FXML
    Button btnFloorUp;
    @FXML
    Button btnFloorDown;
    @FXML
    Button btnFloorUp2;
    @FXML
    Button btnFloorDown2;
    @FXML
    Button btnTableUp;
    @FXML
    Button btnTableDown;
    @FXML
    Button btnTableUp2;
    @FXML
    Button btnTableDown2;
    @FXML
    FlowPane flowFloor;

    private MXToggleCellManager<SubbranchFloorData> floorFlowManager;

    @FXML
    FlowPane flowTable;

    private MXToggleCellManager<SubbranchTableData> tableFlowManager;

    @FXML
    FlowPane flowFloor2;

    private MXToggleCellManager<SubbranchFloorData> floorFlowManager2;

    @FXML
    FlowPane flowTable2;

    private MXToggleCellManager<SubbranchTableData> tableFlowManager2;

    /**
     * Page sizes: at most 3 floors and 19 tables per page, shared by both cell managers of each
     * kind.
     */
    private int MAX_FLOOR_NUM = 3;

    private int MAX_TABLE_NUM = 19;

    private CateSerializableManager cateSM;

    private CateAppManager cateApp;

    private ResourceBundle rb;

    private PageController floorPageController;

    private PageController floorPageController2;

    private PageController tablePageController;

    private PageController tablePageController2;

    @Override
    protected void onCreate() {
        cateSM = CateSerializableManager.getInstance();
        cateApp = CateAppManager.getInstance();
        rb = MXUtilsResources.getDefaultResourceBundle();

        // Single-select floor list; the callback runs on each floor choice and reloads the left
        // table list for that floor.
        floorFlowManager = MXToggleCellManager.createInstanceSingleM(flowFloor, EatinFloorCellController4Dialog.class,
                (data) -> {
                    initCurrFloorData();
                });
        floorFlowManager.setPageSize(MAX_FLOOR_NUM);

        floorFlowManager2 = MXToggleCellManager.createInstanceSingleM(flowFloor2, EatinFloorCellController4Dialog.class,
                (data) -> {
                    initCurrFloorData2();
                });
        floorFlowManager2.setPageSize(MAX_FLOOR_NUM);

        // The left table list is single-select (the main table), the right one multi-select (the
        // tables merged into it).
        tableFlowManager = MXToggleCellManager.createInstanceSingleM(flowTable, TableCellController4Dialog.class);
        tableFlowManager.setPageSize(MAX_TABLE_NUM);

        tableFlowManager2 = MXToggleCellManager.createInstanceMulti(flowTable2, TableCellController4Dialog.class);
        tableFlowManager2.setPageSize(MAX_TABLE_NUM);

        // Each PageController pairs a cell manager with its up and down buttons, so it is built
        // only after the managers exist.
        floorPageController = new PageController(floorFlowManager, btnFloorUp, btnFloorDown);
        tablePageController = new PageController(tableFlowManager, btnTableUp, btnTableDown);
        floorPageController2 = new PageController(floorFlowManager2, btnFloorUp2, btnFloorDown2);
        tablePageController2 = new PageController(tableFlowManager2, btnTableUp2, btnTableDown2);

        super.onCreate();
    }

    @Override
    protected void onControl() {
        super.onControl();
        // Floor changes rebuild both floor lists; order or table changes rebuild only the two
        // table lists, keeping the current selections by id.
        addObservable(CateAppManager.getInstance().getCateTableManager().getSubbranchFloorTable().getTableObservable(), (MXDataObserverFx) (value) -> {
            initFloor();
        });
        addObservable(CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().getTableObservable(), (MXDataObserverFx) (value) -> {
            initCurrFloor();
        });
        addObservable(CateAppManager.getInstance().getCateTableManager().getSubbranchTableTable().getTableObservable(), (MXDataObserverFx) (value) -> {
            initCurrFloor();
        });
    }

    public void initFloor() {
        initFloorData();
        initFloorData2();
    }

    private void initCurrFloor() {
        initCurrFloorData();
        initCurrFloorData2();
    }

    @FXML
    public void sure() {
        SubbranchTableData currTableData = tableFlowManager.getSelectedData();
        List<SubbranchTableData> currTableData2 = tableFlowManager2.getSelectedDatas();
        OrderInfoData orderInfoData = currTableData != null ? currTableData.getOrderInfoData() : null;
        // Partial payment is checked before the empty-selection check, so a main table with paid
        // info is rejected even when nothing is picked on the right.
        if (orderInfoData != null && orderInfoData.getPaidInfo() != null && !orderInfoData.getPaidInfo().isEmpty()) {
            CateDialogHelper.showToastDialog(String.format("【%s】存在部分支付，暂不支持并台", currTableData.getTableName()), 2);
            return;
        }
        // Every right-hand table is checked too, and the first one with paid info stops the merge
        // with its name in the toast.
        for (SubbranchTableData subbranchTableData : currTableData2) {
            orderInfoData = subbranchTableData.getOrderInfoData();
            if (orderInfoData != null && orderInfoData.getPaidInfo() != null && !orderInfoData.getPaidInfo().isEmpty()) {
                CateDialogHelper.showToastDialog(String.format("【%s】存在部分支付，暂不支持并台", subbranchTableData.getTableName()), 2);
                return;
            }
        }
        if (currTableData == null || currTableData2.isEmpty()) {
            CateDialogHelper.showToastDialog(rb.getString("tips_choose_table_please"), 1);
            return;
        }
        // The same table may be picked on both sides, and it can't merge into itself, so it is
        // dropped. Example: left A, right A and B gives combineTable(A, [B]); left A, right only A
        // leaves the list empty and shows the next toast.
        if (currTableData2.contains(currTableData)) {
            currTableData2.remove(currTableData);
        }
        if (currTableData2.isEmpty()) {
            CateDialogHelper.showToastDialog(rb.getString("tips_choose_other_table_please"), 1);
            // Re-renders the right-hand list after the removal above.
            initCurrFloorData2();
            return;
        }
        // After the merge, cancel() closes and clears every manager, so the next opening starts
        // with nothing selected.
        cateApp.getRestaurantWorker().combineTable(currTableData, currTableData2);
        cancel();
    }

    @FXML
    public void cancel() {
        this.close();
        floorFlowManager.clear();
        tableFlowManager.clear();
        floorFlowManager2.clear();
        tableFlowManager2.clear();
    }

    private void initFloorData() {
        floorFlowManager.initDatas(getFloorDatas());
        floorPageController.initNotHide();
    }

    private void initFloorData2() {
        floorFlowManager2.initDatas(getFloorDatas());
        floorPageController2.initNotHide();
    }

    /**
     * Rebuilds the left table list for the selected floor and keeps the chosen table if it still
     * qualifies. The old selection is matched by id against the freshly loaded objects, so the
     * selection moves to the new instance. If the table no longer passes getTableDatas (for
     * example, its order now has a trade id), the selection is dropped.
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
            if (!select) {
                subbranchTableData = null;
            }
        }
        tableFlowManager.initDatas(datas);
        if (subbranchTableData != null) {
            // indexOf finds the matched object itself, since that object was taken from datas.
            tableFlowManager.selectPosition(datas.indexOf(subbranchTableData));
        }
        tablePageController.init();
    }

    /**
     * Multi-select counterpart of initCurrFloorData. Each selected table is matched by id against
     * the new list, and tables that no longer qualify are skipped. The matches are added to the
     * manager's selection after loading, and refresh() makes the cells show it.
     */
    private void initCurrFloorData2() {
        List<SubbranchTableData> tableDatas = new ArrayList<>();
        List<SubbranchTableData> datas = getTableDatas2();
        if (tableFlowManager2.getSelectedDatas() != null) {
            for (SubbranchTableData selectData : tableFlowManager2.getSelectedDatas()) {
                for (SubbranchTableData data : datas) {
                    if (data.getId() == selectData.getId()) {
                        tableDatas.add(data);
                        break;
                    }
                }
            }
        }
        tableFlowManager2.initDatas(datas);
        if (tableDatas.size() > 0) {
            tableFlowManager2.getSelectedDatas().addAll(tableDatas);
            tableFlowManager2.refresh();
        }
        tablePageController2.init();
    }

    /**
     * Floors with at least one table, in their natural sort order; floors with no tables are left
     * out of both floor lists.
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

    /**
     * Candidates for the main table on the selected left floor: status ORDER or EATING, order info
     * with trade id 0, and not shared (a share list of exactly one entry and share id 0). Returns
     * an empty list when no floor is selected.
     */
    private List<SubbranchTableData> getTableDatas() {
        if (floorFlowManager.getSelectedData() == null) {
            return new ArrayList<>();
        }
        List<SubbranchTableData> temps = CateSerializableManager.getInstance().getTableListByFloorId(floorFlowManager.getSelectedData().getId());
        List<SubbranchTableData> tableDataList = new ArrayList<>();
        for (SubbranchTableData temp : temps) {
            if (temp.getStatus() == ApplicationConfig.TABLE_STATUS_ORDER || temp.getStatus() == ApplicationConfig.TABLE_STATUS_EATING) {
                if (temp.getOrderInfoData() != null
                        && temp.getOrderInfoData().getTradeId() == 0
                        && temp.getShareTableDataList().size() == 1
                        && temp.getShareId() == 0) {
                    tableDataList.add(temp);
                }
            }
        }
        Collections.sort(tableDataList);
        return tableDataList;
    }

    /**
     * Candidates to merge in on the right floor: any status but EMPTY or PAID, not already
     * combined (combine list of one entry, combine id 0) and not shared. No order info is required
     * here, which is why sure() null-checks the order on these tables.
     */
    private List<SubbranchTableData> getTableDatas2() {
        if (floorFlowManager2.getSelectedData() == null) {
            return new ArrayList<>();
        }
        List<SubbranchTableData> temps = CateSerializableManager.getInstance().getTableListByFloorId(floorFlowManager2.getSelectedData().getId());
        List<SubbranchTableData> tableDataList = new ArrayList<>();
        for (SubbranchTableData temp : temps) {
            if (temp.getStatus() != ApplicationConfig.TABLE_STATUS_EMPTY && temp.getStatus() != ApplicationConfig.TABLE_STATUS_PAID) {
                if (temp.getCombineTableDataList().size() == 1
                        && temp.getCombineId() == 0
                        && temp.getShareTableDataList().size() == 1
                        && temp.getShareId() == 0) {
                    tableDataList.add(temp);
                }
            }
        }
        Collections.sort(tableDataList);
        return tableDataList;
    }

}
