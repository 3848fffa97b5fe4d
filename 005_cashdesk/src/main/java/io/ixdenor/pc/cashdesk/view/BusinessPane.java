/*
 * Builds a BorderPane whose constructor hands itself, the name "business_pane1" and the controller
 * class to MXPaneFactory, keeping the returned controller for getController.
 */
package io.ixdenor.pc.cashdesk.view;

import com.drasatro.javafx.core.MXPaneFactory;

import io.ixdenor.pc.cashdesk.controller.BusinessPaneController;

import javafx.scene.layout.BorderPane;

public class BusinessPane extends BorderPane {

	private BusinessPaneController controller;

	public BusinessPane() {
		controller = MXPaneFactory.createCustomPane("business_pane1", this, BusinessPaneController.class);
	}

	public BusinessPaneController getController() {
		return controller;
	}

}
