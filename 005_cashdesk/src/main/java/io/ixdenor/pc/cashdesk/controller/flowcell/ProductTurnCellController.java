/*
 * Renders one order-detail line as a checkable cell, showing only the product name. Selection is
 * kept in the list returned by ProductTurnTableController.getSelectedDatas. The checkbox listener
 * adds or removes the bound item there. initView detaches the listener while it sets the checkbox
 * from that list, so binding a reused cell never changes the selection.
 */
package io.ixdenor.pc.cashdesk.controller.flowcell;

import com.drasatro.javafx.cell.MXPaneCellController;
import com.drasatro.javafx.core.MXController;

import io.ixdenor.pc.cashdesk.controller.dialog.ProductTurnTableController;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;

import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;

public class ProductTurnCellController extends MXPaneCellController<OrderDetailData> {

	public static final String PANE_NAME = "flowcell/product_turn_flow_cell";

	@FXML
	private CheckBox checkboxFoodChooce;

	@FXML
	private Label labelFoodName;

	private ChangeListener<Boolean> changeListener;

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		// The listener fetches the controller's list on every change instead of caching it, so it
		// always works on the list that controller currently returns.
		changeListener = new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue,
					Boolean newValue) {
				ArrayList<OrderDetailData> selectedDatas =
						MXController
								.getController(ProductTurnTableController.class)
										.getSelectedDatas();
				if (newValue) {
					selectedDatas.add(getData());
				} else {
					selectedDatas.remove(getData());
				}
			}
		};
		checkboxFoodChooce.selectedProperty().addListener(changeListener);
		super.initialize(location, resources);
	}

	@Override
	public void initView(int position) {
		OrderDetailData item = getData();
		ArrayList<OrderDetailData> selectedDatas = MXController
				.getController(ProductTurnTableController.class).getSelectedDatas();
		labelFoodName.setText(item.getProductName());
		// Detaching the listener here keeps setSelected from adding or removing the item while the
		// cell only mirrors the existing selection. Without this step, reused cells would alter
		// the list when they are rebound.
		checkboxFoodChooce.selectedProperty().removeListener(changeListener);
		checkboxFoodChooce.setSelected(selectedDatas.contains(item));
		checkboxFoodChooce.selectedProperty().addListener(changeListener);
	}
	
	/**
	 * Toggles the checkbox programmatically. The listener then records the change in the selection
	 * list.
	 */
	public void select() {
		checkboxFoodChooce.setSelected(!checkboxFoodChooce.isSelected());
	}

}
