/*
 * Printer row for binding printers to a print rule: shows the printer name, and shows the selected
 * mark only when the item's select flag is set.
 */
package io.ixdenor.pc.cashdesk.controller.flowcell;

import com.drasatro.javafx.cell.MXPaneCellController;

import io.ixdenor.pc.cashdesk.model.table.PrinterDeviceData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

/**
 * Description: 修改打印机规则绑定打印机列表选择
 */
public class MemberPrinterCellController extends MXPaneCellController<PrinterDeviceData> {
    public static final String PANE_NAME = "flowcell/member_printer_flow_cell";
    
    @FXML
    private Label labelPrinterName;
    @FXML
    private Label lbSelected;
    
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // Only delegates to the superclass; nothing extra is set up when the FXML loads.
        super.initialize(location, resources);
    }
    
    @Override
    public void initView(int position) {
        PrinterDeviceData item = getData();
        labelPrinterName.setText(item.getName());
        // The mark stays in layout while hidden, because only visibility changes.
        lbSelected.setVisible(item.isSelect());
    }
}
