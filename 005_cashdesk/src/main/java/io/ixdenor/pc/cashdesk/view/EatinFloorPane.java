/*
 * Builds an AnchorPane whose constructor hands itself, the name "eatin_floor_pane" and its
 * controller class to MXPaneFactory, then keeps the returned controller for getController.
 */
package io.ixdenor.pc.cashdesk.view;

import com.drasatro.javafx.core.MXPaneFactory;

import io.ixdenor.pc.cashdesk.controller.EatinFloorPaneController;

import javafx.scene.layout.AnchorPane;

public class EatinFloorPane extends AnchorPane {

	private EatinFloorPaneController controller;

	public EatinFloorPane() {
		controller = MXPaneFactory.createCustomPane("eatin_floor_pane", this, EatinFloorPaneController.class);
	}

	public EatinFloorPaneController getController() {
		return controller;
	}

}
