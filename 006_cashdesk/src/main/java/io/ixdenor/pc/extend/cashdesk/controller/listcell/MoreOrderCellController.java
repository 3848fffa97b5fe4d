/*
 * Renders a named count as a row and forwards a click to the takeout order dialog. initView stores
 * the item and fills the name and count labels. onCheck reads the stored item, so initView must
 * run before it.
 */
package io.ixdenor.pc.extend.cashdesk.controller.listcell;

import com.drasatro.javafx.cell.MXListCellController;
import com.drasatro.javafx.core.MXController;

import io.ixdenor.pc.extend.cashdesk.controller.dialog.TakeoutMoreOrderController;
import io.ixdenor.pc.extend.cashdesk.model.data.MoreOrderData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class MoreOrderCellController implements MXListCellController<MoreOrderData> {

	public static final String PANE_NAME = "listcell/more_order_list_cell";

	@FXML
	private Label lbName;

	@FXML
	private Label lbCount;

	private MoreOrderData item;

	public void initialize(URL location, ResourceBundle resources) {

	}

	@Override
	public void initView(int index, MoreOrderData item, boolean empty) {
		this.item = item;
		lbName.setText(item.getName());
		lbCount.setText(String.valueOf(item.getCount()));
	}

	@FXML
	public void onCheck() {
		// Both "takeOut" and "selfTake" go to the same dialog controller, and only when that
		// controller exists and its dialog is showing. Any other module key does nothing.
		if (item.getModuleKey().equals("takeOut")) {
			if (MXController.getController(TakeoutMoreOrderController.class) != null && MXController.getController(TakeoutMoreOrderController.class).isShowing()) {
				MXController.getController(TakeoutMoreOrderController.class).onCheck(item);
			}
		} else if (item.getModuleKey().equals("selfTake")) {
			if (MXController.getController(TakeoutMoreOrderController.class) != null && MXController.getController(TakeoutMoreOrderController.class).isShowing()) {
				MXController.getController(TakeoutMoreOrderController.class).onCheck(item);
			}
		}

	}

}
