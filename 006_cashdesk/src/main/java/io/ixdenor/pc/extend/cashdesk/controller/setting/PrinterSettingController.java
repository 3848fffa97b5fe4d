/*
 * Shows the saved printer devices one page at a time in a FlowPane and checks each shown printer
 * in the background. The totals go into a status label. onStartRepeat builds a new PageBack and
 * runs checkPrinter only while flag is true, and checkPrinter clears the flag. checkPrinter fills
 * cells with the current page at once; a cached thread then checks each device, waits on a latch,
 * and refills the cells and label on the FX thread. The online, empty and offline counters are
 * shared between the check threads and the FX thread under the controller's lock.
 */
package io.ixdenor.pc.extend.cashdesk.controller.setting;

import com.drasatro.aspectj.annotation.MXRunOnCache;
import com.drasatro.frame.thread.MXThreadManager;
import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.view.dialog.MXProgressIndicator;
import com.drasatro.print.MXPrintManager;
import com.drasatro.print.MXPrinter;

import io.ixdenor.pc.extend.cashdesk.controller.dialog.ChoosePrinterController;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.PageBack;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.database.table.PrinterDeviceTable;
import io.ixdenor.pc.extend.cashdesk.model.table.PrinterDeviceData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.FlowPane;

/**
 * Description: Controller将FlowPane做分页处理
 */
public class PrinterSettingController extends MXController {

    public static String PANE_NAME = "setting/printer_setting_pane";
    @FXML private Label labelPrinterStatus;
    @FXML private FlowPane flowPaneContent;
    @FXML Button btnPrinterUp;
    @FXML Button btnPrinterDown;
    @FXML Button btnAddPrinter;
    private MXPaneCellManager<PrinterDeviceData> printerCellManager;
    private String printerStatusFormat;
    /**
     * True means the next onStartRepeat rebuilds the pager and rechecks. buttonBack, buttonRefresh
     * and setFlag set it, and checkPrinter clears it.
     */
    private boolean flag = true;
    private int online = 0;
    private int empty = 0;
    private int offline = 0;
    private PageBack<PrinterDeviceData> printerPageBack;
    /**
     * Page size handed to each new PageBack.
     */
    private int MAX_CACHE_NUM = 8;

    @Override protected void onCreate() {
        this.printerCellManager = new MXPaneCellManager<>(this.flowPaneContent, "flowcell/printer_status_flow_cell");
        // The label's FXML text serves as the format for four integers: total, online, empty and
        // offline.
        this.printerStatusFormat = this.labelPrinterStatus.getText();
        this.labelPrinterStatus.setText(String.format(this.printerStatusFormat, 0, 0, 0, 0));
    }

    @Override protected void onControl() {

    }

