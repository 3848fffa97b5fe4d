/*
 * Runs a dialog where the user picks a floor, then a table on that floor, then one or more
 * notices, and prints those notices against the table's order. Three toggle-cell managers fill the
 * floor, table and notice grids, and each grid has a page controller that drives its own up and
 * down buttons. Choosing a floor rebuilds the table grid through initCurrFloorData. Observers on
 * the floor, table, order and notice data redo the matching rebuild whenever that data changes.
 * The current selection is kept across a rebuild by matching table ids.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.javafx.cell.MXToggleCellManager;
import com.drasatro.javafx.observer.MXDataObserverFx;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.controller.flowcell.EatinFloorCellController4Dialog;
import io.ixdenor.pc.cashdesk.controller.flowcell.NotifyCellController;
import io.ixdenor.pc.cashdesk.controller.flowcell.TableCellController4Dialog;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.PageController;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.table.NotifyData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchFloorData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.layout.FlowPane;

/**
 * 商品通知
 *
 */
public class ProductNotifyController extends MXDialogController {
    public static String PANE_NAME = "dialog/product_notify";

    @FXML
    Button btnFloorUp;
    @FXML
    Button btnFloorDown;

    @FXML
    Button btnTableUp;
    @FXML
    Button btnTableDown;

    @FXML
    Button btnNotifyUp;
    @FXML
    Button btnNotifyDown;

    @FXML
    FlowPane flowFloor;
    private MXToggleCellManager<SubbranchFloorData> floorFlowManager;

    @FXML
    FlowPane flowTable;
    private MXToggleCellManager<SubbranchTableData> tableFlowManager;

    @FXML
    FlowPane flowNotify;
    private MXToggleCellManager<NotifyData> notifyFlowManager;

    /**
     * Page sizes of the floor, table and notice grids, passed to setPageSize in onCreate.
     */
    private int MAX_FLOOR_NUM = 5, MAX_TABLE_NUM = 19, MAX_NOTIFY_NUM = 9;
    private CateSerializableManager cateSM;
    /**
     * Holds the non-deleted notices. initNotifyData replaces the whole list, and getNotifyDatas
     * returns it unfiltered.
     */
    private List<NotifyData> allNotifyData;

    @FXML
    Label warnLabel;
    @FXML
    Label reasonLabel;
    @FXML
    TextArea reasonArea;
    private PageController floorPageController;
    private PageController tablePageController;
    private PageController notifyPageController;

    @Override
    protected void onCreate() {
        cateSM = CateSerializableManager.getInstance();
        allNotifyData = new ArrayList<>();
        // The callback given to the single-select floor manager reruns initCurrFloorData, so the
        // table grid always shows the tables of the floor now chosen.
        floorFlowManager = MXToggleCellManager.createInstanceSingleM(flowFloor, EatinFloorCellController4Dialog.class, data -> {
            initCurrFloorData();
        });
        floorFlowManager.setPageSize(MAX_FLOOR_NUM);
        tableFlowManager = MXToggleCellManager.createInstanceSingleM(flowTable, TableCellController4Dialog.class);
        tableFlowManager.setPageSize(MAX_TABLE_NUM);
        // The notice manager is multi-select, so several notices can be printed in one call to
        // sure.
        notifyFlowManager = MXToggleCellManager.createInstanceMulti(flowNotify, NotifyCellController.class);
        notifyFlowManager.setPageSize(MAX_NOTIFY_NUM);

        // Each PageController binds one manager to its pair of paging buttons. These controllers
        // are used again on every rebuild through init or initNotHide.
        floorPageController = new PageController(floorFlowManager, btnFloorUp, btnFloorDown);
        tablePageController = new PageController(tableFlowManager, btnTableUp, btnTableDown);
        notifyPageController = new PageController(notifyFlowManager, btnNotifyUp, btnNotifyDown);

        // The parent onCreate runs only after the managers and page controllers exist.
        super.onCreate();
    }

    /**
     * Fills only the floor and notice grids; the table grid stays empty until a floor is selected
     * and its callback runs.
     */
    public void initData() {
        initFloorData();
        initNotifyData();
    }

