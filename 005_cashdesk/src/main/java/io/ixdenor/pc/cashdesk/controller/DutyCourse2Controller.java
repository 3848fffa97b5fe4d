/*
 * Full-screen dialog opened by DutyCourse1Controller; both of its handlers only close it.
 */
package io.ixdenor.pc.cashdesk.controller;

import com.drasatro.javafx.config.MXAppConfig;
import com.drasatro.javafx.view.dialog.MXDialogController;

import javafx.fxml.FXML;
import javafx.scene.layout.GridPane;

public class DutyCourse2Controller extends MXDialogController {

	public static String PANE_NAME = "duty_course2";
	@FXML GridPane root;




	@Override
	protected void onControl() {
		// Sizes the root grid to the screen dimensions from MXAppConfig.
		root.setPrefHeight(MXAppConfig.getScreenHeight());
		root.setPrefWidth(MXAppConfig.getScreenWidth());
	}

	@FXML
	public void onClose(){
		close();
	}

	//我已阅读
	@FXML
	public void onReaded(){
		close();
	}


}
