/*
 * Renders one selectable option cell for an order line and toggles it on click. The cell is a
 * property choice, a method choice, or otherwise a package item. initView pulls the shared
 * selection group and the order line from the cell manager, fills the labels, and paints the
 * selected look if the order line already holds this item. A click hands the cell to the group,
 * which edits the order line's lists and returns the new selected state. The handler then repaints
 * the cell and recomputes the matching price.
 */
package io.ixdenor.pc.extend.cashdesk.controller.flowcell;

import com.drasatro.javafx.cell.MXPaneCellController;

import io.ixdenor.pc.extend.cashdesk.model.CateTableData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailMethodData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailPropertyData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.VBox;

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
	
	public void initView(int position) {
		// The manager's objects must come in this order: index 0 is the selection group and index
		// 1 is the order line. The click handler uses both fields, so it depends on initView
		// having run first.
		propertyCellGroup = (PropertyMethodPaneCellGroup) manager.getObjects()[0];
		orderDetailData = (OrderDetailData)manager.getObjects()[1];
		CateTableData item = getData();
		// Clears any selected style left from a previous item, so that setBackground in initData
		// starts from the unselected state.
		rootPane.getStyleClass().removeAll("root-pane");
		
		if(item instanceof OrderDetailPropertyData){
			initData((OrderDetailPropertyData)item);
			
		}else if(item instanceof OrderDetailMethodData){
			initData((OrderDetailMethodData)item);
			
		}
		
		labelName.setTooltip(new Tooltip(labelName.getText()));
	}

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		rootPane.setOnMouseClicked(new EventHandler<Event>() {
			@Override
			public void handle(Event event) {
				// select returns true when the item is now selected, and false when it was removed
				// or the click was refused; that result drives the cell's look.
				setBackground(propertyCellGroup.select(orderDetailData, PropertyMethodPaneCellController.this));

				// Price recomputation follows the group's type code: 2 is method, 1 is property,
				// and any other value is package. This matches the branch order in select.
				if(propertyCellGroup.is4Method()) {
					orderDetailData.setMethodPrice(orderDetailData.calculateMethodPrice());

				} else if (propertyCellGroup.is4Property()) {
					orderDetailData.setPropertyPrice(orderDetailData.calculatePropertyPrice());
					
				} else {					
					orderDetailData.setPackagePrice(orderDetailData.calculatePackagePrice());
				}
			}
		});
	}
	
	public void setBackground(boolean b) {
		if (b) {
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
	 * Unchecked cast: the caller's target type decides T, so assigning the result to the wrong
	 * subtype fails with ClassCastException at the call site.
	 */
	@SuppressWarnings("unchecked")
	public <T extends CateTableData> T getTrueData() {
		return (T) getData();
	}
	
	private PropertyMethodPaneCellController initData(OrderDetailPropertyData orderDetailPropertyData) {
		this.labelName.setText(orderDetailPropertyData.getChooseName());
		// Shows the price with two decimals after a plus sign; for example, a plus price of 2.5
		// becomes +￥2.50.
		this.labelPrice.setText(String.format("+￥%.2f", orderDetailPropertyData.getPlusPrice().floatValue()));
		
		this.setBackground(orderDetailData.getPropertyDataList().contains(orderDetailPropertyData));
		return this;
	}
	
	private PropertyMethodPaneCellController initData(OrderDetailMethodData orderDetailMethodData){
		this.labelName.setText(orderDetailMethodData.getChooseName());
		this.labelPrice.setText(String.format("+￥%.2f", orderDetailMethodData.getPlusPrice().floatValue()));
		
		this.setBackground(orderDetailData.getMethodDataList().contains(orderDetailMethodData));
		return this;
	}
}