    @Override
    protected void onControl() {
        super.onControl();
        // Order changes and table changes both rebuild only the current floor's tables. A change
        // to the floor list rebuilds the floor grid.
        addObservable(CateAppManager.getInstance().getCateTableManager().getSubbranchFloorTable().getTableObservable(), (MXDataObserverFx) data -> {
            initFloorData();
        });
        addObservable(CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().getTableObservable(), (MXDataObserverFx) data -> {
            initCurrFloorData();
        });
        addObservable(CateAppManager.getInstance().getCateTableManager().getSubbranchTableTable().getTableObservable(), (MXDataObserverFx) data -> {
            initCurrFloorData();
        });
        addObservable(CateAppManager.getInstance().getCateTableManager().getNotifyTable().getTableObservable(), (MXDataObserverFx) data -> {
            initNotifyData();
        });
    }


    @FXML
    public void sure() {
        SubbranchTableData currTableData = tableFlowManager.getSelectedData();
        // Both a table and at least one notice must be selected; otherwise a toast is shown and
        // the dialog stays open.
        if (currTableData == null || notifyFlowManager.getSelectedDatas().isEmpty()) {
            CateDialogHelper.showToastDialog("请选择餐桌和知会内容", 1);
            return;
        }
        CateAppManager.getInstance().getCatePrinterManager().printNotify(notifyFlowManager.getSelectedDatas(), currTableData.getOrderInfoData());
        // cancel is reused here so that a successful print also closes the dialog and clears all
        // three grids.
        cancel();
    }

    @FXML
    public void cancel() {
        close();
        floorFlowManager.clear();
        tableFlowManager.clear();
        notifyFlowManager.clear();
    }

    private void initFloorData() {
        floorFlowManager.initDatas(getFloorDatas());
        floorPageController.initNotHide();
    }

    private void initCurrFloorData() {
        // Remembers the selected table across the rebuild. For example, if table id 12 is selected
        // and the refreshed list still holds id 12, the new object for id 12 is selected again. If
        // id 12 was filtered out, the selection is dropped.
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
            // No match in the new list means the old selection no longer applies.
            if (!select) subbranchTableData = null;
        }
        tableFlowManager.initDatas(datas);
        if (subbranchTableData != null) {
            // indexOf finds the refreshed object that the loop bound above, so the position
            // matches the new list.
            tableFlowManager.selectPosition(datas.indexOf(subbranchTableData));
        }
        tablePageController.init();
    }

    private void initNotifyData() {
        // Reads the notice rows that are not marked deleted and caches them for getNotifyDatas.
        allNotifyData = CateAppManager.getInstance().getCateTableManager().getNotifyTable().getAllDataListNotDelete();
        notifyFlowManager.initDatas(getNotifyDatas());
        notifyPageController.init();
    }

    private List<SubbranchFloorData> getFloorDatas() {
        List<SubbranchFloorData> temps = new ArrayList<>(cateSM.getSubbranchFloorDataMap().values());
        List<SubbranchFloorData> datas = new ArrayList<>();
        for (SubbranchFloorData subbranchFloorData : temps) {
            // Floors that have no tables are left out, so every floor button leads to at least one
            // table.
            if (!CateSerializableManager.getInstance().getTableListByFloorId(subbranchFloorData.getId()).isEmpty()) {
                datas.add(subbranchFloorData);
            }
        }
        Collections.sort(datas);
        return datas;
    }

    private List<SubbranchTableData> getTableDatas() {
        // With no floor selected, the table grid is emptied rather than filled from an arbitrary
        // floor.
        if (floorFlowManager.getSelectedData() == null) {
            return new ArrayList<>();
        }
        List<SubbranchTableData> temps = CateSerializableManager.getInstance().getTableListByFloorId((floorFlowManager.getSelectedData()).getId());
        List<SubbranchTableData> tableDataList = new ArrayList<>();
        for (SubbranchTableData temp : temps) {
            // Tables whose status is error or empty are skipped, so only tables in any other
            // status can receive a notice.
            if (temp.getStatus() != ApplicationConfig.TABLE_STATUS_ERROR && temp.getStatus() != ApplicationConfig.TABLE_STATUS_EMPTY) {
                tableDataList.add(temp);
            }
        }
        Collections.sort(tableDataList);
        return tableDataList;
    }

    private List<NotifyData> getNotifyDatas() {
        return allNotifyData;
    }
}
