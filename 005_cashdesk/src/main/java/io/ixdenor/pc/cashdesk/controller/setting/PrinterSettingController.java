/*
 * Controller for a settings pane that lists printer devices one page at a time, checks the status
 * of each printer on the page, and shows the counts of online, paper-empty and offline printers in
 * a label. onStartRepeat builds a new pager when a check is requested and calls checkPrinter.
 * checkPrinter draws the page's cells, then a cached thread waits on a latch until every printer
 * on the page has been queried. After that, the FX thread reads and resets the shared counters and
 * redraws the cells. The checking flag blocks page changes until this finishes.
 */
package io.ixdenor.pc.cashdesk.controller.setting;

import com.drasatro.aspectj.annotation.MXRunOnCache;
import com.drasatro.frame.thread.MXThreadManager;
import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.core.MXController;
import com.drasatro.print.MXPrinter;

import io.ixdenor.pc.cashdesk.controller.dialog.SpitOrderSettingController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.PageBack;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.table.PrinterDeviceData;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.layout.FlowPane;

public class PrinterSettingController extends MXController {

    public static String PANE_NAME = "setting/printer_setting_pane";


    @FXML
    Label labelPrinterStatus;
    @FXML
    CheckBox systemSwitch;
    @FXML
    FlowPane flowPaneContent;
    @FXML
    Button btnPrinterUp;
    @FXML
    Button btnPrinterDown;


    private MXPaneCellManager<PrinterDeviceData> printerCellManager;

    /**
     * Holds the label's FXML text, which is used as a format with four placeholders: total
     * printers, online, paper-empty and offline.
     */
    private String printerStatusFormat;
    /**
     * These three counters are only changed under the object's lock, by addOne and by the reset in
     * checkPrinter.
     */
    private int online = 0;
    private int empty = 0;
    private int offline = 0;

    private boolean isNeedCheckPrinter;

    private CateAppManager cateApp;

    private PageBack<PrinterDeviceData> printerPageBack;

    /**
     * Page size passed to PageBack, so each check queries at most this many printers.
     */
    private int MAX_CACHE_NUM = 8;

    /**
     * Set true when a check starts and false only after its UI update has run; the paging handlers
     * refuse to page while it is true.
     */
    private volatile boolean checking = false;

    @Override
    protected void onCreate() {
        cateApp = CateAppManager.getInstance();
        isNeedCheckPrinter = true;

        printerCellManager = new MXPaneCellManager<>(flowPaneContent, "flowcell/printer_status_flow_cell");
    }

    protected void onStart() {
        // The format must be read before the label's text is replaced with zeros.
        printerStatusFormat = labelPrinterStatus.getText();
        labelPrinterStatus.setText(String.format(printerStatusFormat, 0, 0, 0, 0));
    }

    @Override
    protected void onControl() {
        systemSwitch.selectedProperty().addListener((observable, oldValue, newValue) -> {
            // Each toggle is written to the user config and saved at once.
            CateXmlConfig.getUserConfig().setValue("switch_use_backup_printer", newValue);
            CateXmlConfig.getUserConfig().saveConfig();
        });
    }

    @Override
    protected void onStartRepeat() {

        // The status check runs only the first time, or after setNeedCheckPrinter(true). Each check
        // starts again at the first page, with up to 8 printers per page; a return without one keeps
        // the pager of the page still shown.
        if (isNeedCheckPrinter) {
            isNeedCheckPrinter = false;
            printerPageBack = new PageBack<>(MAX_CACHE_NUM, btnPrinterUp, btnPrinterDown);
            checkPrinter();
        }

        // Reloaded from config on every start, defaulting to false; this can fire the listener,
        // which saves the same value back.
        systemSwitch.setSelected(CateXmlConfig.getUserConfig().getBoolean("switch_use_backup_printer", false));

    }


