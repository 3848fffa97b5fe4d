/*
 * Builds a GridPane from the name "eat_setting_cell_cus" through MXPaneFactory, reusing
 * EatSettingCellController; the returned controller is kept and exposed by getController.
 */
package io.ixdenor.pc.cashdesk.view;

import com.drasatro.javafx.core.MXPaneFactory;

import io.ixdenor.pc.cashdesk.controller.EatSettingCellController;

import javafx.scene.layout.GridPane;

public class EatSettingCellCus extends GridPane {

	private EatSettingCellController controller;

	public EatSettingCellCus() {
		controller = MXPaneFactory.createCustomPane("eat_setting_cell_cus", this, EatSettingCellController.class);
	}

	public EatSettingCellController getController() {
		return controller;
	}

}
