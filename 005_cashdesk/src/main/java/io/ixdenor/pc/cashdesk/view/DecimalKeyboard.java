/*
 * Builds a GridPane whose constructor hands itself, the name "decimal_keyboard" and its controller
 * class to MXPaneFactory, then keeps the returned controller for getController.
 */
package io.ixdenor.pc.cashdesk.view;

import com.drasatro.javafx.core.MXPaneFactory;

import io.ixdenor.pc.cashdesk.controller.DecimalKeyboardController;

import javafx.scene.layout.GridPane;

public class DecimalKeyboard extends GridPane {

	private DecimalKeyboardController controller;

	public DecimalKeyboard() {
		controller = MXPaneFactory.createCustomPane("decimal_keyboard", this, DecimalKeyboardController.class);
	}

	public DecimalKeyboardController getController() {
		return controller;
	}

}
