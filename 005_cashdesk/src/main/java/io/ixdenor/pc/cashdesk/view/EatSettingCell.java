/*
 * Builds a GridPane whose constructor hands itself, the name "eat_setting_cell" and its controller
 * class to MXPaneFactory, then keeps the returned controller for getController.
 */
package io.ixdenor.pc.cashdesk.view;

import com.drasatro.javafx.core.MXPaneFactory;

import io.ixdenor.pc.cashdesk.controller.EatSettingCellController;

import javafx.scene.layout.GridPane;

public class EatSettingCell extends GridPane {

	private EatSettingCellController controller;

	public EatSettingCell() {
		controller = MXPaneFactory.createCustomPane("eat_setting_cell", this, EatSettingCellController.class);
	}

	public EatSettingCellController getController() {
		return controller;
	}

}
