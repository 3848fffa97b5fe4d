/*
 * Lists the system's driver printers as cells and lets the user pick one. selectTure rebuilds the
 * list from MXDriverPrinter's printer map and clears the selection. It creates a PrinterDeviceData
 * per print service, with the service name stored as its ip. Clicking a cell clears the previous
 * data's selected flag, marks the clicked one and refreshes the cells, so at most one shows as
 * selected. Confirm requires a selection, then closes and passes the data to the listener.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.view.dialog.MXDialogController;
import com.drasatro.print.printer.MXDriverPrinter;

import io.ixdenor.pc.extend.cashdesk.controller.flowcell.PrinterCellController;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.model.table.PrinterDeviceData;

import java.util.ArrayList;
import java.util.Collection;

import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;

import javax.print.PrintService;

/**
 * 选择打印机
 */
public class ChoosePrinterController extends MXDialogController{

    public static String PANE_NAME = "dialog/choose_printer";

    @FXML
    private FlowPane flowPanePrinter;
    private MXPaneCellManager<PrinterDeviceData> printerCellManager;
    private ArrayList<PrinterDeviceData> printerList;
    private ChoocePrinterListener choocePrinterListener;

    private String selectValue;
    private PrinterDeviceData selectedData;

    @Override
    protected void onCreate() {
        printerList = new ArrayList<>();
        // The click handler reaches the cell's data through the PrinterCellController stored as
        // the clicked node's user data.
        printerCellManager = new MXPaneCellManager<PrinterDeviceData>(flowPanePrinter, "flowcell/printer_flow_cell", new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                if (selectedData != null)
                    selectedData.setSelected(false);
                selectedData = (PrinterDeviceData) ((PrinterCellController) ((Node) event.getSource()).getUserData()).getData();
                selectedData.setSelected(true);
                // Refreshing redraws every cell, so the changed selected flags become visible.
                printerCellManager.refresh();
            }
        });
    }

    /**
     * Returns this for chaining. Each call replaces the whole cell list, so earlier
     * PrinterDeviceData objects and their selected flags are dropped.
     */
    public ChoosePrinterController selectTure(String value){
        selectedData = null;

        printerList.clear();
        Collection<PrintService> services = MXDriverPrinter.getInstance().getPrinterMap().values();
        for(PrintService printService:services){
            PrinterDeviceData data = new PrinterDeviceData();
            data.setIp(printService.getName());
            printerList.add(data);

            // value must not be null. If any printer name contains it, value is stored as
            // selectValue; for example, value "POS" matches "POS-80". No cell is selected by this,
            // and selectValue keeps its earlier content when nothing matches.
            if(!value.isEmpty() && printService.getName().contains(value)){
                selectValue = value;
            }
        }
        printerCellManager.initDatas(printerList);

        return  this;
    }

    public void refresh(){
        // Runs the inherited onStartRepeat only; the printer list is not rebuilt here.
        onStartRepeat();
    }

    @FXML
    public void onConfirm() {
        if (selectedData == null) {
            CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("tips_choose_printer_device"), 1);
        } else {
            // With no listener set, confirm neither closes the dialog nor reports anything.
            if (choocePrinterListener != null){
                close();
                choocePrinterListener.setChoocePrinter(selectedData);
            }
        }
    }

    @FXML
    public void onCancel() {
        close();
    }

    public void setChoocePrinterListener(ChoocePrinterListener choocePrinterListener){
        this.choocePrinterListener = choocePrinterListener;
    }

    public String getSelectValue() {
        return selectValue;
    }

    public void setSelectValue(String selectValue) {
        this.selectValue = selectValue;
    }

    public interface ChoocePrinterListener{
        void setChoocePrinter(PrinterDeviceData printerData);
    }
}
