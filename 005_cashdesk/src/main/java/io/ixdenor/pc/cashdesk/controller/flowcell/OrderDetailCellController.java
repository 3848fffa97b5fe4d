/*
 * Shows a product name in a cell whose background style and text color follow the line's selected
 * flag.
 */
package io.ixdenor.pc.cashdesk.controller.flowcell;

import com.drasatro.javafx.cell.MXPaneCellController;

import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;

public class OrderDetailCellController extends MXPaneCellController<OrderDetailData> {

	public static final String PANE_NAME = "flowcell/order_detail_flow_cell";
	@FXML
	private Label productName;
	@FXML
	private GridPane rootPane;

	@Override
	public void initView(int ind) {
		OrderDetailData orderDetailData = this.getData();
		if (orderDetailData.isSelected()) {
			rootPane.getStyleClass().add("table-flow-cell-select");
			productName.setStyle("-fx-text-fill: white;");
		} else {
			// removeAll drops every copy of the style class. Repeated add calls on the selected
			// path can stack duplicates, and this still clears them all.
			rootPane.getStyleClass().removeAll("table-flow-cell-select");
			productName.setStyle("-fx-text-fill: #333333;");
		}
		productName.setText(orderDetailData.getProductName());
	}

}
