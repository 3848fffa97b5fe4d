/*
 * Dialog where the cashier picks a floor, then a table on it, then a POS printer, and prints that
 * table's total order on the chosen printer. Each of the three FlowPanes is a single-selection
 * toggle grid with its own PageController for paging. Picking a floor rebuilds the table grid, and
 * observers on the floor, order and table data rebuild the grids when that data changes. initData
 * must run after onCreate to load printers and floors. sure resolves shared and combined tables to
 * one order, puts it in the session's current-order list, prints it, and cancel closes the dialog
 * and empties every grid.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.cell.MXToggleCellManager;
import com.drasatro.javafx.observer.MXDataObserverFx;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.controller.flowcell.EatinFloorCellController4Dialog;
import io.ixdenor.pc.cashdesk.controller.flowcell.PrinterCellController4Dialog;
import io.ixdenor.pc.cashdesk.controller.flowcell.TableCellController4Dialog;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.PageController;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.PrinterDeviceData;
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
 * 打印订单
 */
public class PrintTotalOrderController extends MXDialogController {

    public static String PANE_NAME = "dialog/print_total_order";

    @FXML
    Button btnFloorUp;
    @FXML
    Button btnFloorDown;

    @FXML
    Button btnTableUp;
    @FXML
    Button btnTableDown;

    @FXML
    Button btnPrinterUp;
    @FXML
    Button btnPrinterDown;

    @FXML
    FlowPane flowFloor;
    private MXToggleCellManager<SubbranchFloorData> floorFlowManager;

    @FXML
    FlowPane flowTable;
    private MXToggleCellManager<SubbranchTableData> tableFlowManager;

    @FXML
    FlowPane flowPrinter;
    private MXToggleCellManager<PrinterDeviceData> printerFlowManager;

    /**
     * Page sizes: 3 floor cells, 19 table cells and 11 printer cells per page.
     */
    private int MAX_FLOOR_NUM = 3;

    private int MAX_TABLE_NUM = 19;

    private int MAX_PRINTER_NUM = 11;

    private CateSerializableManager cateSM;

    private CateAppManager cateApp;

    private ResourceBundle rb;

    private PageController floorPageController;
    private PageController tablePageController;
    private PageController printerPageController;

    /**
     * Filled by initData and emptied by cancel, so each opening needs initData again or the
     * printer grid stays empty.
     */
    private List<PrinterDeviceData> allPrinter;

    @Override
    protected void onCreate() {
        cateSM = CateSerializableManager.getInstance();
        cateApp = CateAppManager.getInstance();
        rb = MXUtilsResources.getDefaultResourceBundle();
        allPrinter = new ArrayList<PrinterDeviceData>();
        // Selecting a floor rebuilds the table grid, because initCurrFloorData reads the selected
        // floor through getTableDatas.
        floorFlowManager = MXToggleCellManager.createInstanceSingleM(flowFloor, EatinFloorCellController4Dialog.class, (data) -> {
            initCurrFloorData();
        });
        floorFlowManager.setPageSize(MAX_FLOOR_NUM);
        tableFlowManager = MXToggleCellManager.createInstanceSingleM(flowTable, TableCellController4Dialog.class);
        tableFlowManager.setPageSize(MAX_TABLE_NUM);
        printerFlowManager = MXToggleCellManager.createInstanceSingleM(flowPrinter, PrinterCellController4Dialog.class);
        printerFlowManager.setPageSize(MAX_PRINTER_NUM);

        floorPageController = new PageController(floorFlowManager, btnFloorUp, btnFloorDown);
        tablePageController = new PageController(tableFlowManager, btnTableUp, btnTableDown);
        printerPageController = new PageController(printerFlowManager, btnPrinterUp, btnPrinterDown);
        super.onCreate();
    }


    public void initData() {
        // Only non-deleted printers whose print type is POS are kept. They are added to allPrinter
        // without clearing it first.
        List<PrinterDeviceData> list = CateAppManager.getInstance().getCateTableManager().getPrinterDeviceTable().getAllDataListNotDelete();
        for (PrinterDeviceData printer : list) {
            if (printer.getPrintType() == ApplicationConfig.DEVICE_PRINT_TYPE_POS)
                allPrinter.add(printer);
        }
        initFloorData();
        initPrinter();
        floorPageController.initNotHide();
        tablePageController.init();
        printerPageController.init();
    }

    @Override
    protected void onControl() {
        super.onControl();
        // A floor data change reloads the floors. Order or table changes rebuild only the table
        // grid, keeping the selected table where it still qualifies.
        this.addObservable(CateAppManager.getInstance().getCateTableManager().getSubbranchFloorTable().getTableObservable(),
                (MXDataObserverFx) observer -> initFloorData());
        this.addObservable(CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().getTableObservable(),
                (MXDataObserverFx) observer -> initCurrFloorData());
        this.addObservable(CateAppManager.getInstance().getCateTableManager().getSubbranchTableTable().getTableObservable(),
                (MXDataObserverFx) observer -> initCurrFloorData());
    }

