/*
 * Shows a printer's name and a marker label that is visible only while the item is flagged
 * selected; initialize just runs the base setup.
 */
package io.ixdenor.pc.extend.cashdesk.controller.flowcell;

import com.drasatro.javafx.cell.MXPaneCellController;

import io.ixdenor.pc.extend.cashdesk.model.table.PrinterDeviceData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class MemberPrinterCellController extends MXPaneCellController<PrinterDeviceData> {

	public static final String PANE_NAME = "flowcell/member_printer_flow_cell";

	@FXML
	private Label labelPrinterName;


	@FXML
	private Label lbSelected;

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		super.initialize(location, resources);

	}

	@Override
	public void initView(int position) {
		PrinterDeviceData item = getData();
		labelPrinterName.setText(item.getName());
		// Visibility is recomputed on every redraw, so a change to the item's flag takes effect
		// only when initView runs again.
		lbSelected.setVisible(item.isSelected());
	}
}
