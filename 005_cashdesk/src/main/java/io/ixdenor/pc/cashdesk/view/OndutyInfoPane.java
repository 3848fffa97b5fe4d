/*
 * Builds a GridPane whose constructor hands itself, the name "onduty_info_pane" and its controller
 * class to MXPaneFactory, then keeps the returned controller for getController.
 */
package io.ixdenor.pc.cashdesk.view;

import com.drasatro.javafx.core.MXPaneFactory;

import io.ixdenor.pc.cashdesk.controller.OndutyInfoPaneController;

import javafx.scene.layout.GridPane;

public class OndutyInfoPane extends GridPane {

	private OndutyInfoPaneController controller;

	public OndutyInfoPane() {
		controller = MXPaneFactory.createCustomPane("onduty_info_pane", this, OndutyInfoPaneController.class);
	}

	public OndutyInfoPaneController getController() {
		return controller;
	}

}
