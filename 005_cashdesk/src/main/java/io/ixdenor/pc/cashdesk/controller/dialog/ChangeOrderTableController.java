/*
 * Lets the operator move an on-duty order onto another table. Floors that have at least one table
 * fill a floor strip, and choosing a floor fills the table strip. Typing in the search box
 * re-queries the order list, and each of the three strips is paged by its own up/down buttons.
 * onCreate must run first to build the cell managers, page controllers and search listener; each
 * opening then clears the search, attaches the listener and reloads floors and orders. Confirming
 * needs both a selected order and a selected table, hands them to the restaurant worker, then
 * closes, detaching the listener and clearing all strips.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.cell.MXSelectedCellManager;
import com.drasatro.javafx.cell.MXToggleCellManager;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.controller.flowcell.EatinFloorCellController4Dialog;
import io.ixdenor.pc.cashdesk.controller.flowcell.TableCellController4Dialog;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.PageController;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchFloorData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;
import io.ixdenor.pc.cashdesk.view.TextFieldStringImagePane;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.VBox;

/**
 * 改台界面
 */
public class ChangeOrderTableController extends MXDialogController {

    public static String PANE_NAME = "dialog/change_order_table";

    @FXML
    Button btnFloorUp;
    @FXML
    Button btnFloorDown;

    @FXML
    Button btnOrderUp;
    @FXML
    Button btnOrderDown;

    @FXML
    Button btnTableUp;
    @FXML
    Button btnTableDown;

    /** 订单选择 */
    @FXML
    VBox vboxOrder;
    /**
     * Single list of orders shown in vboxOrder; its selected item is the order that sure() moves.
     */
    private MXSelectedCellManager<OrderInfoData> orderFlowManager;

    /** 楼层选择 */
    @FXML
    FlowPane flowFloor;
    private MXToggleCellManager<SubbranchFloorData> floorFlowManager;

    /** 台位选择 */
    @FXML
    FlowPane flowTable;
    private MXToggleCellManager<SubbranchTableData> tableFlowManager;

    // 每页显示楼层信息个数
    private int MAX_FLOOR_NUM = 3;
    // 每页显示台位信息个数
    private int MAX_TABLE_NUM = 19;
    /**
     * Orders per page in vboxOrder. With 3 floors and 19 tables per page, a floor holding 20
     * tables spans two table pages.
     */
    private int MAX_ORDER_NUM = 7;

    private CateSerializableManager cateSM;
    private CateAppManager cateApp;
    private ResourceBundle rb;

    private PageController floorPageController;
    private PageController orderPageController;
    private PageController tablePageController;

    @Override
    protected void onCreate() {
        cateSM = CateSerializableManager.getInstance();
        cateApp = CateAppManager.getInstance();
        rb = MXUtilsResources.getDefaultResourceBundle();

        // 楼层
        floorFlowManager = MXToggleCellManager.createInstanceSingleM(flowFloor, EatinFloorCellController4Dialog.class, new MXToggleCellManager.ChooseListener<SubbranchFloorData>() {
            @Override
            public void onChoose(SubbranchFloorData data) {
                // Each floor choice rebuilds the table strip for the newly chosen floor, replacing
                // the previous floor's tables.
                initCurrFloorData();
            }
        });
        floorFlowManager.setPageSize(MAX_FLOOR_NUM);

        // 订单
        orderFlowManager = MXSelectedCellManager.createInstance(vboxOrder, "flowcell/change_order_table_flow_cell");
        orderFlowManager.setPageSize(MAX_ORDER_NUM);

        // 餐位
        tableFlowManager = MXToggleCellManager.createInstanceSingleM(flowTable, TableCellController4Dialog.class);
        tableFlowManager.setPageSize(MAX_TABLE_NUM);

        // Each pager binds one strip to its up/down buttons; the init*Data methods call its init()
        // right after initDatas so paging follows the new list.
        orderPageController = new PageController(orderFlowManager, btnOrderUp, btnOrderDown);
        floorPageController = new PageController(floorFlowManager, btnFloorUp, btnFloorDown);
        tablePageController = new PageController(tableFlowManager, btnTableUp, btnTableDown);

        // Any text change re-runs the order query with the trimmed text, so the list follows what
        // is typed.
        inputListener = (observable, oldValue, newValue) -> {
            initOrderData();
        };

        // The parent's onCreate runs only after every manager, pager and the listener exist.
        super.onCreate();
    }

