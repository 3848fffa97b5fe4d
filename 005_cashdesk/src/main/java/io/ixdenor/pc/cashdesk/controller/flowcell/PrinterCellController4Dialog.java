/*
 * A toggle cell for a printer device: its view gets the "table-toggle" style once in init, and
 * each initView labels it with the device name.
 */
package io.ixdenor.pc.cashdesk.controller.flowcell;

import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.cell.MXToggleCellController;

import io.ixdenor.pc.cashdesk.model.table.PrinterDeviceData;

import javafx.scene.Node;

/**
 * 打印机开关控制面板Cell
 */
public class PrinterCellController4Dialog extends MXToggleCellController<PrinterDeviceData>
{
	@Override
	protected void init(MXPaneCellManager<PrinterDeviceData> manager, Node view)
	{

		// The superclass init runs first, then the style is added to the given view.
		super.init(manager, view);
		view.getStyleClass().add("table-toggle");
	}

	public void initView(int position)
	{
		getView().setText(getData().getName());
	}
}
