/*
 * First registration step. On start it loads the bundled "intro" HTML page into the web view, and
 * the next button replaces the root pane with the second step.
 */
package io.ixdenor.pc.cashdesk.controller;

import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.manager.MXResourcesManager;

import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.web.WebView;

public class RegisteredController_1 extends MXController {
	public static String PANE_NAME = "registered_1";

	@FXML
	private WebView registerWeb;

	@Override
	protected void onStart() {
		registerWeb.getEngine().load(MXResourcesManager.getDataHtmlURL("intro").toExternalForm());
	}

	@FXML
	private void go2next(ActionEvent event) {
		CateAppManager.getInstance().initRootPaneByFxmlName(RegisteredController_2.PANE_NAME);
	}

	@Override
	protected boolean saveCached() {
		// Returning false tells MXController not to cache this pane.
		return false;
	}
}
