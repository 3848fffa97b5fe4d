/*
 * Lets the user pick a table from paged grids of floors and tables and passes the chosen table to
 * a listener. isChangeTable is the entry call: it sets the mode, loads the floors that have
 * tables, then loads the tables of the selected floor. Clicking a floor cell runs
 * initCurrFloorData again, so the table grid follows the floor selection. Each grid is a
 * single-selection MXToggleCellManager, paged by a PageController bound to its up and down
 * buttons.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.javafx.cell.MXToggleCellManager;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.extend.cashdesk.controller.flowcell.EatinFloorCellController4Dialog;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.PageController;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchFloorData;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchTableData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.layout.FlowPane;

/**
 * 选择桌台dialog
 */
public class SelectTableController extends MXDialogController {

    public static String			PANE_NAME				= "dialog/select_table";
    // 楼层分页
    @FXML
    private Button					btnFloorUp, btnFloorDown, btnTableUp, btnTableDown;
    @FXML
    private FlowPane				flowFloor;
    private MXToggleCellManager<SubbranchFloorData>	floorFlowManager;
    // 餐桌分页
    @FXML
    private FlowPane				flowTable;
    private MXToggleCellManager<SubbranchTableData>	tableFlowManager;

    /**
     * Floors per page (5) and tables per page (29); both are handed to the cell managers in
     * onCreate.
     */
    private int						MAX_FLOOR_NUM			= 5;													// 餐桌楼层每页显示数量
    private int						MAX_TABLE_NUM			= 29;													// 餐桌每页显示数量

    private CateSerializableManager	cateSM;

    private PageController			floorPageController, tablePageController;

    private SelectTableListener		listener;

    private boolean					isChangeTable			= false;

    @Override
    protected void onCreate() {
        cateSM = CateSerializableManager.getInstance();

        // A floor click reloads the table grid; the clicked data argument is not used because
        // getTableDatas reads the selection from the floor manager itself.
        floorFlowManager = MXToggleCellManager.createInstanceSingleM(flowFloor, EatinFloorCellController4Dialog.class, (data) -> {
            initCurrFloorData();
        });
        floorFlowManager.setPageSize(MAX_FLOOR_NUM);
        tableFlowManager = MXToggleCellManager.createInstanceSingleM(flowTable, TableCellController4Dialog.class);
        tableFlowManager.setPageSize(MAX_TABLE_NUM);

        floorPageController = new PageController(floorFlowManager, btnFloorUp, btnFloorDown);
        tablePageController = new PageController(tableFlowManager, btnTableUp, btnTableDown);

    }

    @FXML
    public void sure() {
        SubbranchTableData currTableData = tableFlowManager.getSelectedData();
        // Without a selected table, the dialog stays open and a toast asks for one.
        if (currTableData != null) {
            close();
            if (listener != null) {
                listener.onConfirm(currTableData);
            }
        } else {
            CateDialogHelper.showToastDialog("请选择一个餐台", 1);
        }
    }

    @FXML
    public void cancel() {
        // Cancel clears both grids after closing and does not call the listener; sure leaves the
        // grids as they are.
        close();
        floorFlowManager.clear();
        tableFlowManager.clear();
    }

    /////////////////////////////////////////////////////////////////////////// 以下是桌台相关/////////////////////////////////////////////////////////////////////////
    public void initFloorData() {
        floorFlowManager.initDatas(getFloorDatas());
        floorPageController.init();
    }

    /**
     * Floors are loaded before tables because getTableDatas reads the floor manager's selection;
     * if no floor is selected, the table grid is empty.
     */
    public SelectTableController isChangeTable(boolean isChangeTable) {
        this.isChangeTable = isChangeTable;
        initFloorData();
        initCurrFloorData();
        return this;
    }

    /**
     * 获取餐桌数据
     */
    public void initCurrFloorData() {
        List<SubbranchTableData> all = new ArrayList<SubbranchTableData>();
        for (SubbranchTableData temp : getTableDatas()) {
            // In change-table mode the current table is left out, compared by object identity, and
            // only tables whose status is 1 are kept; otherwise every table of the floor is shown.
            if (isChangeTable) {
                if (temp != CateSerializableManager.getInstance().getCurrSubbranchTableData() && temp.getStatus() == 1) {
                    all.add(temp);
                }
            } else {
                all.add(temp);
            }
        }
        tableFlowManager.initDatas(all);
        tablePageController.init();
    }

    /**
     * 获取楼层的数据
     */
    private List<SubbranchFloorData> getFloorDatas() {
        List<SubbranchFloorData> temps = new ArrayList<>(cateSM.getSubbranchFloorDataMap().values());
        List<SubbranchFloorData> datas = new ArrayList<SubbranchFloorData>();
        for (SubbranchFloorData subbranchFloorData : temps) {// 最后显示的楼层为当前楼层有桌台的楼层
            // Floors without any table are dropped, and the rest are sorted by
            // SubbranchFloorData's natural order.
            if (!CateSerializableManager.getInstance().getTableListByFloorId(subbranchFloorData.getId()).isEmpty()) {
                datas.add(subbranchFloorData);
            }
        }
        Collections.sort(datas);
        return datas;
    }

    /**
     * 获取当前楼层下的桌台
     */
    private List<SubbranchTableData> getTableDatas() {
        List<SubbranchTableData> tableDataList = new ArrayList<>();
        // With no floor selected an empty list is returned; the tables are copied first, so
        // sorting does not reorder the list the manager returned.
        if (floorFlowManager.getSelectedData() != null) {
            List<SubbranchTableData> temps = CateSerializableManager.getInstance().getTableListByFloorId(((SubbranchFloorData) floorFlowManager.getSelectedData()).getId());
            for (SubbranchTableData temp : temps) {
                tableDataList.add(temp);
            }
        }
        Collections.sort(tableDataList);
        return tableDataList;
    }

    public interface SelectTableListener {
        public void onConfirm(SubbranchTableData subbranchTableData);
    }

    public void setSelectTableListener(SelectTableListener listener) {
        this.listener = listener;
    }
}
