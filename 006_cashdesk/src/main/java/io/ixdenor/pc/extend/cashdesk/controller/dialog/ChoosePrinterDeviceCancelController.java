/*
 * Shows one toggle button per printer so the user can pick several printers at once, then hands
 * the chosen printers to a listener. initData clears and rebuilds the buttons from two sources:
 * non-deleted rows of the printer table, flagged as local, and the serialized printer map, flagged
 * as not local. The buttons share no ToggleGroup, so any number can be on together. sure()
 * collects the pressed buttons' PrinterDeviceData and passes them on. onCreate must run before
 * initData, because initData clears tbList.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.table.PrinterDeviceData;

import java.util.ArrayList;

import javafx.fxml.FXML;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.FlowPane;

public class ChoosePrinterDeviceCancelController extends MXDialogController {
    public static String PANE_NAME = "dialog/choose_printer_device_cancel";
    @FXML
    private FlowPane flowpaneRoot;
    /**
     * Holds every button built by the last initData in the order they were added, local printers
     * first. getSelectPrint walks this list, so removing a button from the pane alone would still
     * count it.
     */
    private ArrayList<ToggleButton> tbList;
    private PrinterDeviceSelectListener printerDeviceSelectListener;

    @Override
    protected void onCreate() {
        tbList = new ArrayList<ToggleButton>();
    }

    /**
     * Sets the local flag on each PrinterDeviceData object it shows, so that flag reflects which
     * source the printer came from. Null entries are skipped in both loops. Returns this so the
     * call can be chained after the dialog is obtained.
     */
    public ChoosePrinterDeviceCancelController initData() {
        tbList.clear();
        flowpaneRoot.getChildren().clear();
        for (PrinterDeviceData printerDeviceData : CateAppManager.getInstance().getCateTableManager().getPrinterDeviceTable().getAllDataListNotDelete()) {
            if (printerDeviceData != null) {
                printerDeviceData.setLocalPrinter(true);
                ToggleButton curBt = new ToggleButton();
                curBt.setText(printerDeviceData.getName());
                curBt.setUserData(printerDeviceData);
                tbList.add(curBt);
                flowpaneRoot.getChildren().add(curBt);
            }
        }
        for (PrinterDeviceData printerDeviceData : CateSerializableManager.getInstance().getPrinterDeviceMap().values()) {
            if (printerDeviceData != null) {
                // print type 2 is skipped
                if (printerDeviceData.getPrintType() == 2) {
                    continue;
                }
                printerDeviceData.setLocalPrinter(false);
                ToggleButton curBt = new ToggleButton();
                curBt.setText(printerDeviceData.getName());
                curBt.setUserData(printerDeviceData);
                tbList.add(curBt);
                flowpaneRoot.getChildren().add(curBt);
            }
        }
        return this;
    }

    @FXML
    public void sure() {
        // getSelectPrint builds a fresh list on every call. It is called twice here, and the same
        // button states give equal lists. With nothing selected the dialog stays open and shows a
        // toast.
        if (getSelectPrint(tbList).size() > 0) {
            // The dialog closes before the listener runs. A null listener just means the selection
            // is dropped.
            close();
            if (printerDeviceSelectListener != null) {
                printerDeviceSelectListener.onListening(getSelectPrint(tbList));
            }
        } else {
            CateDialogHelper.showToastDialog("请选择打印机！", 1);
        }
    }

    /**
     * Keeps button order, so the result lists selected local printers before selected map
     * printers.
     */
    private ArrayList<PrinterDeviceData> getSelectPrint(ArrayList<ToggleButton> tbList) {
        ArrayList<PrinterDeviceData> printerDeviceDataList = new ArrayList<PrinterDeviceData>();
        for (ToggleButton toggleButton : tbList) {
            if (toggleButton.isSelected()) {
                printerDeviceDataList.add((PrinterDeviceData) toggleButton.getUserData());
            }
        }
        return printerDeviceDataList;
    }

    public void setPrinterDeviceSelectListener(PrinterDeviceSelectListener printerDeviceSelectListener) {
        this.printerDeviceSelectListener = printerDeviceSelectListener;
    }

    @FXML
    public void cancel() {
        close();
    }

    public interface PrinterDeviceSelectListener {
        void onListening(ArrayList<PrinterDeviceData> printerDeviceDataList);
    }

}
