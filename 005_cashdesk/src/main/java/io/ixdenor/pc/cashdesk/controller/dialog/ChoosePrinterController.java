/*
 * Shows the printers known to MXDriverPrinter as cells in a flow pane and hands one chosen
 * PrintService to a listener. onCreate builds the cell manager and both lists, so selectTure must
 * run after it. selectTure refills printerList from the printer map and gives it to the cell
 * manager. Clicking a cell calls refresh() and then marks that cell selected. onConfirm reports
 * the first entry of selectDatas after closing.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.view.dialog.MXDialogController;
import com.drasatro.print.printer.MXDriverPrinter;

import io.ixdenor.pc.cashdesk.controller.flowcell.PrinterCellController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;

import java.util.ArrayList;
import java.util.Collection;

import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;

import javax.print.PrintService;

public class ChoosePrinterController extends MXDialogController {

    public static String PANE_NAME = "dialog/choose_printer";

    /**
     * Receives the confirmed printer; if left null, confirming only closes the dialog.
     */
    private ChoocePrinterListener choocePrinterListener;

    @FXML
    private FlowPane flowPanePrinter;

    private String selectValue;

    /**打印机单元格管理器*/
    private MXPaneCellManager<PrintService> printerCellManager;

    /**打印机列表*/
    private ArrayList<PrintService> printerList;

    private ArrayList<PrintService> selectDatas;

    @Override
    protected void onCreate() {
        // The click handler casts the clicked node's user data to PrinterCellController, so each
        // cell built from this layout must carry its controller as user data.
        printerCellManager = new MXPaneCellManager<>(flowPanePrinter, "flowcell/printer_flow_cell", new EventHandler<MouseEvent>() {

            @Override
            public void handle(MouseEvent event) {
                refresh();
                ((PrinterCellController) ((Node) event.getSource()).getUserData()).select();
            }

        });

        printerList = new ArrayList<PrintService>();
        selectDatas = new ArrayList<PrintService>();
    }

    @Override
    protected void onStartRepeat() {
    }

    /**
     * value must not be null, because String.contains throws NullPointerException on null.
     * selectValue is set to value itself, not to the printer name: with value "58" and a printer
     * named "POS-58", selectValue becomes "58". If no printer matches, the previous selectValue
     * stays.
     */
    public ChoosePrinterController selectTure(String value){
        this.printerList.clear();
        Collection<PrintService> datas = MXDriverPrinter.getInstance().getPrinterMap().values();
        for (PrintService printService : datas) {
            this.printerList.add(printService);
            if (printService.getName().contains(value)){setSelectValue(value);}
        }
        printerCellManager.initDatas(printerList);
        return this;
    }

    public void refresh1(){
        onStartRepeat();
    }

    public ArrayList<PrintService> getSelectPrinter() {
        return selectDatas;
    }

    @FXML
    public void onConfirm() {
        // If selectDatas is empty, only a toast is shown and the dialog stays open.
        if (selectDatas.size()<1) {
            CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("tips_choose_printer_device"), 1);
        }else{
            // The dialog closes before the callback runs, and only index 0 is passed even when
            // more entries exist.
            close();
            if (choocePrinterListener != null) {
                choocePrinterListener.setChoocePrinter(selectDatas.get(0));
            }
        }
    }

    @FXML
    public void onCancel() {
        close();
    }

    public void setChoocePrinterListener(ChoocePrinterListener choocePrinterListener) {
        this.choocePrinterListener = choocePrinterListener;
    }


    public interface ChoocePrinterListener {
        void setChoocePrinter(PrintService printService);
    }

    public String getSelectValue() {
        return selectValue;
    }

    public void setSelectValue(String selectValue) {
        this.selectValue = selectValue;
    }
}
