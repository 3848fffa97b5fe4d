/*
 * Builds a GridPane whose constructor hands itself, the name "number_keyboard" and its controller
 * class to MXPaneFactory, then keeps the returned controller for getController.
 */
package io.ixdenor.pc.cashdesk.view;

import com.drasatro.javafx.core.MXPaneFactory;

import io.ixdenor.pc.cashdesk.controller.NumberKeyboardController;

import javafx.scene.layout.GridPane;

public class NumberKeyboard extends GridPane {

	private NumberKeyboardController controller;

	public NumberKeyboard() {
		controller = MXPaneFactory.createCustomPane("number_keyboard", this, NumberKeyboardController.class);
	}

	public NumberKeyboardController getController() {
		return controller;
	}

}
