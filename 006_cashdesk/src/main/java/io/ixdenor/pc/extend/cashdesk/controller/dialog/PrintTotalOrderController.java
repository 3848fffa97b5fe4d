/*
 * Lets the user pick a floor, a table on that floor and a printer, then sends a print request for
 * the chosen table over the "cate" socket client. onCreate builds three single-selection paged
 * cell managers, each tied to its up/down buttons. initData must be called next to load the
 * printers and floors. Selecting a floor reloads the table list through initCurrFloorData. sure
 * requires a printer and a table, sends a shared table through a chooser dialog and a combined
 * table to its main table, then calls printTotalOrderWithoutCache. cancel closes the dialog and
 * empties every list so the next initData starts fresh.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.cell.MXToggleCellManager;
import com.drasatro.javafx.view.dialog.MXDialogController;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;

import io.ixdenor.pc.extend.cashdesk.controller.flowcell.EatinFloorCellController4Dialog;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.PageController;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionOperateOrder;
import io.ixdenor.pc.extend.cashdesk.model.table.PrinterDeviceData;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchFloorData;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchTableData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.layout.FlowPane;

/**
 * 打印总单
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
     * Page sizes: each flow shows at most this many cells per page, applied through setPageSize in
     * onCreate.
     */
    private int MAX_FLOOR_NUM = 3;
    private int MAX_TABLE_NUM = 19;
    private int MAX_PRINTER_NUM = 11;

    /**
     * Source of the floor map and the per-floor table lists used by getFloorDatas and
     * getTableDatas.
     */
    private CateSerializableManager cateSM;
    private ResourceBundle rb;
    private PageController floorPageController;
    private PageController tablePageController;
    private PageController printerPageController;

    /**
     * Holds the printers with print type 1, filled by initData and emptied by cancel;
     * getPrinterDatas hands this same list to the printer flow.
     */
    private List<PrinterDeviceData> allPrinter;

    @Override
    protected void onCreate() {
        cateSM = CateSerializableManager.getInstance();
        rb = MXUtilsResources.getDefaultResourceBundle();
        allPrinter = new ArrayList<>();
        // The floor manager's selection callback rebuilds the table flow, so choosing another
        // floor replaces the visible tables.
        floorFlowManager = MXToggleCellManager.createInstanceSingleM(flowFloor, EatinFloorCellController4Dialog.class, data -> {
            initCurrFloorData();
        });
        floorFlowManager.setPageSize(MAX_FLOOR_NUM);
        tableFlowManager = MXToggleCellManager.createInstanceSingleM(flowTable, TableCellController4Dialog.class);
        tableFlowManager.setPageSize(MAX_TABLE_NUM);
        printerFlowManager = MXToggleCellManager.createInstanceSingleM(flowPrinter, PrinterCellController4Dialog.class);
        printerFlowManager.setPageSize(MAX_PRINTER_NUM);

        // Each PageController binds one manager to its pair of paging buttons.
        floorPageController = new PageController(floorFlowManager, btnFloorUp, btnFloorDown);
        tablePageController = new PageController(tableFlowManager, btnTableUp, btnTableDown);
        printerPageController = new PageController(printerFlowManager, btnPrinterUp, btnPrinterDown);

        super.onCreate();
    }

    /**
     * Keeps only printers whose print type is 1 among those not marked deleted. Tables are not
     * loaded here: getTableDatas returns an empty list until a floor is selected.
     */
    public void initData() {
        for (PrinterDeviceData data : CateAppManager.getInstance().getCateTableManager().getPrinterDeviceTable().getAllDataListNotDelete())
            if (data.getPrintType() == 1)
                allPrinter.add(data);
        initFloorData();
        initPrinter();
        floorPageController.initNotHide();
        tablePageController.init();
        printerPageController.init();
    }

    @FXML
    public void sure() {
        // The printer is checked before the table, so with neither selected only the printer toast
        // appears.
        if (printerFlowManager.getSelectedData() == null) {
            CateDialogHelper.showToastDialog("请选择一台打印机", 1);
            return;
        }
        SubbranchTableData currTableData = tableFlowManager.getSelectedData();
        if (currTableData == null) {
            CateDialogHelper.showToastDialog("请选择一张餐台", 1);
            return;
        }
        // A table with more than one shared entry stores its id in cateSM and opens
        // ChooseShareTableController. The sub-table picked there prints only when its status is 3;
        // any other status shows a toast and sends nothing.
        if (currTableData.getShareTableDataList().size() > 1) {//如果是共享台
            cateSM.setCurSubbranchTableId(currTableData.getId());
            CateDialogHelper.showDialog(ChooseShareTableController.class, getDialog()).setChooseShareTableListner(new ChooseShareTableController.ChooseShareTableListner() {
                @Override
                public void onChooseListener(SubbranchTableData data) {
                    if (data.getStatus() == 3)
                        printTotalOrderWithoutCache(data);
                    else
                        CateDialogHelper.showToastDialog(rb.getString("tips_not_table_or_can_not_order"),
                                1);
                }
            });
        } else {
            // A table counts as combined when it has more than one combined entry or a non-zero
            // combine id. Printing goes to the parent table, or to the table itself when it has no
            // parent. It is refused unless some table in the main table's combine list has status
            // 3. Example: statuses 2 and 3 print the main table, while 2 and 2 show the toast.
            if (currTableData.getCombineTableDataList().size() > 1 || currTableData.getCombineId() != 0) {//如果是合并台
                SubbranchTableData mainTable;
                if (currTableData.getParentData() == null)
                    mainTable = currTableData;
                else
                    mainTable = currTableData.getParentData();
                boolean isNotEating = true;
                for (SubbranchTableData data : mainTable.getCombineTableDataList()) {
                    if (data.getStatus() == 3) {
                        isNotEating = false;
                        break;
                    }
                }
                if (isNotEating) {
                    CateDialogHelper.showToastDialog(rb.getString("tips_the_table_can_not_print"),
                            2);
                    return;
                }
                printTotalOrderWithoutCache(mainTable);
            } else {//如果不是共享台或者合并台
                // A plain table with status 1 or 2 is refused with a toast; any other status
                // prints.
                if (currTableData.getStatus() == 1 ||
                        currTableData.getStatus() == 2) {
                    CateDialogHelper.showToastDialog(rb.getString("tips_not_open_or_not_order"),
                            1);
                } else
                    printTotalOrderWithoutCache(currTableData);
            }
        }
    }

    /**
     * Wraps the table in an ActionOperateOrder and sends it as action 2108 in JSON on the "cate"
     * client's worker. No reply is awaited here.
     */
    private void printTotalOrderWithoutCache(SubbranchTableData currTableData) {
        ActionOperateOrder actionOperatePrint = new ActionOperateOrder();
        actionOperatePrint.setTableData(currTableData);
        MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setAction
                (2108).setData(actionOperatePrint));
    }

    /**
     * Closes first, then clears all three managers and allPrinter, so reopening and calling
     * initData does not keep earlier entries.
     */
    @FXML
    public void cancel() {
        close();
        floorFlowManager.clear();
        tableFlowManager.clear();
        printerFlowManager.clear();
        allPrinter.clear();
    }

    /**
     * Lists only floors that have at least one table.
     */
    public void initFloorData() {
        floorFlowManager.initDatas(getFloorDatas());
        floorPageController.initNotHide();
    }

    /**
     * Keeps the table selection across reloads by matching ids. Example: if the selected table has
     * id 7 and the new list holds ids 3, 7 and 9, position 1 is selected. If the id is absent, the
     * selection is dropped.
     */
    public void initCurrFloorData() {
        SubbranchTableData subbranchTableData = tableFlowManager.getSelectedData();
        List<SubbranchTableData> datas = getTableDatas();
        if (subbranchTableData != null) {
            boolean select = false;
            for (SubbranchTableData data : datas) {
                if (data.getId() == subbranchTableData.getId()) {
                    // Switches to the instance from the new list so that indexOf, which uses
                    // equals, finds it in datas.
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

    private void initPrinter() {
        printerFlowManager.initDatas(getPrinterDatas());
        printerPageController.init();
    }

    /**
     * Copies the floor map's values, keeps floors whose table list is not empty, and sorts them by
     * their natural order.
     */
    private List<SubbranchFloorData> getFloorDatas() {
        List<SubbranchFloorData> temps = new ArrayList<>(cateSM.getSubbranchFloorDataMap().values());
        List<SubbranchFloorData> datas = new ArrayList<>();
        for (SubbranchFloorData subbranchFloorData : temps) {
            if (!CateSerializableManager.getInstance().getTableListByFloorId(subbranchFloorData.getId())
                    .isEmpty()) {
                datas.add(subbranchFloorData);
            }
        }
        Collections.sort(datas);
        return datas;
    }

    /**
     * Returns only tables whose status is neither 0 nor 1 and whose order has at least one detail
     * line, sorted by natural order.
     */
    private List<SubbranchTableData> getTableDatas() {
        if (floorFlowManager.getSelectedData() == null)
            return new ArrayList<>();
        List<SubbranchTableData> temps = CateSerializableManager.getInstance().getTableListByFloorId
                (floorFlowManager.getSelectedData().getId());
        List<SubbranchTableData> tableDataList = new ArrayList<>();
        for (SubbranchTableData temp : temps) {
            if (temp.getStatus() != 0 && temp
                    .getStatus() != 1 && !temp.getOrderInfoData()
                    .getOrderDetailDatas().isEmpty())
                tableDataList.add(temp);
        }
        Collections.sort(tableDataList);
        return tableDataList;
    }

    private List<PrinterDeviceData> getPrinterDatas() {
        return allPrinter;
    }

}
