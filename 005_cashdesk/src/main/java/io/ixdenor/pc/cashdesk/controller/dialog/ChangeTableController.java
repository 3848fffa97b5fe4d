/*
 * Moves the orders of an occupied table onto another table. The left floor and table strips offer
 * only ORDER or EATING tables as the source, while the right strips also offer EMPTY tables as the
 * target, each strip with its own pager. Data-change observers registered in onControl reload both
 * floor strips when floors change, and both table strips when orders or tables change, keeping any
 * selection still listed. Confirming validates the pair and asks for confirmation. It then either
 * turns the table onto an empty target or shifts every dish onto an occupied one and clears the
 * source.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.cell.MXToggleCellManager;
import com.drasatro.javafx.observer.MXDataObserverFx;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.controller.dialog.system.ConfirmController;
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

/**
 * 转台界面
 */
public class ChangeTableController extends MXDialogController {

    public static String PANE_NAME = "dialog/change_table";

    @FXML
    Button btnFloorUp, btnFloorDown;

    @FXML
    Button btnFloorUp2, btnFloorDown2;

    @FXML
    Button btnTableUp, btnTableDown;

    @FXML
    Button btnTableUp2, btnTableDown2;

    /** 楼层选择 */
    @FXML
    FlowPane flowFloor;
    /**
     * Source floors; choosing one refreshes the source table strip through initCurrFloorData.
     */
    private MXToggleCellManager<SubbranchFloorData> floorFlowManager;

    /** 台位选择 */
    @FXML
    FlowPane flowTable;
    private MXToggleCellManager<SubbranchTableData> tableFlowManager;

    /** 楼层选择 */
    @FXML
    FlowPane flowFloor2;
    /**
     * Target floors, kept separate so source and target tables may sit on different floors.
     */
    private MXToggleCellManager<SubbranchFloorData> floorFlowManager2;

    /** 台位选择 */
    @FXML
    FlowPane flowTable2;
    private MXToggleCellManager<SubbranchTableData> tableFlowManager2;

    // 每页显示楼层信息个数
    private int MAX_FLOOR_NUM = 3;
    // 每页显示台位信息个数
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

        // 楼层
        floorFlowManager = MXToggleCellManager.createInstanceSingleM(flowFloor, EatinFloorCellController4Dialog.class, new MXToggleCellManager.ChooseListener<SubbranchFloorData>() {
            @Override
            public void onChoose(SubbranchFloorData data) {
                initCurrFloorData();
            }
        });
        floorFlowManager.setPageSize(MAX_FLOOR_NUM);

        // 楼层
        floorFlowManager2 = MXToggleCellManager.createInstanceSingleM(flowFloor2, EatinFloorCellController4Dialog.class, new MXToggleCellManager.ChooseListener<SubbranchFloorData>() {
            @Override
            public void onChoose(SubbranchFloorData data) {
                initCurrFloorData2();
            }
        });
        floorFlowManager2.setPageSize(MAX_FLOOR_NUM);

        // 餐位
        tableFlowManager = MXToggleCellManager.createInstanceSingleM(flowTable, TableCellController4Dialog.class);
        tableFlowManager.setPageSize(MAX_TABLE_NUM);

        // 餐位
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

