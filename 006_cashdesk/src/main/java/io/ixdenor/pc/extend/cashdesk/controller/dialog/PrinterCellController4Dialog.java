/*
 * Shows a printer as a toggle cell: init adds the "table-toggle" style class to the cell view, and
 * initView sets the cell's text to the printer's name.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.cell.MXToggleCellController;

import io.ixdenor.pc.extend.cashdesk.model.table.PrinterDeviceData;

import javafx.scene.Node;

/**
 * 打印机
 */

public class PrinterCellController4Dialog extends MXToggleCellController<PrinterDeviceData> {

    @Override
    protected void init(MXPaneCellManager<PrinterDeviceData> paneCellManager, Node view) {
        super.init(paneCellManager, view);
        view.getStyleClass().add("table-toggle");
    }

    public void initView(int position) {
        getView().setText(getData().getName());
    }

}
