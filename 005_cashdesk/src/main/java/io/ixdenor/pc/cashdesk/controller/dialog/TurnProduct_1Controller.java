/*
 * Dialog that picks a source table and a target table, each from its own floor list and table
 * list. Four toggle cell managers back the four flow panes, and each manager is paged by a
 * PageController with up and down buttons. Clicking a floor rebuilds the table list on that side
 * only. The source side lists tables in ORDER or EATING status, while the target side lists every
 * table not in PAID status. Store observers rebuild the lists and keep the selected table by id.
 * sure checks the pair, closes the dialog and opens TurnProduct_2Controller with the source's dish
 * details whose count is positive.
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
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchFloorData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;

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
    private MXToggleCellManager<SubbranchTableData> tableFlowManager;
    @FXML
    FlowPane flowFloor2;
    private MXToggleCellManager<SubbranchFloorData> floorFlowManager2;
    @FXML
    FlowPane flowTable2;
    private MXToggleCellManager<SubbranchTableData> tableFlowManager2;
    /**
     * Page size for both floor managers; MAX_TABLE_NUM below is the page size for both table
     * managers.
     */
    private int MAX_FLOOR_NUM = 3;//楼层显示数量上限
    private int MAX_TABLE_NUM = 19;//一个页面最多显示多少个table

    private CateSerializableManager cateSM;
    private ResourceBundle rb;

    private PageController floorPageController, tablePageController;
    private PageController floorPageController2, tablePageController2;

    @Override
    protected void onCreate() {
        cateSM = CateSerializableManager.getInstance();
        rb = MXUtilsResources.getDefaultResourceBundle();
        // Each floor manager's click callback rebuilds only its own side's table list.
        floorFlowManager = MXToggleCellManager.createInstanceSingleM(flowFloor
                , EatinFloorCellController4Dialog.class
                , (EatinFloorCellController4Dialog.IEatinFloorOnClick2) data -> initCurrFloorData());
        floorFlowManager.setPageSize(MAX_FLOOR_NUM);
        floorFlowManager2 = MXToggleCellManager.createInstanceSingleM(flowFloor2
                , EatinFloorCellController4Dialog.class
                , (EatinFloorCellController4Dialog.IEatinFloorOnClick2) data -> initCurrFloorData2());
        floorFlowManager2.setPageSize(MAX_FLOOR_NUM);
        // The table managers take no click callback; their selection is read later by sure.
        tableFlowManager = MXToggleCellManager.createInstanceSingleM(flowTable, TableCellController4Dialog.class);
        tableFlowManager.setPageSize(MAX_TABLE_NUM);
        tableFlowManager2 = MXToggleCellManager.createInstanceSingleM(flowTable2, TableCellController4Dialog.class);
        tableFlowManager2.setPageSize(MAX_TABLE_NUM);

        floorPageController = new PageController(floorFlowManager, btnFloorUp, btnFloorDown);
        tablePageController = new PageController(tableFlowManager, btnTableUp, btnTableDown);
        floorPageController2 = new PageController(floorFlowManager2, btnFloorUp2, btnFloorDown2);
        tablePageController2 = new PageController(tableFlowManager2, btnTableUp2, btnTableDown2);
        super.onCreate();
    }

    @Override
    protected void onControl() {
        super.onControl();
        // A change to the floor store rebuilds only the two floor lists.
        addObservable(CateAppManager.getInstance().getCateTableManager().getSubbranchFloorTable().getTableObservable(), (MXDataObserverFx) observer -> {
            initFloor();
        });
        // Changes to orders or tables rebuild both table lists, because the status filters and the
        // dish details depend on them.
        addObservable(CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().getTableObservable(), (MXDataObserverFx) observer -> {
            initCurrFloor();
        });
        addObservable(CateAppManager.getInstance().getCateTableManager().getSubbranchTableTable().getTableObservable(), (MXDataObserverFx) observer -> {
            initCurrFloor();
        });
    }

    /**
     * Public entry point that fills both floor lists from the current store data.
     */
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
        SubbranchTableData currTableData2 = tableFlowManager2.getSelectedData();
        // Both sides need a selection before any other check runs.
        if (currTableData == null || currTableData2 == null) {
            CateDialogHelper.showToastDialog(rb.getString("tips_choose_table_please"), 1);
            return;
        }
        // Compares references, so it rejects the same object chosen on both sides.
        if (currTableData == currTableData2) {
            CateDialogHelper.showToastDialog("不能选择同一张餐台", 1);
            return;
        }
        // Closes the dialog and clears all four managers before the details are read; the two
        // table objects captured above remain usable. A "no dishes" toast therefore appears after
        // this dialog is gone.
        cancel();
        ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<>();
        for (OrderDetailData orderDetailData : currTableData.getOrderInfoData().getOrderDetailDatas()) {
            // Skips null entries and details with a count of zero or less.
            if (orderDetailData != null && orderDetailData.getCount() > 0) {
                orderDetailDatas.add(orderDetailData);
            }
        }
        if (orderDetailDatas.size() > 0) {
            // Passes source, target and the filtered details on to the follow-up dialog.
            CateDialogHelper.showDialog(TurnProduct_2Controller.class, getDialog())
                    .initOrderDetail(currTableData, currTableData2, orderDetailDatas);
        } else {
            CateDialogHelper.showToastDialog("当前选中餐台没有点餐，不能转菜", 1);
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

    ///////////////////////////////////////////////////////////////////////////
    // floor 和 table
    ///////////////////////////////////////////////////////////////////////////
    private void initFloorData() {
        floorFlowManager.initDatas(getFloorDatas());
        floorPageController.initNotHide();
    }

    private void initFloorData2() {
        floorFlowManager2.initDatas(getFloorDatas());
        floorPageController2.initNotHide();
    }

    private void initCurrFloorData() {
        // The rebuilt list holds fresh objects, so the old selection is matched by id and the new
        // instance is selected at its new index. If the table is gone, for example because its
        // status is no longer ORDER or EATING, the selection is dropped.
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
            tableFlowManager.selectPosition(datas.indexOf(subbranchTableData));
        }
        tablePageController.init();
    }

    private void initCurrFloorData2() {
        // Same selection carry-over as initCurrFloorData, applied to the target side's list.
        SubbranchTableData subbranchTableData = tableFlowManager2.getSelectedData();
        List<SubbranchTableData> datas = getTableDatas2();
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
        tableFlowManager2.initDatas(datas);
        if (subbranchTableData != null) {
            tableFlowManager2.selectPosition(datas.indexOf(subbranchTableData));
        }
        tablePageController2.init();
    }

    /**
     * Returns only floors that have at least one table, sorted in SubbranchFloorData's natural
     * order.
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
        // With no floor selected, the table list is empty.
        if (floorFlowManager.getSelectedData() == null) {
            return new ArrayList<>();
        }
        List<SubbranchTableData> temps = CateSerializableManager.getInstance().getTableListByFloorId(
                floorFlowManager.getSelectedData().getId());
        List<SubbranchTableData> tableDataList = new ArrayList<>();
        for (SubbranchTableData temp : temps) {
            // The source side offers only tables that are ordered or eating, since only those can
            // carry dishes.
            if (temp.getStatus() == ApplicationConfig.TABLE_STATUS_ORDER || temp.getStatus() == ApplicationConfig.TABLE_STATUS_EATING) {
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
        List<SubbranchTableData> temps = CateSerializableManager.getInstance().getTableListByFloorId(
                floorFlowManager2.getSelectedData().getId());
        List<SubbranchTableData> tableDataList = new ArrayList<>();
        for (SubbranchTableData temp : temps) {
            // The target side skips PAID tables and any entry already added as equal.
            if (!tableDataList.contains(temp) && temp.getStatus() != ApplicationConfig.TABLE_STATUS_PAID) {
                tableDataList.add(temp);
            }
        }
        // Sorted in SubbranchTableData's natural order, the same order used for the source side.
        Collections.sort(tableDataList);
        return tableDataList;
    }
}
