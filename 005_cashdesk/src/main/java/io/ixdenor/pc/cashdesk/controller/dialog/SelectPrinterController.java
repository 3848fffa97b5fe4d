/*
 * Shows the printers of POS print type as a paged single-select grid and passes the chosen printer
 * to a listener. onCreate builds the cell manager and pager once. Each onStartRepeat call
 * refilters the printer table into allPrinter and reloads the grid, so the list follows the
 * current table data.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.javafx.cell.MXToggleCellManager;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.controller.flowcell.PrinterCellController4Dialog;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.PageController;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.table.PrinterDeviceData;

import java.util.ArrayList;
import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.layout.FlowPane;

/**
 * 打印机选择控制器类
 */
public class SelectPrinterController extends MXDialogController{

    public static String PANE_NAME = "dialog/select_printer";
    //打印机前后翻页
    @FXML private Button btnPrinterUp;
    @FXML private Button btnPrinterDown;
    //打印机容器
    @FXML FlowPane flowPrinter;
    //打印机表格容器
    private MXToggleCellManager<PrinterDeviceData> printerFlowManager;
    /**
     * Page size of the printer grid: 29 cells per page.
     */
    private int MAX_PRINTER_NUM = 29;
    private PageController printerPageController;
    //回调
    private SelectPrinterListener listener;
    //所有打印机
    private List<PrinterDeviceData> allPrinter;

    @Override
    protected void onCreate() {
        allPrinter = new ArrayList<>();
        //初始化打印机表格容器
        printerFlowManager = MXToggleCellManager.createInstanceSingleM(flowPrinter, PrinterCellController4Dialog.class);
        printerFlowManager.setPageSize(MAX_PRINTER_NUM);
        //初始化翻页
        printerPageController = new PageController(printerFlowManager, btnPrinterUp, btnPrinterDown);
    }

    @Override
    protected void onStartRepeat() {
        super.onStartRepeat();
        //清空所有打印机数据
        allPrinter.clear();
        printerFlowManager.clear();
        //获取打印类型为1的打印机
        for(PrinterDeviceData data : CateAppManager.getInstance().getCateTableManager().getPrinterDeviceTable().getAllDataListNotDelete()){
            // Only printers whose print type equals DEVICE_PRINT_TYPE_POS are kept; deleted rows
            // are already excluded by the query.
            if(data.getPrintType() == ApplicationConfig.DEVICE_PRINT_TYPE_POS){
                allPrinter.add(data);
            }
        }
        initPrinter();
    }

    @FXML
    public void sure(){
        PrinterDeviceData currPrinter = printerFlowManager.getSelectedData();
        if(currPrinter != null){
            // Closes before the callback; without a selection a toast is shown and the dialog
            // stays open.
            close();
            if(listener != null){
                listener.onConfirm(currPrinter);
            }
        }
        else{
            CateDialogHelper.showToastDialog("请选择一个打印机", 1);
        }
    }

    @FXML
    public void cancel(){
        close();
        // Cancel also clears the grid, while sure does not; the next onStartRepeat clears it in
        // either case.
        printerFlowManager.clear();
    }

    public interface SelectPrinterListener{
        void onConfirm(PrinterDeviceData printer);
    }

    public void setSelectPrinterListener(SelectPrinterListener listener){
        this.listener = listener;
    }

    //初始化打印机
    private void initPrinter(){
        printerFlowManager.initDatas(getPrinterDatas());
        // The pager is initialised after the data load, so it works from the newly loaded cells.
        printerPageController.init();
    }

    /**
     * 获取所有打印机
     * @return
     */
    private List<PrinterDeviceData> getPrinterDatas(){
        return allPrinter;
    }




}
