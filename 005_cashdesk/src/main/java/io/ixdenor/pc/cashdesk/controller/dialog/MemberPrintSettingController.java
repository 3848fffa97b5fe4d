/*
 * Lets the user pick one printer as the member printer, from the non-deleted devices that are not
 * label printers, and switch auto printing on or off. Both choices are saved to the user XML
 * config. onCreate sets up the cell manager, whose click handler moves the selected flag from the
 * previous printer to the clicked one. initData reads the saved values, rebuilds printerList and
 * marks the saved printer, and onConfirm stores the id of the first selected printer.
 * curPrinterDeviceData is shared by these steps and cleared in onHide.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.controller.flowcell.MemberPrinterCellController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.table.PrinterDeviceData;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;

import java.util.ArrayList;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.layout.FlowPane;

/**
 * 功能：会员打印方式设置
 */

public class MemberPrintSettingController extends MXDialogController {

    public static String PANE_NAME = "dialog/member_print_setting";

    @FXML
    private FlowPane flowPanePrinter;

    private MXPaneCellManager<PrinterDeviceData> printerCellManager;

    private ArrayList<PrinterDeviceData> printerList;

    /**
     * Holds the one printer marked as selected, so a click can unset it before selecting another.
     */
    private PrinterDeviceData curPrinterDeviceData;

    @FXML
    CheckBox cbAutoPrint;

    @Override
    protected void onCreate() {
        printerCellManager = new MXPaneCellManager<PrinterDeviceData>(flowPanePrinter, "flowcell/member_printer_flow_cell", (event) -> {
            MemberPrinterCellController controller = (MemberPrinterCellController) ((Node) event.getSource()).getUserData();
            if (curPrinterDeviceData != null) {
                curPrinterDeviceData.setSelect(false);
            }
            curPrinterDeviceData = controller.getData();
            curPrinterDeviceData.setSelect(true);
            // The cells are refreshed after the flags change so the new selection shows.
            printerCellManager.refresh();
        });
        printerList = new ArrayList<PrinterDeviceData>();
    }

    public MemberPrintSettingController initData() {
        // Auto print defaults to true and the printer id defaults to empty when the keys are
        // missing.
        cbAutoPrint.setSelected(CateXmlConfig.getUserConfig().getBoolean("cate_city_is_auto_print", true));
        String selectPrinterDeviceId = CateXmlConfig.getUserConfig().getString("cate_city_printer_id", "");
        printerList.clear();
        for (PrinterDeviceData data : CateAppManager.getInstance().getCateTableManager().getPrinterDeviceTable().getAllDataListNotDelete()) {
            // 打印类型为 2 的设备不作为会员打印机
            if (data == null || data.getPrintType() == ApplicationConfig.DEVICE_PRINT_TYPE_LABEL) {
                continue;
            }
            // Ids are compared as strings because the config holds the id as text; an empty saved
            // id matches no device.
            if(String.valueOf(data.getId()).equals(selectPrinterDeviceId)){
                data.setSelect(true);
                curPrinterDeviceData = data;
            }
            printerList.add(data);
        }
        printerCellManager.initDatas(printerList);
        return this;
    }

    @FXML
    public void onConfirm() {
        String selectPrinterDeviceId = "";
        // The first device with its selected flag set decides the saved id.
        for(PrinterDeviceData data : printerList){
            if(data.isSelect()){
                selectPrinterDeviceId = String.valueOf(data.getId());
                break;
            }
        }
        // An empty id here means no printer is selected, so nothing is saved and the dialog stays
        // open.
        if(selectPrinterDeviceId.isEmpty()){
            CateDialogHelper.showToastDialog("请选择一个打印机作为会员打印机", 1);
            return;
        }
        // Both values are set on the same config object and written together by saveConfig.
        CateXmlConfig.getUserConfig().setValue("cate_city_is_auto_print", cbAutoPrint.isSelected()).setValue("cate_city_printer_id", selectPrinterDeviceId).saveConfig();
        CateDialogHelper.showToastDialog("保存成功", 1);
        close();
    }

    @FXML
    public void onCancel() {
        close();
    }

    @Override
    public void onHide() {
        super.onHide();
        // Dropped on hide; initData sets it again only if the saved id matches a listed device.
        curPrinterDeviceData = null;
    }
}