    @FXML
    TextFieldStringImagePane tfInput;

    private ChangeListener<String> inputListener;

    @Override
    protected void onStartRepeat() {
        super.onStartRepeat();

        // The field is cleared before the listener is attached, so clearing triggers no reload;
        // initOrderData below queries once with an empty search.
        tfInput.getTextField().clear();
        tfInput.getTextField().requestFocus();
        // Attached on every opening and detached again in sure() and cancel().
        tfInput.getTextField().textProperty().addListener(inputListener);

        initFloorData();
        initOrderData();
    }

    /**
     * 确定
     */
    @FXML
    public void sure() {
        OrderInfoData currOrderInfoData = orderFlowManager.getSelectedData();
        SubbranchTableData currTableData = tableFlowManager.getSelectedData();
        // Both an order and a target table must be chosen; otherwise only a toast appears and the
        // dialog stays open with its search still filtering the orders.
        if (currOrderInfoData == null || currTableData == null) {
            CateDialogHelper.showToastDialog(rb.getString("tips_choose_table_please"), 1);
            return;
        }
        // Detached before the worker call so the search box causes no more order reloads; cancel()
        // then removes it a second time.
        tfInput.getTextField().textProperty().removeListener(inputListener);

        // Moves the selected order onto the selected table; the dialog is closed afterwards
        // through cancel().
        cateApp.getRestaurantWorker().orderChangeTable(currOrderInfoData, currTableData, "", true);

        cancel();
    }

    /**
     * 取消
     */
    @FXML
    public void cancel() {
        // Closes first, then detaches the search listener and empties every strip so the next
        // opening starts from reloaded data.
        close();
        tfInput.getTextField().textProperty().removeListener(inputListener);
        orderFlowManager.clear();
        floorFlowManager.clear();
        tableFlowManager.clear();
    }

    /**
     * 初始化楼层信息
     */
    private void initFloorData() {
        floorFlowManager.initDatas(getFloorDatas());
        floorPageController.init();
    }

    /**
     * 初始化订单信息
     */
    private void initOrderData() {
        orderFlowManager.initDatas(getOrderDatas());
        orderPageController.init();
    }

    /**
     * 初始化台位信息
     */
    private void initCurrFloorData() {
        tableFlowManager.initDatas(getTableDatas());
        tablePageController.init();
    }

    /**
     * 获取楼层信息
     */
    private List<SubbranchFloorData> getFloorDatas() {
        // Copies the map values so filtering and sorting leave the map untouched. Floors with no
        // tables are skipped, e.g. floors holding 4, 0 and 2 tables give a two-floor strip.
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
     * 获取订单信息
     */
    private List<OrderInfoData> getOrderDatas() {
        List<OrderInfoData> orderInfoDatas = new ArrayList<>();

        // The trimmed search text picks which on-duty orders come back, so "  12 " is searched as
        // "12".
        orderInfoDatas.addAll(cateApp.getCateTableManager().getOrderInfoTable().getOrderByOnDuty(
                tfInput.getTextField().getText().trim()));

        Collections.sort(orderInfoDatas);
        return orderInfoDatas;
    }

    /**
     * 获取台位信息
     */
    private List<SubbranchTableData> getTableDatas() {
        // Reached only from the floor-choice callback, after a floor has been chosen.
        List<SubbranchTableData> temps = CateSerializableManager.getInstance().
                getTableListByFloorId(floorFlowManager.getSelectedData().getId());

        List<SubbranchTableData> tableDataList = new ArrayList<>();
        for (SubbranchTableData temp : temps) {
            // Null entries in the floor's table list are dropped before sorting.
            if (temp != null) tableDataList.add(temp);
        }

        Collections.sort(tableDataList);
        return tableDataList;
    }

}
