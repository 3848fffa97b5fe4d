/*
 * Lists print jobs from the printer cache table, filtered by date, table, printer and order id,
 * and lets the user resend selected jobs. onCreate builds a paged multi-select list of
 * MAX_CACHE_NUM rows per page, and onControl wires the date picker, the select-all box and the two
 * filter check boxes. onStartRepeat, onSearch and onReset reload the list through getCacheDatas
 * and then initCacheData. A ticked cbTableName or cbPrinterName means that filter is not applied,
 * and initCondition drops the matching selection. reprint resets the printed flag of the selected
 * rows, saves them, and starts printing once for each distinct printer IP.
 */
package io.ixdenor.pc.cashdesk.controller.setting;

import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.cell.MXSelectedCellManager;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.listener.MXChangeListener;
import com.drasatro.print.MXPrintManager;

import io.ixdenor.pc.cashdesk.controller.dialog.SelectPrinterController;
import io.ixdenor.pc.cashdesk.controller.dialog.SelectTableController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.PageController;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.table.PrinterCacheData;
import io.ixdenor.pc.cashdesk.model.table.PrinterDeviceData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;
import io.ixdenor.pc.cashdesk.view.TextFieldIntegerImagePane;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class PrinterCacheController extends MXController {

    public static final String PANE_NAME = "setting/printer_cache_pane";

    @FXML
    Label lbDate;
    @FXML
    Label lbOrderAmount;
    @FXML
    Label lbTableName;
    @FXML
    Label lbPrinterName;

    @FXML
    DatePicker datePicker;
    @FXML
    HBox gpDate;
    @FXML
    CheckBox cbTableName;
    @FXML
    CheckBox cbPrinterName;

    @FXML
    TextFieldIntegerImagePane tfOrderId;

    @FXML
    VBox flowOrderinfo;

    @FXML
    CheckBox checkBox;

    @FXML
    Button btnCacheUp;
    @FXML
    Button btnCacheDown;

    @FXML
    Button btnReprint;

    private CateAppManager cateApp;
    /**
     * Date filter in yyyy-MM-dd form; it starts as today and onReset sets it back to today.
     */
    private String date;
    private ChangeListener<Boolean> datePickerListener;

    private SubbranchTableData subbranchTableData;
    private PrinterDeviceData printerDeviceData;

    /**
     * Rows shown on one page of the cache list; initCacheData also compares the result count with
     * it.
     */
    private int MAX_CACHE_NUM = 11;

    private MXSelectedCellManager<PrinterCacheData> cacheFlowManager;
    private PageController cachePageController;

    /**
     * Result of the last query, numbered from 1 by getCacheDatas.
     */
    private List<PrinterCacheData> printerCacheDatas;

    @Override
    protected void onCreate() {
        cateApp = CateAppManager.getInstance();

        date = MXUtilsDateTime.getCurrentDate("yyyy-MM-dd");
        lbDate.setText(date);

        // Passes the picker's showing state to setManaged, so the picker takes layout space only
        // while its popup is open.
        datePickerListener = MXChangeListener.newInstance(datePicker::setManaged);

        cacheFlowManager = MXSelectedCellManager.createInstanceMulti(flowOrderinfo, "flowcell/cache_flow_cell");

        cacheFlowManager.setPageSize(MAX_CACHE_NUM);

        cachePageController = new PageController(cacheFlowManager, btnCacheUp, btnCacheDown);
    }

    @Override
    protected void onControl() {
        // Each change of the select-all box is passed on to cacheFlowManager.selectPage.
        checkBox.selectedProperty().addListener(MXChangeListener.newInstance(cacheFlowManager::selectPage));

        gpDate.setOnMouseClicked(event -> {
            // The check keeps a click on the date area from reopening a popup that is already
            // showing.
            if (!datePicker.isShowing()) {
                datePicker.show();
            }
        });
        datePicker.showingProperty().addListener(datePickerListener);

        datePicker.setOnAction(event -> {
            // A cleared picker has a null value; in that case the previous date and label are
            // kept.
            if (datePicker.getValue() != null) {
                date = datePicker.getValue().toString();
                lbDate.setText(date);
            }
        });

        // Toggling either filter box only reapplies initCondition and refreshes the labels; the
        // list is reloaded by onSearch, not here.
        cbTableName.selectedProperty().addListener(MXChangeListener.newInstance(selected -> initCondition()));
        cbPrinterName.selectedProperty().addListener(MXChangeListener.newInstance(selected -> initCondition()));
    }

    @Override
    protected void onStartRepeat() {
        printerCacheDatas = getCacheDatas();
        initCacheData();
    }

    /**
     * 选择打印机名称
     */
    @FXML
    public void onPrinterName() {
        CateDialogHelper.showDialog(SelectPrinterController.class)
                .setSelectPrinterListener(new SelectPrinterController.SelectPrinterListener() {
                    @Override
                    public void onConfirm(PrinterDeviceData printerDeviceData) {
                        // A null choice is ignored. Unticking cbPrinterName fires its listener
                        // only if the box was ticked, so initCondition is also called directly to
                        // cover a box that was already unticked.
                        if (printerDeviceData != null){
                            PrinterCacheController.this.printerDeviceData = printerDeviceData;
                            cbPrinterName.setSelected(false);
                            initCondition();
                        }
                    }
                });
    }

    @FXML
    public void onSearch() {
        printerCacheDatas = getCacheDatas();
        // Select-all is cleared before the list is rebuilt, so no stale page selection carries
        // over.
        checkBox.setSelected(false);
        initCacheData();
    }

    @FXML
    public void onReset() {
        date = MXUtilsDateTime.getCurrentDate("yyyy-MM-dd");
        lbDate.setText(date);

        printerDeviceData = null;
        cbPrinterName.setSelected(true);

        subbranchTableData = null;
        cbTableName.setSelected(true);

        // The order id is cleared before the query below, so getCacheDatas reads the emptied
        // field.
        tfOrderId.getTextField().clear();

        initCondition();
        printerCacheDatas = getCacheDatas();
        checkBox.setSelected(false);
        initCacheData();
    }

    /**
     * 选择桌台号
     */
    @FXML
    public void onSelectTable() {
        CateDialogHelper.showDialog(SelectTableController.class)
                .isChangeTable(false)
                .setSelectTableListener(new SelectTableController.SelectTableListener() {
                    @Override
                    public void onConfirm(SubbranchTableData subbranchTable) {
                        if (subbranchTable != null) {
                            PrinterCacheController.this.subbranchTableData = subbranchTable;
                            cbTableName.setSelected(false);
                            initCondition();
                        }
                    }
                });
    }

    @FXML
    public void onClose() {
        // Goes back to the printer settings pane.
        cateApp.initRootPaneByFxmlName(PrinterSettingController.PANE_NAME);
    }

    /**
     * A ticked box overrides any chosen table or printer, and a label shows "无" when no selection
     * remains.
     */
    private void initCondition() {
        if (cbTableName.isSelected()) {
            subbranchTableData = null;
        }
        if (cbPrinterName.isSelected()) {
            printerDeviceData = null;
        }

        if (subbranchTableData != null) {
            lbTableName.setText(subbranchTableData.getTableName());
        } else {
            lbTableName.setText("无");
        }

        if (printerDeviceData != null) {
            lbPrinterName.setText(printerDeviceData.getName());
        } else {
            lbPrinterName.setText("无");
        }
    }


    private void initCacheData() {
        // For example, 12 results exceed the 11-row page, so the button is shifted 20 pixels; 11
        // or fewer results leave it at 0.
        if (printerCacheDatas.size() > MAX_CACHE_NUM) {
            btnReprint.setTranslateX(20);
        } else {
            btnReprint.setTranslateX(0);
        }

        cacheFlowManager.initDatas(printerCacheDatas);

        // The page controller is set up again after the data changes, so the paging buttons follow
        // the new list.
        cachePageController.init();
    }

    private List<PrinterCacheData> getCacheDatas() {
        // A filter with no selection is passed to the query as an empty string.
        String tableName = subbranchTableData == null ? "" : subbranchTableData.getTableName();
        String printerName = printerDeviceData == null ? "" : printerDeviceData.getName();

        List<PrinterCacheData> printerCacheDatas = CateAppManager.getInstance().getCateTableManager().getPrinterCacheTable()
                .findDatasByCondition(date, tableName, printerName, tfOrderId.getContentTrim());

        // Rows are numbered in query order: three results get the indexes 1, 2 and 3.
        int i = 1;
        for (PrinterCacheData printerCacheData : printerCacheDatas) {
            printerCacheData.setIndex(i++);
        }

        return printerCacheDatas;
    }

    /**
     * 补打
     */
    @FXML
    public void reprint() {
        List<PrinterCacheData> chooseDatas = cacheFlowManager.getSelectedDatas();

        ArrayList<String> ipList = new ArrayList<>();
        for (PrinterCacheData printerCacheData : chooseDatas) {
            // Every selected row gets printed set to 0, but each IP is added to ipList only once.
            printerCacheData.setPrinted(0);
            if (ipList.contains(printerCacheData.getIp())){
                continue;
            }
            ipList.add(printerCacheData.getIp());
        }

        // The printed flags are saved for all chosen rows before printing is started on any
        // printer.
        CateAppManager.getInstance().getCateTableManager().getPrinterCacheTable().update(chooseDatas);

        // For rows on IPs A, A and B, startPrint runs once for A and once for B.
        for (String ip : ipList) {
            // 刷新一次缓存打印机的打印
            MXPrintManager.startPrint(ip);
        }

        cateApp.syncCurrentControl();

        // The selection is cleared after the resend, so a second click does not resend the same
        // rows.
        cacheFlowManager.clearSelected();
    }
}
