/*
 * Lets the user tick any number of non-deleted printer devices, leaving out label printers, and
 * passes the ticked ones to a listener. initData rebuilds one ToggleButton per device, storing the
 * device as the button's user data and the button in tbList. sure reads the selection back from
 * tbList. onCreate must run before initData because it creates tbList.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.table.PrinterDeviceData;

import java.util.ArrayList;

import javafx.fxml.FXML;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.FlowPane;

public class ChoosePrinterDeviceCancelController extends MXDialogController {
    @FXML
    private FlowPane flowpaneRoot;

    private ArrayList<ToggleButton> tbList;

    public static String PANE_NAME = "dialog/choose_printer_device_cancel";

    private PrinterDeviceSelectListener printerDeviceSelectListener;

    @Override
    protected void onCreate() {
        tbList = new ArrayList<>();
    }

    public ChoosePrinterDeviceCancelController initData() {
        // Clearing both the list and the pane means a repeated initData call shows each device
        // only once.
        tbList.clear();
        flowpaneRoot.getChildren().clear();
        for (PrinterDeviceData printerDeviceData : CateAppManager.getInstance().getCateTableManager().getPrinterDeviceTable().getAllDataListNotDelete()) {
            if (printerDeviceData.getPrintType() != ApplicationConfig.DEVICE_PRINT_TYPE_LABEL){
                // These buttons share no ToggleGroup, so several can be on at the same time.
                ToggleButton tb = new ToggleButton();
                tb.setText(printerDeviceData.getName());
                tb.setUserData(printerDeviceData);
                tbList.add(tb);
                flowpaneRoot.getChildren().add(tb);
            }
        }
        return this;
    }

    @FXML
    public void sure() {
        // The selection is gathered twice, once for the test and once for the listener, and both
        // reads use the buttons' current state. If nothing is ticked, only a toast appears and the
        // dialog stays open.
        if (getSelectPrint(tbList).size()>0) {
            close();
            if (printerDeviceSelectListener != null) {
                printerDeviceSelectListener.onListening(getSelectPrint(tbList));
            }
        }else {
            CateDialogHelper.showToastDialog("请选择打印机！", 1);
        }
    }


    /**
     * Returns the devices in tbList order, which is the order the device table returned them; the
     * result is empty when nothing is ticked.
     */
    private ArrayList<PrinterDeviceData> getSelectPrint(ArrayList<ToggleButton> tbList) {
        ArrayList<PrinterDeviceData> arrayList = new ArrayList<>();
        for (ToggleButton toggleButton : tbList) {
            if (toggleButton.isSelected()) {
                arrayList.add((PrinterDeviceData)toggleButton.getUserData());
            }
        }
        return arrayList;
    }

    public void setPrinterDeviceSelectListener(PrinterDeviceSelectListener printerDeviceSelectListener) {
        this.printerDeviceSelectListener = printerDeviceSelectListener;
    }

    public interface PrinterDeviceSelectListener{
        void onListening(ArrayList<PrinterDeviceData> printerDeviceDatas);
    }

    @FXML
    public void cancel() {
        close();
    }

}
