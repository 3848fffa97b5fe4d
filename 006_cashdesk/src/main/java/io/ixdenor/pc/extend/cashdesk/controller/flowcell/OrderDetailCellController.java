/*
 * Shows one order line's product name, switching the row to a highlighted style with white text
 * when the item is flagged selected and back to dark text otherwise.
 */
package io.ixdenor.pc.extend.cashdesk.controller.flowcell;

import com.drasatro.javafx.cell.MXPaneCellController;

import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;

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
	public void initView(int position){
		OrderDetailData item = getData();

		if(item.isSelected()){
			rootPane.getStyleClass().add("table-flow-cell-select");
			productName.setStyle("-fx-text-fill: white;");
		}else{
			// removeAll strips every copy of the highlight class, since the selected branch may
			// add it again on each redraw.
			rootPane.getStyleClass().removeAll("table-flow-cell-select");
			productName.setStyle("-fx-text-fill: #333333;");
		}

		productName.setText(item.getProductName());

	}
}
