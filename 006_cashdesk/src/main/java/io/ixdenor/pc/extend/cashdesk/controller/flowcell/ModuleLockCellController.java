/*
 * Draws one app module in a lock list: the name, a lock-state icon chosen from the item's isLock
 * value, and a module icon picked by matching the module key against a fixed set of strings. Every
 * image comes from the resources manager's data image folder and is applied as a CSS
 * background-image style.
 */
package io.ixdenor.pc.extend.cashdesk.controller.flowcell;

import com.drasatro.javafx.cell.MXPaneCellController;
import com.drasatro.javafx.manager.MXResourcesManager;

import io.ixdenor.pc.extend.cashdesk.model.table.AppModuleData;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class ModuleLockCellController extends MXPaneCellController<AppModuleData> {

	public static final String PANE_NAME = "flowcell/module_lock_flow_cell";

	@FXML
	private Label lbModuleIcon;

	@FXML
	private Label lbModuleName;

	@FXML
	private Label lbIsLock;

	@Override
	public void initView(int position) {
		AppModuleData moduleKeyData = getData();
		lbModuleName.setText(moduleKeyData.getModuleName());
		// Only 1 and 0 change the lock icon; any other value leaves the label's style as it was.
		if (moduleKeyData.getIsLock() == 1) {
			lbIsLock.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("table_lessen_exit_icon.png")));
		} else if (moduleKeyData.getIsLock() == 0) {
			lbIsLock.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("table_add_entrance_icon.png")));
		}

		// Switching on a String throws NullPointerException for a null key; unmatched keys fall to
		// the default gray lock icon.
		switch (moduleKeyData.getModuleKey()) {
			case "collection":
				// Each case differs only in the image file name; a new module key needs its own
				// case here or it gets the default icon.
				lbModuleIcon.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("table_all_menu_entrance_icon_cash_quikly.png")));
				break;
			case "selfTake":
				lbModuleIcon.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("table_all_menu_entrance_icon_self_pickup.png")));
				break;
			case "appoint":
				lbModuleIcon.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("table_all_menu_entrance_icon_booking_table.png")));
				break;
			case "queue":
				lbModuleIcon.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("table_all_menu_entrance_icon_line_up.png")));
				break;
			case "market":
				lbModuleIcon.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("table_all_menu_entrance_icon_marketing.png")));
				break;
			case "finance":
				lbModuleIcon.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("table_all_menu_entrance_icon_account_document.png")));
				break;
			case "setting":
				lbModuleIcon.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("table_all_menu_entrance_icon_set_up.png")));
				break;
			default:
				// Fallback for any module key outside the seven listed cases.
				lbModuleIcon.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("table_lock_gray_icon.png")));
				break;
		}
	}
}
