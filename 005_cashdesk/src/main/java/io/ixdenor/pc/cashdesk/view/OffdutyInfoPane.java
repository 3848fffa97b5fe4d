/*
 * Builds a GridPane whose constructor hands itself, the name "offduty_info_pane" and its
 * controller class to MXPaneFactory, then keeps the returned controller for getController.
 */
package io.ixdenor.pc.cashdesk.view;

import com.drasatro.javafx.core.MXPaneFactory;

import io.ixdenor.pc.cashdesk.controller.OffdutyInfoPaneController;

import javafx.scene.layout.GridPane;

public class OffdutyInfoPane extends GridPane {

	private OffdutyInfoPaneController controller;

	public OffdutyInfoPane() {
		controller = MXPaneFactory.createCustomPane("offduty_info_pane", this, OffdutyInfoPaneController.class);
	}

	public OffdutyInfoPaneController getController() {
		return controller;
	}

}