    /**
     * A new PageBack is built for every check on show or refresh; a show without one keeps the pager
     * of the page still shown.
     */
    @Override protected void onStartRepeat() {
        if (this.flag) {
            this.printerPageBack = new PageBack<PrinterDeviceData>(MAX_CACHE_NUM, btnPrinterUp, btnPrinterDown);
            this.checkPrinter();
        }
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void checkPrinter() {
        MXProgressIndicator.showProgress();
        this.flag = false;
        ArrayList<PrinterDeviceData> printerDeviceDatas = CateAppManager.getInstance().getCateTableManager().getPrinterDeviceTable().getAllDataListNotDelete();
        // The add button shows only when no non-deleted device exists.
        btnAddPrinter.setVisible(printerDeviceDatas.size() == 0);
        this.printerPageBack.initPageData(printerDeviceDatas);
        // The cells show the page's data straight away, before any status is checked.
        this.printerCellManager.clear();
        for (PrinterDeviceData temp : this.printerPageBack.target) {
            this.printerCellManager.addData(temp);
        }
        MXThreadManager.executeCached(new Runnable() {
            @Override public void run() {
                Platform.runLater(MXProgressIndicator::closeProgress);
                List<PrinterDeviceData> printerDeviceDatas = printerPageBack.target;
                // One count per device on the page; an empty page gives a zero count, so await
                // returns at once.
                final CountDownLatch countDown = new CountDownLatch(printerDeviceDatas.size());
                for (PrinterDeviceData printerDeviceData : printerDeviceDatas)
                    checkPrinterStatus(printerDeviceData, countDown);
                try {
                    // On interrupt the stack trace is printed and the label is still updated with
                    // whatever was tallied.
                    countDown.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Platform.runLater(new Runnable() {
                    @Override public void run() {
                        int shownOnline;
                        int shownEmpty;
                        int shownOffline;
                        // Counters are read and reset together so the next check starts from zero.
                        synchronized (PrinterSettingController.this) {
                            shownOnline = online;
                            shownEmpty = empty;
                            shownOffline = offline;
                            online = 0;
                            empty = 0;
                            offline = 0;
                        }
                        // E.g. 3 devices, two with status 0 and one with status 1, give the values
                        // 3, 2, 0, 1.
                        labelPrinterStatus.setText(String.format(printerStatusFormat, printerDeviceDatas.size(), shownOnline, shownEmpty, shownOffline));
                        // Cells are rebuilt so that they show the status and counts just fetched.
                        printerCellManager.clear();
                        for (PrinterDeviceData temp : printerDeviceDatas) {
                            printerCellManager.addData(temp);
                        }
                        MXProgressIndicator.closeProgress();
                    }
                });
            }
        });
    }

    /**
     * Reads the status and printed/printing counts by IP and tallies the device. The latch is
     * counted down last, so by the time await returns the counters include this device.
     */
    @MXRunOnCache private void checkPrinterStatus(PrinterDeviceData printerDeviceData, CountDownLatch countDown) {
        printerDeviceData.setStatus(MXPrinter.getPrinterStatus(printerDeviceData.getIp()));
        printerDeviceData.setPrinted(CateAppManager.getInstance().getCateTableManager().getPrinterCacheTable().findPrintedCountByIp(printerDeviceData.getIp()));
        printerDeviceData.setPrinting(CateAppManager.getInstance().getCateTableManager().getPrinterCacheTable().findPrintingCountByIp(printerDeviceData.getIp()));
        PrinterSettingController.this.addOne(printerDeviceData);
        countDown.countDown();
    }

    /**
     * Synchronized on the controller, the same lock the FX-thread reader uses. Statuses other than
     * 0, 1 and 2 add to no counter but still count in the total.
     */
    private synchronized void addOne(PrinterDeviceData printerDeviceData) {
        if (printerDeviceData.getStatus() == 0) {
            online++;
        } else if (printerDeviceData.getStatus() == 2) {
            empty++;
        } else if (printerDeviceData.getStatus() == 1) {
            offline++;
        }
    }

    @FXML public void buttonBack() {
        // Setting flag makes the next show of this pane rebuild and recheck.
        this.flag = true;
        CateAppManager.getInstance().go2MainPane();
    }

    @FXML public void buttonRefresh() {
        this.flag = true;
        // Forces a full rebuild and recheck of the current data.
        this.onStartRepeat();
    }

    @FXML public void onClose() {
        CateAppManager.getInstance().go2MainPane();
    }

    @FXML public void onPageUp() {
        // The pager reports whether the page moved; a recheck runs only when it did.
        if (this.printerPageBack.pageUp()) {
            this.checkPrinter();
        }
    }

    @FXML public void onPageDown() {
        if (this.printerPageBack.pageDown()) {
            this.checkPrinter();
        }
    }

    @FXML public void addPrinter() {
        // The chosen printer is named, given in-type 2 and saved. Then the list is rechecked and
        // the print manager is opened with every device IP.
        CateDialogHelper.showDialog(ChoosePrinterController.class).selectTure("").setChoocePrinterListener(new ChoosePrinterController.ChoocePrinterListener() {
            @Override public void setChoocePrinter(PrinterDeviceData printService) {
                printService.setName("本地打印机");
                printService.setInType(2);
                PrinterDeviceTable deviceTable = CateAppManager.getInstance().getCateTableManager().getPrinterDeviceTable();
                deviceTable.addData(printService);
                checkPrinter();
                MXPrintManager.open(deviceTable.getAllDeviceIp());
            }
        });
    }

    @FXML public void printSwitch() {
        CateAppManager.getInstance().initRootPaneByFxmlName(LocalPrintSettingController.PANE_NAME);
    }

    public void refreshPrinter() {
        // Guards against a call before onCreate has built the cell manager.
        if (printerCellManager != null)
            this.printerCellManager.refresh();
    }

}
