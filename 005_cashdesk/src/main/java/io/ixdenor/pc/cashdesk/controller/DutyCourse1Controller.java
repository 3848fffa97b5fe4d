/*
 * Full-screen dialog. Confirming opens the DutyCourse2Controller dialog and then closes this one,
 * while closing without confirming opens nothing further.
 */
package io.ixdenor.pc.cashdesk.controller;

import com.drasatro.javafx.config.MXAppConfig;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;

import javafx.fxml.FXML;
import javafx.scene.layout.GridPane;

public class DutyCourse1Controller extends MXDialogController {

	public static String PANE_NAME = "duty_course1";
	@FXML GridPane root;




	@Override
	protected void onControl() {
		// Stretches the root grid to the screen height and width reported by MXAppConfig.
		root.setPrefHeight(MXAppConfig.getScreenHeight());
		root.setPrefWidth(MXAppConfig.getScreenWidth());
	}

	@FXML
	public void onClose(){
		close();
	}

	@FXML
	public void onReaded(){
		CateDialogHelper.showDialog(DutyCourse2Controller.class);
		close();
	}


}
