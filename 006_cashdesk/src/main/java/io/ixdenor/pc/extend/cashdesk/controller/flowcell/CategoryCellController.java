/*
 * Fills a product category cell with three parts: the category name, a "more" marker when the
 * category has a children list, and a special marker for one reserved id. The cell is also
 * narrowed while the order pane is the root controller and its operation-model switch is on.
 */
package io.ixdenor.pc.extend.cashdesk.controller.flowcell;

import com.drasatro.javafx.cell.MXSelectedCellController;
import com.drasatro.javafx.manager.MXAppManager;

import io.ixdenor.pc.extend.cashdesk.controller.order.OrderPaneController;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.table.ProductCategoryData;
import io.ixdenor.pc.extend.cashdesk.utils.CateXmlConfig;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

public class CategoryCellController extends MXSelectedCellController<ProductCategoryData> {

	public static final String PANE_NAME = "flowcell/category_flow_cell";

	@FXML
	private Label lbSpecial;

	@FXML
	private Label lbName;

	@FXML
	private Label lbMore;

	@FXML
	private HBox rootPane;

	@Override
	public void initView(int position) {
		ProductCategoryData item = getData();
		lbName.setText(item.getName());
		// Setting managed together with visible takes a hidden marker out of layout. A non-null
		// but empty children list still shows the marker.
		lbMore.setVisible(item.getChildren() != null);
		lbMore.setManaged(item.getChildren() != null);
		// The reserved id is the id head followed by 9999; for example, head 12 gives 129999. A
		// non-numeric head makes Long.valueOf throw NumberFormatException.
		lbSpecial.setVisible(item.getId() == Long.valueOf(String.format("%s%s", CateSerializableManager.getInstance().getIdHead(), "9999")).longValue());
		lbSpecial.setManaged(item.getId() == Long.valueOf(String.format("%s%s", CateSerializableManager.getInstance().getIdHead(), "9999")).longValue());

		// 设置宽度
		if (MXAppManager.getRootController() instanceof OrderPaneController && CateXmlConfig.getUserConfig().getBoolean("switch_order_operation_model", true)) {
			// The config lookup falls back to true, so the small width applies when the switch is
			// unset. The removeAll in the other branch drops every copy of the class added by
			// earlier calls.
			rootPane.getStyleClass().add("root-small-width");
		} else {
			rootPane.getStyleClass().removeAll("root-small-width");
		}
	}
}
