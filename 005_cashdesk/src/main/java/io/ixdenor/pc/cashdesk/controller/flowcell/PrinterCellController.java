/*
 * A list cell for one PrintService in the printer chooser dialog. Its checkbox state is mirrored
 * into the dialog's shared selection list through one change listener. initView detaches that
 * listener while it restores the check state from the list, so rebinding does not add or remove
 * entries. It then defers a step that checks the box when the dialog's preset value names this
 * printer. A click toggles the box, which fires the listener.
 */
package io.ixdenor.pc.cashdesk.controller.flowcell;

import com.drasatro.javafx.cell.MXPaneCellController;
import com.drasatro.javafx.core.MXController;

import io.ixdenor.pc.cashdesk.controller.dialog.ChoosePrinterController;

import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;

import javax.print.PrintService;

/**
 * 打印机选择列表Cell
 */
public class PrinterCellController extends MXPaneCellController<PrintService>
{
	public static final String PANE_NAME = "flowcell/printer_flow_cell";
	@FXML
	private Label labelPrinterName;
	@FXML
	private CheckBox checkBox;
	/**
	 * Created once in initialize and reattached on every initView. getData() is read when the
	 * listener fires, so it always acts on the item bound at that moment.
	 */
	private ChangeListener<Boolean> changeListener;
	@FXML
	private Button buttonSelected;

	@Override
	public void initialize(URL location, ResourceBundle resources)
	{
		changeListener = new ChangeListener<Boolean>()
		{
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue)
			{
				ChoosePrinterController choosePrinterController = MXController.getController(ChoosePrinterController.class);
				ArrayList<PrintService> selectedDatas = choosePrinterController.getSelectPrinter();
				if (newValue)
				{
					// A boolean property fires only on a real change, so adds and removes come in
					// pairs and the list gets no duplicates from here.
					selectedDatas.add(getData());
					buttonSelected.setVisible(true);
				}
				else
				{
					selectedDatas.remove(getData());
					buttonSelected.setVisible(false);
				}
			}
		};
		super.initialize(location, resources);
	}

	public void initView(int position)
	{
		final PrintService item = getData();
		ChoosePrinterController choosePrinterController = MXController.getController(ChoosePrinterController.class);
		final ArrayList<PrintService> selectedDatas = choosePrinterController.getSelectPrinter();

		// Detaching the listener before the reset means clearing a recycled cell's box does not
		// remove the previous printer from the shared list.
		checkBox.selectedProperty().removeListener(changeListener);
		checkBox.setSelected(false);

		labelPrinterName.setText(item.getName());
		// 在内部删选框取消勾选时,会调用selectedProperty的listener,增加一个移除监听改变的功能
		checkBox.selectedProperty().removeListener(changeListener);
		// Restores the selection from the shared list, so a printer chosen earlier stays checked
		// when its cell is rebound. The listener is attached only afterwards, so this does not add
		// the item again.
		checkBox.setSelected(selectedDatas.contains(item));
		buttonSelected.setVisible(checkBox.isSelected());
		checkBox.selectedProperty().addListener(changeListener);

		// Runs later on the FX thread with the listener attached. Checking the box here therefore
		// also adds the printer to the shared list, unless it was already checked, in which case
		// no change fires.
		Platform.runLater(new Runnable()
		{
			@Override
			public void run()
			{
				ChoosePrinterController choosePrinterController = MXController.getController(ChoosePrinterController.class);
				String selectPrinter = choosePrinterController.getSelectValue();
				if (selectPrinter != null && selectPrinter.equals(item.getName()))
				{
					checkBox.setSelected(true);
					choosePrinterController.selectTure("");
				}
			}
		});
	}

	public void select()
	{
		// refresh1 is called only when the chooser controller is registered, and it runs before
		// the toggle fires the listener.
		if (MXController.getController(ChoosePrinterController.class) != null)
		{
			ChoosePrinterController choosePrinterController = MXController.getController(ChoosePrinterController.class);
			choosePrinterController.refresh1();
		}
		checkBox.setSelected(!checkBox.isSelected());
	}

	@FXML
	public void onClick()
	{
		select();
	}
}
