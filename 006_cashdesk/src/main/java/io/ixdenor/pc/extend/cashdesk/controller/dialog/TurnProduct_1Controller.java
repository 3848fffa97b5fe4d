/*
 * Drives the first step of moving order lines between tables. Two independent pickers, each a
 * paged floor list above a paged table list, choose a source table and a target table. Selecting a
 * floor on either side reloads that side's tables, keeping the previous table selection when its
 * id is still listed. The source side lists tables with status 2 or 3 and the target side lists
 * any table whose status is not 5, while both sides list only floors that have tables. sure()
 * checks the pair, collects the source's lines with a positive count and opens
 * TurnProduct_2Controller with them.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.cell.MXToggleCellManager;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.extend.cashdesk.controller.flowcell.EatinFloorCellController4Dialog;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.PageController;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchFloorData;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchTableData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.layout.FlowPane;

public class TurnProduct_1Controller extends MXDialogController {
    public static String PANE_NAME = "dialog/turn_product_1";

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
     * Page sizes: each side shows three floor cells and nineteen table cells per page.
     */
    private int MAX_FLOOR_NUM = 3;
    private int MAX_TABLE_NUM = 19;

    private CateSerializableManager cateSM;
    private ResourceBundle rb;

    private PageController floorPageController;
    private PageController floorPageController2;
    private PageController tablePageController;
    private PageController tablePageController2;

    @Override
    protected void onCreate() {
        cateSM = CateSerializableManager.getInstance();
        rb = MXUtilsResources.getDefaultResourceBundle();

        // Choosing a floor on the source side rebuilds the source table list; the next callback
        // does the same for the target side.
        floorFlowManager = MXToggleCellManager.createInstanceSingleM(flowFloor, EatinFloorCellController4Dialog.class, data -> {
            initCurrFloorData();
        });
        floorFlowManager.setPageSize(MAX_FLOOR_NUM);

        floorFlowManager2 = MXToggleCellManager.createInstanceSingleM(flowFloor2, EatinFloorCellController4Dialog.class, data -> {
            initCurrFloorData2();
        });
        floorFlowManager2.setPageSize(MAX_FLOOR_NUM);


        // The table managers get no callback; a table choice is read only when sure() runs.
        tableFlowManager = MXToggleCellManager.createInstanceSingleM(flowTable, TableCellController4Dialog.class);
        tableFlowManager.setPageSize(MAX_TABLE_NUM);
        tableFlowManager2 = MXToggleCellManager.createInstanceSingleM(flowTable2, TableCellController4Dialog.class);
        tableFlowManager2.setPageSize(MAX_TABLE_NUM);


        // Each page controller pairs a manager with its up and down buttons; the second pair
        // serves the target side.
        floorPageController = new PageController(floorFlowManager, btnFloorUp, btnFloorDown);
        tablePageController = new PageController(tableFlowManager, btnTableUp, btnTableDown);

        floorPageController2 = new PageController(floorFlowManager2, btnFloorUp2, btnFloorDown2);
        tablePageController2 = new PageController(tableFlowManager2, btnTableUp2, btnTableDown2);
        super.onCreate();
    }

    /**
     * initFloor loads both floor lists, and initCurrFloor reloads both table lists for the floors
     * currently selected.
     */
    public void initFloor() {
        initFloorData();
        initFloorData2();
    }

    public void initCurrFloor() {
        initCurrFloorData();
        initCurrFloorData2();
    }

    @FXML
    public void sure() {
        SubbranchTableData currTableData = tableFlowManager.getSelectedData();
        SubbranchTableData currTableData2 = tableFlowManager2.getSelectedData();
        if (currTableData != null && currTableData2 != null) {
            // This is a reference comparison, not an id comparison, and it rejects the same table
            // object being picked on both sides.
            if (currTableData == currTableData2) {
                CateDialogHelper.showToastDialog("不能选择同一张餐台", 1);
                return;
            }
            // cancel() closes this dialog and clears all four lists. The chosen tables are already
            // held in locals, so they survive the clear.
            cancel();
            ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<>();
            // Only lines that are non-null and have a count above zero are moved; if none remain,
            // a toast is shown instead of the second step.
            for (OrderDetailData orderDetailData : currTableData.getOrderInfoData().getOrderDetailDatas()) {
                if (orderDetailData!=null && orderDetailData.getCount() > 0)
                    orderDetailDatas.add(orderDetailData);
            }
            if (orderDetailDatas.size() > 0) {
                CateDialogHelper.showDialog(TurnProduct_2Controller.class, getDialog())
                        .initOrderDetail(currTableData, currTableData2, orderDetailDatas);
            } else {
                CateDialogHelper.showToastDialog("当前选中餐台没有点餐，不能转菜", 1);
            }
        } else {
            // Reached when either side has no table selected.
            CateDialogHelper.showToastDialog(rb.getString("tips_choose_table_please"), 1);
        }
    }

    @FXML
    public void cancel() {
        close();
        floorFlowManager.clear();
        tableFlowManager.clear();

        floorFlowManager2.clear();
        tableFlowManager2.clear();

    }

    private void initFloorData() {
        floorFlowManager.initDatas(getFloorDatas());
        // Floors are paged with initNotHide, while tables use init.
        floorPageController.initNotHide();
    }

    private void initFloorData2() {
        floorFlowManager2.initDatas(getFloorDatas());
        floorPageController2.initNotHide();
    }

    /**
     * Remembers the current table choice before the list is rebuilt, then looks it up by id in the
     * new list. If it is found, the new instance replaces it so that indexOf finds its position.
     * For example, table id 7, if selected and still listed, is reselected at its new index; after
     * switching to a floor without id 7, nothing is selected.
     */
    private void initCurrFloorData() {
        SubbranchTableData subbranchTableData = tableFlowManager.getSelectedData();
        List<SubbranchTableData> datas = getTableDatas();

        if (subbranchTableData != null) {
            //如果 原先选中的不存在  就使其不选中
            boolean select = false;
            for (SubbranchTableData data : datas) {
                if (data.getId() == subbranchTableData.getId()) {
                    subbranchTableData = data;
                    select = true;
                    break;
                }
            }
            if (!select)
                subbranchTableData = null;
        }

        tableFlowManager.initDatas(datas);
        if (subbranchTableData != null)
            tableFlowManager.selectPosition(datas.indexOf(subbranchTableData));
        tablePageController.init();
    }

    /**
     * Does the same as initCurrFloorData, but for the target side's managers.
     */
    private void initCurrFloorData2() {
        SubbranchTableData subbranchTableData = tableFlowManager2.getSelectedData();
        List<SubbranchTableData> datas = getTableDatas2();
        if (subbranchTableData != null) {
            //如果 原先选中的不存在  就使其不选中
            boolean select = false;
            for (SubbranchTableData data : datas) {
                if (data.getId() == subbranchTableData.getId()) {
                    subbranchTableData = data;
                    select = true;
                    break;
                }
            }
            if (!select)
                subbranchTableData = null;
        }

        tableFlowManager2.initDatas(datas);
        if (subbranchTableData != null)
            tableFlowManager2.selectPosition(datas.indexOf(subbranchTableData));
        tablePageController2.init();
    }

    private List<SubbranchFloorData> getFloorDatas() {

        // Copies the floor map values, keeps only floors with at least one table of any status,
        // and sorts them by their natural order; both sides use this list.
        List<SubbranchFloorData> temps = new ArrayList<>(cateSM.getSubbranchFloorDataMap().values());
        List<SubbranchFloorData> datas = new ArrayList<>();
        for (SubbranchFloorData subbranchFloorData : temps) {
            if (!CateSerializableManager.getInstance().getTableListByFloorId(subbranchFloorData.getId()).isEmpty())
                datas.add(subbranchFloorData);
        }
        Collections.sort(datas);
        return datas;
    }

    private List<SubbranchTableData> getTableDatas() {
        // With no floor chosen, that side shows an empty table list.
        if (floorFlowManager.getSelectedData() == null) {
            return new ArrayList<>();
        }
        List<SubbranchTableData> temps = CateSerializableManager.getInstance().getTableListByFloorId(floorFlowManager.getSelectedData().getId());
        List<SubbranchTableData> tableDataList = new ArrayList<>();
        for (SubbranchTableData temp : temps) {
            // Source tables must have status 2 or 3, and are then sorted by their natural order.
            if (temp.getStatus() == 2
                    || temp.getStatus() == 3)
                tableDataList.add(temp);
        }
        Collections.sort(tableDataList);
        return tableDataList;
    }

    private List<SubbranchTableData> getTableDatas2() {
        if (floorFlowManager2.getSelectedData() == null) {
            return new ArrayList<>();
        }
        List<SubbranchTableData> temps = CateSerializableManager.getInstance().getTableListByFloorId(floorFlowManager2.getSelectedData().getId());
        List<SubbranchTableData> tableDataList = new ArrayList<>();
        for (SubbranchTableData temp : temps) {
            // contains() skips a table already added, judged by equals, and tables with status 5
            // are excluded.
            if (!tableDataList.contains(temp))
                if (temp.getStatus() != 5)
                    tableDataList.add(temp);
        }
        Collections.sort(tableDataList);
        return tableDataList;
    }

}