    public void checkPrinter() {

        checking = true;
        // PageBack's target list is treated as the current page, both for drawing and for
        // checking.
        printerPageBack.initPageData(getPrinters());

        // The cells are drawn first with their stored status, then redrawn once the check
        // finishes.
        printerCellManager.clear();

        for (PrinterDeviceData temp : printerPageBack.target) {
            printerCellManager.addData(temp);
        }

        MXThreadManager.executeCached(new Runnable() {
            @Override
            public void run() {
                // The page list is captured once so the counts, the total and the redraw all refer
                // to the same printers.
                final List<PrinterDeviceData> printerDeviceDatas = printerPageBack.target;
                // The latch starts at the page size, and each checkPrinterStatus call counts it
                // down once. An empty page gives a zero count, so await returns at once and the
                // label shows all zeros.
                final CountDownLatch countDown = new CountDownLatch(printerDeviceDatas.size());

                for (PrinterDeviceData printerDeviceData : printerDeviceDatas) {
                    checkPrinterStatus(printerDeviceData, countDown);
                }

                try {
                    countDown.await();
                } catch (InterruptedException e) {
                    // On interrupt the label is still updated, possibly with partial counts.
                    e.printStackTrace();
                }


                // Label and cell changes must run on the FX application thread.
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        int shownOnline, shownEmpty, shownOffline;
                        // Counters are read and reset together under addOne's lock, so the next
                        // check starts from zero and loses no count.
                        synchronized (PrinterSettingController.this) {
                            shownOnline = online;
                            shownEmpty = empty;
                            shownOffline = offline;
                            online = 0;
                            empty = 0;
                            offline = 0;
                        }
                        labelPrinterStatus.setText(String.format(
                                printerStatusFormat,
                                printerDeviceDatas.size(), shownOnline, shownEmpty, shownOffline));

                        printerCellManager.clear();
                        for (PrinterDeviceData temp : printerDeviceDatas) {
                            printerCellManager.addData(temp);
                        }

                        checking=false;
                    }
                });
            }
        });

    }

    @MXRunOnCache
    private void checkPrinterStatus(PrinterDeviceData printerDeviceData, CountDownLatch countDown) {
        printerDeviceData.setStatus(MXPrinter.getPrinterStatus(printerDeviceData.getIp()));
        printerDeviceData.setPrinted(CateAppManager.getInstance().getCateTableManager().getPrinterCacheTable().findPrintedCountByIp(printerDeviceData.getIp()));
        printerDeviceData.setPrinting(CateAppManager.getInstance().getCateTableManager().getPrinterCacheTable().findPrintingCountByIp(printerDeviceData.getIp()));

        // The printer is counted before the latch is released, so all counts exist when await
        // returns.
        this.addOne(printerDeviceData);
        countDown.countDown();
    }

    // status 0 = online, 2 = paper empty, 1 = offline
    private synchronized void addOne(PrinterDeviceData printerDeviceData) {
        if (printerDeviceData.getStatus() == MXPrinter.PRINTER_STATUS_NORMAL) {
            online++;
        } else if (printerDeviceData.getStatus() == MXPrinter.PRINTER_STATUS_EMPTY_PAPER) {
            empty++;
        } else if (printerDeviceData.getStatus() == MXPrinter.PRINTER_STATUS_OFF_LINE) {
            offline++;
        }
    }

    /**
     * Passing true makes the next onStartRepeat build a new pager, which returns the list to its
     * first page, and run a new check.
     */
    public void setNeedCheckPrinter(boolean isNeedCheckPrinter) {
        this.isNeedCheckPrinter = isNeedCheckPrinter;
    }

    @FXML
    public void onClose() {
        cateApp.go2MainPane();
    }

    @FXML
    public void onOpenCache() {
        CateAppManager.getInstance().initRootPaneByFxmlName("setting/printer_cache_pane");
    }

    private List<PrinterDeviceData> getPrinters() {
        return CateAppManager.getInstance().getCateTableManager().getPrinterDeviceTable().getAllDataListNotDelete();
    }

    @FXML
    public void onPageUp() {
        // While a check runs, only a toast is shown and the page stays as it is.
        if(checking){
            CateDialogHelper.showToastDialog("正在检测打印机，禁止换页",3);
        }else {
            // A new check runs only when pageUp returns true.
            if (printerPageBack.pageUp()) {
                checkPrinter();
            }
        }
    }

    @FXML
    public void onPageDown() {
        if(checking){
            CateDialogHelper.showToastDialog("正在检测打印机，禁止换页",3);
        }else {
            // A new check runs only when pageDown returns true.
            if (printerPageBack.pageDown()) {
                checkPrinter();
            }
        }
    }

    @FXML
    public void onSpitOrderSetting() {
        CateDialogHelper.showDialog(SpitOrderSettingController.class);
    }
}
