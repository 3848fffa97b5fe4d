/*
 * Builds an AnchorPane whose constructor hands itself, the name "module_lock_pane" and its
 * controller class to MXPaneFactory, then keeps the returned controller for getController.
 */
package io.ixdenor.pc.cashdesk.view;

import com.drasatro.javafx.core.MXPaneFactory;

import io.ixdenor.pc.cashdesk.controller.ModuleLockPaneController;

import javafx.scene.layout.AnchorPane;

public class ModuleLockPane extends AnchorPane {

	private ModuleLockPaneController controller;

	public ModuleLockPane() {
		controller = MXPaneFactory.createCustomPane("module_lock_pane", this, ModuleLockPaneController.class);
	}

	public ModuleLockPaneController getController() {
		return controller;
	}

}
