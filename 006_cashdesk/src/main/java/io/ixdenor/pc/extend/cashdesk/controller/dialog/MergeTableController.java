/*
 * Table-merging dialog with two floor-and-table pickers: the left one chooses a single target
 * table and the right one chooses one or more tables to merge into it. Choosing a floor on either
 * side reloads that side's table list, filtered by status and by sharing or combining fields, and
 * keeps any earlier selection that is still listed. Paged flow panes show the lists, and a
 * PageController per list drives its up and down buttons. The callers are expected to run
 * initFloor to fill both floor lists and initCurrFloor to fill the table lists after the dialog is
 * created. sure checks for partial payments, removes the target from the merge list and then asks
 * the restaurant worker to combine the tables.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.cell.MXToggleCellManager;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.extend.cashdesk.controller.flowcell.EatinFloorCellController4Dialog;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.PageController;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchFloorData;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchTableData;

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
    Button btnFloorUp, btnFloorDown;
    @FXML
    Button btnFloorUp2, btnFloorDown2;
    @FXML
    Button btnTableUp, btnTableDown;
    @FXML
    Button btnTableUp2, btnTableDown2;
    @FXML
    FlowPane flowFloor;
    private MXToggleCellManager<SubbranchFloorData> floorFlowManager;
    @FXML
    FlowPane flowTable;
    /**
     * Single-select list of candidate target tables for the floor chosen in floorFlowManager.
     */
    private MXToggleCellManager<SubbranchTableData> tableFlowManager;
    @FXML
    FlowPane flowFloor2;
    private MXToggleCellManager<SubbranchFloorData> floorFlowManager2;
    @FXML
    FlowPane flowTable2;
    /**
     * Multi-select list of tables to merge in, for the floor chosen in floorFlowManager2.
     */
    private MXToggleCellManager<SubbranchTableData> tableFlowManager2;
    /**
     * Page sizes: three floor cells and 19 table cells per page on each side.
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

        // Choosing a floor on the left calls initCurrFloorData, which reloads the left table list;
        // the right floor list does the same for its own side.
        floorFlowManager = MXToggleCellManager.createInstanceSingleM(flowFloor, EatinFloorCellController4Dialog.class,
                (SubbranchFloorData floorData) -> {
                    initCurrFloorData();
                });
        floorFlowManager.setPageSize(MAX_FLOOR_NUM);
        floorFlowManager2 = MXToggleCellManager.createInstanceSingleM(flowFloor2, EatinFloorCellController4Dialog.class,
                (SubbranchFloorData floorData) -> {
                    initCurrFloorData2();
                });
        floorFlowManager2.setPageSize(MAX_FLOOR_NUM);
        // The target side allows one table (createInstanceSingleM), while the merge side at 298
        // allows several (createInstanceMulti).
        tableFlowManager = MXToggleCellManager.createInstanceSingleM(flowTable, TableCellController4Dialog.class);
        tableFlowManager.setPageSize(MAX_TABLE_NUM);
        tableFlowManager2 = MXToggleCellManager.createInstanceMulti(flowTable2, TableCellController4Dialog.class);
        tableFlowManager2.setPageSize(MAX_TABLE_NUM);

        // Each PageController is tied to one list and its pair of up and down buttons.
        floorPageController = new PageController(floorFlowManager, btnFloorUp, btnFloorDown);
        tablePageController = new PageController(tableFlowManager, btnTableUp, btnTableDown);
        floorPageController2 = new PageController(floorFlowManager2, btnFloorUp2, btnFloorDown2);
        tablePageController2 = new PageController(tableFlowManager2, btnTableUp2, btnTableDown2);

        super.onCreate();
    }

    /**
     * Loads both floor lists from the same floor data.
     */
    public void initFloor() {
        initFloorData();
        initFloorData2();
    }

    /**
     * Reloads both table lists for the floors currently selected, keeping earlier table selections
     * where possible.
     */
    public void initCurrFloor() {
        initCurrFloorData();
        initCurrFloorData2();
    }

    @FXML
    public void sure() {
        // Reads both selections first; the target may be null and the merge list may be empty.
        SubbranchTableData currTableData = tableFlowManager.getSelectedData();
        List<SubbranchTableData> currTableData2 = tableFlowManager2.getSelectedDatas();
        OrderInfoData orderInfoData = currTableData != null ? currTableData.getOrderInfoData() : null;
        if (orderInfoData != null) {
            // A target whose order has any paid info blocks merging with a toast.
            if (orderInfoData.getPaidInfo() != null && !orderInfoData.getPaidInfo().isEmpty()) {
                CateDialogHelper.showToastDialog(String.format("【%s】存在部分支付，暂不支持并台", currTableData.getTableName()), 2);
                return;
            }
        }
        // The same partial-payment check runs on every selected merge table, and the first one
        // that fails aborts.
        for (SubbranchTableData subbranchTableData : currTableData2) {
            orderInfoData = subbranchTableData.getOrderInfoData();
            if (orderInfoData != null) {
                if (orderInfoData.getPaidInfo() != null && !orderInfoData.getPaidInfo().isEmpty()) {
                    CateDialogHelper.showToastDialog(String.format("【%s】存在部分支付，暂不支持并台", subbranchTableData.getTableName()), 2);
                    return;
                }
            }
        }
        // Both a target and at least one merge table are required; otherwise the "choose a table"
        // tip is shown.
        if (currTableData != null && !currTableData2.isEmpty()) {
            // Selecting the target on both sides is allowed, but it is taken out first: target A
            // with {A} leaves nothing and is refused, while target A with {A, B} merges B into A.
            if (currTableData2.contains(currTableData)) {
                currTableData2.remove(currTableData);
            }
            if (currTableData2.isEmpty()) {
                CateDialogHelper.showToastDialog("不能合并同一个餐桌", 1);
                // Reloading the right list after the refusal puts the current selection back on
                // screen.
                initCurrFloorData2();
            } else {
                // The remaining tables are passed as a new list, and cancel then closes the dialog
                // and empties all four lists.
                cateApp.getRestaurantWorker().combineTable(currTableData, new ArrayList<>(currTableData2));
                cancel();
            }
        } else {
            CateDialogHelper.showToastDialog(rb.getString("tips_choose_table_please"), 1);
        }
    }

    @FXML
    public void cancel() {
        // Clearing every list after closing means the next opening starts empty until initFloor
        // and initCurrFloor run again.
        close();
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

    private void initCurrFloorData() {
        // Keeps the previously selected target across the reload by matching table ids in the
        // freshly filtered list.
        SubbranchTableData subbranchTableData = tableFlowManager.getSelectedData();
        List<SubbranchTableData> datas = getTableDatas();
        if (subbranchTableData != null) {
            boolean select = false;
            for (SubbranchTableData data : datas) {
                if (data.getId() == subbranchTableData.getId()) {
                    // The matching object from the new list replaces the old one, so indexOf below
                    // finds its position in that list.
                    subbranchTableData = data;
                    select = true;
                    break;
                }
            }
            // If the old target is no longer listed (for example another floor was picked), the
            // selection is dropped.
            if (!select) {
                subbranchTableData = null;
            }
        }


        tableFlowManager.initDatas(datas);
        if (subbranchTableData != null) {
            tableFlowManager.selectPosition(datas.indexOf(subbranchTableData));
        }

        tablePageController.init();
    }

    private void initCurrFloorData2() {
        ArrayList<SubbranchTableData> tableDatas = new ArrayList<>();
        List<SubbranchTableData> datas = getTableDatas2();

        // The previous multi-selection is read before the list is reloaded, and each entry is
        // matched by id to its object in the new list.
        if (tableFlowManager2.getSelectedDatas() != null) {
            for (SubbranchTableData selectData : tableFlowManager2.getSelectedDatas()) {
                for (SubbranchTableData data :
                        datas) {
                    if (data.getId() == selectData.getId()) {
                        tableDatas.add(data);
                        break;
                    }
                }
            }
        }
        tableFlowManager2.initDatas(datas);
        if (tableDatas.size() > 0) {
            // Previously chosen tables that are still listed are added back to the selection, and
            // refresh redraws the cells.
            tableFlowManager2.getSelectedDatas().addAll(tableDatas);
            tableFlowManager2.refresh();
        }
        tablePageController2.init();
    }

    private List<SubbranchFloorData> getFloorDatas() {
        // Only floors that have at least one table are kept, sorted by the floor type's own
        // ordering.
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
        // With no floor selected the table list is empty instead of failing.
        if (floorFlowManager.getSelectedData() == null) {
            return new ArrayList<>();
        }
        List<SubbranchTableData> temps = CateSerializableManager.getInstance()
                .getTableListByFloorId(floorFlowManager.getSelectedData().getId());

        List<SubbranchTableData> tableDataList = new ArrayList<>();
        for (SubbranchTableData temp : temps) {
            // Target candidates need an order with trade id 0, status 2 or 3, a share list of
            // exactly one entry and share id 0.
            if (temp.getOrderInfoData() != null && temp.getOrderInfoData().getTradeId() == 0
                    && (temp.getStatus() == 2 || temp.getStatus() == 3)
                    && temp.getShareTableDataList().size() == 1 && temp.getShareId() == 0) {

                tableDataList.add(temp);
            }
        }

        Collections.sort(tableDataList);
        return tableDataList;
    }

    private List<SubbranchTableData> getTableDatas2() {
        if (floorFlowManager2.getSelectedData() == null) {
            return new ArrayList<>();
        }
        List<SubbranchTableData> temps = CateSerializableManager.getInstance()
                .getTableListByFloorId(floorFlowManager2.getSelectedData().getId());

        List<SubbranchTableData> tableDataList = new ArrayList<>();
        for (SubbranchTableData temp : temps) {
            // Merge candidates exclude status 1 and 5 and need combine and share lists of exactly
            // one entry, with combine id and share id both 0.
            if (temp.getStatus() != 1 && temp.getStatus() != 5
                    && temp.getCombineTableDataList().size() == 1 && temp.getCombineId() == 0
                    && temp.getShareTableDataList().size() == 1 && temp.getShareId() == 0) {
                tableDataList.add(temp);
            }
        }

        Collections.sort(tableDataList);
        return tableDataList;
    }


}
