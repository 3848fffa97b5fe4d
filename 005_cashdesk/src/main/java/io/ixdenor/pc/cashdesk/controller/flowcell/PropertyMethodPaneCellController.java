/*
 * Shows one property, method or package choice for an order detail as a clickable cell. The cell
 * manager's objects supply the shared PropertyMethodPaneCellGroup and the OrderDetailData being
 * edited. A click asks the group to update the order detail's selection lists, highlights the cell
 * according to the result, and then recalculates the matching price on the order detail.
 */
package io.ixdenor.pc.cashdesk.controller.flowcell;

import com.drasatro.javafx.cell.MXPaneCellController;

import io.ixdenor.pc.cashdesk.model.CateTableData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailMethodData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailPropertyData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.VBox;

/**
 * 做法或属性控制区域
 */
public class PropertyMethodPaneCellController extends MXPaneCellController<CateTableData> {

	public static final String PANE_NAME = "flowcell/property_method_pane_flow_cell";
	
	@FXML
	private VBox rootPane;
	
	@FXML
	private Label labelName;

	@FXML
	private Label labelPrice;

	private OrderDetailData orderDetailData = null;

	private PropertyMethodPaneCellGroup propertyCellGroup = null;

	@Override
	public void initView(int position) {
		// The manager's objects array must hold the group at index 0 and the order detail at index
		// 1. Both are read again on every bind.
		propertyCellGroup = (PropertyMethodPaneCellGroup) manager.getObjects()[0];
		orderDetailData = (OrderDetailData) manager.getObjects()[1];

		CateTableData item = getData();
		// The highlight class is cleared first because cells are reused. initData then re-adds it
		// if the choice is already selected.
		rootPane.getStyleClass().removeAll("root-pane");
		if (item instanceof OrderDetailPropertyData) {
			initData((OrderDetailPropertyData) item);
		} else if (item instanceof OrderDetailMethodData) {
			initData((OrderDetailMethodData) item);
		}
		// The tooltip repeats the name, so text cut off by the label width stays readable.
		labelName.setTooltip(new Tooltip(labelName.getText()));
	}

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		rootPane.setOnMouseClicked(new EventHandler<Event>() {
			@Override
			public void handle(Event event) {
				// select changes the order detail's lists and returns whether this choice is now
				// selected. Only after that is the method, property or package price recalculated.
				// Any group that is not a method or property group falls into the package branch.
				setBackground(propertyCellGroup.select(orderDetailData,
						PropertyMethodPaneCellController.this));
				if (propertyCellGroup.is4Method()) {
					orderDetailData
							.setMethodPrice(orderDetailData.calculateMethodPrice());
				} else if (propertyCellGroup.is4Property()) {
					orderDetailData.setPropertyPrice(
							orderDetailData.calculatePropertyPrice());
				} else {
					orderDetailData.setPackagePrice(
							orderDetailData.calculatePackagePrice());
				}
			}
		});
	}

	public void setBackground(boolean selected) {
		if (selected) {
			rootPane.getStyleClass().add("root-pane");
			labelName.setStyle("-fx-text-fill: white;");
			labelPrice.setStyle("-fx-text-fill: white;");
		} else {
			rootPane.getStyleClass().removeAll("root-pane");
			labelName.setStyle("-fx-text-fill: #333333;");
			labelPrice.setStyle("-fx-text-fill: #ED622C;");
		}
	}

	/**
	 * Unchecked cast: the caller's target type must match the bound item. For example, the group
	 * reads a cell as OrderDetailPropertyData in property mode.
	 */
	@SuppressWarnings("unchecked")
	public <T extends CateTableData> T getTrueData() {
		return (T) getData();
	}

	private PropertyMethodPaneCellController initData(
			OrderDetailPropertyData orderDetailPropertyData) {
		labelName.setText(orderDetailPropertyData.getChooseName());
		// The plus price is converted to float and shown with two decimals. For example, 1.5
		// becomes "+￥1.50".
		labelPrice.setText(String.format("+￥%.2f", orderDetailPropertyData.getPlusPrice().floatValue()));
		// The cell starts highlighted when the order detail's property list already contains this
		// choice.
		setBackground(orderDetailData.getPropertyDataList().contains(orderDetailPropertyData));
		return this;
	}

	private PropertyMethodPaneCellController initData(
			OrderDetailMethodData orderDetailMethodData) {
		labelName.setText(orderDetailMethodData.getChooseName());
		labelPrice.setText(String.format("+￥%.2f", orderDetailMethodData.getPlusPrice().floatValue()));
		setBackground(orderDetailData.getMethodDataList().contains(orderDetailMethodData));
		return this;
	}

}
