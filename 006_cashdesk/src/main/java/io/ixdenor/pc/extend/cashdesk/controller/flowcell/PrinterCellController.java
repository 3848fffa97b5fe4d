/*
 * Renders one printer device as a label showing its IP, styled as selected or not.
 */
package io.ixdenor.pc.extend.cashdesk.controller.flowcell;

import com.drasatro.javafx.cell.MXPaneCellController;

import io.ixdenor.pc.extend.cashdesk.model.table.PrinterDeviceData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class PrinterCellController extends MXPaneCellController<PrinterDeviceData> {

    public static final String PANE_NAME = "flowcell/printer_flow_cell";

    @FXML
    private Label labelPrinterName;

    private PrinterDeviceData item;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        super.initialize(location, resources);

    }

    public void initView(int position) {
        item = this.getData();

        // Clearing removes every style class, including any from the FXML, so only one of the two
        // classes remains.
        labelPrinterName.getStyleClass().clear();
        if (item.isSelected()) {
            labelPrinterName.getStyleClass().add("lb-mian-selected");
        } else {
            labelPrinterName.getStyleClass().add("lb-mian");
        }

        // The label shows the device IP rather than its name.
        labelPrinterName.setText(item.getIp());
    }

}
