/*
 * Offers the non-deleted POS-type printer devices in a combo box and passes the chosen one to a
 * listener. onCreate fills the combo with device names and builds a name-to-device map. The
 * selection listener added in onControl turns the chosen name back into a device, and sure hands
 * that device on.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.table.PrinterDeviceData;

import java.util.HashMap;

import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;

public class ChoosePrinterDeviceController extends MXDialogController {

    public static String PANE_NAME = "dialog/choose_printer_device";

    /**
     * Keyed by device name, so if two POS devices share a name, the later one wins and both combo
     * entries resolve to it.
     */
    private HashMap<String, PrinterDeviceData> printerDeviceMap;

    private PrinterDeviceData SelectedPrinterDevice = null;

    private PrinterDeviceSelectListener printerDeviceSelectListener;

    @FXML
    private ComboBox<String> comboBoxPrinter;

    @Override
    protected void onCreate() {
        printerDeviceMap = new HashMap<>();
        for (PrinterDeviceData printerDeviceData : CateAppManager.getInstance().getCateTableManager().getPrinterDeviceTable().getAllDataListNotDelete()) {
            if (printerDeviceData.getPrintType() == ApplicationConfig.DEVICE_PRINT_TYPE_POS) {
                printerDeviceMap.put(printerDeviceData.getName(), printerDeviceData);
                comboBoxPrinter.getItems().add(printerDeviceData.getName());
            }
        }
        super.onCreate();
    }

    @Override
    protected void onStartRepeat() {

    }

    @Override
    protected void onControl() {
        comboBoxPrinter.getSelectionModel().selectedItemProperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
            // A null new value, as when the selection is cleared, keeps the last chosen device.
            if (newValue != null) {
                SelectedPrinterDevice = printerDeviceMap.get(newValue);
            }
        });
    }

    protected void onStart() {
        // Selects the first name when the list is not empty; this sets SelectedPrinterDevice
        // through the listener only if onControl has already added it. With no POS devices nothing
        // is chosen, and sure only shows a toast.
        if (comboBoxPrinter.getItems().size() > 0) {
            comboBoxPrinter.getSelectionModel().select(0);
        }
    }

    @FXML
    public void sure() {
        if (SelectedPrinterDevice != null) {
            // The dialog closes before the listener is notified.
            close();
            if (printerDeviceSelectListener != null) {
                printerDeviceSelectListener.onListening(SelectedPrinterDevice);
            }
        }else {
            CateDialogHelper.showToastDialog("请选择打印机！", 1);
        }
    }

    public void setPrinterDeviceSelectListener(PrinterDeviceSelectListener printerDeviceSelectListener) {
        this.printerDeviceSelectListener = printerDeviceSelectListener;
    }

    public interface PrinterDeviceSelectListener{
        void onListening(PrinterDeviceData printerDeviceData);
    }

}