    @FXML
    public void sure() {
        // The printer is checked before the table, so with neither selected only the printer
        // message shows.
        if (printerFlowManager.getSelectedData() == null) {
            CateDialogHelper.showToastDialog("请选择一台打印机", 1);
            return;
        }
        SubbranchTableData currTableData = tableFlowManager.getSelectedData();
        if (currTableData == null) {
            CateDialogHelper.showToastDialog("请选择一张餐台", 1);
            return;
        }
        // A shared table with more than one share entry stores its id in the session and opens a
        // chooser. Only a chosen sub-table whose status is EATING gets printed.
        if (currTableData.getShareTableDataList().size() > 1) {
            cateSM.setCurSubbranchTableId(currTableData.getId());
            CateDialogHelper.showDialog(ChooseShareTableController.class, getDialog()).setChooseShareTableListner(new ChooseShareTableController.ChooseShareTableListner() {

                @Override
                public void onChooseListener(SubbranchTableData data) {
                    if (data.getStatus() == ApplicationConfig.TABLE_STATUS_EATING) {
                        cateSM.getCurOrderInfoDatas().clear();
                        cateSM.getCurOrderInfoDatas().add(data.getOrderInfoData());
                        printTotalOrderWithoutCache(cateSM.getCurOrderInfoDatas());
                    } else {
                        CateDialogHelper.showToastDialog(rb.getString("tips_not_table_or_can_not_order"), 1);
                    }
                }

            });
        } else {
            // Combined when the combine list has more than one entry or combineId is non-zero. The
            // parent table, if any, is used as the main table. Its combine list is scanned, and
            // only the first EATING member's order is printed. Example: main A with members B and
            // C, where only B is eating, prints B's order alone.
            if (currTableData.getCombineTableDataList().size() > 1 || currTableData.getCombineId() != 0) {//合台
                SubbranchTableData mainTable;
                if (currTableData.getParentData() == null)
                    mainTable = currTableData;
                else
                    mainTable = currTableData.getParentData();
                boolean isNotEating = true;
                cateSM.getCurOrderInfoDatas().clear();
                for (SubbranchTableData data : mainTable.getCombineTableDataList()) {
                    if (data.getStatus() == ApplicationConfig.TABLE_STATUS_EATING) {
                        cateSM.getCurOrderInfoDatas().add(data.getOrderInfoData());
                        isNotEating = false;
                        break;
                    }
                }
                if (isNotEating) {
                    CateDialogHelper.showToastDialog(rb.getString("tips_the_table_can_not_print"), 2);
                    return;
                }
                printTotalOrderWithoutCache(cateSM.getCurOrderInfoDatas());
            } else {
                // Plain table: EMPTY and ORDER statuses are rejected, and any other status prints
                // its order.
                if (currTableData.getStatus() == ApplicationConfig.TABLE_STATUS_EMPTY || currTableData.getStatus() == ApplicationConfig.TABLE_STATUS_ORDER) {
                    CateDialogHelper.showToastDialog(rb.getString("tips_not_open_or_not_order"), 1);
                } else {
                    cateSM.getCurOrderInfoDatas().clear();
                    cateSM.getCurOrderInfoDatas().add(currTableData.getOrderInfoData());
                    printTotalOrderWithoutCache(cateSM.getCurOrderInfoDatas());
                }
            }
        }
    }

    private void printTotalOrderWithoutCache(ArrayList<OrderInfoData> orderInfoDatas) {
        // Sends the orders, the selected printer's IP and the current staff member's real name.
        // sure has already checked the printer selection, so the selection is not null here.
        cateApp.getCatePrinterManager().printTotalOrderWithoutCache(orderInfoDatas, printerFlowManager.getSelectedData().getIp(), cateSM.getCurStaffAccountData().getRealName());
        CateDialogHelper.showToastDialog(rb.getString("tips_print_success"), 1);
        // A successful print also closes the dialog and clears its state through cancel.
        cancel();
    }

    @FXML
    public void cancel() {
        // Clearing after close means the next opening starts with empty grids until initData runs.
        close();
        floorFlowManager.clear();
        tableFlowManager.clear();
        printerFlowManager.clear();
        allPrinter.clear();
    }

    private void initFloorData() {
        floorFlowManager.initDatas(getFloorDatas());
        floorPageController.initNotHide();
    }

    private void initCurrFloorData() {
        // The selected table is matched by id against the fresh list, since the refreshed data may
        // hold different instances. A table that no longer qualifies loses its selection. Example:
        // selected id 7 at index 3 of the new list gets position 3 selected again.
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
        if (subbranchTableData != null && datas.indexOf(subbranchTableData) != -1) {
            tableFlowManager.selectPosition(datas.indexOf(subbranchTableData));
        }
        tablePageController.init();
    }

    private void initPrinter() {
        printerFlowManager.initDatas(getPrinterDatas());
        printerPageController.init();
    }

    private List<SubbranchFloorData> getFloorDatas() {
        // Only floors that have at least one table are shown, in SubbranchFloorData's natural
        // order.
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
        // With no floor selected the table grid becomes empty.
        if (floorFlowManager.getSelectedData() == null) {
            return new ArrayList<>();
        }
        List<SubbranchTableData> temps = CateSerializableManager.getInstance().getTableListByFloorId(floorFlowManager.getSelectedData().getId());
        List<SubbranchTableData> tableDataList = new ArrayList<>();
        for (SubbranchTableData temp : temps) {
            // A table is kept when it is neither ERROR nor EMPTY and its order has at least one
            // detail line, so such tables need a non-null order.
            if ((temp.getStatus() != ApplicationConfig.TABLE_STATUS_ERROR && temp.getStatus() != ApplicationConfig.TABLE_STATUS_EMPTY) && !temp.getOrderInfoData().getOrderDetailDatas().isEmpty()) {
                tableDataList.add(temp);
            }
        }
        Collections.sort(tableDataList);
        return tableDataList;
    }

    private List<PrinterDeviceData> getPrinterDatas() {
        // Returns the field itself, so the grid and cancel share the same list.
        return allPrinter;
    }
}
