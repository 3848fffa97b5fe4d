/*
 * Edits the collection printing settings kept in the user config: whether to print automatically,
 * which printer to use, and a paper width of 58 or 80. initData reads the three values and lists
 * the printers whose printType is not 2, marking the one whose id matches the stored id. A click
 * on a printer cell moves the single selection, and onConfirm writes the values back and saves
 * them. onCreate must run first, since it creates the cell manager, the printer list and the radio
 * group that initData fills.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.extend.cashdesk.controller.flowcell.MemberPrinterCellController;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.model.table.PrinterDeviceData;
import io.ixdenor.pc.extend.cashdesk.utils.CateXmlConfig;

import java.util.ArrayList;

import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;

public class CollectionPrintSettingController extends MXDialogController {

    public static String PANE_NAME = "dialog/collection_print_setting";

    @FXML
    private FlowPane flowPanePrinter;

    /**
     * Shows printerList as clickable cells; refresh redraws them after the selection changes.
     */
    private MXPaneCellManager<PrinterDeviceData> printerCellManager;//打印机

    private ArrayList<PrinterDeviceData> printerList;//我的所有打印机
    /**
     * The printer marked selected; the click handler uses it to unselect the previous printer, so
     * at most one cell is selected at a time.
     */
    private PrinterDeviceData curPrinterDeviceData;

    @FXML
    CheckBox cbAutoPrint;
    @FXML
    RadioButton rb58, rb80;
    private ToggleGroup group;

    @Override
    protected void onCreate() {
        printerCellManager = new MXPaneCellManager<>(flowPanePrinter, "flowcell/member_printer_flow_cell", new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                MemberPrinterCellController controller = (MemberPrinterCellController) ((Node) event.getSource()).getUserData();

                // Null on the first click when no stored printer matched, in which case there is
                // nothing to unselect.
                if(curPrinterDeviceData != null){
                    curPrinterDeviceData.setSelected(false);
                }
                curPrinterDeviceData=(PrinterDeviceData)controller.getData();
                curPrinterDeviceData.setSelected(true);
                printerCellManager.refresh();
            }
        });
        printerList = new ArrayList<>();
        // Putting both radio buttons in one group makes the paper widths mutually exclusive, with
        // 58 as the default.
        group = new ToggleGroup();
        rb58.setToggleGroup(group);
        rb80.setToggleGroup(group);
        rb58.setSelected(true);
    }

    public CollectionPrintSettingController initData(){
        cbAutoPrint.setSelected(CateXmlConfig.getUserConfig().getBoolean("collection_is_auto_print", true));
        // The empty default matches no printer id, so nothing starts selected.
        String selectPrinterDeviceId = CateXmlConfig.getUserConfig().getString("collection_printer_id", "");
        int paperType = CateXmlConfig.getUserConfig().getInt("collection_paper_type", 58);
        // Any stored width other than 58 or 80 falls back to 58.
        if(paperType == 58){
            rb58.setSelected(true);
        }else if(paperType == 80){
            rb80.setSelected(true);
        }else{
            rb58.setSelected(true);
        }

        //打印机
        printerList.clear();
        for(PrinterDeviceData data : CateAppManager.getInstance().getCateTableManager().getPrinterDeviceTable().getAllDataListNotDelete()){
            if(data != null && data.getPrintType() != 2){
                // Ids are compared as strings because onConfirm stores the id through
                // String.valueOf.
                if(String.valueOf(data.getId()).equals(selectPrinterDeviceId)) {
                    data.setSelected(true);
                    curPrinterDeviceData = data;
                } else {
                    data.setSelected(false);
                }
                printerList.add(data);
            }
        }
        printerCellManager.initDatas(printerList);



        return this;
    }

    @FXML
    public void onConfirm(){
        String selectPrinterDeviceId = "";
        // The first selected printer wins; with none selected the id stays empty, a toast is shown
        // and the dialog stays open.
        for(PrinterDeviceData data : printerList){
            if(data.isSelected()){
                selectPrinterDeviceId  = String.valueOf(data.getId());
                break;
            }
        }
        if(selectPrinterDeviceId.isEmpty()){
            CateDialogHelper.showToastDialog("请选择一个打印机作为打印机", 1);
            return;
        }
        int paperType = 0;
        // If neither radio button is on, 58 is saved.
        if(rb58.isSelected()){
            paperType = 58;
        }else if(rb80.isSelected()){
            paperType = 80;
        }else{
            paperType = 58;
        }
        // All three settings are set and written in one saveConfig call, and only after a printer
        // has been chosen.
        CateXmlConfig.getUserConfig()
                .setValue("collection_is_auto_print", cbAutoPrint.isSelected())
                .setValue("collection_printer_id", selectPrinterDeviceId)
                .setValue("collection_paper_type", paperType)
                .saveConfig();
        CateDialogHelper.showToastDialog("保存成功", 1);
        close();
    }

    @FXML
    public void onCancel(){
        close();
    }

    @Override
    public void onHide() {
        super.onHide();
        // Clears the reference so that the next showing does not unselect a printer object left
        // over from the previous load.
        curPrinterDeviceData = null;
    }
}