        // Floor data changes rebuild both floor strips; order or table changes only refresh the
        // table lists of the floors already chosen.
        addObservable(CateAppManager.getInstance().getCateTableManager().getSubbranchFloorTable().getTableObservable(), (MXDataObserverFx) observable -> initFloor());
        addObservable(CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().getTableObservable(), (MXDataObserverFx) observable -> initCurrFloor());
        addObservable(CateAppManager.getInstance().getCateTableManager().getSubbranchTableTable().getTableObservable(), (MXDataObserverFx) observable -> initCurrFloor());

    }

    /**
     * Reloads both floor strips from the same floor list.
     */
    public void initFloor() {
        initFloorData();
        initFloorData2();
    }

    private void initCurrFloor() {
        initCurrFloorData();
        initCurrFloorData2();
    }

    /**
     * 确定
     */
    @FXML
    public void sure() {
        SubbranchTableData currTableData = tableFlowManager.getSelectedData();
        SubbranchTableData currTableData2 = tableFlowManager2.getSelectedData();

        if (currTableData == null || currTableData2 == null) {
            CateDialogHelper.showToastDialog(rb.getString("tips_choose_table_please"), 1);
            return;
        }

        // Compares references, so it catches one table object chosen in both strips.
        if (currTableData == currTableData2) {
            CateDialogHelper.showToastDialog("不能选择同一张餐台", 1);
            return;
        }

        /*
        * 1.相互并台判断
        2.并台不可以转到已开台的餐台
        * */
        if ((currTableData.getCombineId() != 0L || (currTableData.getCombineTableDataList().size() > 1)) && (currTableData2.getCombineId() != 0L || currTableData2.getCombineTableDataList().size() > 1) && currTableData.getCombineId() == currTableData2.getCombineId()
        || currTableData.getId() == currTableData2.getCombineId() || currTableData.getCombineId() == currTableData2.getId()) {
            // Since && binds before ||, this fires when both tables belong to combinations with
            // the same combineId, or when either table's id equals the other's combineId. E.g.
            // source id 5 with combineId 0 and a two-table list, and target combineId 5, match the
            // second alternative.
            CateDialogHelper.showToastDialog("相互并台餐台不可以转台", 1);
            return;
        }

        // A combined source (non-zero combineId or more than one table in its list) may only move
        // to an EMPTY target; e.g. a source with combineId 5 onto an EATING target is refused.
        if ((currTableData.getCombineId() != 0L || (currTableData.getCombineTableDataList().size() > 1)) && currTableData2.getStatus() != ApplicationConfig.TABLE_STATUS_EMPTY) {
            CateDialogHelper.showToastDialog("并台餐台不可以转到已开台的餐台", 1);
          return;
        }

        // Nothing changes until the operator confirms. The chosen tables are held in final locals,
        // so clearing the strips in cancel() does not lose them.
        CateDialogHelper.showConfirmDialog(getDialog(), "是否转台?", new ConfirmController.ConfirmListener() {
            @Override
            public void onSubmit() {
                // Closes and clears the strips before the worker calls run.
                cancel();

                 // An empty target takes the whole table through turnTable; the source id is
                 // stored as the current table id first.
                 if (currTableData2.getStatus() == ApplicationConfig.TABLE_STATUS_EMPTY) {
                    cateSM.setCurSubbranchTableId(currTableData.getId());
                    cateApp.getRestaurantWorker().turnTable(currTableData, currTableData2, true, "");

                } else if (currTableData2.getStatus() == ApplicationConfig.TABLE_STATUS_ORDER || currTableData2.getStatus() == ApplicationConfig.TABLE_STATUS_EATING) {
                     // 目标餐台已开台：把全部菜品转过去后清台
                     ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<>();
                     // Each non-null dish is marked to move its full count, e.g. a line of 3 gets
                     // turnCount 3, so nothing stays behind.
                     for (OrderDetailData orderDetailData : currTableData.getOrderInfoData().getOrderDetailDatas()) {
                         if (orderDetailData != null) {
                             orderDetailData.setTurnCount(orderDetailData.getCount());
                             orderDetailDatas.add(orderDetailData);
                         }
                     }
                     // Records the move under the current staff account's real name and id.
                     CateAppManager.getInstance().getRestaurantWorker().shiftProduct(currTableData, currTableData2, orderDetailDatas, cateSM.getCurStaffAccountData().getRealName(), true, "", cateSM.getCurStaffAccountData().getId());
                     // Clears the source once its dishes are on the target. A target with any
                     // status other than EMPTY, ORDER or EATING matches neither branch, and
                     // nothing is done.
                     cateApp.getRestaurantWorker().clearTable(currTableData, false, true);
                 }
            }
        });
    }

    /**
     * 取消
     */
    @FXML
    public void cancel() {
        // Empties all four strips after closing so the next opening starts without selections.
        close();
        floorFlowManager.clear();
        tableFlowManager.clear();

        floorFlowManager2.clear();
        tableFlowManager2.clear();
    }

    /**
     * 初始化楼层信息
     */
    private void initFloorData() {
        floorFlowManager.initDatas(getFloorDatas());
        // Floor pagers use initNotHide here, whereas the table pagers use init.
        floorPageController.initNotHide();
    }

    private void initFloorData2() {
        floorFlowManager2.initDatas(getFloorDatas());
        floorPageController2.initNotHide();
    }

    /**
     * 初始化台位信息
     */
    private void initCurrFloorData() {
        // Remembers the current source selection so it can survive the reload.
        SubbranchTableData subbranchTableData = tableFlowManager.getSelectedData();
        List<SubbranchTableData> datas = getTableDatas();

        if (subbranchTableData != null) {
            boolean select = false;

            for (SubbranchTableData data : datas) {
                if (data.getId() == subbranchTableData.getId()) {
                    // Swaps in the object from the fresh list, so indexOf below finds it and the
                    // selection carries current data.
                    subbranchTableData = data;
                    select = true;
                    break;
                }
            }

            // The selection is dropped when the table left the list, e.g. a source table that
            // became EMPTY after checkout.
            if (!select) subbranchTableData = null;
        }

        tableFlowManager.initDatas(datas);

        if (subbranchTableData != null) {
            tableFlowManager.selectPosition(datas.indexOf(subbranchTableData));
        }
        tablePageController.init();
    }

    /**
     * 初始化目标台位信息
     */
    private void initCurrFloorData2() {
        // Same selection-keeping reload as initCurrFloorData, applied to the target strip.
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

            if (!select) subbranchTableData = null;
        }

        tableFlowManager2.initDatas(datas);

        if (subbranchTableData != null) {
            tableFlowManager2.selectPosition(datas.indexOf(subbranchTableData));
        }
        tablePageController2.init();
    }

    /**
     * 获取楼层信息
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
     * 获取台位信息
     */
    private List<SubbranchTableData> getTableDatas() {
        // Observers can fire before any source floor is chosen; the strip then gets an empty list.
        if (floorFlowManager.getSelectedData() == null) return new ArrayList<>();

        List<SubbranchTableData> temps = CateSerializableManager.getInstance().
                getTableListByFloorId(floorFlowManager.getSelectedData().getId());

        List<SubbranchTableData> tableDataList = new ArrayList<>();
        for (SubbranchTableData temp : temps) {
            // Only occupied tables (ORDER or EATING) may be a source; empty tables are left out.
            if (temp.getStatus() == ApplicationConfig.TABLE_STATUS_ORDER || temp.getStatus() == ApplicationConfig.TABLE_STATUS_EATING) {
                tableDataList.add(temp);
            }
        }

        // Sorted by the tables' natural ordering, as in the target list.
        Collections.sort(tableDataList);
        return tableDataList;
    }

    /**
     * 获取目标台位信息
     */
    private List<SubbranchTableData> getTableDatas2() {
        // An empty list is returned until a target floor is chosen.
        if (floorFlowManager2.getSelectedData() == null) return new ArrayList<>();

        List<SubbranchTableData> temps = CateSerializableManager.getInstance().
                getTableListByFloorId(floorFlowManager2.getSelectedData().getId());

        List<SubbranchTableData> tableDataList = new ArrayList<>();
        for (SubbranchTableData temp : temps) {
            // The target may be empty or occupied; tables with any other status are never offered.
            if (temp.getStatus() == ApplicationConfig.TABLE_STATUS_EMPTY || temp.getStatus() == ApplicationConfig.TABLE_STATUS_ORDER || temp.getStatus() == ApplicationConfig.TABLE_STATUS_EATING) {
                tableDataList.add(temp);
            }
        }

        Collections.sort(tableDataList);
        return tableDataList;
    }

}
